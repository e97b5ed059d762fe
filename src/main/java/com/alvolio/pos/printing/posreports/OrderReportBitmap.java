/*
 * Lays out an order report as a Star printer bitmap and wraps it in a print job. create first adds
 * a header. Unless the model carries a positive labour id, it then adds a block of labelled totals
 * read straight from OrderReportModel getters. Last comes an item table built from
 * DailyReportModel.Data groups, with long item names wrapped at spaces.
 * PrinterFunctions.createBitmapFromText renders the resulting list of StarPrintingDataModel rows,
 * and createRasterData adds the document framing and a partial cut around that bitmap. Everything
 * after the method's first line sits in one try block, so a failure stops the body but still
 * yields a bitmap.
 */
package com.alvolio.pos.printing.posreports;

import android.graphics.Bitmap;
import android.text.Layout;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.DailyReportModel;
import com.alvolio.pos.model.OrderReportModel;
import com.alvolio.pos.printing.PrinterFunctions;
import com.alvolio.pos.printing.StarPrintingDataModel;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.util.ArrayList;

// Bitmap printing for order reports
public class OrderReportBitmap {

    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();


    /**
     * Returns the command bytes for one document holding the bitmap from create followed by a
     * partial cut. The emulation decides which printer command set is emitted.
     */
    public static byte[] createRasterData(
            String storeName,
            String storeAddress,
            OrderReportModel orderModel,
            String fromDateTime,
            String toDateTime,
            String settingsCurrency,
            String texts,
            String versionNo,
            int paperSize,
            StarIoExt.Emulation emulation
    )    {



        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();

        Bitmap bitmap = OrderReportBitmap.create(
                storeName,
                storeAddress,
                orderModel,
                fromDateTime,
                toDateTime,
                settingsCurrency,
                texts,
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
     * Rows come in this order: header, dashed line, optional totals block, item table, trailing
     * padding. Whether the totals appear depends only on the labour id, and the table depends only
     * on getData.
     */
    public static Bitmap create(
            String storeName,
            String storeAddress,
            OrderReportModel orderModel,
            String fromDateTime,
            String toDateTime,
            String settingsCurrency,
            String texts,
            String versionNo,
            int paperSize
            )  {
        ArrayList<StarPrintingDataModel> markDownList = new ArrayList<>();
        try {
            // Add Header Texts
            markDownList.add(new StarPrintingDataModel(texts, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.bigTextsSize, true, false,false, true));
            markDownList.add(new StarPrintingDataModel("From: " + fromDateTime, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, false, false,false, true));
            markDownList.add(new StarPrintingDataModel("To  : " + toDateTime, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, false, false,false, true));
            // This blank spacer uses a fixed text size of 10 instead of one of the
            // PrinterFunctions sizes.
            markDownList.add(new StarPrintingDataModel("", Layout.Alignment.ALIGN_NORMAL, 10, false, false,false, true));


            markDownList.add(PrinterFunctions.dashedLine());

            // Totals are shown only when no positive labour id is set
            boolean ready = true;

            try {
                // Examples: "7" hides the totals, while "0", "-3", an empty string or null keep
                // them. A value such as "abc" makes parseInt throw, the catch swallows it, and the
                // totals still show.
                if(orderModel.getLabourId()!=null && !orderModel.getLabourId().isEmpty()) {
                    int i = Integer.parseInt(orderModel.getLabourId());
                    if (i > 0) {
                        ready = false;
                    }
                }
            }catch (Exception e){



            }

            if(ready) {
                /* show grosstotalamount */
                String grossTotalAmt = "";
                String grossTip = "";
                String grossCharge = "";


                String totalTax = "";
                String totalSubTotal = "";
                String totalDiscount = "";
                String totalCoupon = "";
                String totalRestCharg = "";

                String totalAdjustment="";
                String totalPaymentDiscount="";

                if (orderModel.getGrossTotalAmt() != null) {
                    grossTotalAmt = orderModel.getGrossTotalAmt();
                }
                if (orderModel.getGrossTip() != null) {
                    grossTip = orderModel.getGrossTip();
                }
                if (orderModel.getGrossCharge() != null) {
                    grossCharge = orderModel.getGrossCharge();
                }

                if (orderModel.getOrderTotaltax() != null) {
                    totalTax = orderModel.getOrderTotaltax();
                }
                if (orderModel.getOrderTotalSubTotal() != null) {
                    totalSubTotal = orderModel.getOrderTotalSubTotal();
                }
                if (orderModel.getOrderTotalDiscount() != null) {
                    totalDiscount = orderModel.getOrderTotalDiscount();
                }
                if (orderModel.getOrderTotalCoupon() != null) {
                    totalCoupon = orderModel.getOrderTotalCoupon();
                }
                if (orderModel.getOrderTotalRestCharge() != null) {
                    totalRestCharg = orderModel.getOrderTotalRestCharge();
                }
                if (orderModel.getTotalAdjustment() != null) {
                    totalAdjustment = orderModel.getTotalAdjustment();
                }
                if (orderModel.getTotalPaymentDiscount() != null) {
                    totalPaymentDiscount = orderModel.getTotalPaymentDiscount();
                }



                // Amount Total
                markDownList.add(new StarPrintingDataModel("Amount Total", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                // The value cell is right-aligned with its fourth and last flags set, while the
                // label has both clear. Each total below repeats this label, value and dashed-line
                // shape.
                markDownList.add(new StarPrintingDataModel(settingsCurrency + grossTotalAmt, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));
                markDownList.add(PrinterFunctions.dashedLine());

                // Total TIP
                markDownList.add(new StarPrintingDataModel("Tip Total", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                markDownList.add(new StarPrintingDataModel(settingsCurrency + grossTip, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));
                markDownList.add(PrinterFunctions.dashedLine());


                // Total Tax
                markDownList.add(new StarPrintingDataModel("Tax Total", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                // Values are printed exactly as the model returns them, with nothing here
                // rounding, summing or reformatting them.
                markDownList.add(new StarPrintingDataModel(settingsCurrency + totalTax, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));
                markDownList.add(PrinterFunctions.dashedLine());


                // Total Sub Total
                markDownList.add(new StarPrintingDataModel("Sub Total", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                markDownList.add(new StarPrintingDataModel(settingsCurrency + totalSubTotal, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));
                markDownList.add(PrinterFunctions.dashedLine());


                //  Delivery / Pickup Charge
                markDownList.add(new StarPrintingDataModel("Delivery / Pickup Charge", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                // The delivery or pickup row shows getGrossCharge.
                markDownList.add(new StarPrintingDataModel(settingsCurrency + grossCharge, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));
                markDownList.add(PrinterFunctions.dashedLine());

                //  Credit Card Adjustment
                markDownList.add(new StarPrintingDataModel("Credit Card Adjustment", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                // The adjustment and payment discount rows show getTotalAdjustment and
                // getTotalPaymentDiscount.
                markDownList.add(new StarPrintingDataModel(settingsCurrency + totalAdjustment, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));
                markDownList.add(PrinterFunctions.dashedLine());

                //  Total Payment Discount
                markDownList.add(new StarPrintingDataModel("Payment Discount", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                markDownList.add(new StarPrintingDataModel(settingsCurrency + totalPaymentDiscount, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));
                markDownList.add(PrinterFunctions.dashedLine());

                // Total Discount
                markDownList.add(new StarPrintingDataModel("Discount", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                markDownList.add(new StarPrintingDataModel(settingsCurrency + totalDiscount, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));
                markDownList.add(PrinterFunctions.dashedLine());


                //  Rest Service Charge
                markDownList.add(new StarPrintingDataModel("Rest Service Charge", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                // The service charge row shows getOrderTotalRestCharge.
                markDownList.add(new StarPrintingDataModel(settingsCurrency + totalRestCharg, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));
                markDownList.add(PrinterFunctions.dashedLine());

                // Total Coupon
                markDownList.add(new StarPrintingDataModel("Coupon", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                markDownList.add(new StarPrintingDataModel(settingsCurrency + totalCoupon, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));
                markDownList.add(PrinterFunctions.dashedLine());
                // An empty line closes the totals block. It is not added when the totals are
                // hidden.
                markDownList.add(PrinterFunctions.emptyLine());
            }



            // A null data list throws at isEmpty, and the outer catch then keeps the header and
            // any totals already added. An empty list adds no table and none of the spacing that
            // follows it.
            ArrayList<DailyReportModel.Data> allDatas = orderModel.getData();
            if (!allDatas.isEmpty()) {
                markDownList.add(PrinterFunctions.emptyLine());
                for (int data = 0; data < allDatas.size(); data++) {
                    // The outer loop walks data groups and the inner loop walks each group's
                    // tables. A null tables list throws and ends the body through the outer catch.
                    for (int table = 0; table < allDatas.get(data).getTables().size(); table++) {
                        /* order report table at the end of the report */
                        DailyReportModel.Data.Table tables = allDatas.get(data).getTables().get(table);
                        String item = "";
                        String qty = "";
                        String amount = "";
                        try {
                            // Each field has its own try block, so a short fields list leaves the
                            // missing cells empty instead of dropping the row.
                            item = tables.getFields().get(0);
                        } catch (Exception e) {
                        }
                        try {
                            qty = tables.getFields().get(1);
                        } catch (Exception e) {
                        }
                        try {
                            amount = tables.getFields().get(2);
                        } catch (Exception e) {
                        }
                        String restItem = "";
                        int len = 0;

                        // Normal-width paper allows 20 characters of item name per row. Any other
                        // width allows 14.
                        if(paperSize==MainActivity.paperWidthNormal)
                        {
                            len = 20;
                        }
                        else
                        {
                            len = 14;
                        }

                        // Wrap long item names at the last space within len characters
                        boolean areMoreItems = false;
                        // Example with len 20: for "Chicken Tikka Masala Large", the last space in
                        // the window is at index 13. The first row is "Chicken Tikka", and
                        // restItem is " Masala Large" trimmed to "Masala Large", which prints as
                        // one continuation row. A 25-letter name with no space gives a 20-letter
                        // first row and a 5-letter continuation.
                        if (item.length() > len) {
                            areMoreItems = true;
                            String get = item.substring(0, len);
                            int spaces = get.length() - 1;
                            int sCount;
                            // Scans from the window's last character back to index 0. sCount ends
                            // on the last space, or at -1 when there is none.
                            for (sCount = spaces; sCount >= 0; sCount--) {
                                Character cc = get.charAt(sCount);
                                Log.d("msg", cc + "  " + sCount);
                                if (cc.equals(' ')) {
                                    break;
                                }
                            }
                            spaces = sCount;
                            // With no space the name is cut at len characters; the rest starts
                            // there, without the space a cut at a space leaves.
                            if (spaces == -1) {
                                spaces = len;
                            }
                            restItem = item.substring(spaces).trim();
                            item = item.substring(0, spaces);
                        }
                        // The item cell is left-aligned, quantity centred and amount
                        // right-aligned. Only the amount cell has its last flag set, so the three
                        // form one row.
                        markDownList.add(new StarPrintingDataModel(item, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                        markDownList.add(new StarPrintingDataModel("" + qty, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.smallTextSize, true, false,false, false));
                        markDownList.add(new StarPrintingDataModel(amount, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));

                        // Each pass prints one continuation row. Because restItem is trimmed after
                        // every cut, no continuation row starts with the space it was split at.
                        while (areMoreItems) {
                            areMoreItems = false;
                            String line = restItem;
                            if (restItem.length() > len) {
                                areMoreItems = true;
                                String get = restItem.substring(0, len);
                                int spaces = get.length() - 1;
                                int sCount;
                                for (sCount = spaces; sCount >= 0; sCount--) {
                                    Character cc = get.charAt(sCount);
                                    Log.d("msg", cc + "  " + sCount);
                                    if (cc.equals(' ')) {
                                        break;
                                    }
                                }
                                spaces = sCount;
                                if (spaces == -1) {
                                    spaces = len;
                                }
                                line = restItem.substring(0, spaces);
                                // Trimming here also removes any spaces left at the start of the
                                // remainder, so the next window starts at a visible character.
                                restItem = restItem.substring(spaces).trim();
                            }
                            markDownList.add(new StarPrintingDataModel(line, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, true));
                        }
                        // A dashed line closes each table entry, after any continuation rows.
                        markDownList.add(PrinterFunctions.dashedLine());
                    }
                    // One empty line follows each data group.
                    markDownList.add(PrinterFunctions.emptyLine());
                }
                // The extra spacing depends on the number of groups: one group adds nothing more,
                // two groups add one empty line, and three or more add two.
                if (allDatas.size() == 2) {
                    markDownList.add(PrinterFunctions.emptyLine());
                } else if (allDatas.size() != 1) {
                    markDownList.add(PrinterFunctions.emptyLine());
                    markDownList.add(PrinterFunctions.emptyLine());
                }

            }
        } catch (Exception e) {
        }

        // Two empty lines always end the image, whether or not the body completed.
        markDownList.add(PrinterFunctions.emptyLine());
        markDownList.add(PrinterFunctions.emptyLine());
        // Convert Markdown Text to Bitmap
        int contentsWidth = 384;
        // The width is 384 unless paperSize equals MainActivity.paperWidthNormal, in which case
        // that value is the pixel width.
        if(paperSize==MainActivity.paperWidthNormal)
        {
            contentsWidth = MainActivity.paperWidthNormal;
        }

        return PrinterFunctions.createBitmapFromText(markDownList, contentsWidth);
    }

}
