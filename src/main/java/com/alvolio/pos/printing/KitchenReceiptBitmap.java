/*
 * Builds a Star printer kitchen ticket for one order and hands its completion status back to
 * Flutter. create walks the order, payment details and category list and adds styled
 * StarPrintingDataModel rows in print order. The rows run from the slot header and time block
 * through the customer block and notes to each printable item with its wrapped name, add-on
 * options, modifier groups and special instructions, and end with the order type.
 * PrinterFunctions.createBitmapFromText then renders those rows into one bitmap sized to the
 * paper. createRasterKitchenReceiptData puts that bitmap into a Star command document that ends
 * with a partial cut and returns the bytes. setPrintingCompleted counts finished jobs in a counter
 * held by MainActivity, under a lock on MainActivity.class.
 */
package com.alvolio.pos.printing;

import android.graphics.Bitmap;
import android.text.Layout;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.CategoryModel;
import com.alvolio.pos.model.MethodChannelResponseModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

import static com.alvolio.pos.printing.PrinterFunctions.bigTextsSize;
import static com.alvolio.pos.printing.PrinterFunctions.dashedLine;
import static com.alvolio.pos.printing.PrinterFunctions.emptyLine;
import static com.alvolio.pos.printing.PrinterFunctions.headerTextsSize;
import static com.alvolio.pos.printing.PrinterFunctions.largeAddonNameTextSize;
import static com.alvolio.pos.printing.PrinterFunctions.largeAddonNameTextSize2;
import static com.alvolio.pos.printing.PrinterFunctions.normalTextSize;
import static com.alvolio.pos.printing.PrinterFunctions.smallAddonNameTextSize;
import static com.alvolio.pos.printing.PrinterFunctions.smallAddonNameTextSize2;
import static com.alvolio.pos.printing.PrinterFunctions.smallItemNameTextsSize;
import static com.alvolio.pos.printing.PrinterFunctions.smallTextSize;

/**
 * Only static members, so callers never need an instance; create keeps no state between calls, and
 * the only shared counter it touches lives in MainActivity.
 */
public class KitchenReceiptBitmap {
    /**
     * Configured for pretty printing; setPrintingCompleted below builds its own plain Gson rather
     * than using this one.
     */
    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Produces the raw command bytes for one kitchen ticket in the given Star emulation: the whole
     * ticket is a single bitmap from create, followed by a cut. Most parameters pass unchanged to
     * create; result is only forwarded, and nothing here answers it.
     */
    public static byte[] createRasterKitchenReceiptData(String isNetWorkReceipt ,int index, String isAdvanceOrder, CartModel orderDetails, ArrayList<CategoryModel.Category> categoryListLocalCopy, String businessName, String deliveryStart, int posid, MethodChannel.Result result, String skipPrintedItems, String advanceOrderFlag, PaymentDetailsModel paymentDetailsModel, String storePhone, boolean deliverectORSlotOrder, String createdOn, boolean printAllItems, int paperWidth, boolean largeText, StarIoExt.Emulation emulation) {
        // The builder emits commands for the emulation passed in, so the same bitmap yields
        // different bytes for different printer command sets.
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);

        // Opens the document that endDocument closes before getCommands reads the bytes, so the
        // bitmap and the cut land in one job.
        builder.beginDocument();

        // Rows are built synchronously here; exceptions raised while create collects rows are
        // caught inside it, so a partly built ticket still reaches this bitmap.
        builder.appendBitmap(create(isNetWorkReceipt ,1, isAdvanceOrder,orderDetails, categoryListLocalCopy, businessName, deliveryStart,  posid, result, skipPrintedItems, advanceOrderFlag, paymentDetailsModel, storePhone, deliverectORSlotOrder, createdOn, printAllItems,  paperWidth, largeText), false);

        // Feeds the paper past the cutter and then partially cuts, so each ticket ends right after
        // its bitmap.
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);

        builder.endDocument();

        // Returns everything appended since beginDocument as one byte array.
        return builder.getCommands();
    }

    /**
     * Turns the order into an ordered list of rows and renders them into one bitmap; list order is
     * print order. All row building sits in a single try block, so an exception, such as a null
     * orderSequence, orderType, serverName or item list, stops adding rows and the rows added so
     * far are still rendered at the end.
     */
    public static Bitmap create(String isNetWorkReceipt ,int index, String isAdvanceOrder, CartModel orderDetails, ArrayList<CategoryModel.Category> categoryListLocalCopy, String businessName, String deliveryStart, int posid, MethodChannel.Result result, String skipPrintedItems, String advanceOrderFlag, PaymentDetailsModel paymentDetailsModel, String storePhone, boolean deliverectORSlotOrder, String createdOn, boolean printAllItems, int paperWidth, boolean largeText) {
        // Local copy that is blanked below when it holds '-1' or 'NA'.
        String delvSlot = deliveryStart;
        // Declared outside the try so that the rows added before a failure are still passed to the
        // renderer at the end.
        ArrayList<StarPrintingDataModel> starPrintingDataModelArrayList = new ArrayList<>();

        try {
            String orderSlotId = orderDetails.orderSequence;
            // A sequence of '-1' falls back to the business name, which then goes through the same
            // split below; with no '-' in it, the whole name is kept as the slot number.
            if (orderSlotId.equals("-1")) {
                orderSlotId = businessName;
            }

            // Only the text 'true', in any letter case, turns skipping on; any other value,
            // including '1' or 'yes', leaves it off.
            boolean skip = skipPrintedItems.toLowerCase().equals("true");
            String underLine = "";
            for (int i = 0; i < paperWidth / 12; i++) {
                underLine = underLine + " ";
            }
            String dashLine = "";
            for (int i = 0; i < paperWidth / 12; i++) {
                dashLine = dashLine + "-";
            }

            String orderCompletedDate = orderDetails.dueDate;
            String orderCompletedTime = orderDetails.dueTime;
            String orderDriver = orderDetails.specialInstr == null ? "" : orderDetails.specialInstr.trim();
            String orderType = orderDetails.orderType.trim();
            // Kiosk orders get a prefixed label, e.g. orderfrom 'KIOSK' with orderType ' Pickup '
            // gives 'Kiosk- Pickup'; this label is only used for the large footer row at the end.
            if (orderDetails.orderfrom.equalsIgnoreCase("kiosk")) {
                orderType = "Kiosk" + "- " + orderDetails.orderType.trim();
            }

            String DueText = "Due On: ";

            String finalReservationDate = DueText + orderCompletedDate;

            String deliverectOrderNumberOrNA = "";
            String posChannel = "";
            String dasherPickupTime = "";
            String pickupTimeTitle = "";
            boolean isPickupDeliverectOrder = false;
            // Imported orders switch the time block to the pickup time. isPickupDeliverectOrder
            // becomes true as soon as isPOSImportedOrder is '1', even when DasherPickupTime is
            // empty, and in that case the printed title is empty and only the date plus a trailing
            // space is passed to convertDateOrderTime.
            if(orderDetails.isPOSImportedOrder != null && orderDetails.isPOSImportedOrder.equals("1")){
                isPickupDeliverectOrder = true;
                if (orderDetails.DeliverectOrderNumber != null && !orderDetails.DeliverectOrderNumber.equals("")) {
                    deliverectOrderNumberOrNA = "Deliverect # " + orderDetails.DeliverectOrderNumber;
                }
                if (orderDetails.POSChannelName != null && !orderDetails.POSChannelName.equals("")) {
                    posChannel = "Channel: " + orderDetails.POSChannelName;
                }
                if (orderDetails.DasherPickupTime != null && !orderDetails.DasherPickupTime.equals("")) {
                    isPickupDeliverectOrder = true;
                    dasherPickupTime = orderDetails.DasherPickupTime;
                    pickupTimeTitle = "Order Pickup time:";
                }
            }

            // Chooses the time half of the timestamp: the dasher pickup time for imported orders,
            // dueTime for all others.
            String orderCompletedTimeOrPickUpTime = (isPickupDeliverectOrder) ? dasherPickupTime : orderCompletedTime;
            // Placeholder slot values are blanked here so they never appear after the slot number
            // in the header.
            if (delvSlot.equals("-1") || delvSlot.equals("NA")){
                delvSlot = "";
            }

            String reservationDate = "";
            if (orderCompletedDate.equals("")) {
                reservationDate = "";
            } else {
                reservationDate = finalReservationDate;
            }


            boolean isAdvOrder;

            // Like skip, only a case-insensitive 'true' marks the order as advance; when set, it
            // suppresses the larger time font and both banners below.
            isAdvOrder = advanceOrderFlag.toLowerCase().equals("true");

            ArrayList<CartModel.ItemListCart> itemList = orderDetails.getItemList();

            String syncOrder = orderDetails.getIsSynced();
            String order_due = "";
            String tableNo = "";
            // The result of toLowerCase is compared with MainActivity.dine_in_name, so that name
            // can only match if it is itself lowercase; the table number is taken only for such
            // orders with a non-empty table value.
            if (orderDetails.orderType.toLowerCase().equals(MainActivity.dine_in_name)) {
                if (paymentDetailsModel.dineInTableNoTF != null && !paymentDetailsModel.dineInTableNoTF.equals("")) {
                    tableNo = "Table # " + paymentDetailsModel.dineInTableNoTF;
                }
            }
            order_due = orderDetails.orderType + tableNo;
            String postfix;

            // delvSlot has already been blanked for '-1' and 'NA' above, so here postfix becomes
            // the single space that separates the slot number from the delivery slot.
            if(delvSlot.equals("-1")||delvSlot.equals("NA")){
                delvSlot = "";
                postfix = "";
            }
            else {
                postfix = " ";
            }

            // Only the exact string '1' counts as synced; a null value counts as not synced.
            boolean isSynced = syncOrder != null && syncOrder.equals("1");
            // A sequence of exactly '0' prints an empty header row instead of a slot number.
            if (!orderSlotId.equals("0")) {
                // For a sequence such as '12-345', orders whose orderfrom is exactly 'Website'
                // (case-sensitive) print '12' and all other sources print '345'; anything after a
                // second '-' is dropped.
                String[] channelSlot = orderSlotId.split("-");
                String slotNumber = orderSlotId;
                // The full sequence is kept when it has no channel part
                try {
                    if (orderDetails.orderfrom.equals("Website")) {
                        slotNumber = channelSlot[0];
                    } else {
                        slotNumber = channelSlot[1];
                    }
                } catch (Exception e) {
                }
                // With slot number '345' and delivery slot 'B' this gives '(#345) B'.
                orderSlotId = "(#" + slotNumber +")"+ postfix + delvSlot;
                // The delivery-slot form stays only when deliverectORSlotOrder is set and the
                // order is synced; otherwise the device name follows with no space, e.g. '(#345)'
                // and DeviceName 'POS2' give '(#345)POS2'.
                if (!deliverectORSlotOrder || !isSynced) {
                    orderSlotId = "(#" + slotNumber +")"+orderDetails.DeviceName;
                }
            } else orderSlotId = "";
            // Centered header row at headerTextsSize, added even when orderSlotId is empty.
            starPrintingDataModelArrayList.add(new StarPrintingDataModel(orderSlotId, Layout.Alignment.ALIGN_CENTER, headerTextsSize, true, false, false, true));

            starPrintingDataModelArrayList.add(emptyLine());
            // The table number gets its own centered large row under the header, only for dine-in
            // orders that have a table value.
            if (!tableNo.isEmpty()) {
                starPrintingDataModelArrayList.add(new StarPrintingDataModel(tableNo, Layout.Alignment.ALIGN_CENTER, bigTextsSize, true, false, false, true));
                starPrintingDataModelArrayList.add(emptyLine());
            }
            // To-go and dine-in orders show when the order was created; every other order type
            // shows a due or pickup time plus the urgency markers.
            if (!(orderDetails.orderType.toLowerCase().equals(MainActivity.to_go_name) || orderDetails.orderType.toLowerCase().equals(MainActivity.dine_in_name))) {

                // Date and time are joined with one space before formatting; the printed format
                // comes from MainActivity.convertDateOrderTime.
                String modifiedOrderCompletedDate = MainActivity.convertDateOrderTime(orderCompletedDate + " " + orderCompletedTimeOrPickUpTime);

                String title = (isPickupDeliverectOrder) ? pickupTimeTitle : "Order Due at:";
                float kitchenTimeFont = normalTextSize;
                // && binds tighter than ||, so this reads (!isAdvOrder && isLT) || (!isAdvOrder &&
                // isTO): the time prints at size 30 only when isLT or isTO is set and the advance
                // flag is off, otherwise at normalTextSize.
                if (!isAdvOrder && orderDetails.isLT || !isAdvOrder && orderDetails.isTO) {
                    kitchenTimeFont = 30;
                }
                // The title row uses a fixed size of 26 and is not bold; the time row below it is
                // bold.
                starPrintingDataModelArrayList.add(new StarPrintingDataModel(title, Layout.Alignment.ALIGN_NORMAL, 26, false, false, false, true));
                starPrintingDataModelArrayList.add(new StarPrintingDataModel(modifiedOrderCompletedDate, Layout.Alignment.ALIGN_NORMAL, (int) kitchenTimeFont, true, false, false, true));
                // Orders with neither isLT nor isTO set are marked ASAP, whatever the advance flag
                // says.
                if (!orderDetails.isLT && !orderDetails.isTO) {
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel("ASAP", Layout.Alignment.ALIGN_CENTER, bigTextsSize, true, true, false, true));
                }
                // Each banner is added twice in a row between empty lines; when isLT and isTO are
                // both set and the advance flag is off, both banner pairs print.
                if (!isAdvOrder && orderDetails.isLT) {
                    starPrintingDataModelArrayList.add(emptyLine());
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel(" Advanced Order ", Layout.Alignment.ALIGN_CENTER, headerTextsSize, true, true, false, true));
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel(" Advanced Order ", Layout.Alignment.ALIGN_CENTER, headerTextsSize, true, true, false, true));
                    starPrintingDataModelArrayList.add(emptyLine());
                }
                if (!isAdvOrder && orderDetails.isTO) {
                    starPrintingDataModelArrayList.add(emptyLine());
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel("*** Future Order ***", Layout.Alignment.ALIGN_CENTER, headerTextsSize, true, true, false, true));
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel("*** Future Order ***", Layout.Alignment.ALIGN_CENTER, headerTextsSize, true, true, false, true));
                    starPrintingDataModelArrayList.add(emptyLine());
                }
            } else {
                // For to-go and dine-in, the creation timestamp is formatted and printed as a
                // label row over a date row.
                starPrintingDataModelArrayList.addAll(getPrintingDateTime(MainActivity.convertDateOrderTime(createdOn), "Created On:"));
            }

            // Any value other than the exact text 'none' prints a server row, so an empty name
            // still prints 'Server Name: ' with nothing after it.
            if (!orderDetails.serverName.equals("none")) {
                starPrintingDataModelArrayList.add(emptyLine());
                starPrintingDataModelArrayList.add(new StarPrintingDataModel("Server Name: " + orderDetails.serverName, Layout.Alignment.ALIGN_NORMAL, smallTextSize, false, false, false, true));
            }


            // Delivery and pickup are matched against the literal lowercase words, while dine-in
            // and to-go use the MainActivity names.
            if (orderDetails.orderType.toLowerCase().equals("delivery")) {

                String nameString = "";
                String lastNameString = "";
                String addressString = "";
                String aptString = "";
                String cityString = "";
                String zipSring = "";
                String contactSring = "";
                String deliveryString = "";
                String stateString = "";


                // Each customer field defaults to an empty string when null, so no row below
                // prints 'null'.
                if (paymentDetailsModel.firstNameTF != null) nameString = paymentDetailsModel.firstNameTF;
                if (paymentDetailsModel.lastNameTF != null)
                    lastNameString = paymentDetailsModel.lastNameTF;

                if (paymentDetailsModel.addressTF != null)
                    addressString = paymentDetailsModel.addressTF;

                if (paymentDetailsModel.aptTF != null) aptString = paymentDetailsModel.aptTF;

                if (paymentDetailsModel.cityTF != null) cityString = paymentDetailsModel.cityTF;

                if (paymentDetailsModel.stateTF != null) stateString = paymentDetailsModel.stateTF;

                if (paymentDetailsModel.zipTF != null) zipSring = paymentDetailsModel.zipTF;

                if (paymentDetailsModel.contactTF != null) contactSring = paymentDetailsModel.contactTF;

                if (paymentDetailsModel.deliveryInstrTF != null)
                    deliveryString = paymentDetailsModel.deliveryInstrTF;


                // The name row is added even when both name parts are empty, leaving a single
                // space.
                starPrintingDataModelArrayList.add(new StarPrintingDataModel(nameString + " " + lastNameString, Layout.Alignment.ALIGN_NORMAL, normalTextSize, true, true, false, true));
                starPrintingDataModelArrayList.add(new StarPrintingDataModel(addressString, Layout.Alignment.ALIGN_NORMAL, normalTextSize, false, false, false, true));
                // aptString cannot be null here because it defaults to an empty string; only a
                // non-empty apartment value gets a row.
                if (aptString != null && !aptString.equals("")) {
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel(aptString, Layout.Alignment.ALIGN_NORMAL, normalTextSize, false, false, false, true));
                }

                // City, state and zip are always joined with ', ', so when all three are empty the
                // row reads ', , '.
                starPrintingDataModelArrayList.add(new StarPrintingDataModel(cityString + ", " + stateString + ", " + zipSring, Layout.Alignment.ALIGN_NORMAL, normalTextSize, false, true, false, true));
                starPrintingDataModelArrayList.add(new StarPrintingDataModel(contactSring, Layout.Alignment.ALIGN_NORMAL, normalTextSize, false, false, false, true));

                // Instructions print bold at a fixed size of 31 with a label and an empty line on
                // each side, e.g. 'Ring bell' becomes 'Delivery Instructions: Ring bell'.
                if (deliveryString != null && !deliveryString.equals("")) {
                    deliveryString = "Delivery Instructions: " + deliveryString;
                    starPrintingDataModelArrayList.add(emptyLine());
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel(deliveryString, Layout.Alignment.ALIGN_NORMAL, 31, true, true, false, true));
                    starPrintingDataModelArrayList.add(emptyLine());
                }
            } else if (orderDetails.orderType.toLowerCase().equals("pickup")) {

                String orderInstrString = "";
                String nameString = "";

                // For pickup orders the pickupContactTF value prints under the name; each of the
                // two rows is skipped when its value is null or empty.
                if (paymentDetailsModel.pickupContactTF != null) {
                    orderInstrString = paymentDetailsModel.pickupContactTF;
                }
                if (paymentDetailsModel.pickupUserNameTF != null) {
                    nameString = paymentDetailsModel.pickupUserNameTF;
                }

                if (!nameString.equals("")) {
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel(nameString, Layout.Alignment.ALIGN_NORMAL, normalTextSize, true, false, false, true));
                }

                if (!orderInstrString.equals("")) {
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel(orderInstrString, Layout.Alignment.ALIGN_NORMAL, normalTextSize, true, false, false, true));
                }
            } else if (orderDetails.orderType.toLowerCase().equals(MainActivity.dine_in_name)) {
                String dineUserNameTF = "";
                // The dine-in name prints only when orderfrom is 'ipos' in any letter case and the
                // name is not 'POS User'; orders from other sources never show it.
                if (paymentDetailsModel.dineUserNameTF != null && !paymentDetailsModel.dineUserNameTF.equals("")) {
                    dineUserNameTF = paymentDetailsModel.dineUserNameTF;

                    if (!orderDetails.getOrderfrom().toLowerCase().equals("ipos")) {
                        dineUserNameTF = "";

                    } else {
                        if (dineUserNameTF.equals("") || dineUserNameTF.equals("POS User")) {
                            dineUserNameTF = "";
                        }
                    }
                }

                if (!dineUserNameTF.equals("")) {
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel(dineUserNameTF, Layout.Alignment.ALIGN_NORMAL, normalTextSize, true, false, false, true));
                }
            } else if (orderDetails.orderType.toLowerCase().equals(MainActivity.to_go_name)) {
                String togoUserNameTF = "";
                String togoEmailTF = "";
                // The to-go name follows the same ipos-only rule as dine-in but has no 'POS User'
                // exclusion; the email below prints for any source.
                if (paymentDetailsModel.togoUserNameTF != null && !paymentDetailsModel.togoUserNameTF.equals("")) {
                    togoUserNameTF = paymentDetailsModel.togoUserNameTF;

                    if (!orderDetails.getOrderfrom().toLowerCase().equals("ipos")) {
                        togoUserNameTF = "";
                    } else {
                        if (togoUserNameTF.equals("")) {
                            togoUserNameTF = "";
                        }
                    }
                }

                if (!togoUserNameTF.equals("")) {
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel(" " + togoUserNameTF, Layout.Alignment.ALIGN_NORMAL, normalTextSize, true, false, false, false));
                }

                // A null email is treated as empty and prints nothing.
                if (paymentDetailsModel.togoEmailTF != null) togoEmailTF = paymentDetailsModel.togoEmailTF;

                if (!togoEmailTF.equals("")) {
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel(" " + togoEmailTF, Layout.Alignment.ALIGN_NORMAL, normalTextSize, true, false, false, false));
                }
                // A blank row closes the to-go block only when at least one of the name or the
                // email was printed.
                if (!togoEmailTF.equals("") || !togoUserNameTF.equals("")) {
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel("", Layout.Alignment.ALIGN_NORMAL, normalTextSize, false, false, false, true));
                }
            }
            String notes = "";
            // Order-level notes come only from txtFeildSpecialInstr.
            if (paymentDetailsModel.txtFeildSpecialInstr != null && !paymentDetailsModel.txtFeildSpecialInstr.equals("")) {
                notes = notes + paymentDetailsModel.txtFeildSpecialInstr;
            }

            if (notes != null && !notes.equals("")) {
                // Notes that contain 'table #' in any letter case are left out entirely, not just
                // the table part; all other notes are trimmed and printed bold after an empty
                // line.
                if (!notes.toLowerCase().contains("table #")) {
                    notes = notes.trim();
                    starPrintingDataModelArrayList.add(emptyLine());
                    starPrintingDataModelArrayList.add(new StarPrintingDataModel(notes, Layout.Alignment.ALIGN_NORMAL, normalTextSize, true, false, false, true));
                }
            }
            // An empty line and a dashed line separate the header block from the items; each
            // printed item then adds its own closing dashed line.
            starPrintingDataModelArrayList.add(emptyLine());
            starPrintingDataModelArrayList.add(dashedLine());

            // Items print in cart order. An item must pass the printed filter and also have a
            // category in categoryListLocalCopy with the same id: with no match it is left off the
            // ticket, and with two matching categories it prints twice.
            for (int i = 0; i < itemList.size(); i++) {
                CartModel.ItemListCart itemListCart = itemList.get(i);
                String productName = itemListCart.getName();
                String specialInstr = itemListCart.getSpecialInstrItem();
                int catId = itemListCart.getCatld();
                String productQuantity = itemListCart.getQty() + "";
                double productPrice = itemListCart.price;

                // Subtracted from the option width when sizing the nested option rows further
                // down.
                int optionLeftSpace = 3;
                String portionName = itemListCart.getPortionName();
                // The portion is appended before wrapping, so it counts toward the line limit,
                // e.g. 'Pizza' with portion 'Large' becomes 'Pizza (Large)'.
                if (portionName != null && !portionName.equals("")) {
                    productName += " (" + portionName + ")";
                }

                boolean skipItemsNotPrintedItems;
                // An item is left out only when skipping is on and isBitPrinted is set;
                // printAllItems below overrides this, so with printAllItems every item reaches the
                // category check.
                if (skip && itemListCart.isBitPrinted == true) {
                    skipItemsNotPrintedItems = false;
                } else {
                    skipItemsNotPrintedItems = true;
                }

                if (printAllItems) {
                    skipItemsNotPrintedItems = true;
                }

                if (skipItemsNotPrintedItems == true) {
                    // The loop keeps going after a match, so each category with this id produces a
                    // full copy of the item block.
                    for (int categoryIndex = 0; categoryIndex < categoryListLocalCopy.size(); categoryIndex++) {
                        CategoryModel.Category category = categoryListLocalCopy.get(categoryIndex);
                        if (category.getId() == catId) {

                            double optionsprice = 0;

                            for (int addonIndex = 0; addonIndex < itemListCart.getCartAddonList().size(); addonIndex++) {
                                CartModel.AddOnListCart addOnListCart = itemListCart.getCartAddonList().get(addonIndex);
                                for (int k = 0; k < addOnListCart.getCartAddonOptionList().size(); k++) {

                                    CartModel.AddOnOptionsCart addOnOptionsCart = addOnListCart.getCartAddonOptionList().get(k);

                                    NestedReceiptHelper.optionAmount(addOnOptionsCart);
                                }
                            }

                            for (int modIndx = 0; modIndx < itemListCart.getPOSModList().size(); modIndx++) {
                                CartModel.POSModListCart posModiferCart = itemListCart.getPOSModList().get(modIndx);
                                double price = posModiferCart.getUnitPrice();
                                optionsprice += price;
                            }

                            // Font sizes and wrap widths depend on the paper width and the large text setting
                            int itemNameTextSize;
                            // Normal-width paper prints names at bigTextsSize; every other width
                            // uses smallItemNameTextsSize.
                            if (paperWidth == MainActivity.paperWidthNormal) {
                                itemNameTextSize = bigTextsSize;
                            } else {
                                itemNameTextSize = smallItemNameTextsSize;
                            }
                            // Add-on size depends on both the paper width and largeText, giving
                            // four combinations; special instructions reuse the same size through
                            // stickyTextSize.
                            int addonTextSize;
                            if (paperWidth == MainActivity.paperWidthNormal) {
                                addonTextSize = largeText ? largeAddonNameTextSize : smallAddonNameTextSize;
                            } else {
                                addonTextSize = largeText ? largeAddonNameTextSize2 : smallAddonNameTextSize2;
                            }
                            int stickyTextSize = addonTextSize;

                            // Character limits per printed line: names get 25 on normal paper and
                            // 20 otherwise; options get 25 (large text) or 30 (regular text) on
                            // normal paper and 20 on any other width.
                            int allowedNameLength = 20;
                            int allowedOptionMaxLength;
                            String optionIndent;
                            if (largeText) {
                                allowedOptionMaxLength = paperWidth == MainActivity.paperWidthNormal ? 25 : 20;
                                // Option indent is two spaces for large text on normal paper and
                                // three spaces in every other case.
                                optionIndent = paperWidth == MainActivity.paperWidthNormal ? "  " : "   ";
                            } else {
                                allowedOptionMaxLength = paperWidth == MainActivity.paperWidthNormal ? 30 : 20;
                                optionIndent = "   ";
                            }
                            if (paperWidth == MainActivity.paperWidthNormal) {
                                allowedNameLength = 25;
                            }

                            // Holds the first line when the name fits the limit; when the name is
                            // longer, the wrap below replaces it.
                            String quantityText = MainActivity.nameValidateMethod(productName.trim(), allowedNameLength);

                            // Long names are wrapped at the last space within the allowed length
                            boolean isProductNameMoreThanAllowedLength = false;
                            String remainingProductName = "";
                            // Wrapping takes the first allowedNameLength characters and breaks at
                            // the last space inside them, or cuts hard at the limit if there is
                            // none. For 'Chicken Caesar Salad Wrap' and a limit of 20, the window
                            // 'Chicken Caesar Salad' has its last space at index 14, so the first
                            // line is 'Chicken Caesar' and 'Salad Wrap' continues below.
                            if (productName.length() > allowedNameLength) {
                                String newStr = productName.substring(0, allowedNameLength);
                                int indexOfSpace = allowedNameLength;
                                for (int checkingSpace = newStr.length() - 1; checkingSpace >= 0; checkingSpace--) {
                                    Character chara = newStr.charAt(checkingSpace);
                                    Character space = ' ';
                                    // Logs each character checked during the backward scan under
                                    // the tag 'msg'.
                                    Log.d("msg", chara + "  " + checkingSpace);
                                    if (chara.equals(space)) {
                                        indexOfSpace = checkingSpace;
                                        break;
                                    }
                                }
                                quantityText = productName.substring(0, indexOfSpace);
                                // The rest is trimmed, so it never starts with a space when the
                                // continuation loop scans it.
                                remainingProductName = productName.substring(indexOfSpace).trim();
                                isProductNameMoreThanAllowedLength = true;
                            }

                            // First item row: 'X', the quantity, then the first name line, e.g.
                            // 'X2 Chicken Caesar'.
                            starPrintingDataModelArrayList.add(new StarPrintingDataModel("X" + productQuantity + " " + quantityText, Layout.Alignment.ALIGN_NORMAL, itemNameTextSize, true, false, false, false));
                            // Two empty right-aligned rows follow the item line, one in normal
                            // size and one in item-name size.
                            starPrintingDataModelArrayList.add(new StarPrintingDataModel("", Layout.Alignment.ALIGN_OPPOSITE, normalTextSize, true, false, false, false));
                            starPrintingDataModelArrayList.add(new StarPrintingDataModel("", Layout.Alignment.ALIGN_OPPOSITE, itemNameTextSize, false, false, false, true));
                            // Each pass prints one continuation line indented three spaces and
                            // wraps the rest the same way, until the remainder fits within the
                            // limit.
                            while (isProductNameMoreThanAllowedLength) {
                                String productNameLine;
                                if (remainingProductName.length() > allowedNameLength) {
                                    String remainingNewStr = remainingProductName.substring(0, allowedNameLength);
                                    int indexOfSpace = allowedNameLength;
                                    for (int checkingSpace = remainingNewStr.length() - 1; checkingSpace >= 0; checkingSpace--) {
                                        Character chara = remainingNewStr.charAt(checkingSpace);
                                        Character space = ' ';
                                        if (chara.equals(space)) {
                                            indexOfSpace = checkingSpace;
                                            break;
                                        }
                                    }
                                    productNameLine = remainingProductName.substring(0, indexOfSpace);
                                    remainingProductName = remainingProductName.substring(indexOfSpace).trim();
                                } else {
                                    productNameLine = remainingProductName;
                                    remainingProductName = "";
                                    isProductNameMoreThanAllowedLength = false;
                                }
                                starPrintingDataModelArrayList.add(new StarPrintingDataModel("   " + productNameLine, Layout.Alignment.ALIGN_NORMAL, itemNameTextSize, true, false, false, true));
                            }

                            // Each add-on option prints as a dashed row with its labels, wraps
                            // like the item name, and then goes to NestedReceiptHelper for its
                            // deeper rows.
                            for (int k = 0; k < itemListCart.getCartAddonList().size(); k++) {
                                CartModel.AddOnListCart addOnListCart = itemListCart.getCartAddonList().get(k);
                                for (int l = 0; l < addOnListCart.getCartAddonOptionList().size(); l++) {
                                    CartModel.AddOnOptionsCart addOnOptionsCart = addOnListCart.getCartAddonOptionList().get(l);
                                    String optionNameValueText = addOnOptionsCart.name.trim();
                                    NestedReceiptHelper.optionAmount(addOnOptionsCart);
                                    String label = "";
                                    String label1 = "";
                                    String label2 = "";
                                    // Null labels become empty, and non-empty labels are wrapped
                                    // in parentheses.
                                    if (addOnOptionsCart.getLabel() != null) {
                                        label = addOnOptionsCart.getLabel();
                                    }
                                    if (addOnOptionsCart.getLabel1() != null) {
                                        label1 = addOnOptionsCart.getLabel1();
                                    }
                                    if (addOnOptionsCart.getLabel2() != null) {
                                        label2 = addOnOptionsCart.getLabel2();
                                    }
                                    if (!label.equals("")) {
                                        label = "(" + label + ")";
                                    }
                                    if (!label1.equals("")) {
                                        label1 = "(" + label1 + ")";
                                    }
                                    if (!label2.equals("")) {
                                        label2 = "(" + label2 + ")";
                                    }
                                    // Labels are joined with single spaces and only the ends are
                                    // trimmed, so an empty middle label leaves a double space:
                                    // 'Cheese' with labels 'Extra', '' and 'Side' prints 'Cheese
                                    // (Extra)  (Side)'.
                                    label = label + " " + label1 + " " + label2;
                                    optionNameValueText = optionNameValueText.trim() + " " + label.trim();
                                    String optionLine = MainActivity.nameValidateMethod(optionNameValueText.trim(), allowedOptionMaxLength);

                                    boolean isOptionNameMoreThanAllowedLength = false;
                                    String remainingOptionsName = "";
                                    if (optionNameValueText.length() > allowedOptionMaxLength) {
                                        // Here the window is trimmed before the scan and both
                                        // pieces are trimmed after the split; with no space, the
                                        // cut falls at allowedOptionMaxLength of the untrimmed
                                        // text.
                                        String newStr = optionNameValueText.substring(0, allowedOptionMaxLength).trim();
                                        int indexOfSpaceOption = allowedOptionMaxLength;
                                        for (int checkingSpaceOption = newStr.length() - 1; checkingSpaceOption >= 0; checkingSpaceOption--) {
                                            Character chara = newStr.charAt(checkingSpaceOption);
                                            Character space = ' ';
                                            Log.d("msg", chara + "  " + checkingSpaceOption);
                                            if (chara.equals(space)) {
                                                indexOfSpaceOption = checkingSpaceOption;
                                                break;
                                            }
                                        }
                                        optionLine = optionNameValueText.substring(0, indexOfSpaceOption).trim();
                                        remainingOptionsName = optionNameValueText.substring(indexOfSpaceOption).trim();
                                        isOptionNameMoreThanAllowedLength = true;
                                    }

                                    // The first row is marked with ' -'; continuation rows below
                                    // use two spaces in its place, so their text lines up under
                                    // the option text.
                                    StarPrintingDataModel optionRow = new StarPrintingDataModel("  " + optionIndent + " -" + optionLine, Layout.Alignment.ALIGN_NORMAL, addonTextSize, true, false, false, true);

                                    starPrintingDataModelArrayList.add(optionRow);
                                    while (isOptionNameMoreThanAllowedLength) {
                                        if (remainingOptionsName.length() > allowedOptionMaxLength) {
                                            String remainingNewStr = remainingOptionsName.substring(0, allowedOptionMaxLength).trim();
                                            int indexOfSpaceOption = allowedOptionMaxLength;
                                            for (int checkingSpaceRemOption = remainingNewStr.length() - 1; checkingSpaceRemOption >= 0; checkingSpaceRemOption--) {
                                                Character chara = remainingNewStr.charAt(checkingSpaceRemOption);
                                                Character space = ' ';
                                                Log.d("msg", chara + "  " + checkingSpaceRemOption);
                                                if (chara.equals(space)) {
                                                    indexOfSpaceOption = checkingSpaceRemOption;
                                                    break;
                                                }
                                            }
                                            optionLine = remainingOptionsName.substring(0, indexOfSpaceOption).trim();
                                            remainingOptionsName = remainingOptionsName.substring(indexOfSpaceOption).trim();
                                            isOptionNameMoreThanAllowedLength = true;
                                        } else {
                                            optionLine = remainingOptionsName.trim();
                                            remainingOptionsName = "";
                                            isOptionNameMoreThanAllowedLength = false;
                                        }
                                        optionRow = new StarPrintingDataModel("  " + optionIndent + "  " + optionLine, Layout.Alignment.ALIGN_NORMAL, addonTextSize, true, false, false, true);

                                        starPrintingDataModelArrayList.add(optionRow);
                                    }
                                    // Nested rows start two spaces deeper than the continuation
                                    // rows and get the option limit minus optionLeftSpace as their
                                    // width, with 8 as the minimum: 27, 22 or 17 with the limits
                                    // chosen above.
                                    NestedReceiptHelper.appendBitmapRows(starPrintingDataModelArrayList, addOnOptionsCart, "  " + optionIndent + "    ", Math.max(8, allowedOptionMaxLength - optionLeftSpace), addonTextSize);
                                }
                            }
                            // POS modifier groups print the category name without a dash, then
                            // each modifier with ' -'; a group whose modifier list is null or
                            // empty is skipped, name included.
                            for (int l = 0; l < itemListCart.getModCatList().size(); l++) {
                                CartModel.POSModCatModel posModifierCatcart = itemListCart.getModCatList().get(l);
                                ArrayList<CartModel.POSModListCart> posModList = posModifierCatcart.posModList;
                                if (posModList == null || posModList.isEmpty()) {
                                    continue;
                                }

                                String modCatName = posModifierCatcart.getCatName();
                                modCatName = modCatName.trim();

                                boolean isModCatNameMoreThanAllowedLength = false;
                                String remainingModCatName = "";
                                if (modCatName.length() > allowedOptionMaxLength) {
                                    String newStr = modCatName.substring(0, allowedOptionMaxLength);
                                    int indexOfSpaceModCat = allowedOptionMaxLength;
                                    for (int checkingSpaceModCat = newStr.length() - 1; checkingSpaceModCat >= 0; checkingSpaceModCat--) {
                                        Character chara = newStr.charAt(checkingSpaceModCat);
                                        Character space = ' ';
                                        Log.d("msg", chara + "  " + checkingSpaceModCat);
                                        if (chara.equals(space)) {
                                            indexOfSpaceModCat = checkingSpaceModCat;
                                            break;
                                        }
                                    }
                                    // Unlike options, the rest keeps its leading space here, which
                                    // is why the continuation scan stops before index 0: a break
                                    // at 0 would print an empty line, leave the rest unchanged and
                                    // loop forever.
                                    remainingModCatName = modCatName.substring(indexOfSpaceModCat);
                                    modCatName = modCatName.substring(0, indexOfSpaceModCat);
                                    isModCatNameMoreThanAllowedLength = true;
                                }

                                // Category rows have no dash; because each continuation piece
                                // keeps its leading space, it sits one column further in than the
                                // first line.
                                StarPrintingDataModel modCatRow = new StarPrintingDataModel("  " + optionIndent + " " + modCatName, Layout.Alignment.ALIGN_NORMAL, addonTextSize, true, false, false, true);
                                starPrintingDataModelArrayList.add(modCatRow);
                                while (isModCatNameMoreThanAllowedLength) {
                                    if (remainingModCatName.length() > allowedOptionMaxLength) {
                                        String remainingNewStrModCat = remainingModCatName.substring(0, allowedOptionMaxLength);
                                        int indexOfSpaceModCat = allowedOptionMaxLength;
                                        for (int checkingSpaceRemModCat = remainingNewStrModCat.length() - 1; checkingSpaceRemModCat > 0; checkingSpaceRemModCat--) {
                                            Character chara = remainingNewStrModCat.charAt(checkingSpaceRemModCat);
                                            Character space = ' ';
                                            Log.d("msg", chara + "  " + checkingSpaceRemModCat);
                                            if (chara.equals(space)) {
                                                indexOfSpaceModCat = checkingSpaceRemModCat;
                                                break;
                                            }
                                        }
                                        modCatName = remainingModCatName.substring(0, indexOfSpaceModCat);
                                        remainingModCatName = remainingModCatName.substring(indexOfSpaceModCat);
                                        isModCatNameMoreThanAllowedLength = true;
                                    } else {
                                        modCatName = remainingModCatName;
                                        isModCatNameMoreThanAllowedLength = false;
                                    }
                                    modCatRow = new StarPrintingDataModel("  " + optionIndent + " " + modCatName, Layout.Alignment.ALIGN_NORMAL, addonTextSize, true, false, false, true);
                                    starPrintingDataModelArrayList.add(modCatRow);
                                }

                                if (posModList != null) {
                                    for (int modIndx = 0; modIndx < posModList.size(); modIndx++) {
                                        CartModel.POSModListCart posModiferCartModel = posModList.get(modIndx);
                                        String modifierNameText = posModiferCartModel.getModifierName();
                                        double modifierprice = posModiferCartModel.getPrice();

                                        modifierNameText = modifierNameText.trim();

                                        boolean isModifierNameMoreThanAllowedLength = false;
                                        String remainingModifersName = "";
                                        // Modifier names wrap like category names: the first piece
                                        // breaks at the last space in the window and the rest
                                        // keeps its leading space.
                                        if (modifierNameText.length() > allowedOptionMaxLength) {
                                            String newStr = modifierNameText.substring(0, allowedOptionMaxLength);
                                            int indexOfSpaceModifer = allowedOptionMaxLength;
                                            for (int checkingSpaceModifer = newStr.length() - 1; checkingSpaceModifer >= 0; checkingSpaceModifer--) {
                                                Character chara = newStr.charAt(checkingSpaceModifer);
                                                Character space = ' ';
                                                Log.d("msg", chara + "  " + checkingSpaceModifer);
                                                if (chara.equals(space)) {
                                                    indexOfSpaceModifer = checkingSpaceModifer;
                                                    break;
                                                }
                                            }
                                            remainingModifersName = modifierNameText.substring(indexOfSpaceModifer);
                                            modifierNameText = modifierNameText.substring(0, indexOfSpaceModifer);
                                            isModifierNameMoreThanAllowedLength = true;
                                        }

                                        StarPrintingDataModel modifierNameModel = new StarPrintingDataModel("  " + optionIndent + " -" + modifierNameText, Layout.Alignment.ALIGN_NORMAL, addonTextSize, true, false, false, true);

                                        starPrintingDataModelArrayList.add(modifierNameModel);
                                        while (isModifierNameMoreThanAllowedLength) {
                                            if (remainingModifersName.length() > allowedOptionMaxLength) {
                                                String remainingNewStr = remainingModifersName.substring(0, allowedOptionMaxLength);
                                                int indexOfSpaceModifer = allowedOptionMaxLength;
                                                for (int checkingSpaceRemModifers = remainingNewStr.length() - 1; checkingSpaceRemModifers > 0; checkingSpaceRemModifers--) {
                                                    Character chara = remainingNewStr.charAt(checkingSpaceRemModifers);
                                                    Character space = ' ';
                                                    Log.d("msg", chara + "  " + checkingSpaceRemModifers);
                                                    if (chara.equals(space)) {
                                                        indexOfSpaceModifer = checkingSpaceRemModifers;
                                                        break;
                                                    }
                                                }
                                                modifierNameText = remainingModifersName.substring(0, indexOfSpaceModifer);
                                                remainingModifersName = remainingModifersName.substring(indexOfSpaceModifer);
                                                isModifierNameMoreThanAllowedLength = true;
                                            } else {
                                                modifierNameText = remainingModifersName;
                                                isModifierNameMoreThanAllowedLength = false;
                                            }
                                            // Continuation rows use ' ' where the first row used '
                                            // -'; since each piece keeps its leading space, the
                                            // text still lines up under the modifier name, e.g. '
                                            // -Extra Cheese' over '  Sauce'.
                                            modifierNameModel = new StarPrintingDataModel("  " + optionIndent + " " + modifierNameText, Layout.Alignment.ALIGN_NORMAL, addonTextSize, true, false, false, true);

                                            starPrintingDataModelArrayList.add(modifierNameModel);
                                        }
                                    }
                                }
                            }

                            // Special instructions wrap at a fixed 34 characters on every paper
                            // width and are indented five spaces.
                            int allowedStickyNameLength = 34;

                            String stickyName = "";
                            if (specialInstr != null && !specialInstr.equals("")) {
                                // The '**' markers are added before wrapping, so they count toward
                                // the 34, e.g. 'No onions' becomes '**No onions**'.
                                String itemStickyName = "**" + specialInstr + "**";
                                itemStickyName = MainActivity.nameValidateMethod(itemStickyName, allowedStickyNameLength);

                                boolean stickyNameLengthMoreThanAllowedLength = false;
                                String remainingStickyName = "";
                                if (itemStickyName.length() > allowedStickyNameLength) {
                                    String stickyNewStr = itemStickyName.substring(0, allowedStickyNameLength);
                                    int indexOfSpaceSticky = allowedStickyNameLength;
                                    for (int checkingSpaceForSticky = stickyNewStr.length() - 1; checkingSpaceForSticky >= 0; checkingSpaceForSticky--) {
                                        Character character = stickyNewStr.charAt(checkingSpaceForSticky);
                                        Character space = ' ';
                                        Log.d("msg", character + "  " + checkingSpaceForSticky);
                                        if (character.equals(space)) {
                                            indexOfSpaceSticky = checkingSpaceForSticky;
                                            break;
                                        }
                                    }
                                    stickyName = itemStickyName.substring(0, indexOfSpaceSticky);
                                    // As with modifiers, the rest keeps its leading space, so
                                    // continuation lines sit one column further in and the scan
                                    // below also stops before index 0.
                                    remainingStickyName = itemStickyName.substring(indexOfSpaceSticky);
                                    stickyNameLengthMoreThanAllowedLength = true;
                                } else {
                                    stickyName = itemStickyName;
                                }
                                StarPrintingDataModel starPrintingDataModelForStickyItem = new StarPrintingDataModel("     " + stickyName,  Layout.Alignment.ALIGN_NORMAL, stickyTextSize, true, false, false, true);
                                starPrintingDataModelArrayList.add(starPrintingDataModelForStickyItem);
                                while (stickyNameLengthMoreThanAllowedLength) {
                                    if (remainingStickyName.length() > allowedStickyNameLength) {
                                        String remainingNewStr = remainingStickyName.substring(0, allowedStickyNameLength);
                                        int indexOfSpaceSticky = allowedStickyNameLength;
                                        for (int checkingSpaceForRemainSticky = remainingNewStr.length() - 1; checkingSpaceForRemainSticky > 0; checkingSpaceForRemainSticky--) {
                                            Character character = remainingNewStr.charAt(checkingSpaceForRemainSticky);
                                            Character space = ' ';
                                            Log.d("msg", character + "  " + checkingSpaceForRemainSticky);
                                            if (character.equals(space)) {
                                                indexOfSpaceSticky = checkingSpaceForRemainSticky;
                                                break;
                                            }
                                        }
                                        stickyName = remainingStickyName.substring(0, indexOfSpaceSticky);
                                        remainingStickyName = remainingStickyName.substring(indexOfSpaceSticky);
                                        stickyNameLengthMoreThanAllowedLength = true;
                                    } else {
                                        stickyName = remainingStickyName;
                                        stickyNameLengthMoreThanAllowedLength = false;
                                    }
                                    starPrintingDataModelForStickyItem = new StarPrintingDataModel("     " + stickyName, Layout.Alignment.ALIGN_NORMAL, stickyTextSize, true, false, false, true);
                                    starPrintingDataModelArrayList.add(starPrintingDataModelForStickyItem);
                                }
                            }
                            // Closes each printed item block, including every duplicate produced
                            // by a second matching category.
                            starPrintingDataModelArrayList.add(dashedLine());
                        }
                    }

                }
            }
            // Footer row with the order type, including any Kiosk prefix, centered at a fixed size
            // of 52.
            starPrintingDataModelArrayList.add(new StarPrintingDataModel(orderType, Layout.Alignment.ALIGN_CENTER, 52, true, false, false, true));
            starPrintingDataModelArrayList.add(dashedLine());
        } catch (Exception e) {
        }


        // Rendering sits outside the try, so it runs on whatever rows were collected; any width
        // other than MainActivity.paperWidthNormal is rendered 384 wide.
        return PrinterFunctions.createBitmapFromText(starPrintingDataModelArrayList, paperWidth == MainActivity.paperWidthNormal ? MainActivity.paperWidthNormal : 384);
    }

    /**
     * Returns a two-row block: the label at smallTextSize over the date at normalTextSize, both
     * left aligned and not bold.
     */
    public static ArrayList<StarPrintingDataModel> getPrintingDateTime(String createdOnDate, String createdOnText) {
        ArrayList<StarPrintingDataModel> starPrintingDataModelArrayList = new ArrayList<>();
        starPrintingDataModelArrayList.add(new StarPrintingDataModel(createdOnText, Layout.Alignment.ALIGN_NORMAL, smallTextSize, false, false, false, true));
        starPrintingDataModelArrayList.add(new StarPrintingDataModel(createdOnDate, Layout.Alignment.ALIGN_NORMAL, normalTextSize, false, false, false, true));
        return starPrintingDataModelArrayList;
    }

    /**
     * Called once for each finished printer connection or print job. It answers the Flutter call
     * only when the count equals noOfPrintersBleTemp exactly, so calls that leave the count below
     * or above that value send nothing.
     */
    public static void setPrintingCompleted(String permission, MethodChannel.Result result, boolean isNetWorkRecept){
        // The counter is shared with MainActivity.setPrintingCompleted, so both count under its lock.
        synchronized (MainActivity.class) {
            try{
                MainActivity.noOfConnectionOrPrintingCompleted++;
                if(MainActivity.noOfConnectionOrPrintingCompleted == MainActivity.noOfPrintersBleTemp){
                    // Only 'true' in any letter case sets the flag; a null permission throws here
                    // and the exception is swallowed after the counter was already raised, so that
                    // call sends no reply.
                    boolean isNetworkReceipt=permission.toLowerCase().equals("true");
                    // The response carries both the isNetWorkRecept argument and the flag parsed
                    // from permission, with empty strings in the two text fields.
                    MethodChannelResponseModel methodChannelResponseModel = new MethodChannelResponseModel("", isNetWorkRecept, isNetworkReceipt, "");
                    // A new plain Gson is used here, so the reply is compact JSON rather than the
                    // pretty-printed form the class field would produce.
                    String json = new Gson().toJson(methodChannelResponseModel);
                    result.success(json);
                }
            }catch(Exception ex){

            }
        }
    }
}
