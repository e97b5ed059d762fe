package com.alvolio.pos;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.alvolio.pos.model.DeviceReportModel;
import com.sun.jna.Pointer;

import io.flutter.embedding.android.FlutterFragmentActivity;

public class MainActivity extends FlutterFragmentActivity {

    /**
     * Prefix for every amount on the report. It is static and shared, and the report method may
     * rewrite it.
     */
    public static String currency = "";
    /**
     * When true, a currency of "£" is printed as "GBP", and a different character set and code
     * page are selected.
     */
    public static boolean showPoundGBP = true;

    /**
     * Prints the device report on an already open handle and closes the port at the end, so the
     * caller must not reuse the handle. charWidth sets both the rule length and the column
     * positions. Amounts are printed as received, prefixed by currency; the only value computed
     * here is the coupon plus discount sum.
     */
    private void printDeviceReportPointer(Pointer handle, DeviceReportModel deviceReportModel, String from, String to, String time, String user, String deviceId, int charWidth) {
        // A missing field prints as "0", which also keeps the coupon and discount parse from
        // seeing null. Empty strings are not replaced.
        String TotalConvenienceCharge = deviceReportModel.TotalConvenienceCharge != null ? deviceReportModel.TotalConvenienceCharge : "0";
        String TotalOrder = deviceReportModel.TotalOrder != null ? deviceReportModel.TotalOrder : "0";
        String TotalNetSale = deviceReportModel.TotalNetSale != null ? deviceReportModel.TotalNetSale : "0";
        String TotalPOSSale = deviceReportModel.TotalPOSSale != null ? deviceReportModel.TotalPOSSale : "0";
        String TotalGrossSale = deviceReportModel.TotalGrossSale != null ? deviceReportModel.TotalGrossSale : "0";
        String TotalPOSSale_Cnt = deviceReportModel.TotalPOSSale_Cnt != null ? deviceReportModel.TotalPOSSale_Cnt: "0";
        String TotalPayouts = deviceReportModel.TotalPayouts != null ? deviceReportModel.TotalPayouts : "0";
        String TotalCoupon = deviceReportModel.TotalCoupon != null ? deviceReportModel.TotalCoupon : "0";
        String TotalDiscount = deviceReportModel.TotalDiscount != null ? deviceReportModel.TotalDiscount : "0";
        String TotalServiceFee = deviceReportModel.TotalServiceFee != null ? deviceReportModel.TotalServiceFee : "0";
        String TotalCashInStore = deviceReportModel.TotalCashInStore != null ? deviceReportModel.TotalCashInStore : "0";
        String TotalCash_Cnt_InStore = deviceReportModel.TotalCash_Cnt_InStore != null ? deviceReportModel.TotalCash_Cnt_InStore : "0";
        String TotalCashOnline = deviceReportModel.TotalCashOnline != null ? deviceReportModel.TotalCashOnline : "0";
        String TotalCash_Cnt_Online = deviceReportModel.TotalCash_Cnt_Online != null ? deviceReportModel.TotalCash_Cnt_Online : "0";
        String TotalTipAmt = deviceReportModel.TotalTipAmt != null ? deviceReportModel.TotalTipAmt : "0";
        String TotalTaxAmt = deviceReportModel.TotalTaxAmt != null ? deviceReportModel.TotalTaxAmt : "0";
        String NetSale2 = deviceReportModel.NetSale2 != null ? deviceReportModel.NetSale2 : "0";
        String TotalCashCollected = deviceReportModel.TotalCashCollected != null ? deviceReportModel.TotalCashCollected : "0";
        String TotalCollected = deviceReportModel.TotalCollected != null ? deviceReportModel.TotalCollected : "0";

        String TotalCoupons_Discount = "";
        // Both strings must parse as doubles. Null was already mapped to "0", but an empty or
        // non-numeric value throws NumberFormatException. This runs before the reset, so in that
        // case nothing is printed and the port is not closed. Example: "1.50" and "2.25" give
        // 3.75, formatted as "3.75". String.format uses the default locale, so the decimal
        // separator can be a comma.
        double totalValue = Double.parseDouble(TotalCoupon) + Double.parseDouble(TotalDiscount);
        TotalCoupons_Discount += String.format("%.2f", totalValue);

        String line = "";
        int m = 0;
        // The rule is charWidth / 12 spaces, using integer division: 576 gives 48 and 377 gives
        // 31. The spaces show only because underline is switched on around each print of line.
        int count = charWidth/12;
        while(m < count){
            line +=" ";
            m++;
        }

        // Reset first so no setting from an earlier job carries into this one. Every later setting
        // is relative to the printer defaults.
        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(handle);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(handle);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(handle, 1);
        // currency is static, so this rewrite lasts beyond the call. The next report sees "GBP",
        // not "£", and skips the character set and code page commands below. These commands come
        // after the reset so the reset cannot clear them.
        if(currency.equals("£") && showPoundGBP){
            currency = "GBP";
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(handle, 3);
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(handle, 16);
        }

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, user);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 3);


        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        // from, to and deviceId are concatenated as given, so a null argument prints as the text
        // "null".
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "From: "+from);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "To  : "+to);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Device (#"+deviceId+")"+" Report");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);



        // distances of the count and amount columns from the right edge
        int space1 = 300;
        int space2 = 150;

        // 377 is the only width with its own offsets. With charWidth 576 the count column sits at
        // 276 and the amount at 426; at 377 they move to 217 and 277. Any other width uses 300 and
        // 150, so a width under 300 makes charWidth - space1 negative.
        if(charWidth == 377){
            space1 = 160;
            space2 = 100;
        }


        //value 1
        String n =  nameValidateMethod("Total Orders", 16);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, n);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        // Count and amount are drawn at absolute positions measured from the left edge, charWidth
        // - space1 and charWidth - space2. Right alignment is set before them.
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "" + TotalOrder);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalNetSale);

        // Each row ends by restoring left alignment and normal weight, then draws its rule at
        // scale 0,0. Underline is on only for that one print, so the next row's label is not
        // underlined.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "POS Sales");
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "" + TotalPOSSale_Cnt);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle,  currency + TotalPOSSale);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        //values2
        // split the label at the last space within its first 16 characters
        String coupons_discount = "Coupons / Discounts";
        // Scans back from index 15 for the last space in the first 16 characters. The label must
        // be at least 16 characters long or charAt throws. "Coupons / Discounts" has its space at
        // 9, giving "Coupons /" and "Discounts". With no space at all, index becomes 16.
        int index = 15;
        while(true) {
            if (index < 0) {
                index = 16;
                break;
            }
            Character token = coupons_discount.charAt(index);
            if (token.equals(' ')) {
                break;
            }
            index--;
        }
        // line1 prints beside the amounts, and line2 goes through the wrap loop below.
        String line1 = coupons_discount.substring(0, index);
        String line2 = coupons_discount.substring(index + 1);

        coupons_discount = line1;
        String a = line2;
        int brk = 1;
        int more = 0;

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, coupons_discount);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        // The count cell of this row is left blank; only the combined coupon and discount amount
        // is shown.
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCoupons_Discount);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);


        // print the rest of the label, wrapped to 16 characters per line
        while(brk!=0) {
            String rest;
            if(a.length() > 16) {
                String head = a.substring(0, 16);
                int cut = head.length() - 1;
                while (true) {
                    if (cut < 0) {
                        cut = 16;
                        break;
                    }
                    Character token = head.charAt(cut);
                    if (token.equals(' ')) {
                        break;
                    }
                    cut--;
                }
                rest = a.substring(cut + 1);
                a = a.substring(0, cut);
                more = 1;

            }else {
                rest = "";

            }

            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, a);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
            // This cell uses a fixed 100 from the right edge, not space2, so it ignores the 377
            // narrowing.
            AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - 100);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, " ");

            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);


            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);

            // brk takes this pass's more and more is cleared, so the loop continues only while
            // each pass still splits.
            brk = more;
            more = 0;
            a = rest;
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        //values 3
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Total POS Sales");
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "" + TotalPOSSale_Cnt);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle,  currency + TotalPOSSale);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        //value 4
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Cash");
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "" + TotalCash_Cnt_InStore);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCashInStore);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        String Total_Cash_Online = "Total Cash Online";
        // Same split as above: "Total Cash Online" has its space at 10, giving "Total Cash" and
        // "Online".
        int k = 15;
        while(true) {
            if (k < 0) {
                k = 16;
                break;
            }
            Character l = Total_Cash_Online.charAt(k);
            if (l.equals(' ')) {
                break;
            }
            k--;
        }

        String line10 = Total_Cash_Online.substring(0, k);
        String line20 = Total_Cash_Online.substring(k + 1);

        Total_Cash_Online = line10;
        String b = line20;
        int brk2 = 1;

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, Total_Cash_Online);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "" + TotalCash_Cnt_Online);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCashOnline);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);


        // print the rest of the label, wrapped to 16 characters per line
        while(brk2!=0) {
            String rest;
            if(b.length() > 16) {
                String head = b.substring(0, 16);
                int cut = head.length() - 1;
                while (true) {
                    if (cut < 0) {
                        cut = 16;
                        break;
                    }
                    Character token = head.charAt(cut);
                    if (token.equals(' ')) {
                        break;
                    }
                    cut--;
                }
                rest = b.substring(cut + 1);
                b = b.substring(0, cut);
                brk2 = 1;

            }else {
                rest = "";
                brk2 = 0;

            }

            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, b);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
            AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - 100);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, " ");

            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);


            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);

            b = rest;
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        //value 5
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Tips");
        // Single-value rows put the amount at charWidth - space1, the count column, and keep the
        // left alignment restored at the end of the row above. The same layout holds for every row
        // down to Total Collected.
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalTipAmt);



        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        //value 6
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Delivery Charges");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalServiceFee);



        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        //value 7
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Service Charges");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalConvenienceCharge);



        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        //value 8
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Total Payouts");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalPayouts);



        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        // value 9
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Gross Sales");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalGrossSale);



        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);

        // Line seperator
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);

        //value 10

        String Less_Taxes_Collected = "Less Tax Collected";
        // Same split again: "Less Tax Collected" has its space at 8, giving "Less Tax" and
        // "Collected".
        int j = 15;
        while(true) {
            if (j < 0) {
                j = 16;
                break;
            }
            Character token = Less_Taxes_Collected.charAt(j);
            if (token.equals(' ')) {
                break;
            }
            j--;
        }

        String line11 = Less_Taxes_Collected.substring(0, j);
        String line21 = Less_Taxes_Collected.substring(j + 1);

        Less_Taxes_Collected = line11;
        String c = line21;
        int brk3 = 1;
        int more3 = 0;

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, Less_Taxes_Collected);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalTaxAmt);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);

        // print the rest of the label, wrapped to 16 characters per line
        while(brk3!=0) {
            String rest;
            if(c.length() > 16) {
                String head = c.substring(0, 16);
                int cut = head.length() - 1;
                while (true) {
                    if (cut < 0) {
                        cut = 16;
                        break;
                    }
                    Character token = head.charAt(cut);
                    if (token.equals(' ')) {
                        break;
                    }
                    cut--;
                }
                rest = c.substring(cut + 1);
                c = c.substring(0, cut);
                more3 = 1;

            }else {
                rest = "";

            }

            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, c);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
            AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - 100);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, " ");

            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);


            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);

            c = rest;
            brk3 = more3;
            more3 = 0;
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);

        // Line seperator
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);

        //value 11
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Less Coupons");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCoupon);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        //value 12
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Less Discounts");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalDiscount);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);

        // Line seperator
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);

        //value 13
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Total Net Sale");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + NetSale2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);

        // Line seperator
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);

        //value 14

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Cash Collected");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCashCollected);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        //value 15

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Total Collected");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCollected);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);





        // The trailing blank text and feeds leave paper below the last rule before the full cut.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);


        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "  ");


        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);
        // The cut, the beep and the result query all run before the port is closed.
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(handle);

        playBeep(handle);
        // The flag holds the result of the bold-off command, sent while the port is still open.
        // Both branches below close the port, the second one discarding any exception, so the
        // handle must not be used once this method returns.
        boolean isClosePortOk = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);

        // Waits for the printer to report the job before the port is closed, with 30000 passed as
        // the library's timeout argument. The returned result is not read.
        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(handle, 30000);
        //close pos port
        if(isClosePortOk){
            AutoReplyPrint.INSTANCE.CP_Port_Close(handle);
        } else {
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(handle);
            }catch (Exception e){}
        }

    }


}
