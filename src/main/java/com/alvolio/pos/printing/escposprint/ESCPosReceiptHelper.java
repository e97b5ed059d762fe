/*
 * Turns order, test and report data into the tagged text used by the DantSu ESC/POS formatter,
 * where [L], [C] and [R] set alignment and b and font tags set weight and size. Each builder first
 * picks characters per line from printerSize, then appends header, body and total lines to one
 * string. Order and test receipts go into an AsyncEscPosPrinter, with the finished text queued
 * once per copy. Reports return a StringBuilder. Item and total lines are built by itemRow,
 * addonRow, itemSpclInstrRow and subtotalsRow, which wrap long labels with getBreakStrings and
 * convertCharsPerLine. State outside the arguments is the currency field plus static MainActivity
 * values such as paper-width constants, order-type names, test-print text and receipt promo data.
 */
package com.alvolio.pos.printing.escposprint;

import android.util.Log;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.google.gson.Gson;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.PaymentResponsetBridgePay;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.CategoryModel;
import com.alvolio.pos.model.DailyReportModel;
import com.alvolio.pos.model.DeviceReportModel;
import com.alvolio.pos.model.EmployeeReportAllModel;
import com.alvolio.pos.model.OrderReportModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.PayoutReportModel;
import com.alvolio.pos.model.SplitPaymentModel;
import com.alvolio.pos.printing.NestedReceiptHelper;
import com.alvolio.pos.printing.PrinterFunctions;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

/**
 * Builds ESC/POS formatted receipt text for the various print types.
 * Receipts are returned as AsyncEscPosPrinter objects (or StringBuilders for reports).
 */
public class ESCPosReceiptHelper {

    /**
     * Currency prefix for every amount formatted by the row builders and for the tip text. The
     * employee, order and device report builders take a parameter with the same name, which
     * shadows this field inside those methods.
     */
    String currency = "$";

    // ─── Test print ───────────────────────────────────────────────────────────

    public AsyncEscPosPrinter getTestPrint(DeviceConnection deviceConnection, int printerSize) {

        // Paper settings follow one rule across the class. paperWidthSmall gives a 48f width and
        // 32 characters per line, and any other size gives 70f and 48. cpl sets the dash-line
        // length and every wrap width computed by the row builders.
        float pw = (printerSize == MainActivity.paperWidthSmall) ? 48f : 70f;
        int   cpl = (printerSize == MainActivity.paperWidthSmall) ? 32  : 48;

        // Hard-coded receipt laid out in the same order as the main order receipt: heading, time,
        // location, order type, due time, server, delivery block, column heading, item and add-on
        // rows, a note, then totals. A layout can be checked on each paper size without any order
        // data.
        String str = "";
        str += "[C]<b><font size='big'>" + "(" + "1" + ") " + "ABC_123" + "</font></b>\n";
        str += "[L]\n";
        str += "[C]<font size='normal'>03/13/2025 12:20 PM</font>\n";
        str += "[C]<b><font size='wide'>Demo Restaurant</font></b>\n";
        str += "[C]<font size='normal'>555-010-010101</font>\n";
        str += "[C]<b><font size='wide'>Counter</font></b>\n";
        str += "[L]\n";
        str += "[L]<font size='normal'>Order Due at:</font>\n";
        str += "[L]<b><font size='normal'>Thu,Mar 13,03:55 PM</font></b>\n";
        str += "[C]<b><font size='wide'>ASAP</font></b>\n";
        str += "[L]<font size='normal'>Server Name:</font>\n";
        str += "[L]<b><font size='normal'>TEST</font></b>\n";
        str += "[L]\n";
        str += "[L]<b><font size='normal'>Flat no 10</font></b>\n";
        str += "[L]<b><font size='normal'>Chicago</font></b>\n";
        str += "[L]<b><font size='normal'>+123456789</font></b>\n";
        str += "[L]\n";
        str += "[L]<b><font size='normal'>Delivery Instructions: Leave at the door steps</font></b>\n";
        str += "[L]\n";
        str += getDashLine(cpl);
        str += "[L]<b><font size='normal'>QTY</font></b>[C]<b><font size='normal'>ITEM</font></b>[R]<b><font size='normal'>Total</font></b>\n";
        str += getDashLine(cpl);
        // The item row prints 'x2 ', the name in wide font and the price right-aligned. The add-on
        // rows below take the same price only to size their wrap width. They print '-' plus the
        // name, indented by the width of 'x2 '.
        str += itemRow(2, "Yellow Curry", 26.10, cpl);
        str += addonRow(2, "No Lettuce", 26.10, cpl);
        str += addonRow(2, "Steamed", 26.10, cpl);
        str += addonRow(2, "Brown Rice", 26.10, cpl);
        str += addonRow(2, "Noodles", 26.10, cpl);
        str += "[R]<b><font size='normal'>***Make It Spicy and Please add extra dry noodles in soup. Thanks***</font></b>\n";
        str += getDashLine(cpl);
        str += itemRow(1, "Cheese feta swiss noodles", 1.10, cpl);
        str += getDashLine(cpl);
        str += subtotalsRow("Sub Total", 53.30, cpl);
        str += subtotalsRow("Tax", 1.30, cpl);
        str += subtotalsRow("Tip", 5.00, cpl);
        // Passing true marks the amount as a deduction, so this line reads ($0.55) on paper while
        // the other subtotals print without parentheses.
        str += subtotalsRow("Service Charge", 0.55, cpl, true);
        str += getDashLine(cpl);
        str += subtotalsRow("(Credit Card) Total", 60.15, cpl);
        str += getDashLine(cpl);
        str += "[L]\n[L]\n";

        // The paper width and characters per line chosen above go to the printer, so the formatter
        // aligns [R] text against the same width that the row builders wrapped to.
        return new AsyncEscPosPrinter(deviceConnection, 203, pw, cpl).addTextToPrint(str);
    }

    // ─── Test print with configured title/body ────────────────────────────────

    public AsyncEscPosPrinter getTestPrintEscPosPrinter(DeviceConnection deviceConnection, String printerSerialNo,String printerDeviceType) {
        // Title and body are read from static MainActivity.testPrintTitle and testPrintBody, so
        // they must be set before this runs. The serial number gets ' Printer' appended and the
        // device type prints as given, each centred on its own normal-size line.
        String bodyMsg = "";
        String serialNoMsg ="";
        String deviceTypeMsg = "";
        String str = "";

        bodyMsg = "[C]<font size='normal'>"+MainActivity.testPrintBody+"</font>\n";

        serialNoMsg = "[C]<font size='normal'>"+printerSerialNo+" Printer"+"</font>\n";

        deviceTypeMsg = "[C]<font size='normal'>"+printerDeviceType+"</font>\n";

        str = "[C]<b><font size='big'>"+ MainActivity.testPrintTitle+"</font></b>\n";

        str += bodyMsg+serialNoMsg+deviceTypeMsg;
        str += getEmptyLine();
        str += getEmptyLine();

        // Unlike getTestPrint, this takes no paper size and always lays out for a 70f width and 48
        // characters per line, even on small paper.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(deviceConnection, 203, 70f, 48);
        printer.addTextToPrint(str);
        return printer;
    }

    // ─── Payout report ────────────────────────────────────────────────────────

    public StringBuilder buildPayoutReportReceipt(PayoutReportModel payoutReportModel,
                                                  String StartDate, String EndDate,
                                                  String myDiscountVal, String finalDateTime, int printerSize) {

        // Only cpl depends on printerSize here. The method returns markup and creates no printer,
        // so paper width is the caller's concern.
        int   cpl = (printerSize == MainActivity.paperWidthSmall) ? 32  : 48;
        StringBuilder str = new StringBuilder();

        double totalPayouts = 0.0;

        // Starts as an empty list, so a report whose payouts list is null still prints its header
        // and a total of 0.00 instead of failing.
        ArrayList<PayoutReportModel.PayoutsListModel> homepagePrinterModelArrayList = new ArrayList<>();

        try {
            if (payoutReportModel.getPayoutsList() != null)
                homepagePrinterModelArrayList = payoutReportModel.getPayoutsList();

            // When a pound sign is to be shown as GBP, the symbol is swapped before the amounts
            // are parsed. The stripping below removes both the given symbol and "GBP".
            String symbol = myDiscountVal;
            // A null myDiscountVal throws here, and the outer catch then returns an empty builder
            // because nothing has been appended yet.
            if (myDiscountVal.equals("£") && MainActivity.showPoundGBP)
                myDiscountVal = "GBP";

            // Header order is the report time in big font, the From and To range, then the centred
            // PAYOUTS title. Each payout below adds a date line, then a description line followed
            // by a blank line.
            str.append("[C]<b><font size='big'>").append(finalDateTime).append("</font></b>\n\n");
            str.append("[L]From: ").append(StartDate).append("\n");
            str.append("[L]To  : ").append(EndDate).append("\n\n");
            str.append("[C]<b><font size='big'>PAYOUTS</font></b>\n\n");

            for (int i = 0; i < homepagePrinterModelArrayList.size(); i++) {

                PayoutReportModel.PayoutsListModel homepagePrinterModel = homepagePrinterModelArrayList.get(i);

                // Description, amount and date are used as stored. A null description makes
                // desc.trim() throw, which ends the report at that payout and keeps only the lines
                // already appended.
                String desc   = homepagePrinterModel.getDescription();
                String amount = homepagePrinterModel.getAmount();
                String date   = homepagePrinterModel.getCreatedOn();

                // The given symbol, the report symbol and "$" are stripped before parsing, so
                // "$12.50" adds 12.50 to the total. An amount that still does not parse is left
                // out of the total but is still printed on its line.
                String strippedAmount = amount;
                try {
                    strippedAmount = amount.replace(symbol, "").replace(myDiscountVal, "").replace("$", "");
                    double val = Double.parseDouble(strippedAmount);
                    totalPayouts += val;
                } catch (Exception ignored) { }

                // The amount is shown in parentheses after the description, with the symbol in
                // front instead of the one it was stored with.
                amount = "(" + myDiscountVal + strippedAmount + ")";
                // Example with the symbol '£', showPoundGBP on and a stored '£3.00': the stripped
                // amount is '3.00', it is shown as '(GBP3.00)', and a description 'Cab fare '
                // prints as 'Cab fare (GBP3.00)'.
                desc   = desc.trim() + " " + amount;

                str.append("[L]").append(date).append("\n");
                str.append("[L]").append(desc).append("\n\n");
            }

            // The total follows a dash line in bold with two decimals and the display symbol. For
            // example, payouts of 12.50 and 3.00 give 'Total: $15.50'. Four newlines then end the
            // report.
            str.append(getDashLine(cpl));
            str.append("[L]<b>Total: ").append(myDiscountVal)
                    .append(String.format("%.2f", totalPayouts)).append("</b>\n");
            str.append("\n\n\n\n");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    // ─── Daily report ─────────────────────────────────────────────────────────

    public StringBuilder buildDailyReportReceipt(DailyReportModel dailyReportModel,
                                                 String StartDate, String EndDate,
                                                 String myDiscountVal, String finalDateTime, int printerSize) {

        // cpl depends on paperWidthSmall, but the wrap limit depends on paperWidthNormal. Only
        // paperWidthNormal raises the first-column limit to 20 characters; any other size keeps
        // 14.
        int   cpl = (printerSize == MainActivity.paperWidthSmall) ? 32  : 48;
        int textsLimit= 14;
        if(printerSize == MainActivity.paperWidthNormal){
            textsLimit=20;
        }
        StringBuilder str = new StringBuilder();

        try {
            str.append("[C]<b><font size='big'>").append(finalDateTime).append("</font></b>\n");
            str.append("[L]From: ").append(StartDate).append("\n");
            str.append("[L]To  : ").append(EndDate).append("\n");
            str.append("\n");
            str.append("[C]<b><font size='big'>DAILY REPORT</font></b>\n");
            str.append("\n");

            // A null data list or a null tables list throws inside the try. The report then keeps
            // its header and any tables appended before the failure, and still gets the closing
            // blank lines below.
            ArrayList<DailyReportModel.Data> homepagePrinterModelArrayList = dailyReportModel.getData();

            for (int i = 0; i < homepagePrinterModelArrayList.size(); i++) {

                ArrayList<DailyReportModel.Data.Table> tables = homepagePrinterModelArrayList.get(i).getTables();

                for (int j = 0; j < tables.size(); j++) {

                    DailyReportModel.Data.Table table = tables.get(j);

                    // Each table row carries up to three fields. A missing index leaves that
                    // column empty instead of failing, so a one-field row prints only its left
                    // label.
                    String reportvalue1="", reportvalue2="", reportvalue3="";
                    try { reportvalue1 = table.getFields().get(0); } catch (Exception e) { }
                    try { reportvalue2 = table.getFields().get(1); } catch (Exception e) { }
                    try { reportvalue3 = table.getFields().get(2); } catch (Exception e) { }


                    String textToBePrinted="";
                    String nextLineText = "";
                    boolean isNextLineNeeded = false;
                    // The first column breaks at the last space inside the limit. Example with
                    // limit 14 and 'Credit Card Payments': the first 14 characters are 'Credit
                    // Card Pa' and the last space is at index 11. So 'Credit Card' prints with the
                    // other two columns and 'Payments' carries over. With no space in range, the
                    // cut is made at the limit itself.
                    if (reportvalue1.length() > textsLimit) {
                        String textCheck = reportvalue1.substring(0, textsLimit);
                        int toMove = textsLimit;
                        for (int a = textCheck.length() - 1; a >= 0; a--) {
                            char c = textCheck.charAt(a);
                            if (c == ' ') {
                                toMove = a;
                                break;
                            }
                        }
                        // The carried text starts one past the cut, so the space at the break is
                        // not printed at the start of the next line.
                        textToBePrinted = reportvalue1.substring(0, toMove);
                        nextLineText = reportvalue1.substring(toMove + 1);
                        isNextLineNeeded = true;
                    } else {
                        textToBePrinted = reportvalue1;
                    }

                    str.append("[L]").append(textToBePrinted).append("[C]").append(reportvalue2).append("[R]").append(reportvalue3).append("\n");

                    // Continuation lines carry only first-column text, left-aligned. They repeat
                    // the same last-space rule until what remains fits the limit. The centre and
                    // right columns appear only on the first line of the row.
                    while (isNextLineNeeded) {
                        if (nextLineText.length() > textsLimit) {

                            String textCheck = nextLineText.substring(0, textsLimit);
                            int toMove = textsLimit;
                            for (int a = textCheck.length() - 1; a >= 0; a--) {
                                char c = textCheck.charAt(a);
                                if (c == ' ') {
                                    toMove = a;
                                    break;
                                }
                            }
                            textToBePrinted = nextLineText.substring(0, toMove);
                            nextLineText = nextLineText.substring(toMove + 1);
                            isNextLineNeeded = true;
                        } else {
                            textToBePrinted = nextLineText;
                            nextLineText = "";
                            isNextLineNeeded = false;
                        }

                        str.append("[L]").append(textToBePrinted).append("\n");
                    }

                    // Each table row ends with a dash line, and each data group adds a blank line
                    // after all its tables.
                    str.append(getDashLine(cpl));
                }

                str.append("\n");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This sits outside the try, so the four trailing blank lines are added even when building
        // stopped partway.
        str.append("\n\n\n\n");
        return str;
    }

    // ─── Main order receipt ───────────────────────────────────────────────────

    public AsyncEscPosPrinter getMainReceiptEscPosPrinter(DeviceConnection deviceConnection,
                                                           CartModel cartModel,
                                                           String storeStatus, String orderNo,
                                                           String IsAsap, int noOfPrint,
                                                           PaymentDetailsModel pdm,
                                                           boolean needRestart,
                                                           MethodChannel.Result result,
                                                           String isFromOffersScreen,
                                                           String orderfromNewOrders,
                                                           String printTime, int printerSize,
                                                           boolean isFromNewOrders, boolean enablePrintingDeviceName) {

        // Builds the customer receipt in one builder. The order is: order heading, channel lines,
        // location and order type, timing block, server, then a customer block chosen by order
        // type. After that come item rows, totals, split payments, card adjustments, change and an
        // optional promo block.
        float pw = (printerSize == MainActivity.paperWidthSmall) ? 48f : 70f;
        int   cpl = (printerSize == MainActivity.paperWidthSmall) ? 32  : 48;

        StringBuilder orderInforBuilder = new StringBuilder();

        String dueon = cartModel.dueDate;
        String dueOnTime = cartModel.dueTime;
        String DueOnTimeAstimezone ="";
        DueOnTimeAstimezone = "Due On: "+dueon+" "+dueOnTime;
        String serverTime = cartModel.createAtTemp;
        String orderType = cartModel.orderType;
        String specialInst = cartModel.specialInstr == null ? "" : cartModel.specialInstr.trim();

        String isSync = cartModel.getIsSynced();

        String tipPaymentName = pdm.selectedPaymentMethodName;
        int tipPaymentid = pdm.selectedPaymentMethod;
        String customerOrNot = "";
        String customerOrNot2 = "";
        // '-1' and 'NA' mean there is no customer order number. It is blanked and no separating
        // space goes between the sequence and the number.
        if(orderNo.equals("-1") || orderNo.equals("NA")){
            orderNo = "";
            customerOrNot = "";
            customerOrNot2 = "";
        }
        else{
            customerOrNot = " ";
            customerOrNot2 = "";
        }

        // isAsap comes from the IsAsap argument, not from cartModel.isAsap. Only the text 'true',
        // in any letter case, counts as ASAP.
        boolean isAsap = IsAsap.toLowerCase().equals("true");

        ArrayList<CartModel.ItemListCart> itemListCartArrayList = cartModel.getItemList();

        boolean isAlreadySynced = false;
        // Only isSync equal to '1' marks the order as synced. Any other value, including null,
        // counts as not synced.
        isAlreadySynced = isSync != null && isSync.equals("1");

        String shopOrderNoPrint = cartModel.orderSequence;
        String doneText = "(#" + shopOrderNoPrint + ") " + orderNo;
        String orderNoWithSeq = ""+orderNo+customerOrNot2;

        // A sequence of '0' skips this block and leaves the heading as just the customer order
        // number. Otherwise the sequence is split on '-': Website orders take the first part and
        // all others take the second. Example: '12-45' gives '12' for a Website order and '45' for
        // any other. A sequence with no dash has no second part, so the catch uses the whole
        // sequence.
        if (!shopOrderNoPrint.equals("0")) {

            String SODspaceMasters = "";

            String[] parts = shopOrderNoPrint.split("-");
            try {
                if(cartModel.orderfrom.equals("Website")){
                    SODspaceMasters = parts[0];
                }else
                    for (int i = 0; i < parts.length; i++) {
                        SODspaceMasters = parts[1];
                    }
            } catch (Exception e) {
                if (shopOrderNoPrint != null) {
                    SODspaceMasters = shopOrderNoPrint;
                } else {
                    SODspaceMasters = "";
                }
            }

            // The heading stays '(#seq) orderNo' only when enablePrintingDeviceName is true and
            // the order is synced. In every other case it is replaced by '(#seq)' followed
            // directly by the device name, with no space. Example: sequence '45', device 'POS2',
            // flag off gives '(#45)POS2'.
            orderNoWithSeq = "(#" + SODspaceMasters + ")" + customerOrNot + orderNo;
            if (!enablePrintingDeviceName || (enablePrintingDeviceName&& !isAlreadySynced)) {
                String deviceNameTemp = cartModel.DeviceName;
                if(cartModel.DeviceName!=null && cartModel.DeviceName!="")
                    deviceNameTemp = ""+cartModel.DeviceName;
                orderNoWithSeq = "(#" + SODspaceMasters + ")"  + ""+deviceNameTemp;
            }
        }

        doneText = "(#" + shopOrderNoPrint + ") " + orderNo;

        String deliverectOrderNumbertext = "";
        String channelNumberText = "";
        String dasherOrderTimeText = "";

        // The stream label is formed only when a source name is present. Its emptiness later
        // decides both the stream line and whether a 'stream' promo source may print.
        String streamSourceText = cartModel.StreamSourceName != null ? cartModel.StreamSourceName : "";
        if (!streamSourceText.trim().isEmpty()) {
            streamSourceText = "Stream# Channel: " + streamSourceText;
        }

        boolean isPOSImportedOrder=false;
        // Only isPOSImportedOrder equal to '1' marks an imported order. Its Deliverect and channel
        // texts stay empty when their source fields are null or empty.
        if(cartModel.isPOSImportedOrder!=null && cartModel.isPOSImportedOrder.equals("1")){
                isPOSImportedOrder = true;
        }

        if(isPOSImportedOrder){
            if (cartModel.DeliverectOrderNumber!=null && !cartModel.DeliverectOrderNumber.equals("")) {
                deliverectOrderNumbertext = "Deliverect # "+cartModel.DeliverectOrderNumber;
            }
            if (cartModel.POSChannelName!=null && !cartModel.POSChannelName.equals("")) {
                channelNumberText = "Channel: "+cartModel.POSChannelName;
            }
            if (cartModel.DasherPickupTime!=null && !cartModel.DasherPickupTime.equals("")) {
                dasherOrderTimeText = "Order Pickup time "+cartModel.DasherPickupTime;
            }
        }


        // The heading prints centred in big font, followed by a normal-size 'Offline' line when
        // the order was taken offline.
        orderInforBuilder.append("[C]<b><font size='big'>"+orderNoWithSeq+"</font></b>\n");
        if(cartModel.IsOfflineOrder) orderInforBuilder.append("[C]<font size='normal'>Offline</font>\n");

        orderInforBuilder.append(getEmptyLine());

        // Imported orders print both the Deliverect and channel lines even when one of them is
        // empty, which then shows as a blank wide line.
        if(isPOSImportedOrder) {
            orderInforBuilder.append("[C]<b><font size='wide'>" + deliverectOrderNumbertext + "</font></b>\n");
            orderInforBuilder.append("[C]<b><font size='wide'>" + channelNumberText + "</font></b>\n");
            orderInforBuilder.append(getEmptyLine());
        }

        if(!streamSourceText.isEmpty()) {
            orderInforBuilder.append("[C]<b><font size='wide'>" + streamSourceText + "</font></b>\n");
            orderInforBuilder.append(getEmptyLine());
        }

        // The creation time is shown near the top only when createAtTemp is non-empty and the
        // order is neither to-go nor dine-in. Those two types print the print time in the timing
        // block instead.
        if (!serverTime.equals("") && !orderType.toLowerCase().equals(MainActivity.to_go_name) && !orderType.toLowerCase().equals(MainActivity.dine_in_name)) {
            orderInforBuilder.append("[C]<font size='normal'>" + serverTime + "</font>\n");
            orderInforBuilder.append(getEmptyLine());
        }
        orderInforBuilder.append("[C]<b><font size='wide'>" + cartModel.locationName + "</font></b>\n");
        orderInforBuilder.append("[C]<font size='normal'>" + cartModel.locationTelephone + "</font>\n");
        String tableNo = "";
        // For dine-in, a non-empty table number is added to the order type line. For example,
        // table '12' appends ' # 12'.
        if(orderType.toLowerCase().equals(MainActivity.dine_in_name) && pdm.dineInTableNoTF != null && !pdm.dineInTableNoTF.equals("")) {
            tableNo = " # " + pdm.dineInTableNoTF;
        }

        String dineTogoOrder = "";

        if(pdm.txtFeildSpecialInstr != null && !pdm.txtFeildSpecialInstr.equals("")){
            dineTogoOrder = ""+pdm.txtFeildSpecialInstr;
        }

        String checkOrderTypeText = orderType+tableNo;
        // A special instruction containing 'this is a to-go order' in any case replaces the order
        // type line with 'This is a TO-GO Order'. The instruction is then cleared so it is not
        // printed again further down.
        if(!dineTogoOrder.equals("") &&  dineTogoOrder.toLowerCase().contains("this is a to-go order") ){
            checkOrderTypeText = "This is a TO-GO Order";
            dineTogoOrder = "";
        }

        // Kiosk orders override the line again, including the TO-GO text, with 'Kiosk- ' plus the
        // order type as stored.
        if(cartModel.orderfrom.equalsIgnoreCase("kiosk")){
            checkOrderTypeText = "Kiosk- "+orderType;
        }

        orderInforBuilder.append("[C]<b><font size='wide'>" + checkOrderTypeText + "</font></b>\n");

        orderInforBuilder.append(getEmptyLine());

        String advanceAteTime = ""+printTime;

        String advanceOrderDateTime = dueon +" "+ dueOnTime;
        // To-go and dine-in orders show the print time under 'Created On:'. All other types show a
        // due time: regular orders use dueDate with dueTime, and imported orders use dueDate with
        // the Dasher pickup time.
        if(orderType.toLowerCase().equals(MainActivity.to_go_name) || orderType.toLowerCase().equals(MainActivity.dine_in_name)) {
            advanceAteTime = MainActivity.convertDateOrderTime(advanceAteTime);
            orderInforBuilder.append("[L]<font size='normal'>" + "Created On:" + "</font>\n");
            orderInforBuilder.append("[L]<b><font size='normal'>" + advanceAteTime + "</font></b>\n");

            orderInforBuilder.append(getEmptyLine());
        }
        else {

            String orderDueText = "*** Order Due at "+dueOnTime+" ***";

            Log.d("msg", "#####  dueDate "+dueon);
            Log.d("msg", "#####  dueTime "+dueOnTime);
            Log.d("msg", "#####  is_asap "+isAsap);
            Log.d("msg", "#####  cartModel.isAsap "+cartModel.isAsap);

            if(!isPOSImportedOrder) {
                String advanceAteTimeTemp = "Order Due at:";
                advanceAteTime = MainActivity.convertDateOrderTime(advanceOrderDateTime);
                try {
                    // If the converted due date-time is blank, the label switches to 'Created On:'
                    // and the print time is converted instead, so the timing line is not left
                    // empty.
                    if (advanceAteTime.trim().length() == 0) {
                        advanceAteTimeTemp = "Created On:";
                        advanceOrderDateTime = ""+printTime;
                        advanceAteTime = MainActivity.convertDateOrderTime(advanceOrderDateTime);
                    }
                } catch (Exception e) {
                }
                String textSizePrint = "";

                textSizePrint = "'normal'";
                // When the order is not ASAP and is marked isLT or isTO, the date prints in wide
                // font. Every other case keeps normal size.
                if((!isAsap && cartModel.isLT) || (!isAsap && cartModel.isTO)) {
                    textSizePrint = "'wide'";
                }

                orderInforBuilder.append("[L]<b><font size='normal'>" + advanceAteTimeTemp + "</font></b>\n");
                orderInforBuilder.append("[L]<b><font size=" + textSizePrint + ">" + advanceAteTime + "</font></b>\n");
                // The ASAP banner depends only on isLT and isTO both being false, not on the
                // isAsap argument. So an order can show ASAP while the argument says otherwise.
                if(!cartModel.isLT && !cartModel.isTO)
                    orderInforBuilder.append("[C]<b><font size='wide'>ASAP</font></b>\n");
            }
            else{
                String advanceAteTimeTemp = "Order Pickup time:";
                advanceOrderDateTime = dueon +" "+ cartModel.DasherPickupTime;
                advanceAteTime = MainActivity.convertDateOrderTime(advanceOrderDateTime);

                orderInforBuilder.append("[L]<font size='normal'>" + advanceAteTimeTemp + "</font>\n");
                orderInforBuilder.append("[L]<b><font size='normal'>" + advanceAteTime + "</font></b>\n");
            }

            // Each banner prints twice in big font between blank lines. An order that is not ASAP
            // and has both isLT and isTO set gets both banners, Advanced first.
            if ((!isAsap && cartModel.isLT)){
                orderInforBuilder.append(getEmptyLine());
                orderInforBuilder.append("[C]<u><b><font size='big'> Advanced Order </font></b></u>\n");
                orderInforBuilder.append("[C]<u><b><font size='big'> Advanced Order </font></b></u>\n");
                orderInforBuilder.append(getEmptyLine());
            }
            if ((!isAsap && cartModel.isTO)){
                orderInforBuilder.append(getEmptyLine());
                orderInforBuilder.append("[C]<b><font size='big'>*** Future Order ***</font></b>\n");
                orderInforBuilder.append("[C]<b><font size='big'>*** Future Order ***</font></b>\n");
                orderInforBuilder.append(getEmptyLine());
            }
        }
        // 'none' is the value that hides the server line. A null serverName throws here, outside
        // any try, so the exception leaves the method.
        if (!cartModel.serverName.equals("none")) {
            orderInforBuilder.append("[L]<font size='normal'>Server Name: </font>");
            orderInforBuilder.append("<b><font size='normal'>" + cartModel.serverName + "</font></b>\n");
            orderInforBuilder.append(getEmptyLine());
        }

        // Order types are compared in lower case. Delivery prints the full name, the address, an
        // apartment line only when non-empty, 'city, state, zip' and the contact, with any null
        // field shown as empty. A non-empty delivery instruction follows after a blank line with a
        // 'Delivery Instructions: ' prefix.
        if (orderType.toLowerCase().equals("delivery")) {
            String firstname = (pdm.firstNameTF != null) ? pdm.firstNameTF : "";
            String lastname = (pdm.lastNameTF != null) ? pdm.lastNameTF : "";
            String address = (pdm.addressTF != null) ? pdm.addressTF : "";
            String contact = (pdm.contactTF != null) ? pdm.contactTF : "";
            String apt = (pdm.aptTF != null) ? pdm.aptTF : "";
            String city = (pdm.cityTF != null) ? pdm.cityTF : "";
            String state = (pdm.stateTF != null) ? pdm.stateTF : "";
            String zip = (pdm.zipTF != null) ? pdm.zipTF : "";
            String deliveryInstructions = (pdm.deliveryInstrTF != null) ? pdm.deliveryInstrTF : "";
            orderInforBuilder.append("[L]<b><font size='normal'>" + firstname+ " " +lastname+"</font></b>\n");
            orderInforBuilder.append("[L]<b><font size='normal'>"+address+"</font></b>\n");

            if (apt != null && !apt.equals("")) {
                orderInforBuilder.append("[L]<b><font size='normal'>"+apt+"</font></b>\n");
            }
            orderInforBuilder.append("[L]<b><font size='normal'>"+city+", "+state+", "+zip+"</font></b>\n");
            orderInforBuilder.append("[L]<b><font size='normal'>"+contact+"</font></b>\n");
            if (deliveryInstructions!=null && !deliveryInstructions.equals("")) {
                deliveryInstructions = "Delivery Instructions: " + deliveryInstructions;
                orderInforBuilder.append(getEmptyLine());
                orderInforBuilder.append("[L]<b><font size='normal'>"+deliveryInstructions+"</font></b>\n");
            }
        }else if (orderType.toLowerCase().equals("pickup")) {
            String pickupContact  = (pdm.pickupContactTF != null) ? pdm.pickupContactTF : "";
            String pickupUserName  = (pdm.pickupUserNameTF != null) ? pdm.pickupUserNameTF : "";

            // Pickup prints the name and the contact, each only when non-empty.
            if (!pickupUserName.equals("")) {
                orderInforBuilder.append("[L]<b><font size='normal'>"+pickupUserName+"</font></b>\n");
            }
            if (!pickupContact.equals("")) {
                orderInforBuilder.append("[L]<b><font size='normal'>"+pickupContact+"</font></b>\n");
            }

        } else if (orderType.toLowerCase().equals(MainActivity.dine_in_name)) {

            String dineUserName  = "";
            // A dine-in name prints only for orders from 'ipos', and not when it is 'POS User'.
            // For any other source it is cleared.
            if (pdm.dineUserNameTF != null && !pdm.dineUserNameTF.equals("")) {
                dineUserName  = (pdm.dineUserNameTF != null && !pdm.dineUserNameTF.equals("")) ? pdm.dineUserNameTF : "";
                if(!cartModel.getOrderfrom().toLowerCase().equals("ipos") ||  (dineUserName.equals("") || dineUserName.equals("POS User"))){
                    dineUserName="";
                }
            }

            if(!dineUserName.equals("")) {
                orderInforBuilder.append("[L]<b><font size='normal'>" + dineUserName + "</font></b>\n");
            }
        } else if (orderType.toLowerCase().equals(MainActivity.to_go_name)) {

            String togoUserName  = "";
            // The to-go name also needs an 'ipos' order. The email has no such check and prints
            // for any source when non-empty.
            if (pdm.togoUserNameTF != null && !pdm.togoUserNameTF.equals("")) {
                togoUserName = pdm.togoUserNameTF;
                if(!cartModel.getOrderfrom().toLowerCase().equals("ipos") || togoUserName.equals("")){
                    togoUserName="";
                }
            }

            if (!togoUserName.equals("")) {
                // The name and email entries carry no newline of their own. The empty bold entry
                // appended after them supplies the line end, and only when at least one of them
                // printed.
                orderInforBuilder.append("[L]<b><font size='normal'>"+" "+togoUserName+"</font></b>");
            }

            String togoEmail  = (pdm.togoEmailTF != null) ? pdm.togoEmailTF : "";

            if (!togoEmail.equals("")) {
                orderInforBuilder.append("[L]<b><font size='normal'>"+" "+togoEmail+"</font></b>");
            }
            if(!togoEmail.equals("") || !togoUserName.equals("")){
                orderInforBuilder.append("[L]<b><font size='normal'></font></b>\n");
            }
        }


        // Any remaining special instruction prints trimmed, unless it mentions 'table #' in any
        // case. It has no newline of its own, so the blank line appended after it finishes that
        // printed line.
        if (dineTogoOrder != null && (!dineTogoOrder.equals("") && ( ( !dineTogoOrder.toLowerCase().contains("table #") ) ) )) {
            dineTogoOrder = dineTogoOrder.trim();
            orderInforBuilder.append("[L]<b><font size='normal'>"+dineTogoOrder+"</font></b>");
            orderInforBuilder.append(getEmptyLine());
        }

        orderInforBuilder.append(getEmptyLine());
        orderInforBuilder.append(getDashLine(cpl));
        // The QTY, ITEM and Total headings share one printed line across the left, centre and
        // right columns.
        orderInforBuilder.append("[L]<b><font size='normal'>QTY</font></b>");
        orderInforBuilder.append("[C]<b><font size='normal'>ITEM</font></b>");
        orderInforBuilder.append("[R]<b><font size='normal'>Total</font></b>\n");

        orderInforBuilder.append(getDashLine(cpl));

        for (int i = 0; i < itemListCartArrayList.size(); i++) {

            // Each item's printed amount is (unit price + add-on option amounts + POS modifier
            // unit prices) × qty. Example: price 10.00, options 2.50, modifiers 1.00 and qty 2
            // give (10.00 + 2.50 + 1.00) × 2 = 27.00.
            double thisItemAddonAmount = 0.0;
            double thisModAmount = 0.0;

            CartModel.ItemListCart itemListCart = itemListCartArrayList.get(i);
            String itemNAme = itemListCart.getName();
            String iSpcNotes = itemListCart.getSpecialInstrItem();
            int catld = itemListCart.getCatld();
            int qty = itemListCart.getQty();
            double itemPrice = itemListCart.price;

            String portionNAme = itemListCart.getPortionName();
            // A non-empty portion name is added in parentheses, for example 'Pizza' with portion
            // 'Large' becomes 'Pizza (Large)'.
            if(portionNAme!=null && !portionNAme.equals("")) itemNAme = itemNAme + " (" + portionNAme + ")";

            for (int j = 0; j < itemListCart.getCartAddonList().size(); j++) {

                CartModel.AddOnListCart addOnListCart = itemListCart.getCartAddonList().get(j);

                for (int k = 0; k < addOnListCart.getCartAddonOptionList().size(); k++) {
                    CartModel.AddOnOptionsCart addOnOptionsCart = addOnListCart.getCartAddonOptionList().get(k);
                    // Option amounts come from NestedReceiptHelper.optionAmount, the same helper
                    // called again when the add-on rows are printed below.
                    thisItemAddonAmount += NestedReceiptHelper.optionAmount(addOnOptionsCart);
                }
            }

            for (int l = 0; l < itemListCart.getPOSModList().size(); l++) {
                CartModel.POSModListCart posModListCartt = itemListCart.getPOSModList().get(l);
                thisModAmount += posModListCartt.getUnitPrice();
            }

            double originalItemPrice = (itemPrice+thisItemAddonAmount+thisModAmount) *qty;

            // Only this item row shows a price. Add-on, modifier-category and modifier rows
            // receive originalItemPrice just to compute their wrap width.
            orderInforBuilder.append(itemRow(qty,itemNAme,originalItemPrice,cpl));

            for (int j = 0; j < itemListCart.getCartAddonList().size(); j++) {

                CartModel.AddOnListCart addOnListCart = itemListCart.getCartAddonList().get(j);

                for (int k = 0; k < addOnListCart.getCartAddonOptionList().size(); k++) {
                    CartModel.AddOnOptionsCart addOnOptionsCart = addOnListCart.getCartAddonOptionList().get(k);
                    String nameAddonItem = addOnOptionsCart.name.trim();

                    double addOnPresentPrice = NestedReceiptHelper.optionAmount(addOnOptionsCart);

                    String label1Text = "";
                    String label2Text = "";
                    String label3Text = "";

                    // Up to three labels follow the option name, each in parentheses. Example:
                    // name 'Rice', label 'Large', label1 'Brown' and no label2 give 'Rice (Large)
                    // (Brown)' after trimming.
                    if (addOnOptionsCart.getLabel() != null) {
                        label1Text = addOnOptionsCart.getLabel();
                    }
                    if (addOnOptionsCart.getLabel1() != null) {
                        label2Text = addOnOptionsCart.getLabel1();
                    }
                    if (addOnOptionsCart.getLabel2() != null) {
                        label3Text = addOnOptionsCart.getLabel2();
                    }

                    if (!label1Text.equals("")) {
                        label1Text = "(" + label1Text + ")";
                    }
                    if (!label2Text.equals("")) {
                        label2Text = "(" + label2Text + ")";
                    }
                    if (!label3Text.equals("")) {
                        label3Text = "(" + label3Text + ")";
                    }

                    String labelText = label1Text + " " + label2Text + " " + label3Text;
                    labelText = labelText.trim();
                    nameAddonItem = nameAddonItem + " " + labelText;
                    nameAddonItem = nameAddonItem.trim();

                    orderInforBuilder.append(addonRow(qty,nameAddonItem,originalItemPrice,cpl));


                    // Rows from NestedReceiptHelper.escPosRows for the same option go directly
                    // under that option's row, before the next option.
                    orderInforBuilder.append(NestedReceiptHelper.escPosRows(addOnOptionsCart,qty,cpl));

                }
            }

            for (int k = 0; k < itemListCart.getModCatList().size(); k++) {

                CartModel.POSModCatModel posModCatModel = itemListCart.getModCatList().get(k);
                ArrayList<CartModel.POSModListCart> posModListCartArrayList = posModCatModel.posModList;
                // A category with a null or empty modifier list is skipped, so no category heading
                // prints without modifiers under it.
                if(posModListCartArrayList==null || posModListCartArrayList.isEmpty()) continue;
                String catNameft = posModCatModel.getCatName();

                // Category names use itemSpclInstrRow, which indents like addonRow but adds no
                // '-'. Modifiers therefore appear as '-name' lines under a plain heading.
                orderInforBuilder.append(itemSpclInstrRow(qty,catNameft.trim(),originalItemPrice,cpl));

                if (posModListCartArrayList != null) {

                    for (int l = 0; l < posModListCartArrayList.size(); l++) {
                        CartModel.POSModListCart posModListCart = posModListCartArrayList.get(l);
                        String modifierNameft = posModListCart.getModifierName();
                        posModListCart.getPrice();

                        orderInforBuilder.append(addonRow(qty,modifierNameft.trim(),originalItemPrice,cpl));

                    }
                }
            }

            // Item notes are wrapped in '**' and passed through MainActivity.nameValidateMethod
            // with 34 before printing right-aligned in bold under the item.
            if (iSpcNotes != null && !iSpcNotes.equals("")) {
                iSpcNotes = MainActivity.nameValidateMethod("**" + iSpcNotes + "**", 34);
                orderInforBuilder.append("[R]<b><font size='normal'>" + iSpcNotes + "</font></b>\n");
            }
            // Dash lines go between items but not after the last one. The totals section opens
            // with its own dash line.
            if (i != itemListCartArrayList.size() - 1) {
                orderInforBuilder.append(getDashLine(cpl));
            }
        }


        // Totals are read from cartModel as stored. None of the rows below is derived from the
        // item amounts above, except percentage discounts and charges, which use the stored
        // subtotal.
        double totalCartAmt = cartModel.subtotal;
        double discountPer = cartModel.discountPercentage;
        double taxPer = cartModel.taxammount;
        double serviceCharges = cartModel.serviceChagres;
        double tipaMount = cartModel.tipAmmount;
        String paymentMethodType = cartModel.paymentMethodName;
        double restServiceCharge = cartModel.restServiceCharge;
        double changeAmount = cartModel.changeAmount;
        double finalTotalAmount = cartModel.finalTotalAmount;
        double discountAmt = cartModel.discountAmt;
        double couponAmt = cartModel.couponAmt;
        String couponName = cartModel.couponName;
        int couponType = cartModel.couponType;
        boolean restChainPreTax = cartModel.restChainPreTax;
        double discount1Amt = cartModel.discount1Amt;
        String discount1Name = cartModel.discount1Name;

        String terminalResponse = "";
        if(cartModel.terminalResponse!=null) {
            terminalResponse  = cartModel.terminalResponse;
        }

        // A tip of exactly 0.00 prints as ' - ' through the String overload of subtotalsRow. Zero
        // amounts sent through the double overload print with an empty value instead.
        String tipValue = "" + currency + String.format("%.2f", tipaMount);
        if (cartModel.tipAmmount == 0.00) {
            tipValue = " - ";
        }


        String tipPrint = "Tip";
        String ServiceCharge = "Service Charge";


        // The fee label follows the order type: 'pickup' gets 'Convenience Charge', 'crubside'
        // gets 'Crubside Charge', and every other type gets 'Delivery Charge'.
        if(cartModel.orderType.toLowerCase().equals("pickup")){
            ServiceCharge = "Convenience Charge";
        }else if (cartModel.orderType.toLowerCase().equals("crubside")) {
            ServiceCharge = "Crubside Charge";
        }
        else
            ServiceCharge = "Delivery Charge";


        String subTotalString = "Sub Total";
        String couponDiscountString = "Pre Tax Coupon";
        String payDiscountString = "Payment Discount";
        String afterTaxCouponDiscountString = "Post Tax Coupon";
        String taxString = "Tax";
        String serviceChargeString = ServiceCharge;
        String resServiceChargeString = "Service Charge";
        String tipString = tipPrint;

        orderInforBuilder.append(getDashLine(cpl));

        orderInforBuilder.append(subtotalsRow(subTotalString,totalCartAmt,cpl));

        // 'ipos' orders list each discountDetails entry. Other orders use the stored discount,
        // coupon and payment-discount fields. Every deduction passes true, so it prints in
        // parentheses.
        if(cartModel.orderfrom.toLowerCase().equals("ipos")){
            //IPOS Order
            if (cartModel.discountDetails != null) {
                for (int i = 0; i < cartModel.discountDetails.size(); i++) {
                    // A 'Percent' discount is rate/100 of the subtotal. For example, 10 on a 53.30
                    // subtotal prints ($5.33). Any other type prints the rate itself as the
                    // amount.
                    double thisDiscountAmount = cartModel.discountDetails.get(i).discountRate;
                    if(cartModel.discountDetails.get(i).discountType.equals("Percent")){
                        thisDiscountAmount = ((cartModel.discountDetails.get(i).discountRate/100)*totalCartAmt);
                    }
                    orderInforBuilder.append(subtotalsRow(cartModel.discountDetails.get(i).discountName,thisDiscountAmount,cpl,true));
                }
            }

        }else {
            //Non IPOS Order
            if (discountPer != 0) {
                try {
                    orderInforBuilder.append(subtotalsRow("Pre Tax Discount", discountAmt, cpl, true));

                } catch (Exception e) {
                }
            } else {
                if (discountAmt > 0 && (restChainPreTax || cartModel.orderfrom.toLowerCase().equals("ipos")))
                    orderInforBuilder.append(subtotalsRow("Pre Tax Discount", discountAmt, cpl, true));
            }

            // A type 0 coupon is listed before the discount lines as Pre Tax Coupon, and a type 1
            // coupon after them as Post Tax Coupon. A non-empty coupon name is added in
            // parentheses.
            if(couponAmt>0 && !cartModel.orderfrom.toLowerCase().equals("ipos")) {
                if (couponType == 0) {
                    String couponTextTemp = (couponName != null && !couponName.equals("")) ? couponDiscountString + " ("+couponName+")" : couponDiscountString;
                    orderInforBuilder.append(subtotalsRow(couponTextTemp, couponAmt, cpl, true));
                }
            }

            // With restChainPreTax false, a positive discountAmt prints as Post Tax Discount. A
            // positive discount1Amt then prints under its own name, or 'Payment Discount' when it
            // has none.
            if (discountAmt > 0 && !restChainPreTax && !cartModel.orderfrom.toLowerCase().equals("ipos")) {
                orderInforBuilder.append(subtotalsRow("Post Tax Discount", discountAmt, cpl, true));
            }


            if(discount1Amt>0 && !cartModel.orderfrom.toLowerCase().equals("ipos")) {
                if(!restChainPreTax) {
                    String discount1TextTemp = (discount1Name != null && !discount1Name.equals("")) ? discount1Name : payDiscountString;
                    orderInforBuilder.append(subtotalsRow(discount1TextTemp, discount1Amt, cpl, true));
                }
            }
            if(couponAmt>0 && !cartModel.orderfrom.toLowerCase().equals("ipos")) {
                if (couponType == 1) {
                    String couponTextTemp = (couponName != null && !couponName.equals("")) ? afterTaxCouponDiscountString + "("+couponName+")" : afterTaxCouponDiscountString;
                    orderInforBuilder.append(subtotalsRow(couponTextTemp, couponAmt, cpl, true));
                }
            }
        }


        // Tax prints for every order. A zero tax leaves its value column empty.
        orderInforBuilder.append(subtotalsRow(taxString,taxPer,cpl));

        if(serviceCharges>0 && !cartModel.orderfrom.toLowerCase().equals("ipos")) {
            orderInforBuilder.append(subtotalsRow(serviceChargeString, serviceCharges, cpl));
        }

        orderInforBuilder.append(subtotalsRow(tipString,tipValue,cpl));

        // restServiceCharge above zero controls both parts. Non-'ipos' orders print the single
        // stored charge, and any order prints each chargeDetails entry. A 'Percent' entry is
        // rate/100 of the subtotal, for example 5 on 40.00 gives $2.00.
        if(restServiceCharge > 0) {
            if(!cartModel.orderfrom.toLowerCase().equals("ipos")) {
                orderInforBuilder.append(subtotalsRow(resServiceChargeString, restServiceCharge, cpl));
            }

            if (cartModel.chargeDetails != null) {
                for (int i = 0; i < cartModel.chargeDetails.size(); i++) {
                    double thisDiscountAmount = cartModel.chargeDetails.get(i).chargeRate;
                    if(cartModel.chargeDetails.get(i).chargeType.equals("Percent")){
                        thisDiscountAmount = ((cartModel.chargeDetails.get(i).chargeRate/100)*totalCartAmt);
                    }
                    orderInforBuilder.append(subtotalsRow(cartModel.chargeDetails.get(i).chargeName,thisDiscountAmount,cpl));
                }
            }
        }


        Gson gson = new Gson();

        // Payment names are normalised: '$$' becomes Cash, and 'CC' and 'Card' become Credit Card.
        // A null paymentMethodName throws here and leaves the method.
        if(paymentMethodType.equals("$$")){
            paymentMethodType = "Cash";
        }
        if(paymentMethodType.equals("CC")){
            paymentMethodType = "Credit Card";
        }
        if(paymentMethodType.equals("Card")){
            paymentMethodType = "Credit Card";
        }
        // For sources containing 'pos' in lower case, 'ipos' included, a non-empty terminal
        // response is parsed as JSON with Gson. A result code containing '000' relabels the
        // payment 'CC At Store'. Any parse failure keeps the previous name.
        if(cartModel.orderfrom.contains("pos") && !terminalResponse.isEmpty()) {
            try{
                PaymentResponsetBridgePay paymentResponse = gson.fromJson(terminalResponse, PaymentResponsetBridgePay.class);
                if (paymentResponse != null && paymentResponse.resultCode.contains("000")) {
                    paymentMethodType = "CC At Store";
                }
            }catch (Exception ex){ }
        }

        try{
        // Split orders override every name above with 'Split'.
        if (cartModel.isSplit){
            paymentMethodType = "Split";
        }}catch (Exception ex){  }

        // For example, Cash gives '(Cash) Total', and a null or empty name gives ' Total'.
        String paymentMethodTotal = (paymentMethodType != null && !paymentMethodType.equals("")) ? "(" + paymentMethodType + ") Total" : " Total";

        orderInforBuilder.append(getDashLine(cpl));

        orderInforBuilder.append(subtotalsRow(paymentMethodTotal,finalTotalAmount,cpl));

        orderInforBuilder.append(getDashLine(cpl));

        try {
            if (cartModel.isSplit){
                // splitDetails is parsed as JSON. For each person, the first payment entry with
                // the same id supplies the amount and payment name. A person with no match prints
                // as 'Name ()' with an empty value because the amount stays 0. A parse failure
                // ends the split rows silently.
                SplitPaymentModel splitPaymentModel = gson.fromJson(cartModel.splitDetails, SplitPaymentModel.class);
                if(splitPaymentModel.personDetail!=null) {
                    for (int i = 0; i < splitPaymentModel.personDetail.size(); i++) {
                        double amountPaid=0;
                        String paymentName="";
                        String personName=splitPaymentModel.personDetail.get(i).personName;
                        if(splitPaymentModel.paymetDetails != null) {
                            for (int a = 0; a < splitPaymentModel.paymetDetails.size(); a++) {
                                if (splitPaymentModel.personDetail.get(i).personId == splitPaymentModel.paymetDetails.get(a).id) {
                                    amountPaid = splitPaymentModel.paymetDetails.get(a).amountPaid;
                                    paymentName = splitPaymentModel.paymetDetails.get(a).paymentName;
                                    break;
                                }
                            }
                        }
                        String personNameTemp = splitPaymentModel.personDetail.get(i).personName+" (" + paymentName + ")";
                        orderInforBuilder.append(subtotalsRow(personNameTemp, amountPaid, cpl));
                    }
                }
            }
        }catch (Exception ex){

        }

        // Each adjustment prints on its own line: type 2 as an extra charge, any other type as a
        // refund, with amounts as stored and no parentheses. An adjusted total follows. Example:
        // total 60.15 with a 5.00 extra charge and a 10.00 refund gives 60.15 + 5.00 − 10.00 =
        // 55.15.
        if (cartModel.getOrderCCAdjustments() != null && !cartModel.getOrderCCAdjustments().isEmpty()) {
            for (int i = 0; i < cartModel.getOrderCCAdjustments().size(); i++) {
                CartModel.OrderCCAdjustment ccAdjustments = cartModel.getOrderCCAdjustments().get(i);
                String paymentMethodText="";

                if (ccAdjustments.getAdjustType() == 2)
                    paymentMethodText = "Adjustment extra charge";
                else
                    paymentMethodText = "Adjustment Refund";
                double ammount = ccAdjustments.getAmountToAdjust();
                orderInforBuilder.append(subtotalsRow(paymentMethodText, ammount, cpl));
            }
            orderInforBuilder.append(getDashLine(cpl));

            double totalRefund = 0.0;
            double totalExtraCharge = 0.0;
            for (int i = 0; i < cartModel.getOrderCCAdjustments().size(); i++) {
                CartModel.OrderCCAdjustment ccAdjustments = cartModel.getOrderCCAdjustments().get(i);
                double ammount = ccAdjustments.getAmountToAdjust();
                if (ccAdjustments.getAdjustType() == 2)
                    totalExtraCharge += ammount;
                else {
                    totalRefund += ammount;
                }
            }
            double adjustedTotal = finalTotalAmount;
            adjustedTotal += totalExtraCharge;
            adjustedTotal -= totalRefund;
            orderInforBuilder.append(subtotalsRow("Adjusted Total", adjustedTotal, cpl));
            orderInforBuilder.append(getDashLine(cpl));
        }

        // Change shows only for dine-in, to-go, pickup and counter orders paid in cash with a
        // positive change amount. It checks the name after the relabelling above, so split and 'CC
        // At Store' orders show no change.
        if(orderType.toLowerCase().equals(MainActivity.dine_in_name) || orderType.toLowerCase().equals(MainActivity.to_go_name) || orderType.toLowerCase().equals("pickup") || orderType.toLowerCase().equals("counter")) {
            if(changeAmount > 0 && paymentMethodType.toLowerCase().equals("cash")) {
                String paymentMethodTotalTemp = "Change Amount";
                orderInforBuilder.append(subtotalsRow(paymentMethodTotalTemp,changeAmount,cpl));
            }
        }

        orderInforBuilder.append(getEmptyLine());

        try {
            // The promo block comes from static MainActivity.receiptDataForPrint. It prints for
            // source 'pos' or 'all', or for 'stream' when the order has a stream channel. A
            // non-blank description prints first. The link then prints as text for type 'link' or
            // as a QR code for type 'qr'. A null link or type throws, is swallowed, and ends the
            // block.
            if(MainActivity.receiptDataForPrint!=null) {
                final String source = MainActivity.receiptDataForPrint.getSource();
                final String type = MainActivity.receiptDataForPrint.getType();
                final String link = MainActivity.receiptDataForPrint.getLink();
                final String description = MainActivity.receiptDataForPrint.getDescription();
                if(source!=null){
                    boolean allowPrinting = false;
                    if(!streamSourceText.isEmpty() && source.equalsIgnoreCase("stream")) allowPrinting = true;
                    if(source.equalsIgnoreCase("pos") || source.equalsIgnoreCase("all"))
                        allowPrinting = true;
                    if(allowPrinting){
                        if (description!=null && !description.trim().isEmpty()) {
                            orderInforBuilder.append("[C]<b><font size='wide'>" + description + "</font></b>\n");
                            orderInforBuilder.append(getEmptyLine());
                        }

                        if (!link.isEmpty()) {
                            if (type.equalsIgnoreCase("link")) {
                                orderInforBuilder.append("[C]<b><font size='wide'>" + link + "</font></b>\n");
                                orderInforBuilder.append(getEmptyLine());
                            } else if (type.equalsIgnoreCase("qr")) {
                                orderInforBuilder.append("[C]<qrcode size='20'>" + link + "</qrcode>\n");
                                orderInforBuilder.append(getEmptyLine());
                                orderInforBuilder.append(getEmptyLine());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        // The same text is queued once per copy. A noOfPrint of 0 or less returns a printer with
        // nothing queued.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(deviceConnection, 203, pw, cpl);
        for(int x=0; x<noOfPrint; x++) {
            printer.addTextToPrint(orderInforBuilder.toString());
        }
        return printer;

    }

    // ─── Kitchen receipt ──────────────────────────────────────────────────────

    public AsyncEscPosPrinter getKitchenReceiptEscPosPrinter(DeviceConnection deviceConnection,
                                                              CartModel cartModel,
                                                              ArrayList<CategoryModel.Category> category,
                                                              String fallbackOrderSequence, String orderNo,
                                                              int noOfPrint, MethodChannel.Result result,
                                                              String argIsAsap,
                                                              String argCartIsAsap,
                                                              PaymentDetailsModel pdm,
                                                              String isFromOffersScreen,
                                                              boolean enablePrintingDeviceName,
                                                              String printTime,
                                                              boolean isFromNewOrders,
                                                              int printerSize,
                                                              boolean largeText) {

        // Builds the kitchen ticket: heading, table, timing, server and customer block, then item
        // rows without prices, ending with the order type in big font. Items are filtered by
        // category and by whether they were already printed, and the ticket is queued noOfPrint
        // times.
        float pw = (printerSize == MainActivity.paperWidthSmall) ? 48f : 70f;
        int   cpl = (printerSize == MainActivity.paperWidthSmall) ? 32  : 48;
        StringBuilder orderBuilder = new StringBuilder();
        String shopOrderNoPrint = cartModel.orderSequence;
        // A stored sequence of '-1' is replaced with fallbackOrderSequence before the heading is
        // built.
        if (shopOrderNoPrint.equals("-1")) shopOrderNoPrint = fallbackOrderSequence;

        // Two ASAP flags are used. argIsAsap controls skipping items already printed, and
        // argCartIsAsap controls the due-time size and the Advanced and Future banners.
        final boolean isAsap = argIsAsap.toLowerCase().equals("true");

        String newX = "";
        String dotsPrinterSize = "";
        for (int i = 0; i < (printerSize / 12); i++) {
            newX = newX + " ";
            dotsPrinterSize += "-";
        }

        String dueon = cartModel.dueDate;
        String dueOnTime = cartModel.dueTime;

        String DueOnTimeAstimezone = "";
        DueOnTimeAstimezone = "Due On: "+dueon;
        String specialInst = cartModel.specialInstr == null ? "" : cartModel.specialInstr.trim();
        String orderTypePrint = cartModel.orderType.trim();
        // The order type line printed at the foot of the ticket is prefixed 'Kiosk- ' for kiosk
        // orders.
        if(cartModel.orderfrom.equalsIgnoreCase("kiosk")){
            orderTypePrint = "Kiosk- "+cartModel.orderType.trim();
        }

        String streamSourceText = cartModel.StreamSourceName != null ? cartModel.StreamSourceName : "";
        if (!streamSourceText.trim().isEmpty()) {
            streamSourceText = " Stream# Channel: " + streamSourceText;
        }

        String deliverectOrderNumbertext = "";
        String channelNumberText = "";
        boolean isPOSImportedOrder=false;
        if(cartModel.isPOSImportedOrder!=null && cartModel.isPOSImportedOrder.equals("1")){
            isPOSImportedOrder = true;
        }
        if(isPOSImportedOrder){
            if (cartModel.DeliverectOrderNumber!=null && !cartModel.DeliverectOrderNumber.equals("")) {
                deliverectOrderNumbertext = "Deliverect # "+cartModel.DeliverectOrderNumber;
            }
            if (cartModel.POSChannelName!=null && !cartModel.POSChannelName.equals("")) {
                channelNumberText = "Channel: "+cartModel.POSChannelName;
            }
            // Imported orders swap the due time for the Dasher pickup time and label it 'Order
            // Pickup time:'. Without a pickup time, both the time and the label stay empty.
            dueOnTime = "";
            DueOnTimeAstimezone = "";
            if (cartModel.DasherPickupTime!=null && !cartModel.DasherPickupTime.equals("")) {
                dueOnTime = cartModel.DasherPickupTime;
                DueOnTimeAstimezone = "Order Pickup time:";
            }
        }

        String advanceOrderDateTime = dueon + " " + dueOnTime;

        // Always " ": the order number has already been blanked when it is "-1"/"NA"
        String customerOrNot = " ";
        // Blanking affects only the synced, flag-on heading, which then ends in the separating
        // space.
        if(orderNo.equals("-1") || orderNo.equals("NA")){
            orderNo = "";
        }

        boolean tempIsAsap = argCartIsAsap.toLowerCase().equals("true");

        ArrayList<CartModel.ItemListCart> itemListCartArrayList = cartModel.getItemList();

        String isSync = cartModel.getIsSynced();
        String orderType = cartModel.orderType;
        String specialInstTableTF = "";
        // A dine-in table number prints in big font right under the heading, for example 'Table #
        // 12' for table '12'.
        if (orderType.toLowerCase().equals(MainActivity.dine_in_name) && pdm.dineInTableNoTF != null && !pdm.dineInTableNoTF.equals("")) {
            specialInstTableTF = "Table # " + pdm.dineInTableNoTF;
        }

        boolean isAlreadySynced = false;
        isAlreadySynced = isSync != null && isSync.equals("1");

        String doneText = "";
        // Heading rules match the main receipt. A sequence of '0' leaves the heading empty.
        // Otherwise the sequence part is picked the same way, and the device name replaces the
        // order number unless the flag is on and the order is synced.
        if (!shopOrderNoPrint.equals("0")) {

            String SODspaceMasters = "";

            String[] parts = shopOrderNoPrint.split("-");

            try {
                if (cartModel.orderfrom.equals("Website")) {
                    SODspaceMasters = parts[0];
                } else
                    for (int index = 0; index < parts.length; index++) {
                        SODspaceMasters = parts[1];
                    }
            } catch (Exception e) {
                if (shopOrderNoPrint != null) {
                    SODspaceMasters = shopOrderNoPrint;
                } else {
                    SODspaceMasters = "";
                }
            }

            doneText = "(#" + SODspaceMasters + ")" + customerOrNot + orderNo;

            if (!enablePrintingDeviceName || (enablePrintingDeviceName && !isAlreadySynced)) {
                String deviceNameTemp = cartModel.DeviceName;
                if (cartModel.DeviceName != null && cartModel.DeviceName != ""){
                    deviceNameTemp = "" + cartModel.DeviceName;
                }
                doneText = "(#" + SODspaceMasters + ")" + deviceNameTemp;
            }
        }

        orderBuilder.append("[C]<b><font size='big'>"+ doneText +"</font></b>\n");

        orderBuilder.append(getEmptyLine());
        if(!specialInstTableTF.isEmpty()) {
            orderBuilder.append("[C]<b><font size='big'>"+ specialInstTableTF +"</font></b>\n");
            orderBuilder.append(getEmptyLine());
        }

        // To-go and dine-in tickets show the converted print time under 'Created On:'. Other types
        // show the due time instead.
        if (orderType.toLowerCase().equals(MainActivity.to_go_name) || orderType.toLowerCase().equals(MainActivity.dine_in_name)) {
            String advanceAteTime = MainActivity.convertDateOrderTime(printTime);
            orderBuilder.append("[L]<font size='normal'>" + "Created On:" + "</font>\n");
            orderBuilder.append("[L]<b><font size='normal'>" + advanceAteTime + "</font></b>\n");
        } else {

            // Non-imported orders label the due line 'Order Due at:'. Unlike the main receipt,
            // there is no switch to the print time when the converted due time is blank.
            String dueLabel = isPOSImportedOrder ? DueOnTimeAstimezone : "Order Due at:";
            String advanceAteTime = MainActivity.convertDateOrderTime(advanceOrderDateTime);

            String textSizePrint = "";

            textSizePrint = "'normal'";
            if((!tempIsAsap && cartModel.isLT) || (!tempIsAsap && cartModel.isTO)) {
                textSizePrint = "'wide'";
            }

            orderBuilder.append("[L]<b><font size='normal'>" + dueLabel + "</font></b>\n");
            orderBuilder.append("[L]<b><font size="+textSizePrint+">" + advanceAteTime + "</font></b>\n");

            // As on the main receipt, the ASAP banner follows only the isLT and isTO flags.
            if(!cartModel.isLT && !cartModel.isTO)
                orderBuilder.append("[C]<b><font size='wide'>ASAP</font></b>\n");

            if((!tempIsAsap && cartModel.isLT)){
                orderBuilder.append(getEmptyLine());
                orderBuilder.append("[C]<u><b><font size='big'> Advanced Order </font></b></u>\n");
                orderBuilder.append("[C]<u><b><font size='big'> Advanced Order </font></b></u>\n");
                orderBuilder.append(getEmptyLine());
            }
        if ((!tempIsAsap && cartModel.isTO)){
            orderBuilder.append(getEmptyLine());
            orderBuilder.append("[C]<b><font size='big'>*** Future Order ***</font></b>\n");
            orderBuilder.append("[C]<b><font size='big'>*** Future Order ***</font></b>\n");
            orderBuilder.append(getEmptyLine());
        }
        }

        // Here the server line is preceded by a blank line rather than followed by one.
        if (!cartModel.serverName.equals("none")) {
            orderBuilder.append(getEmptyLine());
            orderBuilder.append("[L]<font size='normal'>Server Name: </font>");
            orderBuilder.append("<b><font size='normal'>" + cartModel.serverName + "</font></b>\n");
        }

        // The customer blocks repeat the main receipt's rules for each order type, including the
        // 'ipos' check on dine-in and to-go names.
        if (orderType.toLowerCase().equals("delivery")) {
            String firstname = (pdm.firstNameTF != null) ? pdm.firstNameTF : "";
            String lastname = (pdm.lastNameTF != null) ? pdm.lastNameTF : "";
            String address = (pdm.addressTF != null) ? pdm.addressTF : "";
            String contact = (pdm.contactTF != null) ? pdm.contactTF : "";
            String apt = (pdm.aptTF != null) ? pdm.aptTF : "";
            String city = (pdm.cityTF != null) ? pdm.cityTF : "";
            String state = (pdm.stateTF != null) ? pdm.stateTF : "";
            String zip = (pdm.zipTF != null) ? pdm.zipTF : "";
            String deliveryInstructions = (pdm.deliveryInstrTF != null) ? pdm.deliveryInstrTF : "";
            orderBuilder.append("[L]<b><font size='normal'>" + firstname+ " " +lastname+"</font></b>\n");
            orderBuilder.append("[L]<b><font size='normal'>"+address+"</font></b>\n");

            if (apt != null && !apt.equals("")) {
                orderBuilder.append("[L]<b><font size='normal'>"+apt+"</font></b>\n");
            }
            orderBuilder.append("[L]<b><font size='normal'>"+city+", "+state+", "+zip+"</font></b>\n");
            orderBuilder.append("[L]<b><font size='normal'>"+contact+"</font></b>\n");
            if (deliveryInstructions!=null && !deliveryInstructions.equals("")) {
                deliveryInstructions = "Delivery Instructions: " + deliveryInstructions;
                orderBuilder.append(getEmptyLine());
                orderBuilder.append("[L]<b><font size='normal'>"+deliveryInstructions+"</font></b>\n");
            }
        } else if (orderType.toLowerCase().equals("pickup")) {
            String pickupContact  = (pdm.pickupContactTF != null) ? pdm.pickupContactTF : "";
            String pickupUserName  = (pdm.pickupUserNameTF != null) ? pdm.pickupUserNameTF : "";

            if (!pickupUserName.equals("")) {
                orderBuilder.append("[L]<b><font size='normal'>"+pickupUserName+"</font></b>\n");
            }
            if (!pickupContact.equals("")) {
                orderBuilder.append("[L]<b><font size='normal'>"+pickupContact+"</font></b>\n");
            }
        } else if (orderType.toLowerCase().equals(MainActivity.dine_in_name)) {
            String dineUserName  = "";
            if (pdm.dineUserNameTF != null && !pdm.dineUserNameTF.equals("")) {
                dineUserName  = (pdm.dineUserNameTF != null && !pdm.dineUserNameTF.equals("")) ? pdm.dineUserNameTF : "";
                if(!cartModel.getOrderfrom().toLowerCase().equals("ipos") ||  (dineUserName.equals("") || dineUserName.equals("POS User"))){
                    dineUserName="";
                }
            }

            if(!dineUserName.equals("")) {
                orderBuilder.append("[L]<b><font size='normal'>" + dineUserName + "</font></b>\n");
            }
        } else if (orderType.toLowerCase().equals(MainActivity.to_go_name)) {
            String togoUserName  = "";
            if (pdm.togoUserNameTF != null && !pdm.togoUserNameTF.equals("")) {
                togoUserName = pdm.togoUserNameTF;
                if(!cartModel.getOrderfrom().toLowerCase().equals("ipos") || togoUserName.equals("")){
                    togoUserName="";
                }
            }

            if (!togoUserName.equals("")) {
                orderBuilder.append("[L]<b><font size='normal'> "+togoUserName+"</font></b>");
            }

            String togoEmail  = (pdm.togoEmailTF != null) ? pdm.togoEmailTF : "";

            if (!togoEmail.equals("")) {
                orderBuilder.append("[L]<b><font size='normal'> "+ togoEmail + "</font></b>");
            }
            if(!togoEmail.equals("") || !togoUserName.equals("")){
                orderBuilder.append("[L]<b><font size='normal'></font></b>\n");
            }
        }

        String dineTogoOrder = "";

        if(pdm.txtFeildSpecialInstr != null && !pdm.txtFeildSpecialInstr.equals("")){
            dineTogoOrder = ""+pdm.txtFeildSpecialInstr;
        }

        // The special instruction prints after a blank line. Unlike the main receipt, to-go text
        // is not pulled out into the order type line, so it prints here as written.
        if (dineTogoOrder != null && (!dineTogoOrder.equals("") && !dineTogoOrder.toLowerCase().contains("table #") ) ) {
            dineTogoOrder = dineTogoOrder.trim();
            orderBuilder.append(getEmptyLine());
            orderBuilder.append("[L]<b><font size='normal'>"+dineTogoOrder+"</font></b>");
        }

        orderBuilder.append(getEmptyLine());
        orderBuilder.append(getDashLine(cpl));

        for (int i = 0; i < itemListCartArrayList.size(); i++) {

            double thisItemAddonAmount = 0.0;
            double thisModAmount = 0.0;
            CartModel.ItemListCart itemListCart = itemListCartArrayList.get(i);
            String itemNAme = itemListCart.getName();
            String iSpcNotes = itemListCart.getSpecialInstrItem();
            int catld = itemListCart.getCatld();
            int qty = itemListCart.getQty();
            double itemPrice = itemListCart.price;

            String portionNAme = itemListCart.getPortionName();
            if(portionNAme!=null && !portionNAme.equals("")) itemNAme = itemNAme + " (" + portionNAme + ")";

            // Items already sent to the kitchen are skipped unless reprinting from new orders
            boolean printThisItem = !(isAsap && itemListCart.isBitPrinted);

            // With isFromNewOrders set, the printed flag and argIsAsap no longer matter for this
            // item.
            if(isFromNewOrders)
                printThisItem = true;

            if(!printThisItem) {
                continue;
            }

            // An item prints only if its category id matches an entry in category, once for each
            // matching entry. Items whose category is absent from the list are left off this
            // ticket.
            for (int j = 0; j < category.size(); j++) {
                if (category.get(j).getId()== catld) {
                    for (int j1 = 0; j1 < itemListCart.getCartAddonList().size(); j1++) {

                        CartModel.AddOnListCart addOnListCart = itemListCart.getCartAddonList().get(j1);

                        for (int k = 0; k < addOnListCart.getCartAddonOptionList().size(); k++) {
                            CartModel.AddOnOptionsCart addOnOptionsCart = addOnListCart.getCartAddonOptionList().get(k);
                            thisItemAddonAmount += NestedReceiptHelper.optionAmount(addOnOptionsCart);
                        }
                    }

                    for (int l = 0; l < itemListCart.getPOSModList().size(); l++) {
                        CartModel.POSModListCart posModListCartt = itemListCart.getPOSModList().get(l);
                        thisModAmount += posModListCartt.getUnitPrice();
                    }

                    // itemPrice becomes the line total, as on the main receipt. Because the ticket
                    // shows no prices, it is used only to size the add-on and modifier wrap
                    // widths.
                    itemPrice = (itemPrice+thisItemAddonAmount+thisModAmount) *qty;

                    int itemNameSize = PrinterFunctions.smallItemNameTextsSize;
                    int optionNameSize = PrinterFunctions.smallAddonNameTextSize2;

                    if(printerSize == MainActivity.paperWidthNormal) {
                        itemNameSize = PrinterFunctions.bigTextsSize;
                        optionNameSize = PrinterFunctions.smallAddonNameTextSize;
                    }

                    if(largeText) {
                        //for kot printer large texts
                        optionNameSize = PrinterFunctions.largeAddonNameTextSize2;
                        if(printerSize == MainActivity.paperWidthNormal){
                            optionNameSize = PrinterFunctions.largeAddonNameTextSize;
                        }
                    }

                    // isKot true drops the price, so the wide-font name gets the line minus the
                    // 'xN ' prefix. Example with 48 characters and qty 2: 48 − 3 = 45, halved for
                    // wide font to 22, less 1 gives 21 characters per name line.
                    orderBuilder.append(itemRow(qty,itemNAme, 0,cpl,true));

                   for (int m = 0; m < itemListCart.getCartAddonList().size(); m++) {

                       CartModel.AddOnListCart addOnListCart = itemListCart.getCartAddonList().get(m);

                       for (int k = 0; k < addOnListCart.getCartAddonOptionList().size(); k++) {
                           CartModel.AddOnOptionsCart addOnOptionsCart = addOnListCart.getCartAddonOptionList().get(k);
                           String nameAddonItem = addOnOptionsCart.name.trim();

                           double addOnPresentPrice = NestedReceiptHelper.optionAmount(addOnOptionsCart);

                           String label1Text = "";
                           String label2Text = "";
                           String label3Text = "";

                           if (addOnOptionsCart.getLabel() != null) {
                               label1Text = addOnOptionsCart.getLabel();
                           }
                           if (addOnOptionsCart.getLabel1() != null) {
                               label2Text = addOnOptionsCart.getLabel1();
                           }
                           if (addOnOptionsCart.getLabel2() != null) {
                               label3Text = addOnOptionsCart.getLabel2();
                           }

                           if (!label1Text.equals("")) {
                               label1Text = "(" + label1Text + ")";
                           }
                           if (!label2Text.equals("")) {
                               label2Text = "(" + label2Text + ")";
                           }
                           if (!label3Text.equals("")) {
                               label3Text = "(" + label3Text + ")";
                           }

                           String labelText = label1Text + " " + label2Text + " " + label3Text;
                           labelText = labelText.trim();
                           nameAddonItem = nameAddonItem + " " + labelText;
                           nameAddonItem = nameAddonItem.trim();

                           // Add-on names, labels, option rows and modifier rows follow the same
                           // layout and order as on the main receipt.
                           orderBuilder.append(addonRow(qty,nameAddonItem,itemPrice,cpl));


                           orderBuilder.append(NestedReceiptHelper.escPosRows(addOnOptionsCart,qty,cpl));

                       }
                   }

                    for (int k = 0; k < itemListCart.getModCatList().size(); k++) {

                        CartModel.POSModCatModel posModCatModel = itemListCart.getModCatList().get(k);
                        ArrayList<CartModel.POSModListCart> posModListCartArrayList = posModCatModel.posModList;
                        if(posModListCartArrayList==null || posModListCartArrayList.isEmpty()) continue;
                        String catNameft = posModCatModel.getCatName();

                        orderBuilder.append(itemSpclInstrRow(qty,catNameft.trim(),itemPrice,cpl));

                        if (posModListCartArrayList != null) {

                            for (int l = 0; l < posModListCartArrayList.size(); l++) {
                                CartModel.POSModListCart posModListCart = posModListCartArrayList.get(l);
                                String modifierNameft = posModListCart.getModifierName();
                                posModListCart.getPrice();
                                orderBuilder.append(addonRow(qty,modifierNameft.trim(),itemPrice,cpl));
                            }
                        }
                    }

                    // Item notes print as an indented '-' row under the item, rather than
                    // right-aligned as on the main receipt.
                    if (iSpcNotes != null && !iSpcNotes.equals("")) {
                        iSpcNotes = MainActivity.nameValidateMethod("**" + iSpcNotes + "**", 34);
                        orderBuilder.append(addonRow(qty,iSpcNotes,itemPrice,cpl));
                    }

                    // Each printed item ends with a dash line, the last one included, so the order
                    // type footer sits between two dash lines.
                    orderBuilder.append(getDashLine(cpl));
                }
            }

        }

        // The order type repeats at the foot in big font, with the Kiosk prefix when it applies.
        orderBuilder.append("[C]<b><font size='big'>"+ orderTypePrint +"</font></b>\n");
        orderBuilder.append(getDashLine(cpl));
        orderBuilder.append(getEmptyLine());

        // As with the main receipt, the ticket text is queued once per requested copy.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(deviceConnection, 203, pw, cpl);
        for(int x=0; x<noOfPrint; x++) {
            printer.addTextToPrint(orderBuilder.toString());
        }
        return printer;

    }

    // ─── Row builders ─────────────────────────────────────────────────────────

    public String getDashLine(int charsPerLine) {
        // Centred run of dashes as long as the characters per line, for example 32 dashes on small
        // paper.
        String s = "[C]";
        for (int i = 0; i < charsPerLine; i++) s += "-";
        s += "\n";
        return s;
    }

    /**
     * Blank left-aligned line used for vertical spacing between blocks.
     */
    public String getEmptyLine() {
        return "[L]\n";
    }

    /** Two-column row: label left, value right */
    public String subtotalsRow(String label, double value, int charsPerLine) {
        // Zero amounts print with an empty value, and no parentheses are added.
        return subtotalsRow(label, value, charsPerLine, false);
    }

    public String subtotalsRow(String label, String value, int charsPerLine) {
        String rowData = "";
        try {
            // The label wraps in normal font to the width left after the value. Example: 48
            // characters with value '($0.55)' leaves 41, less 1 inside getBreakStrings gives 40
            // per label line. The value prints on the first line only. When the width is zero or
            // less, or the label is null, no lines come back and the row is empty.
            ArrayList<String> arrayList = getBreakStrings(charsPerLine - value.trim().length(), label, "'normal'");
            for (int z = 0; z < arrayList.size(); z++) {
                String labelText = arrayList.get(z);
                if (z == 0) {
                    rowData += "[L]<b><font size='normal'>" + labelText + "</font></b>";
                    rowData += "[R]<b><font size='normal'>" + value + "</font></b>\n";
                } else {
                    rowData += "[L]<b><font size='normal'>" + labelText + "</font></b>\n";
                }
            }
        } catch (Exception ex) {
            // The fallback prints the label and value on one line without wrapping.
            rowData += "[L]<b><font size='normal'>" + label + "</font></b>";
            rowData += "[R]<b><font size='normal'>" + value + "</font></b>\n";
        }
        return rowData;
    }

    public String subtotalsRow(String label, double value, int charsPerLine, boolean negative) {
        // Amounts use the currency field and two decimals. Exactly 0 gives an empty value, and
        // negative true wraps it in parentheses, for example 0.55 becomes '($0.55)'. The sign of
        // value itself is not changed.
        String valueString = "" + currency + String.format("%.2f", value);

        if (value == 0.00) {
            valueString = "";
        } else if (negative) {
            valueString = "(" + valueString + ")";
        }
        return subtotalsRow(label, valueString, charsPerLine);
    }

    /** Two-column row with wide font on item name (for item-level print) */
    public String itemRow(int itemWorkNo, String itemName, double price, int charsPerLine) {
        return itemRow(itemWorkNo, itemName, price, charsPerLine, false);
    }

    public String itemRow(int itemWorkNo, String itemName, double price, int charsPerLine, boolean isKot) {
        String rowData = "";
        // qtyText is 'x' plus the quantity and a space, for example 'x2 '. spaces is a blank of
        // the same length that indents wrapped lines under the name.
        String qtyText = "x" + itemWorkNo + " "; //Left align
        String priceText = "" + currency + String.format("%.2f", price);

        String spaces = "";
        for (int i = 0; i < qtyText.length(); i++) {
            spaces += " ";
        }
        try {
            priceText = (isKot) ? "" : priceText;

            // Wrap width is the line minus the quantity and price text, counted in wide
            // characters. Example: 48 − ('x2 ' 3 + '$26.10' 6) = 39, halved to 19, less 1 gives
            // 18. So 'Cheese feta swiss noodles' splits into 'Cheese feta swiss' and 'noodles'.
            ArrayList<String> arrayList = getBreakStrings(charsPerLine - (qtyText.length() + priceText.length()), itemName, "'wide'");
            for (int lineIndex = 0; lineIndex < arrayList.size(); lineIndex++) {
                String nameItem = arrayList.get(lineIndex);
                if (lineIndex == 0) {
                    rowData += "[L]<b><font size='normal'>" + qtyText + "</font></b><b><font size='wide'>" + nameItem + "</font></b>";
                    rowData += "[R]<b><font size='normal'>" + priceText + "</font></b>\n";
                } else {
                    rowData += "[L]<b><font size='normal'>" + spaces + "</font></b><b><font size='wide'>" + nameItem + "</font></b>\n";
                }
            }

        } catch (Exception e) {
            rowData += "[L]<b><font size='normal'>" + qtyText + "</font></b><b><font size='wide'>" + itemName + "</font></b>";
            rowData += "[R]<b><font size='normal'>" + priceText + "</font></b>\n";
        }
        return rowData;
    }

    /** Addon row with indent */
    public String addonRow(int itemWorkNo, String itemName, double price, int charsPerLine) {

        String rowData = "";
        // Add-on names get a '-' prefix. The price only narrows the wrap width and is not printed.
        // Every line, first or wrapped, gets the same indent.
        itemName = "-"+itemName;
        String qtyText = "x" + itemWorkNo + " "; //Left align
        String priceText = "" + currency + String.format("%.2f", price);

        String spaces = "";
        for (int i = 0; i < qtyText.length(); i++) {
            spaces += " ";
        }

        try {
            ArrayList<String> arrayList = getBreakStrings(charsPerLine - (qtyText.length() + priceText.length()), itemName, "'normal'");
            for (int lineIndex = 0; lineIndex < arrayList.size(); lineIndex++) {
                String nameItem = arrayList.get(lineIndex);
                if (lineIndex == 0) {
                    rowData += "[L]<b><font size='normal'>" + spaces + "</font></b>";
                    rowData += "<b><font size='normal'>" + nameItem + "</font></b>\n";
                } else {
                    rowData += "[L]<b><font size='normal'>" + spaces + "</font></b>";
                    rowData += "<b><font size='normal'>" + nameItem + "</font></b>\n";
                }
            }

        } catch (Exception e) {
            rowData += "[L]<b><font size='normal'>" + spaces + "</font></b>";
            rowData += "<b><font size='normal'>" + itemName + "</font></b>\n";
        }
        return rowData;
    }

    /** Indented row used for modifier category names */
    public String itemSpclInstrRow(int itemWorkNo, String itemName, double price, int charsPerLine) {
        // Same layout as addonRow but without the '-' prefix. The price is only used to narrow the
        // wrap width.
        String rowData = "";
        String qtyText = "x" + itemWorkNo + " "; //Left align
        String priceText = "" + currency + String.format("%.2f", price);

        String spaces = "";
        for (int i = 0; i < qtyText.length(); i++) {
            spaces += " ";
        }

        try {
            ArrayList<String> arrayList = getBreakStrings(charsPerLine - (qtyText.length() + priceText.length()), itemName, "'normal'");
            for (int lineIndex = 0; lineIndex < arrayList.size(); lineIndex++) {
                String nameItem = arrayList.get(lineIndex);
                if (lineIndex == 0) {
                    rowData += "[L]<b><font size='normal'>" + spaces + "</font></b>";
                    rowData += "<b><font size='normal'>" + nameItem + "</font></b>\n";
                } else {
                    rowData += "[L]<b><font size='normal'>" + spaces + "</font></b>";
                    rowData += "<b><font size='normal'>" + nameItem + "</font></b>\n";
                }
            }

        } catch (Exception e) {
            rowData += "[L]<b><font size='normal'>" + spaces + "</font></b>";
            rowData += "<b><font size='normal'>" + itemName + "</font></b>\n";
        }
        return rowData;
    }

    // ─── Text utilities ───────────────────────────────────────────────────────

    public static ArrayList<String> getBreakStrings(int charsPerLine, String fullText, String fontSize) {
        ArrayList<String> lines = new ArrayList<>();

        // The width is first divided for the font size and then reduced by one. Each line runs up
        // to that many characters. If the cut falls inside a word, it moves back to the last space
        // after the line start. The next line starts one character past the cut, and each line is
        // trimmed.
        charsPerLine = convertCharsPerLine(charsPerLine, fontSize);
        charsPerLine = charsPerLine - 1;
        if (fullText == null || charsPerLine <= 0)
            return lines;

        int startIndex, endIndex = 0;
        // Example with width 18 and 'Cheese feta swiss noodles': the character at 18 is 'n', so
        // the cut moves back to the space at 17, giving 'Cheese feta swiss'. The next line starts
        // at 18 and takes 'noodles'.
        for (startIndex = 0; startIndex < fullText.length(); startIndex = endIndex + 1) {

            endIndex = Math.min(startIndex + charsPerLine, fullText.length());

            // Find the last space within the range to avoid breaking the word
            if (endIndex < fullText.length() && fullText.charAt(endIndex) != ' ') {
                int lastSpaceIndex = fullText.lastIndexOf(' ', endIndex);
                if (lastSpaceIndex > startIndex) {
                    endIndex = lastSpaceIndex;
                }
            }
            lines.add(fullText.substring(startIndex, endIndex).trim());
        }
        return lines;
    }

    public static int convertCharsPerLine(int charsPerLine, String fontSize) {
        // Quotes are stripped so both 'wide' and wide match. wide and big halve the width, big-2
        // divides it by three, big-3 by four, and anything else leaves it unchanged. Integer
        // division rounds down, for example 39 in wide font becomes 19.
        String sizeName = fontSize.replaceAll("'", "");
        switch (sizeName) {
            case "wide":
            case "big":
                return charsPerLine / 2;
            case "big-2":
                return charsPerLine / 3;
            case "big-3":
                return charsPerLine / 4;
            default:
                return charsPerLine;
        }
    }

    // ─── Employee / Order / Device reports ────────────────────────────────────

    public StringBuilder buildEmployeeShiftReport(EmployeeReportAllModel employeeReportAllModel,
                                                  String start_Date, String end_Date,
                                                  String currency, int printerSize) {
        // Prints one block per employee, listing each report day with the hours recorded for that
        // employee's labourId, or '-' when none. Null employees, null names and null days are
        // skipped. A failure anywhere else ends the report where it stopped.
        int cpl = (printerSize == MainActivity.paperWidthSmall) ? 32 : 48;
        StringBuilder str = new StringBuilder();
        ArrayList<EmployeeReportAllModel.Report> report = new ArrayList<>();
        ArrayList<EmployeeReportAllModel.Employees> employees = new ArrayList<>();

        try {
            if (employeeReportAllModel.getEmployees() != null) employees = employeeReportAllModel.getEmployees();
            if (employeeReportAllModel.getReport() != null) report = employeeReportAllModel.getReport();

            str.append("[C]<b><font size='big'>SHIFT REPORT</font></b>\n\n");
            str.append("[L]From: ").append(start_Date).append("\n");
            str.append("[L]To  : ").append(end_Date).append("\n\n");

            for (EmployeeReportAllModel.Employees emp : employees) {
                if (emp == null || emp.getName() == null) continue;
                String name = emp.getName();
                str.append("[C]<b><font size='big'>").append(name).append("</font></b>\n\n");

                for (EmployeeReportAllModel.Report rep : report) {
                    if (rep == null || rep.getDay() == null) continue;
                    String day = rep.getDay();
                    String hrs = "-";
                    try {
                        for (EmployeeReportAllModel.Report.Data data : rep.getData()) {
                            // If several entries for one day match the same labourId, the last
                            // non-empty hrsMin wins. A null data list throws inside the inner try
                            // and leaves '-' for that day.
                            if (data.getLabourId() != null && data.getLabourId().equals(emp.getLabourId())) {
                                if (data.getHrsMin() != null && !data.getHrsMin().isEmpty())
                                    hrs = data.getHrsMin();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    str.append("[L]").append(day).append(" : ").append(hrs).append("\n");
                }
                str.append(getDashLine(cpl));
            }
            str.append("\n\n\n\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public StringBuilder buildOrderReportReceipt(OrderReportModel orderReportModel,
                                                 String start_Date, String end_Date,
                                                 String finalDateTime, String currency,
                                                 String employeeModelWorkingHrs, int printerSize) {
        // Prints a header, a totals summary when no employee filter is set, then wrapped
        // three-column tables built with the same rules as the daily report.
        int cpl = (printerSize == MainActivity.paperWidthSmall) ? 32 : 48;
        StringBuilder str = new StringBuilder();

        try {
            str.append("[C]<b><font size='big'>").append(finalDateTime).append("</font></b>\n");
            str.append("[L]From: ").append(start_Date).append("\n");
            str.append("[L]To  : ").append(end_Date).append("\n\n");
            str.append(getDashLine(cpl));

            // Show summary only when not filtered by employee
            boolean noEmployee = true;
            // noEmployee stays true when labourId is null, empty, zero, negative or not a number.
            // Only a positive integer hides the summary.
            try {
                if (orderReportModel.getLabourId() != null &&
                        !orderReportModel.getLabourId().isEmpty() &&
                        Integer.parseInt(orderReportModel.getLabourId()) > 0)
                    noEmployee = false;
            } catch (Exception ignored) {
            }

            if (noEmployee) {
                // safe turns a missing total into '0.00', so each summary row has a value. Amounts
                // print as given after the currency parameter, without reformatting.
                String GrossTotalAmt = safe(orderReportModel.getGrossTotalAmt());
                String GrossTipAmt = safe(orderReportModel.getGrossTip());
                String GrossChargeAmt = safe(orderReportModel.getGrossCharge());
                String OrderTotalTax = safe(orderReportModel.getOrderTotaltax());
                String OrderTotalSubTotal = safe(orderReportModel.getOrderTotalSubTotal());
                String OrderTotalDiscount = safe(orderReportModel.getOrderTotalDiscount());
                String OrderTotalCoupon = safe(orderReportModel.getOrderTotalCoupon());
                String OrderTotalRestCharge = safe(orderReportModel.getOrderTotalRestCharge());
                String TotalAdjustment = safe(orderReportModel.getTotalAdjustment());
                String TotalPaymentDiscount = safe(orderReportModel.getTotalPaymentDiscount());

                str.append("[L]Amount Total[R]").append(currency).append(GrossTotalAmt).append("\n").append(getDashLine(cpl));
                str.append("[L]Tip Total[R]").append(currency).append(GrossTipAmt).append("\n").append(getDashLine(cpl));
                str.append("[L]Tax Total[R]").append(currency).append(OrderTotalTax).append("\n").append(getDashLine(cpl));
                str.append("[L]Sub Total[R]").append(currency).append(OrderTotalSubTotal).append("\n").append(getDashLine(cpl));
                str.append("[L]Delivery/Pickup Charge[R]").append(currency).append(GrossChargeAmt).append("\n").append(getDashLine(cpl));
                str.append("[L]Credit Card Adjustment[R]").append(currency).append(TotalAdjustment).append("\n").append(getDashLine(cpl));
                str.append("[L]Payment Discount[R]").append(currency).append(TotalPaymentDiscount).append("\n").append(getDashLine(cpl));
                str.append("[L]Discount[R]").append(currency).append(OrderTotalDiscount).append("\n").append(getDashLine(cpl));
                str.append("[L]Rest Service Charge[R]").append(currency).append(OrderTotalRestCharge).append("\n").append(getDashLine(cpl));
                str.append("[L]Coupon[R]").append(currency).append(OrderTotalCoupon).append("\n\n");
            }

            // Order details tables
            ArrayList<DailyReportModel.Data> dataList = orderReportModel.getData();
            if (dataList != null && !dataList.isEmpty()) {
                str.append("\n");
                for (int i = 0; i < dataList.size(); i++) {
                    ArrayList<DailyReportModel.Data.Table> tables = dataList.get(i).getTables();
                    for (int j = 0; j < tables.size(); j++) {
                        DailyReportModel.Data.Table table = tables.get(j);
                        String rv1 = "", rv2 = "", rv3 = "";
                        try {
                            rv1 = table.getFields().get(0);
                        } catch (Exception ignored) {
                        }
                        try {
                            rv2 = table.getFields().get(1);
                        } catch (Exception ignored) {
                        }
                        try {
                            rv3 = table.getFields().get(2);
                        } catch (Exception ignored) {
                        }

                        // The wrap width here is 20 for paperWidthNormal and 14 otherwise, the
                        // same rule as the daily report.
                        int limit = (printerSize == MainActivity.paperWidthNormal) ? 20 : 14;
                        String textToBePrinted = "", nextLineText = "";
                        boolean isNextLineNeeded = false;
                        if (rv1.length() > limit) {
                            String textCheck = rv1.substring(0, limit);
                            int toMove = limit, idx = textCheck.length() - 1;
                            while (idx >= 0) {
                                if (textCheck.charAt(idx) == ' ') {
                                    toMove = idx;
                                    break;
                                }
                                idx--;
                            }
                            textToBePrinted = rv1.substring(0, toMove);
                            nextLineText = rv1.substring(toMove + 1);
                            isNextLineNeeded = true;
                        } else {
                            textToBePrinted = rv1;
                        }

                        str.append("[L]").append(textToBePrinted).append("[C]").append(rv2).append("[R]").append(rv3).append("\n");

                        while (isNextLineNeeded) {
                            if (nextLineText.length() > limit) {
                                String textCheck = nextLineText.substring(0, limit);
                                int toMove = limit, spaceIndex = textCheck.length() - 1;
                                while (spaceIndex >= 0) {
                                    if (textCheck.charAt(spaceIndex) == ' ') {
                                        toMove = spaceIndex;
                                        break;
                                    }
                                    spaceIndex--;
                                }
                                textToBePrinted = nextLineText.substring(0, toMove);
                                nextLineText = nextLineText.substring(toMove + 1);
                                isNextLineNeeded = true;
                            } else {
                                textToBePrinted = nextLineText;
                                nextLineText = "";
                                isNextLineNeeded = false;
                            }
                            str.append("[L]").append(textToBePrinted).append("\n");
                        }
                        str.append(getDashLine(cpl));
                    }
                    str.append("\n");
                }
                // Extra trailing lines depend on how many data groups printed: more than two add
                // two lines, and exactly two add one.
                if (dataList.size() > 2) str.append("\n\n");
                else if (dataList.size() == 2) str.append("\n");
            }
            str.append("\n\n\n\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    public StringBuilder buildDeviceReportReceipt(DeviceReportModel deviceReportModel,
                                                  String start_Date, String end_Date,
                                                  String currency, String finalDateTime,
                                                  String deviceID, int printerSize) {
        // Prints a device summary in grouped rows. Each total comes from the model as a string and
        // is printed after the currency.
        int cpl = (printerSize == MainActivity.paperWidthSmall) ? 32 : 48;
        StringBuilder str = new StringBuilder();

        // Missing totals default to '0' so each row and the coupon-plus-discount sum have a value.
        String TotalOrder = deviceReportModel.TotalOrder != null ? deviceReportModel.TotalOrder : "0";
        String TotalNetSale = deviceReportModel.TotalNetSale != null ? deviceReportModel.TotalNetSale : "0";
        String TotalGrossSale = deviceReportModel.TotalGrossSale != null ? deviceReportModel.TotalGrossSale : "0";
        String TotalPOSSale = deviceReportModel.TotalPOSSale != null ? deviceReportModel.TotalPOSSale : "0";
        String TotalPOSSale_Cnt = deviceReportModel.TotalPOSSale_Cnt != null ? deviceReportModel.TotalPOSSale_Cnt : "0";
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
        String TotalConvenienceCharge = deviceReportModel.TotalConvenienceCharge != null ? deviceReportModel.TotalConvenienceCharge : "0";

        // The coupons and discounts figure is the sum of the two, for example '3.5' and '1.25'
        // give '4.75'. These parses run outside the try, so a non-numeric value throws to the
        // caller.
        String salesField = String.format("%.2f", Double.parseDouble(TotalCoupon) + Double.parseDouble(TotalDiscount));

        // The GBP swap happens after the sum is formatted and changes only the prefix, so the
        // example prints as 'GBP4.75'.
        if (currency.equals("£") && MainActivity.showPoundGBP) currency = "GBP";

        try {
            // Rows are grouped by dash lines, with blank lines between groups. Three-column rows
            // show a count in the centre and an amount on the right, for example the order count
            // with the net sale.
            str.append("[C]<b><font size='big'>").append(finalDateTime).append("</font></b>\n\n\n");
            str.append("[L]From: ").append(start_Date).append("\n");
            str.append("[L]To  : ").append(end_Date).append("\n\n");
            str.append("[C]<b><font size='big'>Device (#").append(deviceID).append(") Report</font></b>\n\n");

            // Row 0
            str.append(formatReportRow("Total Orders", TotalOrder, currency + TotalNetSale, cpl));
            str.append(getDashLine(cpl));
            // Row 1
            str.append(formatReportRow("POS Sales", TotalPOSSale_Cnt, currency + TotalPOSSale, cpl));
            str.append(getDashLine(cpl));
            // Row 2
            str.append(formatReportRow("Coupons / Discounts", "", currency + salesField, cpl));
            str.append(getDashLine(cpl));
            str.append("\n");
            // Row 3
            str.append(formatReportRow("Total POS Sales", TotalPOSSale_Cnt, currency + TotalPOSSale, cpl));
            str.append(getDashLine(cpl));
            // Row 4
            str.append(formatReportRow("Cash", TotalCash_Cnt_InStore, currency + TotalCashInStore, cpl));
            str.append(getDashLine(cpl));
            // Row 5
            str.append(formatReportRow("Total Cash Online", TotalCash_Cnt_Online, currency + TotalCashOnline, cpl));
            str.append(getDashLine(cpl));
            str.append("\n");
            // Row 6
            str.append(formatReportRowSingle("Tips", currency + TotalTipAmt, cpl));
            str.append(getDashLine(cpl));
            // Row 7
            str.append(formatReportRowSingle("Delivery Charges", currency + TotalServiceFee, cpl));
            str.append(getDashLine(cpl));
            // Row 8
            str.append(formatReportRowSingle("Service Charges", currency + TotalConvenienceCharge, cpl));
            str.append(getDashLine(cpl));
            // Row 9
            str.append(formatReportRowSingle("Total Payouts", currency + TotalPayouts, cpl));
            str.append(getDashLine(cpl));
            str.append("\n");
            // Row 10
            str.append(formatReportRowSingle("Gross Sales", currency + TotalGrossSale, cpl));
            str.append(getDashLine(cpl));
            str.append("\n");
            // Row 11
            str.append(formatReportRowSingle("Less Tax Collected", currency + TotalTaxAmt, cpl));
            str.append(getDashLine(cpl));
            str.append("\n");
            // Row 12
            str.append(formatReportRowSingle("Less Coupons", currency + TotalCoupon, cpl));
            str.append(getDashLine(cpl));
            // Row 13
            str.append(formatReportRowSingle("Less Discounts", currency + TotalDiscount, cpl));
            str.append(getDashLine(cpl));
            str.append("\n");
            // Row 14
            str.append(formatReportRowSingle("Total Net Sale", currency + NetSale2, cpl));
            str.append(getDashLine(cpl));
            str.append("\n");
            // Row 15
            str.append(formatReportRowSingle("Cash Collected", currency + TotalCashCollected, cpl));
            str.append(getDashLine(cpl));
            // Row 16
            str.append(formatReportRowSingle("Total Collected", currency + TotalCollected, cpl));
            str.append(getDashLine(cpl));

            str.append("\n\n\n\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /** Three-column row: bold label left, value centre, value right */
    private String formatReportRow(String label, String centerValue, String rightValue, int charsPerLine) {
        // The label is bold and both values plain. No wrapping is applied, unlike subtotalsRow, so
        // long values rely on the formatter's alignment alone.
        return "[L]<b>" + label + "</b>" +
                "[C]" + centerValue +
                "[R]" + rightValue + "\n";
    }

    /** Two-column row: bold label left, value right */
    private String formatReportRowSingle(String label, String value, int charsPerLine) {
        // Same as formatReportRow without the centre column.
        return "[L]<b>" + label + "</b>" +
                "[R]" + value + "\n";
    }

    private String safe(String val) {
        // A null total becomes '0.00', so a missing total prints as a zero amount.
        return val != null ? val : "0.00";
    }
}
