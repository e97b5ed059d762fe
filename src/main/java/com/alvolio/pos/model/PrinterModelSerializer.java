/*
 * Converts a PrinterModel to and from a JSON array string with one object per printer, keyed by
 * the Printer field names. Both directions catch every exception: toJson falls back to an empty
 * array, and fromJson keeps whatever printers it parsed before the failure. Neither method lets an
 * exception escape or returns null.
 */
package com.alvolio.pos.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrinterModelSerializer {

    // Convert PrinterModel -> JSON String
    public static String toJson(PrinterModel printerModel) {
        try {
            JSONArray jsonArray = new JSONArray();

            if (printerModel.getPrinters() != null) {
                for (PrinterModel.Printer printer : printerModel.getPrinters()) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", printer.getId());
                    // Null strings are written as empty strings so that every key is always
                    // present. After a round trip through fromJson, a null field therefore comes
                    // back as an empty string, not null.
                    obj.put("address", printer.getAddress() != null ? printer.getAddress() : "");
                    obj.put("is_master", printer.getIs_master());
                    obj.put("categoriesJson", printer.getCategoriesJson() != null ? printer.getCategoriesJson() : "");
                    obj.put("type", printer.getType() != null ? printer.getType() : "");
                    obj.put("printCount", printer.getPrintCount());
                    obj.put("isOpenDrawer", printer.getIsOpenDrawer());
                    obj.put("paperType", printer.getPaperType());
                    obj.put("printerBrand", printer.getPrinterBrand() != null ? printer.getPrinterBrand() : "");
                    obj.put("starJson", printer.getStarJson() != null ? printer.getStarJson() : "");
                    obj.put("isBlocked", printer.getIsBlocked() != null ? printer.getIsBlocked() : "");

                    jsonArray.put(obj);
                }
            }

            // An empty or null printer list yields [].
            return jsonArray.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "[]"; // Return empty JSON array if failed
        }
    }

    public static PrinterModel fromJson(String json) {
        PrinterModel printerModel = new PrinterModel();
        ArrayList<PrinterModel.Printer> printers = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                // If an element is not a JSON object this call throws, the catch below ends the
                // loop, and printers already added stay in the result. For [{"id":1}, 5] the model
                // ends with one printer.
                JSONObject obj = jsonArray.getJSONObject(i);

                PrinterModel.Printer p = printerModel.new Printer();

                // Missing keys fall back to 0 or an empty string, so {"id":3} gives a printer with
                // id 3, address "", printCount 0 and isOpenDrawer 0.
                p.setId(obj.optInt("id", 0));
                p.setAddress(obj.optString("address", ""));
                p.setIs_master(obj.optInt("is_master", 0));
                p.setCategoriesJson(obj.optString("categoriesJson", ""));
                p.setType(obj.optString("type", ""));
                p.setPrintCount(obj.optInt("printCount", 0));
                p.setIsOpenDrawer(obj.optInt("isOpenDrawer", 0));
                p.setPaperType(obj.optInt("paperType", 0));
                p.setPrinterBrand(obj.optString("printerBrand", ""));
                p.setStarJson(obj.optString("starJson", ""));
                p.setIsBlocked(obj.optString("isBlocked", ""));

                printers.add(p);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after the catch, so the returned model always has a non-null list, which may
        // be empty.
        printerModel.setPrinters(printers);
        return printerModel;
    }

}
