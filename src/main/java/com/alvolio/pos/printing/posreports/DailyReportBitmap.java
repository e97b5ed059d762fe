/*
 * Turns a daily report model into a Star printer job that prints one bitmap and then cuts the
 * paper. createRasterData asks create for the bitmap and wraps it in a command document. create
 * builds a list of StarPrintingDataModel rows: a header, the date range, a title, then one item,
 * quantity and amount row per table entry, with long item names wrapped onto extra rows.
 * PrinterFunctions.createBitmapFromText then renders that list at a pixel width chosen from the
 * paper size.
 */
package com.alvolio.pos.printing.posreports;

import android.graphics.Bitmap;
import android.text.Layout;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.DailyReportModel;
import com.alvolio.pos.printing.PrinterFunctions;
import com.alvolio.pos.printing.StarPrintingDataModel;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.util.ArrayList;

public class DailyReportBitmap {

    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();


    /**
     * Returns the finished command bytes. The emulation picks the printer command set the builder
     * emits, and create receives the other arguments unchanged.
     */
    public static byte[] createRasterData(
            String storeName,
            String storeAddress,
            DailyReportModel dailyModel,
            String fromDateTime,
            String toDateTime,
            String settingsCurrency,
            String texts,
            String versionNo,
            int paperSize,
            StarIoExt.Emulation emulation
    )    {



        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        // beginDocument and endDocument bracket the bitmap and the cut, and the commands are read
        // only after endDocument.
        builder.beginDocument();

        Bitmap bitmap = DailyReportBitmap.create(
                storeName,
                storeAddress,
                dailyModel,
                fromDateTime,
                toDateTime,
                settingsCurrency,
                texts,
                versionNo,
                paperSize
        );
        // The false flag tells the Star builder not to apply diffusion to the bitmap.
        builder.appendBitmap(bitmap, false);
        // Feeds the paper and makes a partial cut after the printed image.
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();

        return builder.getCommands();
    }

    /**
     * Each data group adds its table entries followed by one empty line. Each table entry adds
     * three cells, then any continuation rows for a wrapped item name, then a dashed line.
     */
    public static Bitmap create(
            String storeName,
            String storeAddress,
            DailyReportModel dailyModel,
            String fromDateTime,
            String toDateTime,
            String settingsCurrency,
            String texts,
            String versionNo,
            int paperSize
    )  {
        ArrayList<StarPrintingDataModel> markDownList = new ArrayList<>();
        // Any exception while adding rows, such as a null model or a null tables list, ends the
        // body early. The rows added so far, the padding below and the bitmap are still produced.
        try {
            // Add Header Texts
            markDownList.add(new StarPrintingDataModel(texts, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.bigTextsSize, true, false,false, true));
            markDownList.add(new StarPrintingDataModel("From: " + fromDateTime, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, false, false,false, true));
            markDownList.add(new StarPrintingDataModel("To  : " + toDateTime, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, false, false,false, true));
            // This blank spacer uses a fixed text size of 10 instead of one of the
            // PrinterFunctions sizes.
            markDownList.add(new StarPrintingDataModel("", Layout.Alignment.ALIGN_NORMAL, 10, false, false,false, true));

            markDownList.add(new StarPrintingDataModel("Daily Report", Layout.Alignment.ALIGN_CENTER, PrinterFunctions.titleTextSize, true, false,false, true));
            markDownList.add(PrinterFunctions.emptyLine());






            ArrayList<DailyReportModel.Data> allDatas = dailyModel.getData();
            // The outer loop walks data groups and the inner loop walks the tables of each group.
            // A null getTables list throws here and ends the body through the outer catch.
            for (int data = 0; data < allDatas.size(); data++) {
                for (int table = 0; table < allDatas.get(data).getTables().size(); table++) {
                    DailyReportModel.Data.Table tables = allDatas.get(data).getTables().get(table);
                    String item = "";
                    String qty = "";
                    String amount = "";
                    try {
                        // Each of the three fields is read inside its own try block. A short
                        // fields list therefore leaves the missing cells as empty strings and does
                        // not drop the row.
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
                    // Example with len 20: for "Chicken Tikka Masala Large", get is "Chicken Tikka
                    // Masala" and the backward scan stops at the space at index 13. The first row
                    // is "Chicken Tikka", and restItem becomes "Masala Large", which the loop
                    // below prints as one more row.
                    if (item.length() > len) {
                        areMoreItems = true;
                        String get = item.substring(0, len);
                        int spaces = get.length() - 1;
                        int sCount;
                        // Scans from the window's last character back to index 0. sCount ends on
                        // the last space, or at -1 when the window has no space.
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
                        restItem = item.substring(spaces + 1);
                        item = item.substring(0, spaces);
                    }
                    // Quantity is centred and amount right-aligned. The last flag is false on the
                    // item and quantity cells and true on the amount cell, which is the same
                    // pattern every three-cell row in these reports uses.
                    markDownList.add(new StarPrintingDataModel(item, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, false));
                    markDownList.add(new StarPrintingDataModel("" + qty, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.smallTextSize, true, false,false, false));
                    markDownList.add(new StarPrintingDataModel(amount, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, true, false,false, true));

                    // Prints the rest of the name on its own rows under the item cell. Each row is
                    // cut at the last space within len characters, and the loop ends once what is
                    // left fits on one row.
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
                            restItem = restItem.substring(spaces + 1);
                        }
                        markDownList.add(new StarPrintingDataModel(line, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false,false, true));
                    }
                    // The dashed line closes each table entry, after any continuation rows.
                    markDownList.add(PrinterFunctions.dashedLine());
                }
                markDownList.add(PrinterFunctions.emptyLine());
            }
            // Together with the per-group empty line, this leaves two empty lines after the last
            // group.
            markDownList.add(PrinterFunctions.emptyLine());

        } catch (Exception e) {
        }

        // Five empty rows pad the end of the image before the cut that createRasterData appends.
        // They are added even when the body failed.
        markDownList.add(PrinterFunctions.emptyLine());
        markDownList.add(PrinterFunctions.emptyLine());
        markDownList.add(PrinterFunctions.emptyLine());
        markDownList.add(PrinterFunctions.emptyLine());
        markDownList.add(PrinterFunctions.emptyLine());
        // Convert Markdown Text to Bitmap
        int contentsWidth = 384;
        // The width is 384 for every paper size except normal. Because paperSize is compared with
        // MainActivity.paperWidthNormal, the normal case uses that same value as the pixel width.
        if(paperSize==MainActivity.paperWidthNormal)
        {
            contentsWidth = MainActivity.paperWidthNormal;
        }

        return PrinterFunctions.createBitmapFromText(markDownList, contentsWidth);
    }

}
