package com.alvolio.pos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.alvolio.pos.model.BluetoothPrintQueueModel;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.printing.MainReceiptBitmap;
import com.alvolio.pos.printing.escposprint.EscPosPrinterHelper;
import com.alvolio.pos.printing.escposprint.TimmerHelper2;
import com.sun.jna.Pointer;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.MethodChannel;
import java.util.concurrent.LinkedBlockingDeque;

public class MainActivity extends FlutterFragmentActivity {

    /**
     * While this is true, WiFi jobs go through EscPosPrinterHelper like Bluetooth and USB jobs,
     * and the AutoReply path below is never used.
     */
    boolean isIgnoreAutoReply= true;

    /**
     * Retries continue while tryCount is below this value, so a job started at 0 gets at most five
     * attempts.
     */
    public static int totalTryCount = 4;

    /*###################### Print Queue  ################################*/
    public static LinkedBlockingDeque<String> doneQ = new LinkedBlockingDeque<String>();

    /**
     * Gets an entry only for jobs that came from a notification.
     */
    public static LinkedBlockingDeque<String> doneRetryQ = new LinkedBlockingDeque<String>();

    /**
     * Holds notification jobs whose attempts all failed, stored without an address.
     */
    public static LinkedBlockingDeque<BluetoothPrintQueueModel> RetryPrintQueueQ = new LinkedBlockingDeque<BluetoothPrintQueueModel>();

    /*###################################################################*/

    int xScale;
    int yScale;
    String extraSpace;

    /**
     * Must hold an Activity. It is cast before the try block, so any other Context throws out of
     * this method.
     */
    public static Context context;

    /**
     * Sends one receipt job and retries WiFi connection and print failures recursively. On the
     * AutoReply path, each attempt blocks its thread through sleeps and a status query lasting up
     * to about 30 s.
     */
    void runMainReceiptThreadCode( int tryCount, String ipAddress,
                                  CartModel order,String printerWidth,String orderId,String separateCategory,int printCopy,
                                  PaymentDetailsModel paymentDetails,boolean isPrintKitchenOrder,
                                  MethodChannel.Result result,String printKey,String  printerConnectionType,
                                  String printerModel,int maxWidth,boolean isPrinterGroupingEnabled,
                                  boolean isPrintImage,boolean isFromNotification,String delay,
                                  String isPrintUnitPrice,String isPrintItemDiscount,boolean isKitchenReceiptRequired,
                                  PrinterModel.Printer printer, BluetoothPrintQueueModel queueDoneModel
    ){


        ((Activity) context).runOnUiThread(() -> TimmerHelper2.startTimer(ipAddress));
        // Marks the printer as busy. Only the AutoReply path, the unknown-type branch and the
        // catch clear it here; Bluetooth, USB and helper-driven WiFi jobs leave it set when this
        // method returns.
        addUpdateAlreadyPrintingMap(ipAddress, true);
        Pointer autoreplyPrinterDeviceHandle_ = Pointer.NULL;
        String orderId_ = orderId;

        try {

            writeToLog("##########################################00");

            order.orderSequence.equals("-1");

            // Connection types are matched case-sensitively. Any other value only clears the busy
            // flag.
            if (printerConnectionType.equals("Bluetooth")) {

                EscPosPrinterHelper task= new EscPosPrinterHelper(ipAddress,
                        order,printerWidth,orderId,separateCategory,printCopy,
                        paymentDetails,isPrintKitchenOrder,result,printKey,
                        printerConnectionType,printerModel,maxWidth,
                        isPrinterGroupingEnabled,isPrintImage,isFromNotification,
                        delay,isPrintUnitPrice,isPrintItemDiscount,isKitchenReceiptRequired,
                        printer, this);
                // Printing continues on its own thread, so this method returns before the job
                // finishes.
                new Thread(task).start();

            }
            else if (printerConnectionType.equals("WiFi")) {

                if (isIgnoreAutoReply) {
                    EscPosPrinterHelper task= new EscPosPrinterHelper(ipAddress,
                            order,printerWidth,orderId,separateCategory,printCopy,
                            paymentDetails,isPrintKitchenOrder,result,printKey,
                            printerConnectionType,printerModel,maxWidth,
                            isPrinterGroupingEnabled,isPrintImage,isFromNotification,
                            delay,isPrintUnitPrice,isPrintItemDiscount,isKitchenReceiptRequired,
                            printer, this);
                    new Thread(task).start();

                } else {
                    // Opens raw TCP on port 9100 with a 5000 ms timeout. A null handle means the
                    // connection failed.
                    autoreplyPrinterDeviceHandle_ = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(null, ipAddress, (short) 9100, 5000, 0);

                    if (autoreplyPrinterDeviceHandle_ == null) {


                        writeToLog("########## Exception pointer" + printerConnectionType);

                        // A retry calls this method again on the same thread after a 1.1 s pause,
                        // so each attempt adds stack depth and blocking time. tryCount grows by
                        // one per attempt until it reaches totalTryCount.
                        if (tryCount < totalTryCount) {
                            writeToLog("########## Exception retrying count" + tryCount + " orderId: " + orderId);

                            if (printerConnectionType.equals("USB")) {

                                addDelay();

                            } else {
                                try {
                                    Thread.sleep(1100);
                                } catch (Exception e) {

                                }
                            }

                            int count = tryCount + 1;
                            runMainReceiptThreadCode( count, ipAddress, order,
                                    printerWidth, orderId, separateCategory,printCopy,
                                    paymentDetails,isPrintKitchenOrder,result,printKey,
                                    printerConnectionType,printerModel,maxWidth,
                                    isPrinterGroupingEnabled,isPrintImage,isFromNotification,
                                    delay,isPrintUnitPrice,isPrintItemDiscount,isKitchenReceiptRequired,printer, queueDoneModel);

                        } else {

                            writeToLog("########## Exception Failed to connect :" + printerConnectionType + ":  isFromNotification:" + isFromNotification + " orderId: " + orderId);
                            addUpdateAlreadyPrintingMap(ipAddress, false);
                            // Notification jobs are not failed outright. They go to
                            // RetryPrintQueueQ with a null address and are reported through the
                            // reprint callback.
                            if (!isFromNotification) {
                                setPrintingCompleted(printKey, result, false);

                            }else {
                                BluetoothPrintQueueModel printData=  new BluetoothPrintQueueModel(null, order, printerWidth, orderId,
                                        separateCategory, delay, isPrintUnitPrice, paymentDetails, result, printKey,
                                        isPrintItemDiscount, isPrintImage, printerModel, isKitchenReceiptRequired, isPrinterGroupingEnabled, printer,
                                        isFromNotification);
                                RetryPrintQueueQ.add(printData);
                                setPrintingCompletedForReprintIfFail(result,false,"",orderId,true);
                            }

                        }

                    } else {


                        writeToLog("########## Connect Success printer_type: " + printerConnectionType + "  try:" + tryCount + " orderId: " + orderId);
                        Log.d("msg", "########## print started orderId: " + orderId);

                        String HEADER_WITH_DASHES = "";
                        // Adds one dash per 12 dots, so 576 gives 48 dashes and 384 gives 32.
                        for (int i = 0; i < maxWidth / 12; i++) {
                            HEADER_WITH_DASHES += "-";
                        }

                        if (isPrinterGroupingEnabled) {

                            // Only grouped receipts at 576 dots get xScale 1. Ungrouped receipts
                            // get a three-space indent instead.
                            if (maxWidth == 576) {
                                xScale = 1;
                            } else {
                                xScale = 0;
                            }
                            yScale = 0;
                            extraSpace = "";
                        } else {
                            xScale = 0;
                            yScale = 0;

                            extraSpace = "   ";
                        }

                        String dueLabel = "Due On: ";
                        String dueDate = order.dueDate;
                        String dueTime = order.dueTime;
                        String orderDueDate = dueLabel + dueDate + " " + dueTime;
                        String createAt = order.createAtTemp;
                        String orderType = order.orderType;
                        String specialInstructions = order.specialInstr.trim();
                        String status = "Completed";
                        // Orders that are not synced show as Pending.
                        if (!order.getIsSynced()) status = "Pending";
                        String paymentMethodName = paymentDetails.selectedPaymentMethodName;
                        final int selectedPaymentId = paymentDetails.selectedPaymentMethod;


                        // "-1" and "NA" mean there is no order id, and they print as blank.
                        if (orderId.equals("-1") || orderId.equals("NA"))
                            orderId_ = "";

                        separateCategory.toLowerCase().equals("true");

                        order.getItemList();

                        // Reset runs before the mode and encoding calls so it cannot clear those
                        // settings.
                        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(autoreplyPrinterDeviceHandle_);
                        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(autoreplyPrinterDeviceHandle_);
                        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(autoreplyPrinterDeviceHandle_, 1); // Unicode

                        Bitmap mainReceiptBitmap = MainReceiptBitmap.createMainReceipt(order, printerWidth, orderId_,
                                separateCategory, printCopy, paymentDetails,isPrintKitchenOrder,result, printKey,
                                printerConnectionType,printerModel,maxWidth,isPrinterGroupingEnabled,isPrintImage);

                        // The width check also guards the division below. A missing or empty
                        // bitmap skips printing and every later step of this branch, including the
                        // result report.
                        if (mainReceiptBitmap != null && mainReceiptBitmap.getWidth() != 0 && mainReceiptBitmap.getHeight() != 0) {

                            // Keeps the bitmap's aspect ratio at the printer width. A 576x1200
                            // bitmap at maxWidth 384 gives a rate of about 2.083 and a height of
                            // 800 dots.
                            double rate = (double) mainReceiptBitmap.getHeight() / mainReceiptBitmap.getWidth();
                            int printingHeight = (int) (rate * maxWidth);

                            // With printCopy of zero or less nothing is printed, but the beep and
                            // the status check still run.
                            for (int i = 0; i < printCopy; i++) {

                                AutoReplyPrint.INSTANCE.CP_Label_BackPaperToPrintPosition(autoreplyPrinterDeviceHandle_);
                                AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(autoreplyPrinterDeviceHandle_, maxWidth, printingHeight, mainReceiptBitmap, 2, 0);
                                AutoReplyPrint.INSTANCE.CP_Label_FeedPaperToTearPosition(autoreplyPrinterDeviceHandle_);
                                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(autoreplyPrinterDeviceHandle_, 5);
                                AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(autoreplyPrinterDeviceHandle_);

                                // Pauses 3.5 s between copies only, never after the last one.
                                if (printCopy > 0 && i != printCopy - 1) {
                                    try {
                                        Thread.sleep(3500);
                                    } catch (Exception ignored) {

                                    }
                                }
                            }

                            order.paymentMethodName.equals("$$");

                            playBeep(autoreplyPrinterDeviceHandle_);
                            // Waits 3 s plus 1 s per cart item before probing the printer, so 5
                            // items give 8000 ms. If the item list cannot be read, the wait stays
                            // at 3000 ms.
                            int milli = 3000;
                            try {
                                int size = order.getItemList().size();
                                milli += (size) * 1000;
                            } catch (Exception e) {

                            }

                            try {
                                Thread.sleep(milli);
                            } catch (Exception e) {

                            }

                            // Check whether the printer still responds
                            boolean errorOccurred = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(autoreplyPrinterDeviceHandle_, 0);
                            // This can block for up to 30000 ms. Its return value is not read; the
                            // outcome rests on the bold call above.
                            AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(autoreplyPrinterDeviceHandle_, 30000);

                            writeToLog("########## PHASE 4 PRINTING RESULT_Bold_1: " + errorOccurred+" printer_type: " + printerConnectionType + "  try:" + tryCount + " orderId: " + orderId_);

                            // A true return from CP_Pos_SetTextBold counts as success here. The
                            // port is closed, the busy flag is cleared and completion is reported
                            // as true.
                            if (errorOccurred) {

                                addUpdateAlreadyPrintingMap(ipAddress, false);

                                //Print complete for this printer with complete flag and close connection.
                                AutoReplyPrint.INSTANCE.CP_Port_Close(autoreplyPrinterDeviceHandle_);

                                setPrintingCompleted(printKey, result, true);

                                try{
                                    // These deques are unbounded, so put does not wait.
                                    doneQ.put("printDone");
                                    notifyPrintDone(queueDoneModel);

                                    if (isFromNotification){
                                        doneRetryQ.put("printDone");
                                    }
                                    writeToLog("########## Print queue done  orderId: " + orderId_);

                                }catch (Exception ignored){
                                    writeToLog("########## Print queue ERROR  orderId: " + orderId_);

                                }

                            } else {
                                try {
                                    // Close failures are ignored so the retry still goes ahead.
                                    AutoReplyPrint.INSTANCE.CP_Port_Close(autoreplyPrinterDeviceHandle_);
                                } catch (Exception ignored) {

                                }
                                if (tryCount < totalTryCount) {
                                    writeToLog("########## PHASE 5 PRINTING Exception retrying count" + tryCount + " orderId: " + orderId_);

                                    if (printerConnectionType.equals("USB")) {
                                        addDelay();
                                    } else {
                                        try {
                                            Thread.sleep(1100);
                                        } catch (Exception e) {

                                        }
                                    }

                                    int count = tryCount + 1;
                                    // Retries pass orderId_, so an id of "-1" or "NA" is already
                                    // blank on later attempts.
                                    runMainReceiptThreadCode( count, ipAddress, order,
                                            printerWidth,orderId_,separateCategory, printCopy,
                                            paymentDetails,isPrintKitchenOrder,result,printKey,
                                            printerConnectionType,printerModel,maxWidth,
                                            isPrinterGroupingEnabled,isPrintImage,isFromNotification,
                                            delay,isPrintUnitPrice,isPrintItemDiscount,isKitchenReceiptRequired,printer,queueDoneModel);
                                } else {
                                    writeToLog("########## PHASE 5 PRINTING  Exception Failed to connect :" + printerConnectionType + ":  isFromNotification:" + isFromNotification + " orderId: " + orderId_);

                                    addUpdateAlreadyPrintingMap(ipAddress, false);

                                    if (!isFromNotification) {
                                        setPrintingCompleted(printKey, result, false);
                                        doneQ.put("printError");
                                        notifyPrintDone(queueDoneModel);

                                        if (isFromNotification){
                                            doneRetryQ.put("printError");
                                        }


                                    }
                                    else{
                                        BluetoothPrintQueueModel printData=   new BluetoothPrintQueueModel(null, order, printerWidth, orderId_,
                                                separateCategory, delay, isPrintUnitPrice, paymentDetails, result, printKey,
                                                isPrintItemDiscount, isPrintImage, printerModel, isKitchenReceiptRequired, isPrinterGroupingEnabled, printer,
                                                isFromNotification);
                                        RetryPrintQueueQ.add(printData);
                                        setPrintingCompletedForReprintIfFail(result,false,"",orderId_,true);
                                    }

                                }
                            }

                        }
                    }
                }


            } else if (printerConnectionType.equals("USB")) {

                EscPosPrinterHelper task= new EscPosPrinterHelper(ipAddress,
                        order,printerWidth,orderId,separateCategory,printCopy,
                        paymentDetails,isPrintKitchenOrder,result,printKey,
                        printerConnectionType,printerModel,maxWidth,
                        isPrinterGroupingEnabled,isPrintImage,isFromNotification,
                        delay,isPrintUnitPrice,isPrintItemDiscount,isKitchenReceiptRequired,printer, this);
                new Thread(task).start();
            } else {
                addUpdateAlreadyPrintingMap(ipAddress, false);
            }

        }catch (Exception e){
            // Any exception clears the busy flag and reports failure. The handle may still be NULL
            // here, and errors from closing it are swallowed.
            addUpdateAlreadyPrintingMap(ipAddress, false);
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(autoreplyPrinterDeviceHandle_);


                doneQ.put("printError");
                notifyPrintDone(queueDoneModel);

                if (isFromNotification){
                    doneRetryQ.put("printError");
                }
            }catch (Exception ignored){

            }

            // This sits outside the inner try so the result is reported even if closing the port
            // or queueing fails.
            setPrintingCompleted(printKey, result, false,e.toString());

            writeToLog("########## printer error printer_type: " + printerConnectionType + "  try:" + tryCount + " orderId: " + orderId_);
            writeToLog("########## printer error  " + e.toString());
            System.out.println("###### Exception is caught main receipt :  " + e.toString());
        }
    }

    /**
     * Beep failures are only logged and never change the print outcome.
     */
    private void playBeep(Pointer autoreplyPrinterDeviceHandle_){
        try{

            AutoReplyPrint.INSTANCE.CP_Pos_Beep(autoreplyPrinterDeviceHandle_, 1, 500);

        }catch (Exception beepException){
            writeToLog("########## CP_Pos_Beep: " + beepException);
        }
    }



}
