/*
 * Turns one order (CartModel plus PaymentDetailsModel) into a printable receipt image and then
 * into Star printer command bytes. createRasterMainReceiptData opens a command builder for the
 * given emulation, has createMainReceipt draw the bitmap, and appends it followed by a partial
 * cut. createMainReceipt adds StarPrintingDataModel rows to a list in a fixed order: header, order
 * timing, customer block, item table, totals, split payments, adjustments, change and an optional
 * link or QR footer. PrinterFunctions.createBitmapFromText then renders that list. The three
 * public helpers return row lists that the main method appends. Shared static state on
 * MainActivity (currency, paper width, order-type names, receiptDataForPrint) is read throughout.
 */
package com.alvolio.pos.printing;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Layout;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.PaymentResponsetBridgePay;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.SplitPaymentModel;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

/**
 * Stateless apart from the shared Gson, so every method is static and may be called without setup;
 * each call builds its own row list and bitmap.
 */
public class MainReceiptBitmap {

    /**
     * Used only to read JSON (the card-terminal response and the split details); pretty printing
     * changes only what Gson writes, so for these fromJson calls it parses like a default Gson
     * instance.
     */
    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Entry point that returns raw printer bytes for one receipt. Of its arguments, only the order
     * data, paperSize, fontSize, showDeviceName and emulation reach the drawing or the command
     * builder; paperSize becomes createMainReceipt's printingWidth.
     */
    public static byte[] createRasterMainReceiptData(CartModel finalCart, String defaultTax,
                                                     String ticketNumber, String asapForDatabase, int mainDeliveryCharge,
                                                     PaymentDetailsModel paymentDetailModel, boolean autoPrint, MethodChannel.Result result,
                                                     String locationImage, String deviceName, String createdAt,
                                                     int paperSize, boolean fontSize, boolean showDeviceName,
                                                     StarIoExt.Emulation emulation, ILocalizeReceipts iLocalizeReceipts,
                                                     Resources resources) {
        // The builder is specific to the printer emulation passed in, so the same bitmap produces
        // different bytes for different printer families.
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();

        Bitmap mainReceipt = createMainReceipt(finalCart, defaultTax, ticketNumber, asapForDatabase,
                mainDeliveryCharge, paymentDetailModel, autoPrint, result, locationImage, deviceName,
                createdAt, paperSize, fontSize, showDeviceName);

        // The whole receipt goes to the printer as one image, so fonts, wrapping and alignment are
        // all decided when the bitmap is drawn and not by the printer.
        builder.appendBitmap(mainReceipt, false);
        // The cut has to come after the bitmap so it falls below the last printed row; the feed
        // moves the paper past the cutter first.
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();

        // Commands are read only after endDocument has closed the document opened above, so the
        // returned array holds the complete begin, image, cut, end sequence.
        return builder.getCommands();

    }

    /**
     * Builds the receipt top to bottom by appending rows to printList; row order in the list is
     * print order. printingWidth selects layout: a value equal to MainActivity.paperWidthNormal
     * gives the wide widths (33-character item text, 27-character charge labels), and any other
     * value gives the narrow ones (24 and 15) and a 384-pixel bitmap. fontsize is passed to
     * PrinterFunctions to scale text sizes.
     */
    public static Bitmap createMainReceipt(CartModel finalCart, String defaultTax,
                                           String ticketNumber, String asapForDatabase, int mainDeliveryCharge,
                                           PaymentDetailsModel paymentDetailModel, boolean autoPrint, MethodChannel.Result result,
                                           String locationImage, String deviceName, String created_at, int printingWidth, boolean fontsize, boolean showDeviceName) {

        CartModel cartModel = finalCart;
        PaymentDetailsModel pay = paymentDetailModel;

        // Amounts are read once here and printed as stored; only item line totals, percent
        // discounts and charges, and the adjusted total are computed in this method.
        double subTotal = cartModel.subtotal;
        double taxAmmount = cartModel.taxammount;
        // convenience_fess holds serviceChagres and prints under the delivery/convenience/curbside
        // label further down, while deliverycharges holds restServiceCharge and prints as "Service
        // Charge"; the local names do not match the labels they end up under.
        double convenience_fess = finalCart.serviceChagres;
        double changeAmount = finalCart.changeAmount;
        double deliverycharges = finalCart.restServiceCharge;
        double tipAmount = finalCart.tipAmmount;
        double finalTotalAmount = finalCart.finalTotalAmount;

        String orderType = cartModel.orderType;
        String due_date = cartModel.dueDate;
        String due_time = cartModel.dueTime;

        String advanced = "Due On: " + due_date + " " + due_time;

        // createAtTemp goes in the header exactly as stored, without date conversion, and only for
        // order types other than to-go and dine-in.
        String time = cartModel.createAtTemp;
        // A missing specialInstr counts as no note.
        String specialInstructions = cartModel.specialInstr == null ? "" : cartModel.specialInstr.trim();

        // A value of "1" from getIsSynced sets ickitchen, which decides below whether the header
        // shows the ticket number or the device name.
        String maxTimeTicket = cartModel.getIsSynced();
        String selectedPaymentMethodName = pay.selectedPaymentMethodName;
        int selectedPaymentMethod = pay.selectedPaymentMethod;

        // "-1" and "NA" mean there is no ticket: both the ticket and its separator are blanked so
        // the header holds only the order number. Otherwise estTime is a single space that
        // separates "(#345)" from the ticket.
        String estTime;
        if (!ticketNumber.equals("-1") && !ticketNumber.equals("NA")) {
            estTime = " ";
        } else {
            estTime = "";
            ticketNumber = "";
        }

        // Only the text "true" in any letter case counts as ASAP; null would throw here, and every
        // other string, including an empty one, means scheduled.
        boolean isAsap = asapForDatabase.toLowerCase().equals("true");

        ArrayList<CartModel.ItemListCart> arrayList = cartModel.getItemList();

        int ickitchen = 0;

        // The null check comes first because getIsSynced may return null, and any value other than
        // "1" leaves ickitchen at 0.
        if (maxTimeTicket != null && maxTimeTicket.equals("1")) {
            ickitchen = 1;
        }

        // An orderSequence of "0" means no order number, so the header falls back to the bare
        // ticket text set on the next line.
        String printOrderNumber = finalCart.orderSequence;

        String textToPrint = ticketNumber + "";

        // Example with orderSequence "12-345": a website order prints "#12" and any other source
        // prints "#345". For a non-website "678" there is no second part, index 1 throws, and the
        // catch prints the whole "678".
        if (!printOrderNumber.equals("0")) {

            // the order sequence is split on "-": website orders print the first part, other orders the second
            String printSuborderNumber = "";
            try {
                if (finalCart.orderfrom.equals("Website")) {
                    String subSplitNumStr[] = printOrderNumber.split("-");
                    printSuborderNumber = subSplitNumStr[0];
                } else {
                    String subSplitNumStr[] = printOrderNumber.split("-");
                    // The loop reassigns the same element on each pass, so its result is simply
                    // subSplitNumStr[1] whenever the split has at least two parts.
                    for (int i = 0; i < subSplitNumStr.length; i++)
                        printSuborderNumber = subSplitNumStr[1];
                }
            } catch (Exception e) {
                // Any failure in the split, including a null orderfrom, ends up here, so the
                // header still gets an order number.
                if (printOrderNumber != null) {
                    printSuborderNumber = printOrderNumber;
                }
            }

            // Ticket-number form of the header, such as "(#345) 17"; it is kept only when the next
            // condition is false.
            textToPrint = "(" + "#" + printSuborderNumber + ")" + estTime + ticketNumber;
            // The condition reduces to "device name not shown, or ickitchen is 0", so the ticket
            // stays only when showDeviceName is true and getIsSynced returned "1". In every other
            // case the header becomes, for example, "(#345)Front" using finalCart.DeviceName (not
            // the deviceName argument) with no space before it.
            if (!showDeviceName || (showDeviceName && ickitchen == 0)) {
                textToPrint = "(" + "#" + printSuborderNumber + ")" + finalCart.DeviceName;
            }

        }

        String nameId = "";

        // A null StreamSourceName is turned into an empty string so the isEmpty checks here and in
        // the footer cannot throw.
        if (finalCart.StreamSourceName != null) {
            nameId = finalCart.StreamSourceName;
        }

        // Whitespace-only names are ignored, so a stream line prints only for a real channel name.
        if(!nameId.trim().isEmpty())
            nameId = "Stream# Channel: "+nameId;

        String delName = "";
        String strPosChannel = "";
        String posDasherPickupTime = "";

        boolean blnPosChannel = false;
        // Imported orders are marked by the text "1"; each label is built only if its source field
        // has text, so any of them can stay empty.
        if (finalCart.isPOSImportedOrder != null && finalCart.isPOSImportedOrder.equals("1")) {
            if (finalCart.DeliverectOrderNumber != null && !finalCart.DeliverectOrderNumber.equals("")) {
                delName = "Deliverect # " + finalCart.DeliverectOrderNumber;
            }

            if (finalCart.POSChannelName != null && !finalCart.POSChannelName.equals("")) {
                strPosChannel = "Channel: " + finalCart.POSChannelName;
            }

            if (finalCart.DasherPickupTime != null && !finalCart.DasherPickupTime.equals("")) {
                posDasherPickupTime = "Order Pickup time " + finalCart.DasherPickupTime;
            }

            // The flag is set for every imported order, even when all three labels are empty, and
            // it later selects the pickup-time layout in place of the due-time layout.
            blnPosChannel = true;
        }

        ArrayList<StarPrintingDataModel> printList = new ArrayList<>();

        // Header size comes from PrinterFunctions so it scales with paper width and the fontsize
        // flag, unlike the fixed sizes 26, 30, 31 and 32 used for some rows below.
        int headerSize = PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.headerTextsSize);

        // Header row: the order number with the ticket or device name, centred and bold.
        printList.add(new StarPrintingDataModel(textToPrint, Layout.Alignment.ALIGN_CENTER, headerSize, true, false, false,true));
        // Orders created while offline are marked just under the header in the small size.
        if(finalCart.IsOfflineOrder)
            printList.add(new StarPrintingDataModel("Offline", Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.smallTextSize), true, false, false,true));
        printList.add(PrinterFunctions.emptyLine());

        // Both channel rows are added even when delName or strPosChannel is empty, so an imported
        // order always gets the same block height here.
        if (blnPosChannel) {
            printList.add(new StarPrintingDataModel(delName, Layout.Alignment.ALIGN_CENTER, 32, true, false, false,true));
            printList.add(new StarPrintingDataModel(strPosChannel, Layout.Alignment.ALIGN_CENTER, 32, true, false, false,true));
            printList.add(PrinterFunctions.emptyLine());
        }
        // nameId is non-empty only when a stream channel name was found above, and in that case it
        // already carries the "Stream# Channel: " prefix.
        if (nameId != null && !nameId.isEmpty()) {
            printList.add(new StarPrintingDataModel(nameId, Layout.Alignment.ALIGN_CENTER, 32, true, false, false,true));
            printList.add(PrinterFunctions.emptyLine());
        }

        // MainActivity.to_go_name and dine_in_name are compared with the lowercased order type, as
        // is every order-type check in this method.
        if (!time.equals("") && !orderType.toLowerCase().equals(MainActivity.to_go_name) && !orderType.toLowerCase().equals(MainActivity.dine_in_name)) {
            printList.add(new StarPrintingDataModel(time, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.smallTextSize), false, false, false,true));
            printList.add(PrinterFunctions.emptyLine());
        }

        // Location name and phone print for every order, whatever its type.
        printList.add(new StarPrintingDataModel(cartModel.locationName, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,true));
        printList.add(new StarPrintingDataModel(cartModel.locationTelephone, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.smallTextSize), false, false, false,true));

        String tableNumberText = "";
        // Table number is added only to dine-in orders with a table value, such as "Dine In # 12".
        if (orderType.toLowerCase().equals(MainActivity.dine_in_name)) {
            if (pay.dineInTableNoTF != null && !pay.dineInTableNoTF.equals("")) {
                tableNumberText = " # " + pay.dineInTableNoTF;
            }
        }

        String pikUpCTInst = "";
        // The order-level note comes from the payment details, not from the cart, and it is what
        // the note row further down prints.
        if (pay.txtFeildSpecialInstr != null && !pay.txtFeildSpecialInstr.equals("")) {
            pikUpCTInst += pay.txtFeildSpecialInstr;
        }

        String temp = orderType+tableNumberText;

        // A note containing "this is a to-go order" in any case replaces the order-type line with
        // a fixed banner and is then cleared, so the same text does not print again as a note.
        if(!pikUpCTInst.equals("") && pikUpCTInst.toLowerCase().contains("this is a to-go order"))
        {
            temp = "This is a TO-GO Order";
            pikUpCTInst = "";
        }

        // Kiosk orders override both the order type and the to-go banner, giving for example
        // "Kiosk- Pickup".
        if(finalCart.orderfrom.equalsIgnoreCase("kiosk")){
            temp = "Kiosk" + "- "+ orderType;
        }

        printList.add(new StarPrintingDataModel(temp, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,true));

        // temp now holds the created time, used as the fallback when there is no due date and on
        // the to-go/dine-in branch below.
        temp = "" + created_at;
        // Raw due date and time joined by a space, converted for printing only on the non-imported
        // path below.
        String createdAt = due_date + " " + due_time;
        // Delivery, pickup and other non-counter types get a due-time block; to-go and dine-in
        // fall to the else branch, which prints only the creation time.
        if (!orderType.toLowerCase().equals(MainActivity.to_go_name) && !orderType.toLowerCase().equals(MainActivity.dine_in_name)) {
            String orderDueForPrint = "*** Order Due at " + due_time + " ***";
            Log.d("msg","#####  dueDate "+due_date);
            Log.d("msg","#####  dueTime "+due_time);
            Log.d("msg","#####  is_asap "+isAsap);
            Log.d("msg","#####  cartModel.isAsap "+cartModel.isAsap);

            // Imported orders print the dasher pickup time on the due date in place of the due
            // time, and skip the ASAP banner.
            if(blnPosChannel){
                // DasherPickupTime is used as stored, so an empty value leaves only the date and a
                // space for convertDateOrderTime to handle.
                String asappickTime = due_date + " " + cartModel.DasherPickupTime;
                asappickTime = MainActivity.convertDateOrderTime(asappickTime);
                printList.add(new StarPrintingDataModel("Order Pickup time:", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), false, false, false,true));
                printList.add(new StarPrintingDataModel(asappickTime, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), false, false, false,true));

            }else {

                // Converted due date and time; the header text switches to "Created On:" only if
                // the conversion returns nothing.
                createdAt = MainActivity.convertDateOrderTime(createdAt);
                 String createdAtHeader = "Order Due at:";

                try {
                    // Blank results fall back to the creation time. Any exception thrown here is
                    // swallowed and the due-time values are printed as they stand.
                    if (createdAt.trim().length() == 0) {
                        createdAt = MainActivity.convertDateOrderTime(temp);
                         createdAtHeader = "Created On:";
                    }
                } catch (Exception e) {

                }

                int fontSizeForCreateTime = PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize);

                // Scheduled (non-ASAP) orders flagged isLT or isTO get a fixed, larger size 30 for
                // the time so the future date stands out; everything else uses the scaled normal
                // size.
                if (((!isAsap && cartModel.isLT) || (!isAsap && cartModel.isTO)))
                    fontSizeForCreateTime = 30;

                // Header row uses a fixed size 26, so it does not scale with paper width or
                // fontsize.
                printList.add(new StarPrintingDataModel(createdAtHeader, Layout.Alignment.ALIGN_NORMAL, 26, false, false, false,true));
                printList.add(new StarPrintingDataModel(createdAt, Layout.Alignment.ALIGN_NORMAL, fontSizeForCreateTime, true, false, false,true));
                // Whether the ASAP banner prints depends only on isLT and isTO, not on the isAsap
                // value read above.
                if (!cartModel.isLT && !cartModel.isTO)
                    printList.add(new StarPrintingDataModel("ASAP", Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.bigTextsSize + 2), true, true, false,true));

            }

            // Scheduled isLT orders get the banner twice in a row, framed by blank lines; an order
            // that is both isLT and isTO gets both pairs.
            if (!isAsap && cartModel.isLT) {
                printList.add(PrinterFunctions.emptyLine());
                printList.add(new StarPrintingDataModel(" Advanced Order ", Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.headerTextsSize - 1), true, true, false,true));
                printList.add(new StarPrintingDataModel(" Advanced Order ", Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.headerTextsSize - 1), true, true, false,true));
                printList.add(PrinterFunctions.emptyLine());
            }
            // Scheduled isTO orders get their own banner, also twice, after any isLT banner.
            if (!isAsap && cartModel.isTO) {
                printList.add(PrinterFunctions.emptyLine());
                printList.add(new StarPrintingDataModel("*** Future Order ***", Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.headerTextsSize - 1), true, true, false,true));
                printList.add(new StarPrintingDataModel("*** Future Order ***", Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.headerTextsSize - 1), true, true, false,true));
                printList.add(PrinterFunctions.emptyLine());
            }

        } else {

            // To-go and dine-in orders show only the creation time, converted for display.
            String createdOn = MainActivity.convertDateOrderTime(temp);
            printList.add(new StarPrintingDataModel("Created On:", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.smallTextSize), false, false, false,true));
            printList.add(new StarPrintingDataModel(createdOn, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), false, false, false,true));

            printList.add(PrinterFunctions.emptyLine());
        }

        // The server name "none" stands for no server, so the line is skipped only for that exact
        // text.
        if (!cartModel.serverName.equals("none")){
            String serverName = "Server Name: "+cartModel.serverName;
            printList.add(new StarPrintingDataModel(serverName, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.smallTextSize), false, false, false,true));
            printList.add(PrinterFunctions.emptyLine());
        }

        temp = "";

        // Delivery block: null fields become empty strings so the concatenations below cannot
        // print "null".
        if (orderType.toLowerCase().equals("delivery")) {
            String firstName = "";
            String lastName = "";
            String cAddress = "";
            String cNumber = "";
            String cApt = "";
            String cCity = "";
            String cState = "";
            String cZip = "";
            String cDelInstr = "";
            // Each field is read separately, so any mix of present and missing fields is allowed.
            if (pay.firstNameTF != null)
                firstName = pay.firstNameTF;
            if (pay.lastNameTF != null)
                lastName = pay.lastNameTF;
            if (pay.addressTF != null)
                cAddress = pay.addressTF;
            if (pay.contactTF != null)
                cNumber = pay.contactTF;
            if (pay.aptTF != null)
                cApt = pay.aptTF;
            if (pay.cityTF != null)
                cCity = pay.cityTF;
            if (pay.stateTF != null)
                cState = pay.stateTF;
            if (pay.zipTF != null)
                cZip = pay.zipTF;
            if (pay.deliveryInstrTF != null)
                cDelInstr = pay.deliveryInstrTF;
            // Full name is printed bold, and it prints even if both parts are empty.
            temp = firstName + " " + lastName;

            printList.add(new StarPrintingDataModel(temp, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, true, false,true));
            printList.add(new StarPrintingDataModel(cAddress, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), false, false, false,true));
            if (cApt != null && !cApt.equals("")) {
                printList.add(new StarPrintingDataModel(cApt, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), false, false, false,true));
            }
            // City, state and zip are joined by ", " whatever their content, so a missing state
            // gives "Austin, , 78701".
            cCity = cCity + ", " + cState + ", " + cZip;
            printList.add(new StarPrintingDataModel(cCity, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), false, true, false,true));
            printList.add(new StarPrintingDataModel(cNumber, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), false, false, false,true));

            // Delivery instructions get a fixed size 31, bold, between blank lines so drivers see
            // them.
            if (cDelInstr != null && !cDelInstr.equals("")) {
                String pickupInstruction = ("Delivery Instructions: " + cDelInstr);
                printList.add(PrinterFunctions.emptyLine());
                printList.add(new StarPrintingDataModel(pickupInstruction, Layout.Alignment.ALIGN_NORMAL, 31, true, true, false,true));
                printList.add(PrinterFunctions.emptyLine());
            }
        } else if (orderType.toLowerCase().equals("pickup")) {
            {

                // Pickup block: name and phone print bold, and only when present.
                String contact = "";
                String name = "";

                if (pay.pickupContactTF != null)
                    contact = pay.pickupContactTF;

                if (pay.pickupUserNameTF != null)
                    name = pay.pickupUserNameTF;

                if (!name.equals(""))
                    printList.add(new StarPrintingDataModel(name, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,true));

                if (!contact.equals(""))
                    printList.add(new StarPrintingDataModel(contact, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,true));
            }
        } else if (orderType.toLowerCase().equals(MainActivity.dine_in_name)) {
            String userName = "";

            // Dine-in name is taken only when filled in; the check below then clears it for other
            // sources.
            if (pay.dineUserNameTF != null && !pay.dineUserNameTF.equals("")) {
                userName = pay.dineUserNameTF;

                // only POS orders print the customer name, never the default POS user
                if (!cartModel.getOrderfrom().toLowerCase().equals("ipos") || userName.equals("") || userName.equals("POS User"))
                    userName = "";
            }

            String name = userName;

            if (!name.equals(""))
                printList.add(new StarPrintingDataModel(name, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,true));

        } else if (orderType.toLowerCase().equals(MainActivity.to_go_name)) {
            String userName = "";

            if (pay.togoUserNameTF != null && !pay.togoUserNameTF.equals("")) {
                userName = pay.togoUserNameTF;

                // To-go orders keep the name only for "ipos" orders, unlike dine-in, which also
                // drops the default "POS User".
                if (!cartModel.getOrderfrom().toLowerCase().equals("ipos") || userName.equals(""))
                    userName = "";
            }

            String email = "";

            // Email prints for any order source, unlike the name.
            if (pay.togoEmailTF != null)
                email = pay.togoEmailTF;

            if (!userName.equals("")) {
                String name = " " + userName;

                printList.add(new StarPrintingDataModel(name, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,false));

            }

            if (!email.equals("")) {
                printList.add(new StarPrintingDataModel(" " + email, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,false));
            }

            // Blank row with the last flag true after the name or email rows, which were added
            // with that flag false.
            if (!email.equals("") || !userName.equals(""))
                printList.add(new StarPrintingDataModel("", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), false, false, false,true));

        }

        // The order note prints unless it mentions "table #" in any case, so table-number notes
        // are kept off the receipt. It replaces the cart-level note read near the top.
        if (pikUpCTInst != null && !pikUpCTInst.equals("") && !pikUpCTInst.toLowerCase().contains("table #")) {
            specialInstructions = "" + pikUpCTInst.trim();
            printList.add(PrinterFunctions.emptyLine());
            printList.add(new StarPrintingDataModel(specialInstructions, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,true));

        }

        // Item table header: QTY, ITEM and Total in one band between dashed lines; only the last
        // of the three has its final flag true.
        printList.add(PrinterFunctions.emptyLine());
        printList.add(PrinterFunctions.dashedLine());
        // QTY and ITEM are added with the last flag false and Total with it true, the same pairing
        // used for every label/amount pair on this receipt.
        printList.add(new StarPrintingDataModel("QTY", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.smallTextSize), false, false, false,false));

        printList.add(new StarPrintingDataModel("ITEM", Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.smallTextSize), false, false, false,false));
        printList.add(new StarPrintingDataModel("Total", Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.smallTextSize), false, false, false,true));
        printList.add(PrinterFunctions.dashedLine());

        /*
         * Cart items: quantity, name and total price, followed by add-ons, modifiers and the item note
         */
        for (int i = 0; i < arrayList.size(); i++) {
            // Each item prints a quantity/name/line-total row, wrapped name rows, add-on options,
            // modifier categories with their modifiers, and the item note.
            CartModel.ItemListCart cart = arrayList.get(i);

            String itemName = cart.getName();
            String specialInstruction = cart.getSpecialInstrItem();

            cart.getCatld();
            int itemQty = cart.getQty();
            double itemPrice = cart.price;
            String portion_name = cart.getPortionName();

            // A portion name is added to the item name, as in "Pizza (Large)", before wrapping, so
            // it counts toward the width.
            if (portion_name != null && !portion_name.equals("")) {
                itemName += " (" + portion_name + ")";
            }
            // Per-unit add-on cost: sum of NestedReceiptHelper.optionAmount over every option of
            // every add-on group.
            Double itemAddOnItemPriceTotal = 0.0;

            ArrayList<CartModel.AddOnListCart> addOnL1 = cart.getCartAddonList();
            for (int j = 0; j < addOnL1.size(); j++) {
                CartModel.AddOnListCart addL1 = addOnL1.get(j);

                ArrayList<CartModel.AddOnOptionsCart> addonOptionsCarts = addL1.getCartAddonOptionList();
                for (int a = 0; a < addonOptionsCarts.size(); a++) {
                    itemAddOnItemPriceTotal += NestedReceiptHelper.optionAmount(addonOptionsCarts.get(a));
                }

            }


            // Modifier cost comes from getPOSModList, while the modifier names printed below come
            // from getModCatList, so the price and the printed list rely on two different lists.
            Double itemModPriceTotal = 0.0;

            ArrayList<CartModel.POSModListCart> POSModListCart = cart.getPOSModList();
            for (int j = 0; j < POSModListCart.size(); j++) {
                itemModPriceTotal = itemModPriceTotal + POSModListCart.get(j).getUnitPrice();

            }

            // Add-ons and modifiers are priced per unit and added before multiplying by quantity.
            // Example: price 8.00, add-ons 1.50, modifiers 0.50, qty 2 gives (8.00 + 1.50 + 0.50)
            // × 2 = 20.00.
            itemPrice = itemPrice + itemAddOnItemPriceTotal + itemModPriceTotal;

            // The result is the line total printed in the Total column, not the unit price.
            itemPrice = itemPrice * itemQty;

            int itemNameSize1 = PrinterFunctions.getItemNameSize(printingWidth, fontsize);
            int addsize = PrinterFunctions.getAddonNameSize(printingWidth,fontsize);
            int notesize = PrinterFunctions.getAddonNameSize(printingWidth,fontsize);

            // Both font settings give the same width (33 on normal paper, 24 otherwise); the
            // indent is two spaces only for fontsize on normal paper, and three otherwise.
            int maxAddonWidth;
            String indent;
            if (fontsize) {
                maxAddonWidth = (printingWidth == MainActivity.paperWidthNormal)? 33:24;
                indent = (printingWidth == MainActivity.paperWidthNormal)? "  ":"   ";
            }else{
                maxAddonWidth = (printingWidth == MainActivity.paperWidthNormal)? 33:24;
                indent = "   ";
            }

            // Item names wrap at 33 characters on normal paper and 24 otherwise.
            int maxItemNameWidth = (printingWidth == MainActivity.paperWidthNormal)? 33:24;

            // The nameValidateMethod result is printed only when the name fits; longer names are
            // replaced by the wrap below.
            String tempName = MainActivity.nameValidateMethod(itemName.trim(), maxItemNameWidth);
            String remainingText = "";
            boolean breakTextFlag = false;

            // long names break at the last space inside the width, or at the width when there is none
            if(itemName.length() > maxItemNameWidth) {
                // Example with width 24 and "Grilled Chicken Caesar Salad Wrap": the first 24
                // characters end in "Caesar S", the last space is at index 22, so the row shows
                // "Grilled Chicken Caesar" and "Salad Wrap" carries over.
                String tempString = itemName.substring(0, maxItemNameWidth);
                int breakIndex = maxItemNameWidth;

                // Scans backward so the break falls on the last space that still fits; if there is
                // none, breakIndex stays at the width and the word is cut there.
                for(int k1 = tempString.length() - 1; k1 >= 0; --k1) {
                    Character ch = tempString.charAt(k1);
                    Log.d("msg",ch + "  "+k1);
                    if (ch.equals(' ')) {
                        breakIndex = k1;
                        break;
                    }
                }
                // The character at breakIndex is the space, so the remainder starts one past it.
                tempName = itemName.substring(0, breakIndex);
                remainingText = itemName.substring(breakIndex + 1);
                breakTextFlag = true;
            }

            // Quantity comes first, as in "X2  Grilled Chicken Caesar", bold, with the last flag
            // false so the price row comes next.
            String itemRowText = "X" + itemQty + "  "+ tempName;
            printList.add(new StarPrintingDataModel(itemRowText, Layout.Alignment.ALIGN_NORMAL, itemNameSize1,true, false, false,false));

            // Line total with MainActivity.currency and two decimals; String.format uses the
            // default locale, so the decimal separator follows the device setting.
            itemRowText = MainActivity.currency + String.format("%.2f", itemPrice);
            printList.add(new StarPrintingDataModel(itemRowText, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,false));

            // An empty row with the last flag true follows the price.
            printList.add(new StarPrintingDataModel("", Layout.Alignment.ALIGN_OPPOSITE, itemNameSize1, false, false, false,true));

            // Continuation rows are indented four spaces and use the same wrap rule until the
            // remainder fits, so every row stays within maxItemNameWidth.
            while (breakTextFlag) {
                if(remainingText.length() > maxItemNameWidth) {
                    String test = remainingText.substring(0, maxItemNameWidth);
                    int breakIndex = maxItemNameWidth;

                    for(int k1 = test.length() - 1; k1 >= 0; --k1) {
                        Character ch = test.charAt(k1);
                        Character space = ' ';
                        if (ch.equals(space)) {
                            breakIndex = k1;
                            break;
                        }
                    }
                    tempName = remainingText.substring(0, breakIndex);
                    remainingText = remainingText.substring(breakIndex + 1);
                    breakTextFlag = true;
                }else {
                    tempName = remainingText;
                    remainingText = "";
                    breakTextFlag = false;
                }
                printList.add(new StarPrintingDataModel("    " + tempName, Layout.Alignment.ALIGN_NORMAL, itemNameSize1, true, false, false,true));
            }

            // Second pass over the same add-on lists, this time to print them; the first pass only
            // summed their prices.
            for (int j = 0; j < addOnL1.size(); j++) {
                CartModel.AddOnListCart addL1 = addOnL1.get(j);

                ArrayList<CartModel.AddOnOptionsCart> addonOptionsCarts = addL1.getCartAddonOptionList();
                for (int a = 0; a < addonOptionsCarts.size(); a++) {

                    String addOnOptionName = "";
                    CartModel.AddOnOptionsCart addOptionModel = addonOptionsCarts.get(a);
                    addOnOptionName = addOptionModel.name.trim();
                    double addOnoptionPrice = NestedReceiptHelper.optionAmount(addOptionModel);

                    // Null labels become empty so they add nothing. Non-empty ones are wrapped in
                    // parentheses, so "Cheese" with labels "Extra", "" and "Left" becomes "Cheese
                    // (Extra)  (Left)".
                    String addonLabel = "";
                    if (addOptionModel.getLabel() != null)
                        addonLabel = addOptionModel.getLabel();

                    String addonLabel1 = "";
                    if (addOptionModel.getLabel1() != null)
                        addonLabel1 = addOptionModel.getLabel1();

                    String addonLabel2 = "";
                    if (addOptionModel.getLabel2() != null)
                        addonLabel2 = addOptionModel.getLabel2();

                    if (!addonLabel.equals(""))
                        addonLabel = "(" + addonLabel + ")";
                    if (!addonLabel1.equals(""))
                        addonLabel1 = "(" + addonLabel1 + ")";
                    if (!addonLabel2.equals(""))
                        addonLabel2 = "(" + addonLabel2 + ")";

                    // Empty labels still leave their separating spaces, so a gap can show up
                    // between labels; the trim only removes spaces at the ends.
                    String addonLabelForPrint = addonLabel + " " + addonLabel1 + " " + addonLabel2;
                    String item = addOnOptionName.trim() + " " + addonLabelForPrint.trim();

                    // As with items, this value is used only when the text fits maxAddonWidth.
                    String printItem = MainActivity.nameValidateMethod(item.trim(), maxAddonWidth);
                    remainingText = "";
                    breakTextFlag = false;

                    // Add-on wrap keeps the space in the remainder and then trims it, so
                    // continuation rows start at the next word.
                    if(item.length() > maxAddonWidth) {
                        String test1 = item.substring(0, maxAddonWidth).trim();
                        int breakIndex = maxAddonWidth;

                        for(int k1 = test1.length() - 1; k1 >= 0; --k1) {
                            Character ch = test1.charAt(k1);
                            Log.d("msg",ch + "  "+k1);
                            if (ch.equals(' ')) {
                                breakIndex = k1;
                                break;
                            }
                        }
                        printItem = item.substring(0, breakIndex).trim();
                        // Trimming here also removes the space at breakIndex, unlike the modifier
                        // wrap below.
                        remainingText = item.substring(breakIndex).trim();
                        breakTextFlag = true;
                    }

                    // First add-on row gets a "-" marker after the indent; continuation rows use
                    // two spaces in its place so their text lines up under the option name.
                    String itemPrintRep = "  " + indent + " -" + printItem;
                    printList.add(new StarPrintingDataModel(itemPrintRep, Layout.Alignment.ALIGN_NORMAL, addsize, true, false, false,true));

                    // Wraps the rest of the add-on text at maxAddonWidth until it fits.
                    while (breakTextFlag) {
                        if(remainingText.length() > maxAddonWidth) {
                            String test = remainingText.substring(0, maxAddonWidth).trim();
                            int breakIndex = maxAddonWidth;

                            for(int k1 = test.length() - 1; k1 >= 0; --k1) {
                                Character ch = test.charAt(k1);
                                Log.d("msg",ch + "  "+k1);
                                if (ch.equals(' ')) {
                                    breakIndex = k1;
                                    break;
                                }
                            }
                            printItem = remainingText.substring(0, breakIndex).trim();
                            remainingText = remainingText.substring(breakIndex).trim();
                            breakTextFlag = true;
                        }else {
                            printItem = remainingText.trim();
                            remainingText = "";
                            breakTextFlag = false;
                        }
                        // The continuation indent is the same width as the first row's prefix.
                        String itemPrintRep2 = "  " + indent + "  " + printItem;
                        printList.add(new StarPrintingDataModel(itemPrintRep2, Layout.Alignment.ALIGN_NORMAL, addsize, true, false, false,true));
                    }

                    // nested add-on option rows
                    NestedReceiptHelper.appendBitmapRows(printList, addOptionModel, "  " + indent + "    ", Math.max(8, maxAddonWidth-3), addsize);

                }

            }


            // Modifiers are printed grouped by category; the category name comes first, then each
            // modifier with a dash.
            ArrayList<CartModel.POSModCatModel> POSModCatModel = cart.getModCatList();
            for (int j = 0; j < POSModCatModel.size(); j++) {

                CartModel.POSModCatModel modCatModelitemObj = POSModCatModel.get(j);
                ArrayList<CartModel.POSModListCart> posModList = modCatModelitemObj.posModList;

                // Categories without modifiers are skipped entirely, header included.
                if (posModList != null && !posModList.isEmpty()) {

                    String catName = "";
                    catName = modCatModelitemObj.getCatName();
                    catName = catName.trim();

                    remainingText = "";
                    breakTextFlag = false;

                    // Category and modifier names keep the break space in the remainder without
                    // trimming, so their continuation rows start with that space.
                    if(catName.length() > maxAddonWidth) {
                        String test = catName.substring(0, maxAddonWidth);
                        int breakIndex = maxAddonWidth;

                        for(int k1 = test.length() - 1; k1 >= 0; --k1) {
                            Character ch = test.charAt(k1);
                            Log.d("msg",ch + "  "+k1);
                            if (ch.equals(' ')) {
                                breakIndex = k1;
                                break;
                            }
                        }
                        tempName = catName.substring(0, breakIndex);
                        // Unlike the item wrap, the remainder starts at the space itself, not one
                        // past it.
                        remainingText = catName.substring(breakIndex);
                        catName = tempName;
                        breakTextFlag = true;
                    }

                    // Category headers have no dash, which tells them apart from the modifier rows
                    // below.
                    catName = "  " + indent + " " + catName;
                    printList.add(new StarPrintingDataModel(catName, Layout.Alignment.ALIGN_NORMAL, addsize, true, false, false,true));

                    // Same wrap loop as above; the backward scan stops before index 0, so a space
                    // at the very first position is not used as a break.
                    while (breakTextFlag) {
                        if(remainingText.length() > maxAddonWidth) {
                            String test = remainingText.substring(0, maxAddonWidth);
                            int breakIndex = maxAddonWidth;

                            // If no space is found, the break stays at maxAddonWidth and the word
                            // is cut there.
                            for(int k1 = test.length() - 1; k1 > 0; --k1) {
                                Character ch = test.charAt(k1);
                                Log.d("msg",ch + "  "+k1);
                                if (ch.equals(' ')) {
                                    breakIndex = k1;
                                    break;
                                }
                            }
                            tempName = remainingText.substring(0, breakIndex);
                            remainingText = remainingText.substring(breakIndex);
                            breakTextFlag = true;
                        }else {
                            tempName = remainingText;
                            remainingText = "";
                            breakTextFlag = false;
                        }
                        String itemPrintRep2 = "  " + indent + " " + tempName;
                        printList.add(new StarPrintingDataModel(itemPrintRep2, Layout.Alignment.ALIGN_NORMAL, addsize, true, false, false,true));
                    }


                    // Each modifier prints its name only; its price went into the item's line
                    // total.
                    if (posModList != null) {
                        for (int modIndex = 0; modIndex < posModList.size(); modIndex++) {
                            CartModel.POSModListCart posModCartItemObj = posModList.get(modIndex);

                            String modName = posModCartItemObj.getModifierName();
                            posModCartItemObj.getPrice();

                            modName = modName.trim();

                            remainingText = "";
                            breakTextFlag = false;

                            // Same break rule as the category name: last space within
                            // maxAddonWidth, remainder starting at that space.
                            if(modName.length() > maxAddonWidth) {
                                String test = modName.substring(0, maxAddonWidth);
                                int breakIndex = maxAddonWidth;

                                for(int k1 = test.length() - 1; k1 >= 0; --k1) {
                                    Character ch = test.charAt(k1);
                                    Log.d("msg",ch + "  "+k1);
                                    if (ch.equals(' ')) {
                                        breakIndex = k1;
                                        break;
                                    }
                                }
                                tempName = modName.substring(0, breakIndex);
                                remainingText = modName.substring(breakIndex);
                                modName = tempName;
                                breakTextFlag = true;
                            }
                            // Modifier rows use the same "-" prefix as add-on options, one level
                            // under the category header.
                            String itemPrintRep = "  " + indent + " -" + modName;
                            printList.add(new StarPrintingDataModel(itemPrintRep, Layout.Alignment.ALIGN_NORMAL, addsize, true, false, false,true));

                            // Continuation rows drop the dash and keep the same indent.
                            while (breakTextFlag) {
                                if(remainingText.length() > maxAddonWidth) {
                                    String test = remainingText.substring(0, maxAddonWidth);
                                    int breakIndex = maxAddonWidth;

                                    for(int k1 = test.length() - 1; k1 > 0; --k1) {
                                        Character ch = test.charAt(k1);
                                        Log.d("msg",ch + "  "+k1);
                                        if (ch.equals(' ')) {
                                            breakIndex = k1;
                                            break;
                                        }
                                    }
                                    tempName = remainingText.substring(0, breakIndex);
                                    remainingText = remainingText.substring(breakIndex);
                                    breakTextFlag = true;
                                }else {
                                    tempName = remainingText;
                                    remainingText = "";
                                    breakTextFlag = false;
                                }
                                String itemPrintRep2 = "  " + indent + " " + tempName;
                                printList.add(new StarPrintingDataModel(itemPrintRep2, Layout.Alignment.ALIGN_NORMAL, addsize, true, false, false,true));
                            }


                        }
                    }



                }

            }

            // item note
            maxAddonWidth = 34;
            // The item note uses a fixed width of 34 whatever the paper, and it reuses
            // maxAddonWidth for it.
            boolean breakTextFlag1 = false;
            if (specialInstruction != null && !specialInstruction.equals("")) {
                // The note is surrounded by double asterisks, which count toward the 34-character
                // width.
                tempName = MainActivity.nameValidateMethod("**" + specialInstruction + "**", maxAddonWidth);
                remainingText = "";
                // Wrapping happens only if nameValidateMethod returned more than 34 characters.
                if(tempName.length() > maxAddonWidth) {
                    String test = tempName.substring(0, maxAddonWidth);
                    int breakIndex = maxAddonWidth;
                    for(int k1 = test.length() - 1; k1 >= 0; --k1) {
                        Character ch = test.charAt(k1);
                        Character space = ' ';
                        Log.d("msg",ch + "  "+k1);
                        if (ch.equals(space)) {
                            breakIndex = k1;
                            break;
                        }
                    }
                    // The remainder is cut first, while tempName still holds the full text, and it
                    // keeps the break space.
                    remainingText = tempName.substring(breakIndex);
                    tempName = tempName.substring(0, breakIndex);
                    breakTextFlag1 = true;
                }
                // Note rows are indented five spaces, both the first row and the continuations.
                String itemPrintRep2 = "     " + tempName;
                printList.add(new StarPrintingDataModel(itemPrintRep2, Layout.Alignment.ALIGN_NORMAL, notesize, true, false, false,true));

                while (breakTextFlag1) {
                    if(remainingText.length() > maxAddonWidth) {
                        String test = remainingText.substring(0, maxAddonWidth);
                        int breakIndex = maxAddonWidth;
                        for(int k1 = test.length() - 1; k1 > 0; --k1) {
                            Character ch = test.charAt(k1);
                            Log.d("msg",ch + "  "+k1);
                            if (ch.equals(' ')) {
                                breakIndex = k1;
                                break;
                            }
                        }
                        tempName = remainingText.substring(0, breakIndex);
                        remainingText = remainingText.substring(breakIndex);
                        breakTextFlag1 = true;
                    }else {
                        tempName = remainingText;
                        remainingText = "";
                        breakTextFlag1 = false;
                    }
                    itemPrintRep2 = "     " + tempName;
                    printList.add(new StarPrintingDataModel(itemPrintRep2, Layout.Alignment.ALIGN_NORMAL, notesize, true, false, false,true));
                }
            }

            // Dashed separators go between items only; the dashed line before Sub Total closes the
            // last item.
            if (i != arrayList.size() - 1) {
                printList.add(PrinterFunctions.dashedLine());
            }
        }

        /*
         * Totals: sub total, discounts, coupons, tax, charges, tip and final total
         */
        String terminalResponse = cartModel.terminalResponse != null ? cartModel.terminalResponse : "";

        // Totals section starts here; every amount is shown with MainActivity.currency and two
        // decimals.
        printList.add(PrinterFunctions.dashedLine());

        // Sub total row pair: label with the last flag false, then the right-aligned amount.
        temp = "Sub Total";

        printList.add(new StarPrintingDataModel(temp, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize,PrinterFunctions.normalTextSize),true, false, false,false));
        temp = MainActivity.currency + String.format("%.2f", subTotal);
        printList.add(new StarPrintingDataModel(temp, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,true));


        // "ipos" orders list each stored discount by name. Other sources print fixed-name rows
        // built from discountPercentage, discountAmt, couponAmt and discount1Amt.
        if(finalCart.orderfrom.toLowerCase().equals("ipos")){
            if (cartModel.discountDetails != null) {
                for (int i = 0; i < cartModel.discountDetails.size(); i++) {
                    double cartItemValues = cartModel.discountDetails.get(i).discountRate;
                    // A "Percent" discount is worked out from the subtotal: rate 10 on a 45.00
                    // subtotal gives 4.50. Any other type prints the rate itself as an amount.
                    if(cartModel.discountDetails.get(i).discountType.equals("Percent")){
                        cartItemValues = (cartModel.discountDetails.get(i).discountRate / 100) * subTotal;
                    }

                    // Labels wrap at 27 characters on normal paper and 15 otherwise, and the
                    // amount is shown in brackets.
                    ArrayList<StarPrintingDataModel> discountItem = getWithBreakCharactersLinePriceBrackets(cartModel.discountDetails.get(i).discountName, (printingWidth == MainActivity.paperWidthNormal)? 27:15, cartItemValues, printingWidth, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize));
                    printList.addAll(discountItem);

                }
            }
        }else if(cartModel.discountPercentage != 0) {
            // A non-zero discountPercentage prints discountAmt as a pre-tax row; errors while
            // building the row are swallowed and the row is left out.
            try {
                ArrayList<StarPrintingDataModel> discountItem = getWithBreakCharactersLinePriceBrackets("Pre Tax Discount", (printingWidth == MainActivity.paperWidthNormal)? 27:15, cartModel.discountAmt, printingWidth, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize));
                printList.addAll(discountItem);


            } catch (Exception e) {
            }
        }else if(cartModel.discountAmt>0 && (cartModel.restChainPreTax || cartModel.orderfrom.toLowerCase().equals("ipos"))){
            // Without a percentage, a positive discountAmt prints as pre-tax when restChainPreTax
            // is set.
            ArrayList<StarPrintingDataModel> discountItem = getWithBreakCharactersLinePriceBrackets("Pre Tax Discount", (printingWidth == MainActivity.paperWidthNormal)? 27:15, cartModel.discountAmt, printingWidth, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize));
            printList.addAll(discountItem);

        }

        // couponType 0 means a pre-tax coupon; its name, when present, is added in parentheses.
        if(finalCart.couponAmt>0 && !cartModel.orderfrom.toLowerCase().equals("ipos") && finalCart.couponType==0) {
            String couponStr = "Pre Tax Coupon";
            if (finalCart.couponName != null && !finalCart.couponName.equals("")) {
                couponStr = "Pre Tax Coupon (" + finalCart.couponName + ")";
            }
            ArrayList<StarPrintingDataModel> discountItem = getWithBreakCharactersLinePriceBrackets(couponStr, (printingWidth == MainActivity.paperWidthNormal)? 27:15, finalCart.couponAmt, printingWidth, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize));
            printList.addAll(discountItem);

        }

        // A positive discountAmt without restChainPreTax, outside "ipos" orders, prints as a
        // post-tax discount after the pre-tax coupon.
        if(cartModel.discountAmt>0 && !cartModel.restChainPreTax && !cartModel.orderfrom.toLowerCase().equals("ipos")) {
            ArrayList<StarPrintingDataModel> discountItem = getWithBreakCharactersLinePriceBrackets("Post Tax Discount", (printingWidth == MainActivity.paperWidthNormal)? 27:15, cartModel.discountAmt, printingWidth, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize));
            printList.addAll(discountItem);

        }

        // Second discount slot; a missing name prints as "Payment Discount".
        if(cartModel.discount1Amt>0 && !cartModel.orderfrom.toLowerCase().equals("ipos") && !cartModel.restChainPreTax){
            String disName = cartModel.discount1Name;
            if(disName == null || disName.equals("")) disName = "Payment Discount";
            ArrayList<StarPrintingDataModel> discountItem = getWithBreakCharactersLinePriceBrackets(disName, (printingWidth == MainActivity.paperWidthNormal)? 27:15, cartModel.discount1Amt, printingWidth, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize));
            printList.addAll(discountItem);
        }

        // couponType 1 prints the coupon after tax-side discounts; note there is no space before
        // its parentheses, unlike the pre-tax label.
        if(finalCart.couponAmt>0 && !cartModel.orderfrom.toLowerCase().equals("ipos") && finalCart.couponType==1) {
            String couponStr = "Post Tax Coupon";
            if (finalCart.couponName != null && !finalCart.couponName.equals("")) {
                couponStr = "Post Tax Coupon(" + finalCart.couponName + ")";
            }
            ArrayList<StarPrintingDataModel> discountItem = getWithBreakCharactersLinePriceBrackets(couponStr, (printingWidth == MainActivity.paperWidthNormal)? 27:15, finalCart.couponAmt, printingWidth, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize));
            printList.addAll(discountItem);

        }

        // Tax always prints, even at 0.00.
        temp = "Tax";
        printList.add(new StarPrintingDataModel(temp, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,false));
        temp = MainActivity.currency + String.format("%.2f", taxAmmount);
        printList.add(new StarPrintingDataModel(temp, Layout.Alignment.ALIGN_OPPOSITE,  PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,true));

        // Label for serviceChagres depends on order type: "Convenience Charge" for pickup,
        // "Crubside Charge" for the exact type "crubside", and "Delivery Charge" for any other.
        String strName = "Delivery Charge";
        if (finalCart.orderType.toLowerCase().equals("pickup"))
            strName = "Convenience Charge";
        else if (finalCart.orderType.toLowerCase().equals("crubside"))
            strName = "Crubside Charge";
        // Charges use the plain-amount helper, while discounts and coupons use the bracketed one.
        if(convenience_fess > 0){
            ArrayList<StarPrintingDataModel> deliveryChargesItem = getWithBreakCharactersLinePrice(strName, (printingWidth == MainActivity.paperWidthNormal)? 27:15, convenience_fess, printingWidth, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize));
            printList.addAll(deliveryChargesItem);
        }

        // Tip row always prints; the amount is filled in just below.
        temp = "Tip";
        printList.add(new StarPrintingDataModel(temp, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,false));

        String tipText = "";
        // A tip of exactly 0 prints a dash in place of a currency amount.
        if(tipAmount == 0)
            tipText = " — ";
        else
            tipText = MainActivity.currency + String.format("%.2f", tipAmount);
        printList.add(new StarPrintingDataModel(tipText, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,true));


        // restServiceCharge and the itemised charges print only when restServiceCharge is above
        // zero; when it is 0, chargeDetails is not printed at all.
        if(deliverycharges>0){

            // The combined "Service Charge" row is left off "ipos" orders, which list each charge
            // below.
            if(!cartModel.orderfrom.toLowerCase().equals("ipos")) {
                ArrayList<StarPrintingDataModel> deliveryChargesItem = getWithBreakCharactersLinePrice("Service Charge", (printingWidth == MainActivity.paperWidthNormal)? 27:15, deliverycharges, printingWidth, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize));
                printList.addAll(deliveryChargesItem);
            }

            // Each charge prints by name; "Percent" charges are worked out from the subtotal, so
            // rate 18 on 50.00 gives 9.00.
            if (cartModel.chargeDetails != null) {
                for (int i = 0; i < cartModel.chargeDetails.size(); i++) {

                    double cartItemValues = cartModel.chargeDetails.get(i).chargeRate;
                    // Any other charge type prints the rate as a plain amount.
                    if(cartModel.chargeDetails.get(i).chargeType.equals("Percent")){
                        cartItemValues = (cartModel.chargeDetails.get(i).chargeRate / 100) * subTotal;
                    }

                    ArrayList<StarPrintingDataModel> servCharge = getWithBreakCharactersLinePrice(cartModel.chargeDetails.get(i).chargeName, (printingWidth == MainActivity.paperWidthNormal)? 27:15, cartItemValues, printingWidth, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize));
                    printList.addAll(servCharge);

                }
            }
        }

        // The payment name is mapped to a display label for the Total row; unmapped names print as
        // stored.
        String paymentMethodName = cartModel.paymentMethodName;
        String strPaymentType = paymentMethodName;
        // "$$" is cash, and both "CC" and "Card" print as "Credit Card".
        if(paymentMethodName.equals("$$")) strPaymentType = "Cash";
        else if(paymentMethodName.equals("CC")) strPaymentType = "Credit Card";
        else if(paymentMethodName.equals("Card")) strPaymentType = "Credit Card";

        // For sources containing "pos" (case-sensitive, which includes "ipos"), a stored terminal
        // response whose resultCode contains "000" relabels the payment as "CC At Store". Parse
        // errors keep the earlier label.
        if (finalCart.orderfrom.contains("pos") && !terminalResponse.isEmpty()) {
            try {
                PaymentResponsetBridgePay r = gson.fromJson(terminalResponse, PaymentResponsetBridgePay.class);
                if (r != null && r.resultCode.contains("000"))
                    strPaymentType = "CC At Store";
            } catch (Exception e) {
            }
        }

        // Split payments override every label above; the per-person amounts print after the total.
        try {
            boolean isSplit = finalCart.isSplit;
            if (isSplit)
                strPaymentType = "Split";
        } catch (Exception e) {
        }

        printList.add(PrinterFunctions.dashedLine());

        // Total label carries the payment type, as in "(Cash) Total".
        String totalText;
        if(strPaymentType != null && !strPaymentType.equals("")){
            totalText = "("+strPaymentType+") Total";
        }else{
            totalText = " Total";
        }

        // Total label wraps at a fixed 24 characters whatever the paper; the nameValidateMethod
        // result is used only when it fits.
        String printItem = MainActivity.nameValidateMethod(totalText.trim(), 24);
        String remainingText = "";
        boolean breakTextFlag = false;

        // Example: "(CC At Store) Total" has 19 characters and fits on one row; only payment names
        // longer than about 16 characters cause a wrap.
        if(totalText.length() > 24) {
            String test1 = totalText.substring(0, 24);
            int breakIndex = 24;

            for(int k1 = test1.length() - 1; k1 >= 0; --k1) {
                Character ch = test1.charAt(k1);
                Log.d("msg",ch + "  "+k1);
                if (ch.equals(' ')) {
                    breakIndex = k1;
                    break;
                }
            }
            printItem = totalText.substring(0, breakIndex);
            // The space at the break is skipped, so the next row starts with the following word.
            remainingText = totalText.substring(breakIndex+1);
            breakTextFlag = true;
        }

        String amountText= "";
        printList.add(new StarPrintingDataModel(printItem, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,false));
        // finalTotalAmount is printed as stored, not summed from the rows above, and one size step
        // larger than its label.
        amountText = MainActivity.currency + String.format("%.2f", finalTotalAmount);
        printList.add(new StarPrintingDataModel(amountText, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.getDynamicSize(printingWidth, fontsize,PrinterFunctions.normalTextSize)+1, true, false, false,true));

        // Continuation rows for a long total label come after the amount row, each with the last
        // flag true.
        while (breakTextFlag) {
            String totalLine;
            if(remainingText.length() > 24) {
                String test = remainingText.substring(0, 24);
                int breakIndex = 24;

                for(int k1 = test.length() - 1; k1 >= 0; --k1) {
                    Character ch = test.charAt(k1);
                    Log.d("msg",ch + "  "+k1);
                    if (ch.equals(' ')) {
                        breakIndex = k1;
                        break;
                    }
                }
                totalLine = remainingText.substring(0, breakIndex);
                remainingText = remainingText.substring(breakIndex+1);
                breakTextFlag = true;
            }else {
                totalLine = remainingText;
                remainingText = "";
                breakTextFlag = false;
            }
            printList.add(new StarPrintingDataModel(totalLine, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize,PrinterFunctions.normalTextSize), true, false, false,true));

        }

        printList.add(PrinterFunctions.dashedLine());
        // Split details are JSON in finalCart.splitDetails; any parse or print failure leaves out
        // the per-person rows and the receipt continues.
        try {
            if (finalCart.isSplit) {
                // The parsed model is handed straight to getSplitPaymentPrint, which matches
                // people to payments.
                SplitPaymentModel splitModel = gson.fromJson(finalCart.splitDetails, SplitPaymentModel.class);
                ArrayList<StarPrintingDataModel> list = getSplitPaymentPrint(splitModel, printingWidth, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize));
                printList.addAll(list);
            }
        } catch (Exception ex) {
        }

        // adjustments charged or refunded on the order
        if (finalCart.getOrderCCAdjustments() != null && !finalCart.getOrderCCAdjustments().isEmpty()) {

            // Each adjustment prints on its own row; adjustType 2 is an extra charge and any other
            // value is a refund.
            for (int g = 0; g < finalCart.getOrderCCAdjustments().size(); g++) {
                CartModel.OrderCCAdjustment oca = finalCart.getOrderCCAdjustments().get(g);
                // "Adjustment extra charge" has 23 characters, so at width 22 it wraps to
                // "Adjustment extra" and "charge"; "Adjustment Refund" fits on one row.
                String title = oca.getAdjustType()==2? "Adjustment extra charge": "Adjustment Refund";
                double amount = oca.getAmountToAdjust();

                String item2 = title;
                // Adjustment labels use a fixed width of 22 whatever the paper.
                int len = 22;
                remainingText = "";
                breakTextFlag = false;
                // Same break rule as the total label: last space within the width, remainder
                // starting one past it.
                if(item2.length() > len) {
                    String test = item2.substring(0, len);
                    int breakIndex = len;
                    for(int k1 = test.length() - 1; k1 >= 0; --k1) {
                        Character ch = test.charAt(k1);
                        Log.d("msg",ch + "  "+k1);
                        if (ch.equals(' ')) {
                            breakIndex = k1;
                            break;
                        }
                    }
                    item2 = title.substring(0, breakIndex);
                    remainingText = title.substring(breakIndex+1);
                    breakTextFlag = true;
                }

                // Label and amount pair, then any continuation rows of the label.
                printList.add(new StarPrintingDataModel(item2, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,false));

                amountText = MainActivity.currency + String.format("%.2f", amount);
                printList.add(new StarPrintingDataModel(amountText, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.getDynamicSize(printingWidth, fontsize,PrinterFunctions.normalTextSize)+1, true, false, false,true));

                // Continuation rows follow the amount row.
                while (breakTextFlag) {
                    if(remainingText.length() > len) {
                        String test = remainingText.substring(0, len);
                        int breakIndex = len;
                        for(int k1 = test.length() - 1; k1 >= 0; --k1) {
                            Character ch = test.charAt(k1);
                            Log.d("msg",ch + "  "+k1);
                            if (ch.equals(' ')) {
                                breakIndex = k1;
                                break;
                            }
                        }
                        item2 = remainingText.substring(0, breakIndex);
                        remainingText = remainingText.substring(breakIndex+1);
                        breakTextFlag = true;
                    }else {
                        item2 = remainingText;
                        remainingText = "";
                        breakTextFlag = false;
                    }
                    printList.add(new StarPrintingDataModel(item2, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,true));

                }

            }

            // A dashed line divides the adjustment rows from the adjusted total.
            printList.add(PrinterFunctions.dashedLine());

             double adjustCharge = 0.0;
             double adjustRefund = 0.0;

            // Second pass over the adjustments to sum charges and refunds separately.
            for (int g = 0; g < finalCart.getOrderCCAdjustments().size(); g++) {
                CartModel.OrderCCAdjustment oca = finalCart.getOrderCCAdjustments().get(g);
                double amount = oca.getAmountToAdjust();
                if(oca.getAdjustType()==2) adjustCharge+=amount;
                else adjustRefund+=amount;
            }

            printList.add(new StarPrintingDataModel("Adjusted Total", Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize,PrinterFunctions.normalTextSize), true, false, false,false));

            // Example: total 50.00 with a 5.00 extra charge and a 2.00 refund gives 50.00 + 5.00 −
            // 2.00 = 53.00.
            amountText = MainActivity.currency + String.format("%.2f", finalTotalAmount + adjustCharge - adjustRefund );
            printList.add(new StarPrintingDataModel(amountText, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.getDynamicSize(printingWidth, fontsize,PrinterFunctions.normalTextSize)+1, true, false, false,true));

            printList.add(PrinterFunctions.dashedLine());
        }

        // Change prints only for dine-in, to-go, pickup and counter orders.
        if(orderType.toLowerCase().equals(MainActivity.dine_in_name) || orderType.toLowerCase().equals(MainActivity.to_go_name) || orderType.toLowerCase().equals("pickup") || orderType.toLowerCase().equals("counter")){
            // Relies on the payment label worked out above, so cash orders relabelled "Split" do
            // not show change.
            if(changeAmount>0 && strPaymentType.toLowerCase().equals("cash")){
                String changeItem = "Change Amount";

                printList.add(new StarPrintingDataModel(changeItem, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.getDynamicSize(printingWidth, fontsize,PrinterFunctions.normalTextSize), true, false, false,false));
                amountText = MainActivity.currency + String.format("%.2f", changeAmount);
                printList.add(new StarPrintingDataModel(amountText, Layout.Alignment.ALIGN_OPPOSITE, PrinterFunctions.getDynamicSize(printingWidth, fontsize,PrinterFunctions.normalTextSize)+1, true, false, false,true));

            }
        }

        // Optional footer from MainActivity.receiptDataForPrint; any exception while adding it is
        // swallowed so the rest of the receipt still prints.
        try {
            if (MainActivity.receiptDataForPrint != null && MainActivity.receiptDataForPrint.getSource() != null) {

                String printSource = MainActivity.receiptDataForPrint.getSource();
                String printType = MainActivity.receiptDataForPrint.getType();
                String printData = MainActivity.receiptDataForPrint.getLink();
                String printDescription = MainActivity.receiptDataForPrint.getDescription();

                // "stream" footers print only on orders that have a stream channel name; "pos" and
                // "all" print on every order.
                boolean isChannelPrint = !nameId.isEmpty() && printSource.equalsIgnoreCase("stream");

                // A source that matches none of these leaves the footer out.
                if (isChannelPrint || printSource.equalsIgnoreCase("pos") || printSource.equalsIgnoreCase("all")) {
                    boolean isDescriptionPrinted = false;


                    // The description prints centred and bold above the link or QR code, after a
                    // blank line.
                    if(printDescription != null && !printDescription.trim().isEmpty()){
                        printList.add(PrinterFunctions.emptyLine());
                        printList.add(new StarPrintingDataModel(printDescription, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.normalTextSize), true, false, false,true));
                        isDescriptionPrinted = true;
                    }

                    // Link footers print their data as centred text in title size; the blank line
                    // is added only if the description did not add one.
                    if (printType.equalsIgnoreCase("link")) {
                        if(!isDescriptionPrinted)
                            printList.add(PrinterFunctions.emptyLine());
                        printList.add(new StarPrintingDataModel(printData, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.titleTextSize), true, false, false,true));
                    } else if (printType.equalsIgnoreCase("qr")) {
                        // QR footers use the constructor with an eighth flag set, and unlike links
                        // they get no blank line before them.
                        printList.add(new StarPrintingDataModel(printData, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.getDynamicSize(printingWidth, fontsize, PrinterFunctions.titleTextSize), true, false, false,false,true));
                    }

                }
            }

        } catch (Exception e) {
        }

        // Renders all rows into one bitmap: full paperWidthNormal for normal paper, or 384 pixels
        // for any other width.
        Bitmap bitmap = PrinterFunctions.createBitmapFromText(printList, (printingWidth == MainActivity.paperWidthNormal)? MainActivity.paperWidthNormal : 384);
        return bitmap;
    }

    /**
     * Builds one name/amount pair per person in splitModel.personDetail, labelled "name
     * (payment)". An empty list comes back when personDetail is null.
     */
    public static ArrayList<StarPrintingDataModel> getSplitPaymentPrint(SplitPaymentModel splitModel, int printingWidth, int fontSize) {

        ArrayList<StarPrintingDataModel> list = new ArrayList<>();
        String remainingText = "";
        boolean breakTextFlag = false;

        // People are matched to payments by comparing personId with each payment's id; the first
        // match supplies the amount and payment name.
        if (splitModel.personDetail != null) {
            for (int f = 0; f < splitModel.personDetail.size(); f++) {
                double splitAmout = 0.0;
                String type = "";
                if (splitModel.paymetDetails != null) {
                    for (int n = 0; n < splitModel.paymetDetails.size(); n++) {
                        // Without a match, the row prints "Name ()" with 0.00.
                        if (splitModel.personDetail.get(f).personId == splitModel.paymetDetails.get(n).id) {
                            splitAmout = splitModel.paymetDetails.get(n).amountPaid;
                            type = splitModel.paymetDetails.get(n).paymentName;
                            break;
                        }
                    }
                }

                // The payment name goes in parentheses after the person name, such as "Ann
                // (Cash)".
                String person = splitModel.personDetail.get(f).personName+" ("+type+")";

                // Person labels wrap at a fixed 16 characters; the nameValidateMethod result is
                // used only when the label fits.
                String printItem = MainActivity.nameValidateMethod(person.trim(), 16);
                remainingText = "";
                breakTextFlag = false;

                // Break at the last space within 16 characters, remainder from one past it;
                // continuation rows come after the amount row.
                if(person.length() > 16) {
                    String test1 = person.substring(0, 16);
                    int breakIndex = 16;

                    for(int k1 = test1.length() - 1; k1 >= 0; --k1) {
                        Character ch = test1.charAt(k1);
                        Log.d("msg",ch + "  "+k1);
                        if (ch.equals(' ')) {
                            breakIndex = k1;
                            break;
                        }
                    }
                    printItem = person.substring(0, breakIndex);
                    remainingText = person.substring(breakIndex+1);
                    breakTextFlag = true;
                }

                // Label row with the last flag false, then the amount with it true.
                list.add(new StarPrintingDataModel(printItem, Layout.Alignment.ALIGN_NORMAL, fontSize, true, false, false,false));
                list.add(new StarPrintingDataModel(MainActivity.currency+String.format("%.2f",splitAmout), Layout.Alignment.ALIGN_OPPOSITE, fontSize, true, false, false,true));

                // Continuation rows of a long person label, each with the last flag true.
                while (breakTextFlag) {
                    if(remainingText.length() > 16) {
                        String test = remainingText.substring(0, 16);
                        int breakIndex = 16;

                        for(int k1 = test.length() - 1; k1 >= 0; --k1) {
                            Character ch = test.charAt(k1);
                            Log.d("msg",ch + "  "+k1);
                            if (ch.equals(' ')) {
                                breakIndex = k1;
                                break;
                            }
                        }
                        person = remainingText.substring(0, breakIndex);
                        remainingText = remainingText.substring(breakIndex+1);
                        breakTextFlag = true;
                    }else {
                        person = remainingText;
                        remainingText = "";
                        breakTextFlag = false;
                    }
                    list.add(new StarPrintingDataModel(person, Layout.Alignment.ALIGN_NORMAL, fontSize, true, false, false,true));
                }


            }
        }
        return list;
    }


    /**
     * Returns a wrapped label followed by its amount in brackets, such as "Pre Tax Discount" and
     * "(<currency>4.50)". Callers use it for discounts and coupons and pass lineLength 27 or 15;
     * printingWidth is not read here.
     */
    public static ArrayList<StarPrintingDataModel> getWithBreakCharactersLinePriceBrackets(String line, int lineLength, double price, int printingWidth, int fontSize) {
        ArrayList<StarPrintingDataModel> list = new ArrayList<>();

        String remainingText = "";
        boolean breakTextFlag = false;

        // nameValidateMethod's result is used only for labels that fit; longer ones are replaced
        // below.
        String printItem = MainActivity.nameValidateMethod(line.trim(), lineLength);

        // Break at the last space within lineLength, or at lineLength itself when there is none.
        if(line.length() > lineLength) {
            String test1 = line.substring(0, lineLength);
            int breakIndex = lineLength;

            for(int k1 = test1.length() - 1; k1 >= 0; --k1) {
                Character ch = test1.charAt(k1);
                Log.d("msg",ch + "  "+k1);
                if (ch.equals(' ')) {
                    breakIndex = k1;
                    break;
                }
            }
            printItem = line.substring(0, breakIndex);
            // The remainder starts after the break character.
            remainingText = line.substring(breakIndex + 1);
            breakTextFlag = true;
        }

        // First label row, then the bracketed amount, then any continuation rows of the label.
        list.add(new StarPrintingDataModel(printItem, Layout.Alignment.ALIGN_NORMAL, fontSize, true, false, false,false));

        // price printed in brackets
        String currecncy = MainActivity.currency+String.format("%.2f",price);
        String temp = "(" + currecncy + ")";
        list.add(new StarPrintingDataModel(temp, Layout.Alignment.ALIGN_OPPOSITE, fontSize, true, false, false,true));

        // Continuation rows come after the amount row, each with the last flag true.
        while (breakTextFlag) {
            if(remainingText.length() > lineLength) {
                String test = remainingText.substring(0, lineLength);
                int breakIndex = lineLength;

                for(int k1 = test.length() - 1; k1 >= 0; --k1) {
                    Character ch = test.charAt(k1);
                    Log.d("msg",ch + "  "+k1);
                    if (ch.equals(' ')) {
                        breakIndex = k1;
                        break;
                    }
                }
                temp = remainingText.substring(0, breakIndex);
                remainingText = remainingText.substring(breakIndex + 1);
                breakTextFlag = true;
            }else {
                temp = remainingText;
                remainingText = "";
                breakTextFlag = false;
            }

            list.add(new StarPrintingDataModel(temp, Layout.Alignment.ALIGN_NORMAL, fontSize, true, false, false,true));
        }
        return list;
    }

    /**
     * Same as the bracketed helper but prints the amount plainly; callers use it for delivery,
     * convenience and service charges.
     */
    public static ArrayList<StarPrintingDataModel> getWithBreakCharactersLinePrice(String line, int lineLength, double price, int printingWidth, int fontSize) {
        ArrayList<StarPrintingDataModel> list = new ArrayList<>();

        String remainingText = "";
        boolean breakTextFlag = false;

        String printItem = MainActivity.nameValidateMethod(line.trim(), lineLength);

        if(line.length() > lineLength) {
            String test1 = line.substring(0, lineLength);
            int breakIndex = lineLength;

            for(int k1 = test1.length() - 1; k1 >= 0; --k1) {
                Character ch = test1.charAt(k1);
                Log.d("msg",ch + "  "+k1);
                if (ch.equals(' ')) {
                    breakIndex = k1;
                    break;
                }
            }
            printItem = line.substring(0, breakIndex);
            remainingText = line.substring(breakIndex + 1);
            breakTextFlag = true;
        }
        list.add(new StarPrintingDataModel(printItem, Layout.Alignment.ALIGN_NORMAL, fontSize, true, false, false,false));

        // Currency prefix plus two decimals, with no brackets.
        String currecncy = MainActivity.currency+String.format("%.2f",price);
        String temp = currecncy;
        list.add(new StarPrintingDataModel(temp, Layout.Alignment.ALIGN_OPPOSITE, fontSize, true, false, false,true));

        // Continuation rows of the label come after the amount row, as in the bracketed helper.
        while (breakTextFlag) {
            if(remainingText.length() > lineLength) {
                String test = remainingText.substring(0, lineLength);
                int breakIndex = lineLength;

                for(int k1 = test.length() - 1; k1 >= 0; --k1) {
                    Character ch = test.charAt(k1);
                    Log.d("msg",ch + "  "+k1);
                    if (ch.equals(' ')) {
                        breakIndex = k1;
                        break;
                    }
                }
                temp = remainingText.substring(0, breakIndex);
                remainingText = remainingText.substring(breakIndex + 1);
                breakTextFlag = true;
            }else {
                temp = remainingText;
                remainingText = "";
                breakTextFlag = false;
            }

            list.add(new StarPrintingDataModel(temp, Layout.Alignment.ALIGN_NORMAL, fontSize, true, false, false,true));
        }
        return list;
    }

}
