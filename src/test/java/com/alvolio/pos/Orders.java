/*
 * Builds the JSON-shaped inputs the tests pass through Dart: printer maps and lists, one two-item
 * order, and the full argument map of printAllTickets. printer() is the general form, and wifi()
 * fixes its type and brand. printers() wraps printer maps into the list string that ticket()
 * takes, and ticket() embeds the order from cart() as a string.
 */
package com.alvolio.pos;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Inputs as Flutter sends them: printers, an order, and the arguments of printAllTickets. */
public class Orders {
    /**
     * Shared by all tests to encode messages and payloads.
     */
    static final Gson GSON = new Gson();

    /**
     * master is 1 for the receipt printer and 0 for kitchen printers, and categories lists the
     * category ids whose items the printer gets. A LinkedHashMap keeps the keys in this order in
     * the JSON.
     */
    public static Map<String, Object> printer(int id, String address, int master, String type, String brand, String starJson, int... categories) {
        Map<String, Object> p = new LinkedHashMap<>();
        List<Map<String, Integer>> cats = new ArrayList<>();
        for (int c : categories) {
            cats.add(Map.of("id", c));
        }
        p.put("id", id);
        p.put("address", address);
        p.put("is_master", master);
        p.put("type", type);
        p.put("printCount", 1);
        p.put("isOpenDrawer", 1);
        p.put("paperType", 1);
        p.put("printerBrand", brand);
        p.put("starJson", starJson);
        // isBlocked is a string, while the other flags are numbers.
        p.put("isBlocked", "0");
        // The categories go in as a nested JSON string. Category 3 alone gives
        // {"category":[{"id":3}]}, and no categories gives an empty list.
        p.put("categoriesJson", GSON.toJson(Map.of("category", cats)));
        return p;
    }

    public static Map<String, Object> wifi(int id, String address, int master, int... categories) {
        return printer(id, address, master, "WiFi", "Generic", "", categories);
    }

    /**
     * Star printer settings as a JSON string. The tests pass portName in the form TCP:<address>.
     */
    public static String star(String portName) {
        return GSON.toJson(Map.of("mModelIndex", "2", "mPortName", portName, "mPortSettings", "",
                "mMacAddress", "00:11:62:AA:BB:CC", "mModelName", "TSP143IIILAN", "mCashDrawerOpenActiveHigh", "false", "mPaperSize", "576"));
    }

    /**
     * Gives {"printers":[...]}; with no arguments the list is empty.
     */
    @SafeVarargs
    public static String printers(Map<String, Object>... printers) {
        return GSON.toJson(Map.of("printers", List.of(printers)));
    }

    /**
     * One cart item. With withAddOn it carries one add-on, Extras, whose single option Cheese
     * costs 1.0; receipts show it as -Cheese.
     */
    static Map<String, Object> item(int category, int id, String name, int qty, double price, boolean withAddOn) {
        Map<String, Object> item = new HashMap<>();
        item.put("catld", category);
        item.put("id", id);
        item.put("name", name);
        item.put("qty", qty);
        item.put("price", price);
        item.put("isBitPrinted", false);
        item.put("specialInstrItem", "");
        item.put("modCatList", List.of());
        item.put("POSModList", List.of());
        item.put("cartAddonList", withAddOn
                ? List.of(Map.of("id", 7, "name", "Extras", "cartAddonOptionList", List.of(Map.of("id", 70, "name", "Cheese", "price", 1.0, "nestedAdons", List.of()))))
                : List.of());
        return item;
    }

    public static String cart() {
        Map<String, Object> cart = new HashMap<>();
        cart.put("orderType", "Dine In");
        cart.put("orderSequence", "A-12");
        cart.put("orderfrom", "POS");
        cart.put("isSynced", "1");
        cart.put("DeviceName", "POS1");
        cart.put("createAtTemp", "03/05/2024 02:07 PM");
        cart.put("dueDate", "03/05/2024");
        cart.put("dueTime", "02:30 PM");
        cart.put("specialInstr", "");
        cart.put("paymentMethodName", "Cash");
        // The amounts match the items below: 10.00 + 1.00 Cheese + 2 × 3.75 = 18.50. Tax is 18.50
        // × 8% = 1.48, for a total of 19.98.
        cart.put("subtotal", 18.5);
        cart.put("taxammount", 1.48);
        cart.put("finalTotalAmount", 19.98);
        cart.put("StreamSourceName", "");
        // Only the Burger is in category 3, so a category 3 kitchen printer gets the Burger and
        // not the Lemonade.
        cart.put("itemList", List.of(item(3, 101, "Burger", 1, 10.0, true), item(4, 102, "Lemonade", 2, 3.75, false)));
        return GSON.toJson(cart);
    }

    /** printAllTickets' arguments for one order printed on the given printers. */
    public static Map<String, Object> ticket(String printerListStr) {
        Map<String, Object> a = new HashMap<>();
        // cartModel, receiptData and payment_details are JSON strings, not nested objects.
        a.put("cartModel", cart());
        a.put("receiptData", GSON.toJson(Map.of("Source", "pos", "Type", "qr", "Link", "https://example.invalid/r/1", "Description", "Scan to review")));
        // May be null, as in the LAN test, which reuses only the other fields.
        a.put("printerListStr", printerListStr);
        a.put("orderNo", "A-12");
        a.put("orderId", "5001");
        // Flags are the strings "true" and "false". Tests override them on the returned mutable
        // map.
        a.put("isAsap", "false");
        a.put("isForMainTicketPrint", "true");
        a.put("isForCategoryPrint", "true");
        a.put("payment_details", GSON.toJson(Map.of("selectedPaymentMethod", 1, "selectedPaymentMethodName", "Cash", "dineInTableNoTF", "5", "tipAmount", 0.0)));
        a.put("isForBitPrinting", "false");
        a.put("locationName", "Main Street Diner");
        a.put("locationTelephone", "555-0100");
        a.put("isOpenDrawer", "true");
        a.put("isPaid", "true");
        a.put("isForKitchenPrintWithNoBit", "false");
        a.put("dine_in_name", "DINE IN");
        a.put("dine_in_name_normal_case", "Dine In");
        a.put("to_go_name", "TO GO");
        a.put("to_go_name_normal_case", "To Go");
        a.put("create_at", "03/05/2024 02:07 PM");
        a.put("isSelectedLarge", "false");
        a.put("tableName", "5");
        a.put("serverName", "Ann");
        a.put("isFromNotification", "false");
        a.put("currency", "$");
        return a;
    }
}
