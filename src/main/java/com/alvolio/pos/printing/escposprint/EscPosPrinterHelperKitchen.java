/*
 * Runs one kitchen-ticket print job for an order on a Bluetooth, WiFi (TCP) or USB ESC/POS
 * printer. run() calls printKitchenReceipt at attempt 1 with the fields the constructor stored.
 * That method first checks that at least one cart item belongs to the printer's categories, then
 * finds a connection for the address, builds the ticket through ESCPosReceiptHelper and hands it
 * to AsyncUsbEscPosPrint, whose callback reports the outcome. A failed connection or print calls
 * printKitchenReceipt again with the attempt number plus one until MainActivity.totalTryCount,
 * then reports failure; notification jobs are also put on MainActivity.RetryPrintQueueQ. The paths
 * that end a job clear the shared EscPosPrinterHelper.isAlreadyInProgress flag and stop the UI
 * timer, and a successful print also sends a beep on a separate thread.
 */
package com.alvolio.pos.printing.escposprint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.connection.tcp.TcpConnection;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.google.gson.Gson;
import com.alvolio.pos.LogsHelper;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.BluetoothPrintQueueModel;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.CategoryModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.PrinterCheckerModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.printing.PrinterChecker.PrinterCheckerGenericHelper;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

public class EscPosPrinterHelperKitchen implements Runnable {
    /**
     * Printer address, used per printer_type: matched exactly against the device address for
     * Bluetooth, used as the TCP host for WiFi, and parsed into vendor and product ids for USB.
     */
    private String to;
    Context context;
    ArrayList<CategoryModel.Category> categoryList;
    CartModel cartModel;
    String orderNo;
    String orderId;
    String create_at;
    int printCount;
    MethodChannel.Result methodChannelResult;
    /**
     * Compared with the literal "true". When it is "true", cart items already marked isBitPrinted
     * are skipped unless isForKitchenPrintWithNoBit is set.
     */
    String isForBitPrinting;
    String isOpenDrawerStr;
    String isForMainTicketPrintStr;
    String isForCategoryPrintStr;
    String isAsapStr;
    PaymentDetailsModel paymentDetailsModel;
    String printer_type;
    boolean isPaid = false;
    /**
     * When true, every cart item counts as printable, whatever its isBitPrinted mark.
     */
    boolean isForKitchenPrintWithNoBit;
    boolean isSelectedLarge;
    int paperWidth;
    boolean isFromNotification;
    PrinterModel.Printer selectedPrinter;
    /** The print queue entry this job came from; its printer's queue waits for the job's completion. */
    public BluetoothPrintQueueModel queueItem;

    /**
     * Limit for the attempt number passed to playBeepEsc. Attempts 1, 2 and 3 are made, and a
     * failure at attempt 3 starts no new one.
     */
    int playSoundMaxTries = 3;

    /**
     * Only stores the job data. No device work happens until run() is called.
     */
    public EscPosPrinterHelperKitchen(String toMacid,
                                      CartModel cartModel,
                                      ArrayList<CategoryModel.Category> categoryList,
                                      String orderNo,
                                      String orderId,
                                      int printCount,
                                      MethodChannel.Result methodChannelResult,
                                      String isForBitPrinting,
                                      String isAsapStr,
                                      PaymentDetailsModel paymentDetailsModel,
                                      String printer_type,
                                      boolean isPaid,
                                      String create_at,
                                      boolean isForKitchenPrintWithNoBit,
                                      int paperWidth,
                                      boolean isSelectedLarge,
                                      boolean isFromNotification,
                                      String isForMainTicketPrintStr,
                                      String isForCategoryPrintStr,
                                      String isOpenDrawerStr,
                                      PrinterModel.Printer selectedPrinter,
                                      Context context
    ) {

        this.to = toMacid;
        this.cartModel = cartModel;
        this.categoryList = categoryList;
        this.orderNo = orderNo;
        this.orderId = orderId;
        this.printCount = printCount;
        this.methodChannelResult = methodChannelResult;
        this.isForBitPrinting = isForBitPrinting;
        this.isAsapStr = isAsapStr;
        this.paymentDetailsModel = paymentDetailsModel;
        this.printer_type = printer_type;
        this.isPaid = isPaid;
        this.create_at = create_at;
        this.isForKitchenPrintWithNoBit = isForKitchenPrintWithNoBit;
        this.paperWidth = paperWidth;
        this.isSelectedLarge = isSelectedLarge;
        this.isFromNotification = isFromNotification;
        this.isForMainTicketPrintStr = isForMainTicketPrintStr;
        this.isForCategoryPrintStr = isForCategoryPrintStr;
        this.isOpenDrawerStr = isOpenDrawerStr;
        this.selectedPrinter = selectedPrinter;
        this.context = context;

    }

    /**
     * Takes the same data as the fields, so that a retry can pass them again unchanged.
     * totaltryCount is the current attempt number and starts at 1.
     */
    public  void printKitchenReceipt(int totaltryCount,
                                     String toMacid,
                                     CartModel cartModel,
                                     ArrayList<CategoryModel.Category> categoryList,
                                     String orderNo,
                                     String orderId,
                                     int printCount,
                                     MethodChannel.Result methodChannelResult,
                                     String isForBitPrinting,
                                     String isAsapStr,
                                     PaymentDetailsModel paymentDetailsModel,
                                     String printer_type,
                                     boolean isPaid, String create_at,
                                     boolean isForKitchenPrintWithNoBit,
                                     int paperWidth,
                                     boolean isSelectedLarge,
                                     boolean isFromNotification,
                                     String isForMainTicketPrintStr,
                                     String isForCategoryPrintStr,
                                     String isOpenDrawerStr,
                                     PrinterModel.Printer selectedPrinter,
                                     Context context) {
        ((Activity) context).runOnUiThread(() -> TimmerHelper.startTimer());
        // The onError callback below reads this value to decide between a retry and a final
        // failure.
        int totalTryCount = totaltryCount;
        // Set before any check. Each early return below clears it again, directly or through
        // setProgressStopped.
        EscPosPrinterHelper.isAlreadyInProgress = true;
        try {
            boolean isForPrint = false;
            // Stops at the first item that is printable and whose getCatld() equals the id of some
            // category in categoryList. For example, with isForBitPrinting "true", an item with
            // isBitPrinted true and isForKitchenPrintWithNoBit false is skipped even if its
            // category matches.
            for (int j = 0; j < cartModel.getItemList().size(); j++) {
                CartModel.ItemListCart cardObj = cartModel.getItemList().get(j);
                int itemListCart = cardObj.getCatld();
                boolean isPrint = false;
                if (isForBitPrinting.equals("true") && cardObj.isBitPrinted) {
                } else {
                    isPrint = true;
                }
                if (isForKitchenPrintWithNoBit) {
                    isPrint = true;
                }
                if (isPrint) {
                    for (int k = 0; k < categoryList.size(); k++) {
                        int categoriesList = categoryList.get(k).getId();
                        if (categoriesList == itemListCart) {
                            isForPrint = true;
                            break;
                        }
                    }
                }
                if (isForPrint) {
                    break;
                }
            }
            // No item matched, so nothing is printed. The job is still reported through
            // setPrintingCompleted with true, and no printer is contacted.
            if (!isForPrint) {
                LogsHelper.writeStringToFileInDoccumentsFolder("No item to print");
                MainActivity.setPrintingCompleted(isForBitPrinting, methodChannelResult, true);
                EscPosPrinterHelper.isAlreadyInProgress = false;
                setProgressStopped();
                return;
            }
            try {
                Gson gson = new Gson();
                DeviceConnection deviceConnection = null;
                UsbConnection usbConnection = null;
                // Starting at 1 gives the Bluetooth and USB lookups up to four scans of the device
                // list.
                int fetchTryCount = 1;

                // printer_type must be exactly "Bluetooth", "WiFi" or "USB". Any other value ends
                // the job here, and no result is sent through methodChannelResult.
                if (printer_type.equals("Bluetooth")) {
                    deviceConnection = getBluetoothDevice(fetchTryCount, toMacid);
                } else if (printer_type.equals("WiFi")) {
                    deviceConnection = getWifiDevice(fetchTryCount, toMacid);
                } else if (printer_type.equals("USB")) {
                    // For USB, the device list is scanned twice. The validity check below relies
                    // on usbConnection, while deviceConnection is the one passed to the ticket
                    // builder.
                    deviceConnection = getUsbDevice(fetchTryCount, toMacid);
                    usbConnection = getUsbDevice(fetchTryCount, toMacid);
                } else {
                    EscPosPrinterHelper.isAlreadyInProgress = false;
                    setProgressStopped();
                    return;
                }

                // Only logged here. Whether the job goes on is decided by the validity check that
                // follows.
                if (deviceConnection == null) {
                    LogsHelper.writeStringToFileInDoccumentsFolder("XXXX DeviceConnection is null");
                }

                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

                // For Bluetooth and WiFi a non-null connection is enough. For USB, the UsbManager
                // system service must also be available.
                boolean isValid = false;
                if (printer_type.equals("Bluetooth")) {
                    if (deviceConnection != null) {
                        isValid = true;
                    }
                } else if (printer_type.equals("WiFi")) {
                    if (deviceConnection != null) {
                        isValid = true;
                    }
                } else if (printer_type.equals("USB")) {
                    if (usbConnection != null && usbManager != null) {
                        isValid = true;
                    }
                } else {
                    EscPosPrinterHelper.isAlreadyInProgress = false;
                    setProgressStopped();
                    return;
                }

                // A retry re-enters printKitchenReceipt on the same thread with the attempt number
                // plus one, and USB first waits through PrinterCheckerGenericHelper.addDelay. With
                // MainActivity.totalTryCount at 3, attempts 1, 2 and 3 run, and attempt 3 reaches
                // the failure branch.
                if (!isValid) {
                    if (totalTryCount < MainActivity.totalTryCount) {
                        LogsHelper.writeStringToFileInDoccumentsFolder("########## Exception retrying count" + totalTryCount + " orderId: " + orderId);
                        if (printer_type.equals("USB")) {
                            PrinterCheckerGenericHelper.addDelay();
                        }
                        printKitchenReceipt(totalTryCount + 1, toMacid, cartModel, categoryList, orderNo, orderId, printCount, methodChannelResult, isForBitPrinting, isAsapStr, paymentDetailsModel, printer_type, isPaid, create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge, isFromNotification, isForMainTicketPrintStr, isForCategoryPrintStr, isOpenDrawerStr, selectedPrinter, context);

                    } else {
                        LogsHelper.writeStringToFileInDoccumentsFolder("########## Exception Failed to connect :" + printer_type + ":  isFromNotification:" + isFromNotification + " orderId: " + orderId);
                        // Snapshot of the job for a later reprint. It is only used when the job
                        // came from a notification.
                        BluetoothPrintQueueModel pri = new BluetoothPrintQueueModel(null, cartModel, orderNo, orderId, isAsapStr, isForMainTicketPrintStr, isForCategoryPrintStr,
                                paymentDetailsModel, methodChannelResult, isForBitPrinting, isOpenDrawerStr, isPaid, create_at, isForKitchenPrintWithNoBit, isSelectedLarge, selectedPrinter, isFromNotification);
                        EscPosPrinterHelper.isAlreadyInProgress = false;
                        // Records the outcome for this address. The fourth argument is true here
                        // and false in onSuccess.
                        MainActivity.savePrinterSuccessOrFail(toMacid, "", false, true, context);
                        setProgressStopped();
                        // A direct print reports false to its caller. A notification print is
                        // queued for reprint and reported through
                        // setPrintingCompletedForReprintIfFail instead.
                        if (!isFromNotification) {
                            MainActivity.setPrintingCompleted(isForBitPrinting, methodChannelResult, false);
                        } else {
                             MainActivity.RetryPrintQueueQ.add(pri);
                            MainActivity.setPrintingCompletedForReprintIfFail(methodChannelResult, false, "", orderId, true);
                        }
                    }
                    return;
                }

                final UsbConnection selectedUsbDevice = usbConnection;

                // The lock is this helper object, so it only orders calls made on the same
                // instance.
                synchronized (this) {

                    // Repeats the connection checks inside the lock. For USB, the job ends here
                    // only when both the USB service and the device are null.
                    if (printer_type.equals("Bluetooth")) {
                        if (deviceConnection == null) {
                            EscPosPrinterHelper.isAlreadyInProgress = false;
                            setProgressStopped();
                            return;
                        }

                    } else if (printer_type.equals("WiFi")) {
                        if (deviceConnection == null) {
                            EscPosPrinterHelper.isAlreadyInProgress = false;
                            setProgressStopped();
                            return;
                        }
                    } else if (printer_type.equals("USB")) {
                        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                        UsbDevice mUsbDevice = selectedUsbDevice.getDevice();
                        if (usbManager == null && mUsbDevice == null) {
                            EscPosPrinterHelper.isAlreadyInProgress = false;
                            setProgressStopped();
                            return;
                        }
                    } else {
                        EscPosPrinterHelper.isAlreadyInProgress = false;
                        setProgressStopped();
                        return;
                    }

                    ESCPosReceiptHelper escPosReceiptHelper = new ESCPosReceiptHelper();
                    AsyncEscPosPrinter kitchenReceiptEscPosPrinter;

                    // Result handler for the asynchronous print. onError runs the same
                    // retry-or-fail steps as the connection check above, with its own log text,
                    // and does not read codeException.
                    AsyncEscPosPrint.OnPrintFinished printFinished = new AsyncEscPosPrint.OnPrintFinished() {
                        @Override
                        public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                            LogsHelper.writeStringToFileInDoccumentsFolder("AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                            Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                            if (totalTryCount < MainActivity.totalTryCount) {
                                LogsHelper.writeStringToFileInDoccumentsFolder("########## Exception retrying count" + totalTryCount + " orderId: " + orderId);
                                if (printer_type.equals("USB")) {
                                    PrinterCheckerGenericHelper.addDelay();
                                }
                                printKitchenReceipt(totalTryCount + 1, toMacid, cartModel, categoryList, orderNo, orderId, printCount, methodChannelResult, isForBitPrinting, isAsapStr, paymentDetailsModel, printer_type, isPaid, create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge, isFromNotification, isForMainTicketPrintStr, isForCategoryPrintStr, isOpenDrawerStr, selectedPrinter, context);
                            } else {
                                LogsHelper.writeStringToFileInDoccumentsFolder("##########Kitchen Exception Failed to connect :" + printer_type + ":  isFromNotification:" + isFromNotification + " orderId: " + orderId);
                                BluetoothPrintQueueModel pri = new BluetoothPrintQueueModel(null, cartModel, orderNo, orderId, isAsapStr, isForMainTicketPrintStr, isForCategoryPrintStr,
                                        paymentDetailsModel, methodChannelResult, isForBitPrinting, isOpenDrawerStr, isPaid, create_at, isForKitchenPrintWithNoBit, isSelectedLarge, selectedPrinter, isFromNotification);
                                MainActivity.savePrinterSuccessOrFail(toMacid, "", false, true, context);
                                EscPosPrinterHelper.isAlreadyInProgress = false;
                                setProgressStopped();

                                if (!isFromNotification) {
                                    MainActivity.setPrintingCompleted(isForBitPrinting, methodChannelResult, false);
                                } else {
                                    MainActivity.RetryPrintQueueQ.add(pri);
                                    MainActivity.setPrintingCompletedForReprintIfFail(methodChannelResult, false, "", orderId, true);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                            // The beep starts first, on its own thread, over the connection of the
                            // finished print.
                            playSound(1, asyncEscPosPrinter.getPrinterConnection());
                            MainActivity.setPrintingCompleted(isForBitPrinting, methodChannelResult, true);
                            MainActivity.savePrinterSuccessOrFail(toMacid, "", false, false, context);
                            // The completion steps are posted to the UI thread with a 50 ms delay.
                            // If posting throws, for example because context is not an Activity,
                            // the catch runs the same steps at once.
                            try {
                                ((Activity) context).runOnUiThread(() -> {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                // Notification jobs also put a "printDone" marker on
                                                // MainActivity.doneRetryQ. An exception from either
                                                // step is only logged, and progress is cleared
                                                // either way.
                                                MainActivity.notifyPrintDone(queueItem);
                                                if (isFromNotification) {
                                                    MainActivity.doneRetryQ.put("printDone");
                                                }
                                                LogsHelper.writeStringToFileInDoccumentsFolder("########## Print queue done  orderId: " + orderId);
                                            } catch (Exception e) {
                                                LogsHelper.writeStringToFileInDoccumentsFolder("########## Print queue ERROR  orderId: " + orderId);
                                            }
                                            // isAlreadyInProgress stays set until this delayed
                                            // step has run.
                                            EscPosPrinterHelper.isAlreadyInProgress = false;
                                            setProgressStopped();
                                        }
                                    }, 50);
                                });
                            } catch (Exception e) {
                                try {
                                    MainActivity.notifyPrintDone(queueItem);
                                    if (isFromNotification) {
                                        MainActivity.doneRetryQ.put("printDone");
                                    }
                                    LogsHelper.writeStringToFileInDoccumentsFolder("########## Print queue done  orderId: " + orderId);
                                } catch (Exception e2) {
                                    LogsHelper.writeStringToFileInDoccumentsFolder("########## Print queue ERROR  orderId: " + orderId);
                                }
                                EscPosPrinterHelper.isAlreadyInProgress = false;
                                setProgressStopped();
                            }
                            LogsHelper.writeStringToFileInDoccumentsFolder("AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                            Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                            // Runs right after the delayed steps are scheduled, so the printer's
                            // "true" status reaches Flutter before the queue is released.
                            sendPrinterConnectionOkay(selectedPrinter);
                        }
                    };
                    // AsyncUsbEscPosPrint is used for all three printer types, each with the
                    // deviceConnection found above.
                    AsyncUsbEscPosPrint usbPrint = new AsyncUsbEscPosPrint(context, printFinished);

                    // Builds the kitchen ticket from the cart and categories on top of the chosen
                    // connection.
                    kitchenReceiptEscPosPrinter = escPosReceiptHelper.getKitchenReceiptEscPosPrinter(deviceConnection, cartModel, categoryList, orderNo, orderId, printCount, methodChannelResult, isForBitPrinting, isAsapStr, paymentDetailsModel, printer_type, isPaid, create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge);
                    // Starts the print asynchronously, and printKitchenReceipt returns right
                    // after. The outcome arrives only through printFinished.
                    usbPrint.execute(new AsyncEscPosPrinter[]{kitchenReceiptEscPosPrinter});

                }

            } catch (Exception e2) {
                // Building or starting the ticket failed: reported as not printed, and the
                // printer's queue goes on.
                MainActivity.setPrintingCompleted(isForBitPrinting, methodChannelResult, false);
                // Releases the printer's queue, so the next entry is not held up by this failed
                // job.
                MainActivity.notifyPrintDone(queueItem);
                LogsHelper.writeStringToFileInDoccumentsFolder("Printer Exp 2 " + e2.getLocalizedMessage());
                EscPosPrinterHelper.isAlreadyInProgress = false;
                setProgressStopped();
            }
        } catch (Exception e3) {
            LogsHelper.writeStringToFileInDoccumentsFolder("Printer Exp 3 " + e3.getLocalizedMessage());
            EscPosPrinterHelper.isAlreadyInProgress = false;
            setProgressStopped();
        }
    }

    /**
     * Copies every field of the printer into a PrinterCheckerModel whose status fields are "true"
     * and "", and sends it to Flutter through MainActivity.sendPrinterWarningsToDataToFlutter.
     */
    private void sendPrinterConnectionOkay(PrinterModel.Printer printer) {
        int id = printer.id;
        String address = printer.address;
        int is_master = printer.is_master;
        String categoriesJson = printer.categoriesJson;
        String type = printer.type;
        int printCount = printer.printCount;
        int isOpenDrawer = printer.isOpenDrawer;
        int paperType = printer.paperType;
        String printerBrand = printer.printerBrand;
        String starJson = printer.starJson;
        MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(id, address, is_master, categoriesJson, type, printCount, isOpenDrawer, paperType, printerBrand, starJson, "true", ""));
    }

    /**
     * Connects, waits 60 ms, writes the fixed command bytes, sends with 800, then disconnects. Any
     * failed step retries on a new thread until tryCount reaches playSoundMaxTries (3), so at
     * most 3 attempts are made in total. After that the beep is silently dropped.
     */
    void playBeepEsc(int tryCount, DeviceConnection deviceConnection) {
        try {
            deviceConnection.connect();
        } catch (Exception e) {
            e.printStackTrace();
            if (tryCount < playSoundMaxTries) {
                // Retries go through playSound, so each new attempt runs on a fresh thread rather
                // than deeper in this one.
                playSound(tryCount + 1, deviceConnection);
            }
            return;
        }
        try {
            // Pause between connecting and writing. An interrupt here counts as a failed attempt.
            Thread.sleep(60);
        } catch (Exception e) {
            if (tryCount < playSoundMaxTries) {
                playSound(tryCount + 1, deviceConnection);
            }
            return;
        }
        try {
            // If the connection reports it is not connected, nothing is written and no retry is
            // made.
            if (deviceConnection.isConnected()) {
                deviceConnection.write(new byte[]{27, 66, 2, 2});
                // If send fails, the connection is closed before the retry connects again.
                try {
                    deviceConnection.send(800);
                } catch (Exception e) {
                    Log.d("msg", "" + e.getStackTrace());
                    deviceConnection.disconnect();
                    if (tryCount < playSoundMaxTries) {
                        playSound(tryCount + 1, deviceConnection);
                    }
                    return;
                }
                deviceConnection.disconnect();
            }
        } catch (Exception e2) {
            if (tryCount < playSoundMaxTries) {
                playSound(tryCount + 1, deviceConnection);
            }
        }
    }

   /**
    * Starts one thread per beep attempt, so the caller does not wait for the connect, the 60 ms
    * pause or the send.
    */
   void playSound(int tryCount, DeviceConnection finalConnection) {
       new Thread(new Runnable() {
           public void run() {
               playBeepEsc(tryCount, finalConnection);
           }
       }).start();
    }

    /**
     * Also clears the flag itself, so callers that skip the explicit reset still leave it false.
     * The cast requires context to be an Activity.
     */
    private void setProgressStopped() {
        EscPosPrinterHelper.isAlreadyInProgress = false;
        ((Activity) context).runOnUiThread(() -> TimmerHelper.stopTimer());
    }

    /**
     * fetchTryCount counts scans here. It starts at 1, and the list is scanned again until
     * the address matches or it reaches 4. If no address matches, the result is null.
     */
    private DeviceConnection getBluetoothDevice(int fetchTryCount, String toMacid) {
        Gson gson = new Gson();
        // A fresh list is fetched on every scan, so a printer that appears between scans can still
        // be found.
        BluetoothConnection[] list = new BluetoothPrintersConnections().getList();
        gson.toJson(list);
        BluetoothConnection mDeviceConnection = null;
        for (int i = 0; i < list.length; i++) {
            BluetoothConnection bluetoothConnection = list[i];
            // String.equals is case-sensitive, so "AA:BB:…" does not match "aa:bb:…". A null
            // device address throws, and the error reaches printKitchenReceipt's inner catch.
            if (bluetoothConnection.getDevice().getAddress().equals(toMacid)) {
                mDeviceConnection = bluetoothConnection;
                break;
            }
        }
        if (mDeviceConnection != null || fetchTryCount >= 4) {
            return mDeviceConnection;
        }
        return getBluetoothDevice(fetchTryCount + 1, toMacid);
    }

    /**
     * No lookup is done here. A TcpConnection to host toMacid on port 9100 with 5000 as its
     * timeout is always returned, so an unreachable printer is not detected at this point.
     * fetchTryCount appears only in the log line.
     */
    private DeviceConnection getWifiDevice(int fetchTryCount, String toMacid) {
        Gson gson = new Gson();
        TcpConnection mDeviceConnection = new TcpConnection(toMacid, 9100, 5000);
        LogsHelper.writeStringToFileInDoccumentsFolder(fetchTryCount + " Wifi fetchTryCount - " + gson.toJson(mDeviceConnection));
        return mDeviceConnection;
    }

    /**
     * Returns the first USB printer whose vendor and product ids match the address, rescanning up
     * to four times. Any exception, including a badly formed address, returns null at once without
     * another scan.
     */
    private UsbConnection getUsbDevice(int fetchTryCount, String toMacid) {
        UsbConnection mDeviceConnection;
        try {
            Gson gson = new Gson();
            UsbConnection[] list = new UsbPrintersConnections(context).getList();
            LogsHelper.writeStringToFileInDoccumentsFolder(fetchTryCount + " USB fetchTryCount - " + gson.toJson(list));
            // The address holds two "label:0x<hex>" parts: vendor id first, then product id
            String[] values = toMacid.split(",");
            String vendorStr = values[0].split(":")[1];
            String productStr = values[1].split(":")[1];
            // Each part after its colon must start with a two-character prefix, which is cut off
            // before hex parsing. For example, "vid:0x1a2b,pid:0x0003" gives vendorId 6699 and
            // productId 3.
            int vendorId = Integer.parseInt(vendorStr.substring(2), 16);
            int productId = Integer.parseInt(productStr.substring(2), 16);
            mDeviceConnection = null;
            int i = 0;
            while (true) {
                if (i >= list.length) {
                    break;
                }
                UsbConnection usbConnection = list[i];
                if (vendorId == usbConnection.getDevice().getVendorId() && productId == usbConnection.getDevice().getProductId()) {
                    mDeviceConnection = usbConnection;
                    break;
                }
                i++;
            }
            // Same stop rule as the Bluetooth lookup: a match, or the fourth scan, ends the
            // search, and null means no device matched.
            if (mDeviceConnection != null || fetchTryCount >= 4) {
                return mDeviceConnection;
            }
            return getUsbDevice(fetchTryCount + 1, toMacid);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same parsing and matching as getUsbDevice, with the result typed as DeviceConnection. When
     * the first scan finds nothing, the later scans continue through getUsbDevice.
     */
    private DeviceConnection getUsbDeviceConnection(int fetchTryCount, String toMacid) {
        UsbConnection mDeviceConnection;
        try {
            Gson gson = new Gson();
            UsbConnection[] list = new UsbPrintersConnections(context).getList();
            LogsHelper.writeStringToFileInDoccumentsFolder(fetchTryCount + " USB fetchTryCount - " + gson.toJson(list));
            String[] values = toMacid.split(",");
            String vendorStr = values[0].split(":")[1];
            String productStr = values[1].split(":")[1];
            int vendorId = Integer.parseInt(vendorStr.substring(2), 16);
            int productId = Integer.parseInt(productStr.substring(2), 16);
            mDeviceConnection = null;
            int i = 0;
            while (true) {
                if (i >= list.length) {
                    break;
                }
                UsbConnection usbConnection = list[i];
                if (vendorId == usbConnection.getDevice().getVendorId() && productId == usbConnection.getDevice().getProductId()) {
                    mDeviceConnection = usbConnection;
                    break;
                }
                i++;
            }
            if (mDeviceConnection != null || fetchTryCount >= 4) {
                return mDeviceConnection;
            }
            return getUsbDevice(fetchTryCount + 1, toMacid);
        } catch (Exception e) {
            return null;
        }
    }

    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection deviceConnection, Bitmap bitmap, int paperSelectWidth) {
        String textToPrint = "";
        // Gives a width of 48 for paper equal to MainActivity.paperWidthSmall and 70 for any other
        // value. That width is passed to AsyncEscPosPrinter together with 210 and 32.
        float paperWidth = paperSelectWidth != MainActivity.paperWidthSmall ? 70f : 48f;
        Bitmap grayBitmap;
        // The image is made grayscale and then black and white at threshold 150. If either step
        // throws, the original bitmap is printed unchanged.
        try {
            grayBitmap = convertToGrayscale(bitmap);
            bitmap = binarizeBitmap(grayBitmap, 150);
        } catch (Exception ex) {
        }
        AsyncEscPosPrinter asyncEscPosPrinter = new AsyncEscPosPrinter(deviceConnection, 210, paperWidth, 32);
        StringBuilder textToPrintBuilder = new StringBuilder();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The image is cut into strips of at most 256 rows, and each strip becomes its own
        // centered image tag. For example, a height of 600 gives strips at y=0 (256 rows), y=256
        // (256 rows) and y=512 (88 rows).
        for (int y = 0; y < bitmapHeight; y += 256) {
            Bitmap sectionBitmap = Bitmap.createBitmap(bitmap, 0, y, bitmapWidth, Math.min(256, bitmapHeight - y));
            textToPrintBuilder.append("[C]<img>").append(PrinterTextParserImg.bitmapToHexadecimalString(asyncEscPosPrinter, sectionBitmap)).append("</img>\n");
        }
        // A final right-aligned empty line follows the image strips.
        textToPrint = textToPrintBuilder.append("[R]\n").toString();

        return asyncEscPosPrinter.addTextToPrint(textToPrint);
    }

    /**
     * Each pixel is read and written one at a time into a new ARGB_8888 bitmap. The source is left
     * untouched, and its alpha is dropped because Color.rgb makes every output pixel opaque.
     */
    public Bitmap convertToGrayscale(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap grayscaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = originalBitmap.getPixel(x, y);

                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);

                // Weighted sum, truncated toward zero. For example, red 200, green 100 and blue 50
                // give 60 + 59 + 5.5 = 124.5, stored as 124.
                int gray = (int) (0.3 * red + 0.59 * green + 0.11 * blue);

                grayscaleBitmap.setPixel(x, y, Color.rgb(gray, gray, gray));
            }
        }

        return grayscaleBitmap;
    }

    /**
     * Only the red channel is read. This is enough after convertToGrayscale, where red, green and
     * blue are equal.
     */
    public Bitmap binarizeBitmap(Bitmap originalBitmap, int threshold) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap binarizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = originalBitmap.getPixel(x, y);

                int red = Color.red(pixel);

                // The comparison is strict, so with threshold 150 a value of 124 becomes black,
                // while exactly 150 becomes white.
                if (red < threshold) {
                    binarizedBitmap.setPixel(x, y, Color.BLACK);
                } else {
                    binarizedBitmap.setPixel(x, y, Color.WHITE);
                }
            }
        }

        return binarizedBitmap;
    }

    @Override
    public void run() {

        // Always starts at attempt 1, on the thread that runs this Runnable. Timer start and stop
        // are posted to the UI thread, so context must be an Activity.
        printKitchenReceipt(1, to, cartModel, categoryList, orderNo, orderId, printCount, methodChannelResult, isForBitPrinting, isAsapStr, paymentDetailsModel, printer_type, isPaid, create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge, isFromNotification, isForMainTicketPrintStr, isForCategoryPrintStr, isOpenDrawerStr, selectedPrinter, context);

    }
}
