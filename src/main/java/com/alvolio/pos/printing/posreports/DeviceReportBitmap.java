/*
 * Builds a Star printer job for the device report. create lays out a fixed sequence of label,
 * count and amount rows taken from DeviceReportModel fields, and createRasterData prints the
 * resulting bitmap and then cuts the paper. Each field goes through orZero, so a null value prints
 * as 0. addRow turns each entry into three cells and a dashed separator. The combined coupon and
 * discount amount is the only value computed here; every other amount is printed as the model
 * holds it, prefixed with the currency string.
 */
package com.alvolio.pos.printing.posreports;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.DeviceReportModel;
import com.alvolio.pos.printing.PrinterFunctions;
import com.alvolio.pos.printing.StarPrintingDataModel;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.util.ArrayList;

/**
 * Builds a device report print job with the rows of the ESC/POS device report.
 */
public class DeviceReportBitmap {

    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();


    /**
     * The emulation picks the printer command set. All other arguments go to create unchanged, and
     * the bitmap is placed between beginDocument and endDocument with a partial cut after it.
     */
    public static byte[] createRasterData(
            String storeName,
            String storeAddress,
            DeviceReportModel model,
            String fromDateTime,
            String toDateTime,
            String currency,
            String texts,
            String status,
            String versionNo,
            int paperSize,
            StarIoExt.Emulation emulation
    )    {



        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();

        Bitmap bitmap = DeviceReportBitmap.create(
                storeName,
                storeAddress,
                model,
                fromDateTime,
                toDateTime,
                currency,
                texts,
                status,
                versionNo,
                paperSize
        );
        // The false flag asks the Star builder not to apply diffusion to the bitmap.
        builder.appendBitmap(bitmap, false);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();

        return builder.getCommands();
    }

    /**
     * Lays out the rows as the ESC/POS device report does: the location name as title, the date
     * range, the device number, then label, count and amount rows. Missing values print as 0, and
     * coupons and discounts must parse as numbers.
     */
    public static Bitmap create(
            String storeName,
            String storeAddress,
            DeviceReportModel model,
            String fromDateTime,
            String toDateTime,
            String currency,
            String texts,
            String status,
            String versionNo,
            int paperSize
    )   {
        ArrayList<StarPrintingDataModel> markDownList = new ArrayList<>();
        // Example: TotalCoupon "1.5" and a null TotalDiscount give 1.5 + 0 = 1.5, formatted as
        // "1.50". The sum is computed before any row is added, so a NumberFormatException leaves
        // create and createRasterData with no bitmap built. String.format here uses the device's
        // default locale for the decimal separator.
        String coupons = String.format("%.2f", Double.parseDouble(orZero(model.TotalCoupon)) + Double.parseDouble(orZero(model.TotalDiscount)));

        markDownList.add(new StarPrintingDataModel(texts, android.text.Layout.Alignment.ALIGN_CENTER, PrinterFunctions.bigTextsSize, true, false, false, true));
        markDownList.add(PrinterFunctions.emptyLine());
        markDownList.add(new StarPrintingDataModel("From: " + fromDateTime, android.text.Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, false, false, false, true));
        markDownList.add(new StarPrintingDataModel("To  : " + toDateTime, android.text.Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, false, false, false, true));
        markDownList.add(PrinterFunctions.emptyLine());
        // versionNo fills the number in the title, so "7" gives "Device (#7) Report".
        markDownList.add(new StarPrintingDataModel("Device (#" + versionNo + ") Report", android.text.Layout.Alignment.ALIGN_CENTER, PrinterFunctions.titleTextSize, true, false, false, true));
        markDownList.add(PrinterFunctions.emptyLine());
        // The currency string is joined with no space, so "$" and "12.00" print as "$12.00". Rows
        // that pass an empty count leave the centre cell blank.
        addRow(markDownList, "Total Orders", orZero(model.TotalOrder), currency + orZero(model.TotalNetSale));
        addRow(markDownList, "POS Sales", orZero(model.TotalPOSSale_Cnt), currency + orZero(model.TotalPOSSale));
        addRow(markDownList, "Coupons / Discounts", "", currency + coupons);
        markDownList.add(PrinterFunctions.emptyLine());
        addRow(markDownList, "Total POS Sales", orZero(model.TotalPOSSale_Cnt), currency + orZero(model.TotalPOSSale));
        addRow(markDownList, "Cash", orZero(model.TotalCash_Cnt_InStore), currency + orZero(model.TotalCashInStore));
        addRow(markDownList, "Total Cash Online", orZero(model.TotalCash_Cnt_Online), currency + orZero(model.TotalCashOnline));
        markDownList.add(PrinterFunctions.emptyLine());
        addRow(markDownList, "Tips", "", currency + orZero(model.TotalTipAmt));
        addRow(markDownList, "Delivery Charges", "", currency + orZero(model.TotalServiceFee));
        addRow(markDownList, "Service Charges", "", currency + orZero(model.TotalConvenienceCharge));
        addRow(markDownList, "Total Payouts", "", currency + orZero(model.TotalPayouts));
        markDownList.add(PrinterFunctions.emptyLine());
        addRow(markDownList, "Gross Sales", "", currency + orZero(model.TotalGrossSale));
        addRow(markDownList, "Less Tax Collected", "", currency + orZero(model.TotalTaxAmt));
        addRow(markDownList, "Less Coupons", "", currency + orZero(model.TotalCoupon));
        addRow(markDownList, "Less Discounts", "", currency + orZero(model.TotalDiscount));
        markDownList.add(PrinterFunctions.emptyLine());
        addRow(markDownList, "Total Net Sale", "", currency + orZero(model.NetSale2));
        addRow(markDownList, "Cash Collected", "", currency + orZero(model.TotalCashCollected));
        addRow(markDownList, "Total Collected", "", currency + orZero(model.TotalCollected));
        markDownList.add(PrinterFunctions.emptyLine());

        // Convert Markdown Text to Bitmap
        int size = 384;
        // The width is 384 unless paperSize equals MainActivity.paperWidthNormal, in which case
        // that same value is the pixel width.
        if(paperSize==MainActivity.paperWidthNormal)
        {
            size = MainActivity.paperWidthNormal;
        }
        return PrinterFunctions.createBitmapFromText(markDownList, size);
    }

    /**
     * Only null is replaced. An empty string is returned unchanged and prints as nothing after the
     * currency string.
     */
    private static String orZero(String value) {
        return value != null ? value : "0";
    }

    /** One row: bold label on the left, count in the centre, amount on the right, then a dashed line. */
    private static void addRow(ArrayList<StarPrintingDataModel> rows, String label, String count, String amount) {
        // Each call adds exactly four entries to rows. The label and count cells have a false last
        // flag, and the amount cell has a true one.
        rows.add(new StarPrintingDataModel(label, android.text.Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, true, false, false, false));
        rows.add(new StarPrintingDataModel(count, android.text.Layout.Alignment.ALIGN_CENTER, PrinterFunctions.smallTextSize, false, false, false, false));
        rows.add(new StarPrintingDataModel(amount, android.text.Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, false, false, false, true));
        rows.add(PrinterFunctions.dashedLine());
    }

}
