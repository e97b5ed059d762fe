/*
 * Renders a payout report as one bitmap and wraps it in Star printer commands. create collects
 * styled text rows in order: title, date range, a Payouts heading, then a date row, a
 * description-with-amount row and a spacer for each payout, then a dashed line and a total. It
 * hands these rows and a paper width to PrinterFunctions.createBitmapFromText. createRasterData
 * places that bitmap in a Star command document that ends with a partial cut. The total is summed
 * from each payout's amount string after the currency text is stripped.
 */
package com.alvolio.pos.printing.posreports;

import android.graphics.Bitmap;
import android.text.Layout;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.PayoutReportModel;
import com.alvolio.pos.printing.PrinterFunctions;
import com.alvolio.pos.printing.StarPrintingDataModel;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.util.ArrayList;

public class PayoutReportBitmap {
    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Builds the printer byte stream for the given emulation in a fixed order: begin document, the
     * rendered report bitmap, a partial cut with feed, end document. The bytes from getCommands
     * are what gets sent to the printer, and every report argument is passed straight through to
     * create.
     */
    public static byte[] createRasterData(String imgUrl,String orderToImgURL, PayoutReportModel report, String fromDate, String toDate, String currency, String title, String copyTitle, int paperSize, StarIoExt.Emulation emulation) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();
        Bitmap img = create(imgUrl,orderToImgURL, report,fromDate,toDate,currency, title, copyTitle,paperSize);
        builder.appendBitmap(img, false);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();
        return builder.getCommands();
    }
    /**
     * An exception while building rows is swallowed by the outer catch, so rows added before it
     * are still rendered. A failure before the total row means no total prints, for example when a
     * payout with a null description throws at trim.
     */
    public static Bitmap create(
            String imgUrl,String orderToImgURL
            , PayoutReportModel order
            , String fromDate
            , String toDate
            , String currency
            , String title
            , String copyTitle
            , int paperSize

    ) {
        ArrayList<StarPrintingDataModel> listOfItems = new ArrayList<>();

        try {
            // Sum of every payout whose stripped amount parses as a number; amounts that fail to
            // parse are still printed but are left out of this sum.
            double total = 0;
            // A null payout list is treated as empty, so the report still prints its headings, a
            // dashed line and a total of 0.00.
            ArrayList<PayoutReportModel.PayoutsListModel> payoutsList = new ArrayList<PayoutReportModel.PayoutsListModel>();
            if (order.getPayoutsList() != null) {
                payoutsList = order.getPayoutsList();
            }
            StarPrintingDataModel bigText =
                    new StarPrintingDataModel(
                            title,
                            android.text.Layout.Alignment.ALIGN_CENTER,
                            PrinterFunctions.bigTextsSize,
                            true,
                            false,
                            false,
                            true
                    );
            listOfItems.add(bigText);


            StarPrintingDataModel fromRow =
                    new StarPrintingDataModel(
                            "From: " + fromDate ,
                            android.text.Layout.Alignment.ALIGN_NORMAL,
                            PrinterFunctions.normalTextSize,
                            false,
                            false,
                            false,
                            true
                    );
            listOfItems.add(fromRow);


            StarPrintingDataModel toRow =
                    new StarPrintingDataModel(
                            "To  : " + toDate,
                            android.text.Layout.Alignment.ALIGN_NORMAL,
                            PrinterFunctions.normalTextSize,
                            false,
                            false,
                            false,
                            true
                    );
            listOfItems.add(toRow);
            // A blank row at size 10 makes a small vertical gap before the Payouts heading; the
            // same spacer is added after each payout.
            StarPrintingDataModel spacerRow =
                    new StarPrintingDataModel(
                            "",
                            android.text.Layout.Alignment.ALIGN_NORMAL,
                            10,
                            false,
                            false,
                            false,
                            true
                    );
            listOfItems.add(spacerRow);

            StarPrintingDataModel payout =
                    new StarPrintingDataModel(
                            "Payouts",
                            android.text.Layout.Alignment.ALIGN_CENTER,
                            PrinterFunctions.titleTextSize,
                            true,
                            false,
                            false,
                            true
                    );
            listOfItems.add(payout);

            StarPrintingDataModel emptyLineModel = PrinterFunctions.emptyLine();
            listOfItems.add(emptyLineModel);
            for (int a = 0; a < payoutsList.size(); a++) {
                PayoutReportModel.PayoutsListModel singlePayout = payoutsList.get(a);
                String description = singlePayout.getDescription();
                String amount = singlePayout.getAmount();
                String createdOn = singlePayout.getCreatedOn();

                try{
                    // Strips the currency text and a literal dollar sign so the remainder can be
                    // parsed; for example "$12.50" becomes "12.50". The currency is removed as
                    // literal text.
                    amount = amount.replace(currency, "");
                    amount = amount.replaceAll("\\$", ""); // Escape the `$` character
                    Log.d("msg", "#######-amount " + amount);
                    amount = amount.replaceAll("\\$", ""); // Escape the `$` character
                    Log.d("msg", "#######-amount " + amount);
                    Log.d("msg", "#######-\"\" + currency " + "" + currency);
                    String numericAmount = amount.replace(currency, "");
                    // Worked example with currency "$": "$12.50" becomes "12.50", and 12.5 is
                    // added to total. An amount such as "abc" throws NumberFormatException here,
                    // is logged, and total is unchanged.
                    try {
                        Double amt = Double.parseDouble(numericAmount);
                        Log.d("msg", "#######-amt " + amt);
                        total += amt;
                    }catch (Exception e){
                        Log.d("msg", "#######-e "  + e);
                    }
                }catch (Exception e){
                    Log.d("msg", "#######-e "  + e);
                }

                // The display amount is rebuilt from the stripped value, so "$12.50" prints as
                // "($12.50)", as in "Rent ($12.50)". This happens even when parsing failed.
                amount = "(" + currency + amount + ")";
                description = description.trim() + " " + amount;

                // Each payout takes three rows in this order: its creation date at normal size,
                // the description with amount at small size, then a blank spacer.
                StarPrintingDataModel payoutDate =
                        new StarPrintingDataModel(
                                createdOn,
                                android.text.Layout.Alignment.ALIGN_NORMAL,
                                PrinterFunctions.normalTextSize,
                                true,
                                false,
                                false,
                                true
                        );
                listOfItems.add(payoutDate);

                StarPrintingDataModel payoutModel =
                        new StarPrintingDataModel(
                                description,
                                android.text.Layout.Alignment.ALIGN_NORMAL,
                                PrinterFunctions.smallTextSize,
                                false,
                                false,
                                false,
                                true
                        );
                listOfItems.add(payoutModel);

                StarPrintingDataModel payoutSpacerRow =
                        new StarPrintingDataModel(
                                "",
                                android.text.Layout.Alignment.ALIGN_NORMAL,
                                10,
                                false,
                                false,
                                false,
                                true
                        );
                listOfItems.add(payoutSpacerRow);


            }
            StarPrintingDataModel dashedLineModel = PrinterFunctions.dashedLine();
            listOfItems.add(dashedLineModel);

            StarPrintingDataModel totalModel =
                    new StarPrintingDataModel(
                            "Total: "+currency  + String.format("%.2f", total),
                            android.text.Layout.Alignment.ALIGN_NORMAL,
                            PrinterFunctions.titleTextSize,
                            true,
                            false,
                            false,
                            true
                    );
            listOfItems.add(totalModel);
        } catch (Exception e) {
        }
        // Defaults to 384 dots wide. Only a paperSize equal to MainActivity.paperWidthNormal
        // switches the width to that value; any other size keeps 384.
        int width = 384;
        if (paperSize == MainActivity.paperWidthNormal)
            width = MainActivity.paperWidthNormal;
        return PrinterFunctions.createBitmapFromText(listOfItems, width);
    }
}
