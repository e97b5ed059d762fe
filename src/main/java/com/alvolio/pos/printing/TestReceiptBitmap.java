/*
 * Builds a fixed sample receipt as a bitmap and wraps it in Star printer commands, so printing can
 * be tried without a real order. createRasterData calls create, which fills an ordered list of
 * StarPrintingDataModel rows (header, column titles, two identical sample items with wrapped
 * modifier text, totals and payment line) and hands it to PrinterFunctions.createBitmapFromText at
 * MainActivity.paperWidthNormal. Apart from orderNo, every value comes from literals or from
 * static fields on MainActivity, so those fields must be set before either method runs.
 */
package com.alvolio.pos.printing;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.MainActivity;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.util.ArrayList;

public class TestReceiptBitmap {
    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Returns the command bytes for one receipt in the given emulation: the receipt bitmap
     * followed by a partial cut with feed, between beginDocument and endDocument.
     */
    public static byte[] createRasterData(String orderNo, StarIoExt.Emulation emulation) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);

        builder.beginDocument();

        Bitmap bitmap = create(orderNo);
        builder.appendBitmap(bitmap, false);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();

        return builder.getCommands();

    }

    /**
     * Row order in the list is print order; orderNo is printed as its own centered row under the
     * fixed header text.
     */
    public static Bitmap create(String orderNo) {
        Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        ArrayList<StarPrintingDataModel> mStarPrintingDataModel = new ArrayList<>();
        String currency = MainActivity.currency;
        Double price = 12.23;
        String productName = "Pizza";
        int qty = 2;
        String productTitle = MainActivity.nameValidateMethod(productName, 19);
        mStarPrintingDataModel.add(new StarPrintingDataModel("Order NO# ABC_123", Layout.Alignment.ALIGN_CENTER, PrinterFunctions.headerTextsSize, true, false, false, true));
        mStarPrintingDataModel.add(PrinterFunctions.emptyLine());
        mStarPrintingDataModel.add(new StarPrintingDataModel(orderNo, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.normalTextSize, true, false, false, true));
        String tel = MainActivity.locationTelephone;
        mStarPrintingDataModel.add(new StarPrintingDataModel(tel, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.smallTextSize, false, false, false, true));
        String orderType = "DINE IN";
        mStarPrintingDataModel.add(new StarPrintingDataModel(orderType, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.normalTextSize, true, false, false, true));
        mStarPrintingDataModel.add(new StarPrintingDataModel("Created On:", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, false, false, false, true));
        String dateTime = "SUN,Jun 2, 24-06-24 7:35 PM";
        mStarPrintingDataModel.add(new StarPrintingDataModel(dateTime, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, false, false, false, true));
        mStarPrintingDataModel.add(PrinterFunctions.emptyLine());
        mStarPrintingDataModel.add(PrinterFunctions.dashedLine());
        // QTY and ITEM pass false as the last argument and Total passes true, the same
        // false-then-true pattern the label and value pairs use further down.
        mStarPrintingDataModel.add(new StarPrintingDataModel("QTY", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, false, false, false, false));
        mStarPrintingDataModel.add(new StarPrintingDataModel("ITEM", Layout.Alignment.ALIGN_CENTER, PrinterFunctions.smallTextSize, false, false, false, false));
        mStarPrintingDataModel.add(new StarPrintingDataModel("Total", Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.smallTextSize, false, false, false, true));
        mStarPrintingDataModel.add(PrinterFunctions.dashedLine());
        // Adds the same sample item twice, so the receipt shows two identical item blocks.
        for (int sampleItem = 0; sampleItem < 2; sampleItem++) {
            String modifier = "Make it spicy";

            mStarPrintingDataModel.add(new StarPrintingDataModel("X" + qty + " " + productTitle, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.bigTextsSize, true, false, false, false));
            // The line price is price times qty, here 12.23 × 2 = 24.46, formatted to two decimals
            // after the currency prefix.
            mStarPrintingDataModel.add(new StarPrintingDataModel(currency + String.format("%.2f", price * qty), Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.normalTextSize, true, false, false, false));

            mStarPrintingDataModel.add(new StarPrintingDataModel("", Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.bigTextsSize, false, false, false, true));

            // The modifier is wrapped in asterisks before it is passed to nameValidateMethod and
            // before its length is checked against the 34-character limit.
            modifier = "**" + modifier + "**";
            modifier = MainActivity.nameValidateMethod(modifier, 34);
            boolean isModifierWrapped = false;
            String remainingModifier = "";
            // With "**Make it spicy**" (17 characters) this branch is skipped and the modifier
            // prints on one line; it only runs for text longer than 34.
            if (modifier.length() > 34) {
                String modifierSubString = modifier.substring(0, 34);
                // wrap at the last space within the first 34 characters
                int j = 34;
                for (int i = modifierSubString.length() - 1; i >= 0; i--) {
                    Character ch = modifierSubString.charAt(i);
                    Character whtspce = ' ';
                    Log.d("msg", ch + "  " + i);
                    if (ch.equals(whtspce)) {
                        j = i;
                        break;
                    }
                }

                // The split is at the last space in the first 34 characters, or at 34 if there is
                // none; the space stays at the start of the remainder because substring(j)
                // includes index j.
                modifierSubString = modifier.substring(0, j);
                remainingModifier = modifier.substring(j);
                modifier = modifierSubString;
                isModifierWrapped = true;
            }

            mStarPrintingDataModel.add(new StarPrintingDataModel("     " + modifier, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, true, false, false, true));

            // Each pass emits one indented line of at most 34 characters from the remainder, using
            // the same last-space search, until what is left fits and is printed as the final
            // line.
            while (isModifierWrapped) {
                if (remainingModifier.length() > 34) {
                    String modifierLine = remainingModifier.substring(0, 34);

                    int j = 34;
                    for (int i = modifierLine.length() - 1; i >= 0; i--) {
                        Character ch = modifierLine.charAt(i);
                        Character whtspce = ' ';
                        Log.d("msg", ch + "  " + i);
                        if (ch.equals(whtspce)) {
                            j = i;
                            break;
                        }
                    }

                    modifierLine = remainingModifier.substring(0, j);
                    remainingModifier = remainingModifier.substring(j);

                    mStarPrintingDataModel.add(new StarPrintingDataModel("     " + modifierLine, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, true, false, false, true));

                } else {
                    isModifierWrapped = false;
                    mStarPrintingDataModel.add(new StarPrintingDataModel("     " + remainingModifier, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.smallTextSize, true, false, false, true));
                }
            }

            mStarPrintingDataModel.add(PrinterFunctions.emptyLine());
        }

        // total is only used as the tip amount, so the tip row prints as 1.00.
        double total = 1;
        String subtotalName = "Sub Total";
        double subtotalValue = 24.46;
        mStarPrintingDataModel.add(PrinterFunctions.dashedLine());
        mStarPrintingDataModel.add(new StarPrintingDataModel(subtotalName, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, true, false, false, false));
        mStarPrintingDataModel.add(new StarPrintingDataModel(currency + String.format("%.2f", subtotalValue), Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.normalTextSize, true, false, false, true));

        subtotalName = "Tax";
        subtotalValue = 1.20;
        mStarPrintingDataModel.add(new StarPrintingDataModel(subtotalName, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, true, false, false, false));
        mStarPrintingDataModel.add(new StarPrintingDataModel(currency + String.format("%.2f", subtotalValue), Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.normalTextSize, true, false, false, true));

        // The tip label and its formatted value are added as a label and value pair, like the
        // subtotal and tax rows above.
        String tip = "Tip";String tipValue = currency + String.format("%.2f", total);
        mStarPrintingDataModel.add(new StarPrintingDataModel(tip, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, true, false, false, false));
        mStarPrintingDataModel.add(new StarPrintingDataModel(tipValue, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.normalTextSize, true, false, false, true));

        String paymentMethod = "CC";
        String paymentName = "";
        // "CC" and "Card" both map to "Credit Card"; any other method is printed as given, and an
        // empty one leads to the plain " Total" label below.
        if(paymentMethod.equals("CC")){
            paymentName = "Credit Card";
        }else if(paymentMethod.equals("Card")){
            paymentName = "Credit Card";
        }else{
            paymentName = paymentMethod;
        }

        mStarPrintingDataModel.add(PrinterFunctions.dashedLine());

        if(!paymentName.equals("")){
            paymentName = "("+paymentName+") Total";
        }else{
            paymentName = " Total";
        }

        // title starts as the trimmed, validated label but is replaced by the first wrapped
        // segment when paymentName is longer than 18 characters.
        String title = MainActivity.nameValidateMethod(paymentName.trim(), 18);
        boolean isTitleChange = false;
        String remainingTitle = "";
        // Example: "(Credit Card) Total" has 19 characters; its first 18 are "(Credit Card) Tota",
        // whose last space is at index 13, so title becomes "(Credit Card)" and remainingTitle
        // becomes "Total".
        if (paymentName.length() > 18) {
            String modifierSubString = paymentName.substring(0, 18);
            // wrap at the last space within the first 18 characters
            int j = 18;
            for (int i = modifierSubString.length() - 1; i >= 0; i--) {
                Character aa = modifierSubString.charAt(i);
                Character whtspce = ' ';
                Log.d("msg", aa + "  " + i);
                if (aa.equals(whtspce)) {
                    j = i;
                    break;
                }
            }

            title = paymentName.substring(0, j);
            // Unlike the modifier wrap, j + 1 drops the space at the split point, so the next line
            // starts with a word.
            remainingTitle = paymentName.substring(j + 1);
            isTitleChange = true;

        }

        mStarPrintingDataModel.add(new StarPrintingDataModel(title, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, true, false, false, false));
        // The grand total 26.66 is the sum of the subtotal 24.46, tax 1.20 and tip 1.00 shown
        // above, printed one size step larger than normal text.
        mStarPrintingDataModel.add(new StarPrintingDataModel(currency + String.format("%.2f", 26.66), Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.normalTextSize + 1, true, false, false, true));


        // Remaining title lines are printed after the total amount row; in the example the single
        // pass finds "Total" within 18 characters, prints it and stops.
        while (isTitleChange){
            if(remainingTitle.length()>18){
                paymentName = remainingTitle.substring(0, 18);
                int j = 18;
                for(int i = paymentName.length()-1; i>=0; i--){
                    Character aa = paymentName.charAt(i);
                    Character whtspce = ' ';
                    Log.d("msg",aa+"  "+i);
                    if(aa.equals(whtspce)){
                        j = i;
                        break;
                    }
                }

                paymentName = remainingTitle.substring(0,j);
                // As above, j + 1 skips the space at which the remainder was split.
                remainingTitle = remainingTitle.substring(j+1);

            }else{
                isTitleChange = false;
                paymentName = remainingTitle;
            }
            mStarPrintingDataModel.add(new StarPrintingDataModel(paymentName, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, true, false, false, true));

        }

        mStarPrintingDataModel.add(PrinterFunctions.dashedLine());

        // The whole row list is rendered into one bitmap at MainActivity.paperWidthNormal, which
        // createRasterData then passes to the command builder.
        return PrinterFunctions.createBitmapFromText(mStarPrintingDataModel, MainActivity.paperWidthNormal);
    }
}
