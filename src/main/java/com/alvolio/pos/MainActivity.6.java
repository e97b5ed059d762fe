package com.alvolio.pos;
import android.graphics.Bitmap;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.alvolio.pos.model.BluetoothPrintQueueModel;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.CategoryModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.model.SplitPaymentModel;
import com.alvolio.pos.printing.KitchenReceiptBitmap;
import com.alvolio.pos.printing.escposprint.EscPosPrinterHelperKitchen;
import com.sun.jna.Pointer;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

public class MainActivity extends FlutterFragmentActivity {

    public static boolean showPoundGBP = true;
    boolean isIgnoreAutoReply = true;
    public static String dine_in_name="";

    public static  String currency = "";
    /**
     * This is the highest try_count that may still retry. The attempt at this count is the last
     * one.
     */
    public static int totalTryCount=4;

    /**
     * Each finished print posts one "printDone" or "printError" here. Waiters use it to know when
     * the next print may start.
     */
    public static LinkedBlockingDeque<String> doneQ = new LinkedBlockingDeque<>();

    /**
     * This queue holds notification prints that failed on every attempt, so they can be sent again
     * later.
     */
    public static LinkedBlockingDeque<BluetoothPrintQueueModel> RetryPrintQueueQ = new LinkedBlockingDeque<>();

    public static LinkedBlockingDeque<String> doneRetryQ = new LinkedBlockingDeque<>();

    /**
     * This prints one block per person: the name with its payment method on the left and the
     * amount at a fixed column on the right. A name longer than 16 characters wraps at the last
     * space. A null personDetail prints nothing.
     */
    private void splitPaymentPrint(SplitPaymentModel splitPaymentModelDetails, Pointer printer, int widht) {

        // Names are printed at horizontal scale 1 only when the width is exactly 576, and at scale
        // 0 otherwise.
        boolean isSmallWidth = widht == 576 ? true : false ;

        if (splitPaymentModelDetails.personDetail == null) {
            return;
        }

        // iterate through the list of Users
        for(int index = 0; index < splitPaymentModelDetails.personDetail.size(); index++){

            String name =   splitPaymentModelDetails.personDetail.get(index).personName ;
            String paymentMethod = "";
            double amount =  0.0;

            if(splitPaymentModelDetails.paymetDetails != null) {
                for (int j = 0; j < splitPaymentModelDetails.paymetDetails.size(); j++) {

                    // The first payment entry with a matching id wins. With no match, the line
                    // reads "Name ()" and the amount is 0.00.
                    if (splitPaymentModelDetails.personDetail.get(index).personId ==
                            splitPaymentModelDetails.paymetDetails.get(j).id) {
                        amount = splitPaymentModelDetails.paymetDetails.get(j).amountPaid;
                        paymentMethod =
                                splitPaymentModelDetails.paymetDetails.get(j).paymentName ;

                        break;
                    }
                }
            }

            //append payment method also

            name = name + " (" + paymentMethod +")";

            // This value is printed only when the name fits in 16 characters. Longer names are
            // re-split below.
            String firstHalfName = nameValidateMethod(name.trim(),16) ;

            String secondHalfName = "";
            boolean isSeondHalfPrintable = false;


            // Worked example: "Alexander Smith (Card)" has 22 characters, and the last space in
            // its first 16 is at index 15. That gives "Alexander Smith" on the first line and
            // "(Card)" on the next.
            if (name.length() > 16) {

                String subStrFirstLine = name.substring(0, 16);

                int lastIndex = subStrFirstLine.length() - 1;


                int lastSpaceIndex = 16;
                for (int i = lastIndex; i >= 0; i--) {
                    if ((subStrFirstLine.charAt(i)) == (Character.valueOf(' '))) {

                        lastSpaceIndex = i;
                        break;
                    }
                }

                // get the substring from index 0 till the last space index

                firstHalfName = name.substring(0, lastSpaceIndex);
                secondHalfName = name.substring(lastSpaceIndex + 1);

                isSeondHalfPrintable = true;

            }




            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(printer, 1);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(printer,3);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(printer,isSmallWidth?1:0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(printer, firstHalfName );


            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(printer, 2);

            // The amount column starts 100 dots before the right edge, at 476 on 576-wide paper.
            AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(printer, widht - 100 /* 100 is margin */);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(printer,0,0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(printer, currency + String.format("%.2f", amount));

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(printer,isSmallWidth?1:0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(printer, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(printer,0);

            // print the rest of the name in lines of at most 16 characters
            while (isSeondHalfPrintable){

                firstHalfName = secondHalfName;

                if (firstHalfName.length() > 16) {

                    String subStrFirstLine = firstHalfName.substring(0, 16);

                    int lastIndex = subStrFirstLine.length() - 1;


                    int lastSpaceIndex = 16;
                    for (int i = lastIndex; i >= 0; i--) {
                        if ((subStrFirstLine.charAt(i)) == (Character.valueOf(' '))) {

                            lastSpaceIndex = i;
                            break;
                        }
                    }

                    // get the substring from index 0 till the last space index

                    secondHalfName = firstHalfName.substring(lastSpaceIndex + 1);
                    firstHalfName = firstHalfName.substring(0, lastSpaceIndex);

                    isSeondHalfPrintable = true;

                }else{
                    isSeondHalfPrintable = false;
                    secondHalfName="";
                }

                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(printer, 1);

                AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(printer,3);

                AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(printer,isSmallWidth?1:0, 0);
                AutoReplyPrint.INSTANCE.CP_Pos_PrintText(printer, firstHalfName );

                AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(printer, 2);


                AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(printer, widht - 100 /* 100 is margin */);
                // A blank is printed at the amount column so every continuation line has the same
                // layout as the first.
                AutoReplyPrint.INSTANCE.CP_Pos_PrintText(printer, " ");

                AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(printer, 0);
                AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(printer,0);
                AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(printer,0,0);

            }

        }




    }

    /**
     * This method prints the kitchen receipt for the categories in filteredList as a bitmap. It
     * retries up to totalTryCount and reports the outcome through result, doneQ and, for
     * notification prints, doneRetryQ.
     */
    void runCategoryReceiptThreadCode(int try_count, String printer_ip, CartModel cartModel,
                                      ArrayList<CategoryModel.Category> filteredList,
                                      String formmated_order_id, String order_id, int resend,
                                      MethodChannel.Result result, String auto_print,
                                      String order_no, PaymentDetailsModel payModel,
                                      String printer_type, boolean print_customer_header,
                                      String customer_header, boolean isFromWebOrder,
                                      int paperWidth, boolean order_is_online,
                                      boolean isFromNotification, String customerPhoneNumber,
                                      String customerName, String customerAddress,
                                      PrinterModel.Printer usbPrinterModel, BluetoothPrintQueueModel printQueueModel) {

        try{


            boolean shouldBitPrintDone = false;
            // This scan only decides whether anything is printed at all. It stops at the first
            // item whose category is in filteredList. The bitmap is built from the whole cart and
            // filteredList, not from the matched item.
            for(int i = 0; i<cartModel.getItemList().size(); i++)
            {
                CartModel.ItemListCart cartItem = cartModel.getItemList().get(i);
                int deptId = cartItem.getCatld();

                boolean shouldPrintedBe = true;
                if(auto_print.equals("true"))
                {

                    // On auto print, items already marked isBitPrinted are skipped, so they cannot
                    // trigger another kitchen receipt.
                    if(cartItem.isBitPrinted) {

                        shouldPrintedBe = false;
                    }
                }

                // Web orders always count every item, even ones already bit-printed.
                if(isFromWebOrder)
                {
                    shouldPrintedBe = true;
                }

                if(!shouldPrintedBe)
                {
                    continue;
                }

                for(int j =0 ; j<filteredList.size() ; j++ ){
                    if(filteredList.get(j).getId()==(deptId)){
                        shouldBitPrintDone=true;
                        break;
                    }
                }

                if(shouldBitPrintDone) {
                    break;
                }
            }


            if (shouldBitPrintDone){

                Pointer printer = Pointer.NULL;

                // Bluetooth, USB, and WiFi with isIgnoreAutoReply set are handed to
                // EscPosPrinterHelperKitchen on a new thread. This method returns without touching
                // doneQ or result itself.
                if(printer_type.equals("Bluetooth")){

                    EscPosPrinterHelperKitchen usbKitchenImageFailureBased =
                            new EscPosPrinterHelperKitchen(printer_ip, cartModel, filteredList, formmated_order_id,
                                    order_id, resend, result, auto_print,
                                    order_no, payModel, printer_type,
                                    print_customer_header, customer_header, isFromWebOrder,
                                    paperWidth, order_is_online,  isFromNotification,
                                    customerPhoneNumber,  customerName,  customerAddress, usbPrinterModel, this);

                    Thread thread = new Thread(usbKitchenImageFailureBased);
                    thread.start();

                    return;

                }else if (printer_type.equals("WiFi")) {

                    // isIgnoreAutoReply starts as true, so by default WiFi also goes through the
                    // helper. The direct TCP path below runs only when the flag is false.
                    if(isIgnoreAutoReply){

                        EscPosPrinterHelperKitchen usbKitchenImageFailureBased =
                                new EscPosPrinterHelperKitchen(printer_ip, cartModel, filteredList, formmated_order_id,
                                        order_id, resend, result, auto_print,
                                        order_no, payModel, printer_type,
                                        print_customer_header, customer_header, isFromWebOrder,
                                        paperWidth, order_is_online,  isFromNotification,
                                        customerPhoneNumber,  customerName,  customerAddress, usbPrinterModel, this);

                        Thread thread = new Thread(usbKitchenImageFailureBased);
                        thread.start();

                        return;
                    }else{
                        // Open Tcp Port
                        printer = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(null, printer_ip, (short) 9100, 5000, 0);
                    }


                } else if (printer_type.equals("USB")) {


                    EscPosPrinterHelperKitchen usbKitchenImageFailureBased =
                            new EscPosPrinterHelperKitchen(printer_ip, cartModel, filteredList, formmated_order_id,
                                    order_id, resend, result, auto_print,
                                    order_no, payModel, printer_type,
                                    print_customer_header, customer_header, isFromWebOrder,
                                    paperWidth, order_is_online,  isFromNotification,
                                    customerPhoneNumber,  customerName,  customerAddress, usbPrinterModel, this);

                    Thread thread = new Thread(usbKitchenImageFailureBased);
                    thread.start();

                    return;

                }else{
                    // Any other printer type returns without calling setPrintingCompleted or
                    // posting to doneQ.
                    return;
                }



                // Retries are nested calls on the same thread, each with try_count + 1. The call
                // whose try_count reaches totalTryCount is the last attempt.
                if (printer == null) {

                    writeToLog("##########kitchen Exception pointer" + printer_type);

                    if(try_count<totalTryCount){
                        writeToLog("##########kitchen Exception retrying count" + try_count);
                        if(printer_type.equals("USB")){
                            addDelay();
                        }else{
                            int sleepTime = 1100;
                            try {
                                Thread.sleep(sleepTime);  // Sleep for milliseconds
                            } catch (Exception e) {
                            }

                        }

                        runCategoryReceiptThreadCode(try_count+1, printer_ip,  cartModel,  filteredList,  formmated_order_id, order_id, resend,
                                result, auto_print, order_no, payModel,
                                printer_type, print_customer_header, customer_header, isFromWebOrder,
                                paperWidth,  order_is_online,  isFromNotification,
                                customerPhoneNumber,  customerName,  customerAddress, usbPrinterModel, printQueueModel);

                    }else{
                        try {
                            writeToLog("##########kitchen Exception Failed to connect :" + printer_type+":  isFromNotification:"+isFromNotification);
                            // After the last failed connect, a normal print reports failure to
                            // Flutter. A notification print is instead parked in RetryPrintQueueQ
                            // and reported through the reprint-on-fail path. Neither case posts to
                            // doneQ here.
                            if(!isFromNotification) {
                                setPrintingCompleted(auto_print, result, false);

                            }else{

                                BluetoothPrintQueueModel printRetryItem = new BluetoothPrintQueueModel(null,  cartModel,  formmated_order_id,
                                        order_id, order_no,  customerPhoneNumber,  customerName,  payModel,
                                        result,  auto_print,  customerAddress,  print_customer_header,  customer_header,  isFromWebOrder,
                                        order_is_online,  usbPrinterModel, isFromNotification );

                                RetryPrintQueueQ.add(printRetryItem);

                                setPrintingCompletedForReprintIfFail(result, false, "", order_id, true);

                                return;

                            }
                        }catch (Exception e){
                        }


                    }


                } else {

                    writeToLog("##########kitchen Connect Success printer_type: " +printer_type +"  try:"+ try_count);

                    try {
                        cartModel.getItemList();

                        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(printer);
                        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(printer);
                        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(printer, 1);



                        // currency is static, so this swap to "GBP" also holds for every later
                        // print in the process, including the amounts in splitPaymentPrint.
                        if (currency.equals("£") && showPoundGBP==true) {
                            currency = "GBP";
                        }


                        Bitmap printFromBmp = null;

                        printFromBmp = KitchenReceiptBitmap.create("",1, "to", cartModel,
                                filteredList,
                                formmated_order_id, order_id, resend,
                                result, auto_print, order_no, payModel, printer_type, print_customer_header, customer_header, isFromWebOrder,
                                paperWidth, order_is_online
                        );

                        // A missing or zero-sized bitmap ends the print here, before anything is
                        // sent.
                        if (printFromBmp == null) {

                            return;

                        } else {

                            final Bitmap referenceDataBmp = printFromBmp;

                            if (referenceDataBmp.getWidth() == 0 || referenceDataBmp.getHeight() == 0) {

                                return;

                            }

                            double targetScaleX = 0.0;
                            double targetScaleY = 0.0;


                            // The image is scaled to the paper width and keeps its aspect ratio.
                            // For example, a 384 × 1000 bitmap on paperWidth 576 prints at 576 ×
                            // 1500.
                            targetScaleX = (double) paperWidth;
                            targetScaleY = paperWidth * (((double) referenceDataBmp.getHeight()) / ((double) referenceDataBmp.getWidth()));


                            int width = (int) (targetScaleX);
                            int height = (int) (targetScaleY);


                            cartModel.getIsSynced();
                            String waiter_name = cartModel.orderType + ( (cartModel.orderType.toLowerCase().equals(dine_in_name)) && (payModel.dineInTableNoTF!=null) && !payModel.dineInTableNoTF.equals("") ? (" # " +payModel.dineInTableNoTF ): "");

                            // From here on, logs and any queued retry carry an empty id instead of
                            // "-1" or "NA".
                            if(order_id.equals("-1") ||  order_id.equals("NA")){
                                order_id = "";
                            }

                            for (int i = 0; i < resend; i++) {

                                AutoReplyPrint.INSTANCE.CP_Label_BackPaperToPrintPosition(printer);
                                AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(printer,
                                        width,
                                        height,
                                        referenceDataBmp,
                                        2, 0);
                                AutoReplyPrint.INSTANCE.CP_Label_FeedPaperToTearPosition(printer);
                                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(printer, 5);

                                AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(printer);


                                // The pause is skipped only after the last copy. With resend 3
                                // there are two 3500 ms pauses, after copies 1 and 2. With resend
                                // 0 or less the loop never runs, so nothing is printed, but the
                                // result check below still runs.
                                if (!(resend > 0) || !(i == (resend - 1))) {
                                    int sleepTime = 3500;
                                    try {
                                        Thread.sleep(sleepTime);  // Sleep for milliseconds
                                    } catch (Exception e) {
                                    }

                                }

                            }


                            playBeep(printer);


                            int sleepTime = 3000 ;

                            try {
                                // The wait before checking grows with the cart. For example, 4
                                // items give 3000 + 4 × 1000 = 7000 ms. If reading the item list
                                // throws, the wait stays at 3000 ms.
                                sleepTime = sleepTime + (cartModel.getItemList().size() * 1000);

                            }catch (Exception e){

                            }

                            int sleepTime1 = sleepTime;
                            try {
                                Thread.sleep(sleepTime1);  // Sleep for milliseconds
                            } catch (Exception e) {
                            }


                            // a failed reply to this command counts as a failed print
                            boolean printResult_bold_only = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(printer, 0);
                            AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(printer, 30000);
                            writeToLog("##########kitchen PHASE 4 PRINTING RESULT_Bold_1: " +printResult_bold_only +" printer_type: " + printer_type+ "  try:"+ try_count +" orderId: "+ order_id);

                            if (printResult_bold_only) {
                                AutoReplyPrint.INSTANCE.CP_Port_Close(printer);

                                setPrintingCompleted(auto_print, result, true);

                                try {
                                    doneQ.put("printDone");
                                    notifyPrintDone(printQueueModel);
                                    if(isFromNotification)
                                    {
                                        doneRetryQ.put("printDone");
                                    }
                                    writeToLog("##########kitchen Print queue done  orderId: "+ order_id);
                                } catch (Exception e) {
                                    writeToLog("##########kitchen Print queue ERROR  orderId: "+ order_id);
                                }
                            }
                            else {

                                try {
                                    AutoReplyPrint.INSTANCE.CP_Port_Close(printer);
                                } catch (Exception e) {
                                }


                                // A print that failed the check on its last attempt is handled
                                // like a connect failure. A normal print posts printError to
                                // doneQ, and a notification print goes to RetryPrintQueueQ.
                                if(try_count>=totalTryCount){
                                    writeToLog("##########kitchen PHASE 5 PRINTING  Exception Failed to connect :" + printer_type+":  isFromNotification:"+isFromNotification +" orderId: "+ order_id);
                                    if(!isFromNotification) {
                                        setPrintingCompleted(auto_print, result, false);
                                        doneQ.put("printError");
                                        notifyPrintDone(printQueueModel);

                                        if(isFromNotification)
                                        {
                                            doneRetryQ.put("printError");
                                        }

                                    }else{

                                        BluetoothPrintQueueModel printRetryItem = new BluetoothPrintQueueModel(null,  cartModel,  formmated_order_id,
                                                order_id, order_no,  customerPhoneNumber,  customerName,  payModel,
                                                result,  auto_print,  customerAddress,  print_customer_header,  customer_header,  isFromWebOrder,
                                                order_is_online,  usbPrinterModel, isFromNotification );

                                        RetryPrintQueueQ.add(printRetryItem);

                                        setPrintingCompletedForReprintIfFail(result, false, "", order_id, true);

                                        return;

                                    }

                                }else{
                                    writeToLog("##########kitchen PHASE 5 PRINTING Exception retrying count" + try_count+" orderId: "+ order_id);
                                    if(printer_type.equals("USB")){
                                        addDelay();
                                    }else{
                                        int sleepTime3 = 1100;
                                        try {
                                            Thread.sleep(sleepTime3);  // Sleep for milliseconds
                                        } catch (Exception e) {
                                        }

                                    }
                                    // This retry opens a new connection and reprints the whole
                                    // receipt, including all resend copies. A receipt that came
                                    // out but failed the check above is therefore printed again.
                                    runCategoryReceiptThreadCode(try_count+1, printer_ip,  cartModel,  filteredList,  formmated_order_id, order_id, resend,
                                            result, auto_print, order_no, payModel,
                                            printer_type, print_customer_header, customer_header, isFromWebOrder,
                                            paperWidth,  order_is_online,  isFromNotification,
                                            customerPhoneNumber,  customerName,  customerAddress, usbPrinterModel, printQueueModel);

                                }

                            }



                        }




                    }catch (Exception e) {

                        // Any exception after connecting closes the port, posts printError, and
                        // reports the message. It does not retry.
                        try {
                            AutoReplyPrint.INSTANCE.CP_Port_Close(printer);
                            doneQ.put("printError");
                            notifyPrintDone(printQueueModel);
                            if(isFromNotification)
                            {
                                doneRetryQ.put("printError");
                            }
                        }catch (Exception ee){

                        }

                        setPrintingCompleted(auto_print, result, false, e.toString());

                        writeToLog("##########kitchen printer error kitchen printer_type: " +printer_type + "  try:"+ try_count +" orderId: "+ order_id);

                        writeToLog("########## printer error  " +e.toString());
                        System.out.println("###### Exception is caught kitchen receipt :  " + e.toString());


                    }

                }

            } else {
                // When no item matches filteredList, the print counts as done and successful, so
                // queue waiters are released.
                LogsHelper.writeStringToFileInDoccumentsFolder("No item to print");

                setPrintingCompleted(auto_print, result, true);
                doneQ.put("printDone");
                notifyPrintDone(printQueueModel);
                if(isFromNotification)
                {
                    doneRetryQ.put("printDone");
                }
            }

        }catch (Exception e) {

            // Exceptions before a port is open, such as a null cartModel or auto_print, end here.
            // They post printError and report failure.
            try {
                doneQ.put("printError");
                notifyPrintDone(printQueueModel);
                if(isFromNotification)
                {
                    doneRetryQ.put("printError");
                }
            }catch (Exception ee){
            }
            setPrintingCompleted(auto_print, result, false, e.toString());

            writeToLog("########## printer error kitchen printer_type: " +printer_type + "  try:"+ try_count +" orderId: "+ order_id);

            writeToLog("########## printer error  " +e.toString());
            System.out.println("###### Exception is caught kitchen receipt :  " + e.toString());
        }

    }

}
