/*
 * Prints a main receipt for one order on an ESC/POS printer reached over Bluetooth, WiFi (TCP) or
 * USB, running as a Runnable whose run() forwards the constructor's stored arguments into
 * printMainReceipt. That method resolves a connection for the printer address in `to`, builds the
 * receipt through ESCPosReceiptHelper and hands it to an AsyncUsbEscPosPrint task, whose callback
 * reports success or failure back to MainActivity, the Flutter result and the print queue. Failed
 * connections and print errors retry up to three attempts in total, and notification jobs that
 * still fail are added to MainActivity.RetryPrintQueueQ. The static isAlreadyInProgress flag and a
 * UI-thread timer mark a job in flight across all instances, and a successful print also triggers
 * a beep on a background thread. Helper methods turn a bitmap into thresholded black-and-white
 * image data for printing.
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
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.PrinterCheckerModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.printing.PrinterChecker.PrinterCheckerGenericHelper;

import io.flutter.plugin.common.MethodChannel;

import java.util.BitSet;

public class EscPosPrinterHelper implements Runnable {

    /**
     * Every field mirrors a constructor argument and is read by run(), which forwards them all to
     * printMainReceipt. `to` is the printer address: a Bluetooth device address for Bluetooth, a
     * host for the TCP connection on port 9100 for WiFi, and a comma-separated vendor and product
     * id string for USB.
     */
    private String to;
    CartModel cartModel;
    String orderNo;
    String orderId;
    String isAsapStr;
    int printCount;
    PaymentDetailsModel paymentDetailsModel;
    boolean isOpenDrawer;
    MethodChannel.Result methodChannelResult;
    String isForBitPrinting;
    String printer_type;
    String create_at;
    int paperWidth;
    boolean isSelectedLarge;
    boolean isPaid;
    boolean isFromNotification;
    String isForMainTicketPrintStr;
    String isForCategoryPrintStr;
    String isOpenDrawerStr;
    boolean isForKitchenPrintWithNoBit;
    PrinterModel.Printer selectedPrinter;
    Context context;

    /**
     * Only stores the arguments; nothing connects or prints until run() is called, and then it
     * happens on the thread that calls run(). context must be an Activity, because
     * printMainReceipt and setProgressStopped cast it to post timer work to the UI thread.
     */
    public EscPosPrinterHelper(String to,
                               CartModel cartModel,
                               String orderNo,
                               String orderId,
                               String isAsapStr,
                               int printCount,
                               PaymentDetailsModel paymentDetailsModel,
                               boolean isOpenDrawer,
                               MethodChannel.Result methodChannelResult,
                               String isForBitPrinting,
                               String printer_type,
                               String create_at,
                               int paperWidth,
                               boolean isSelectedLarge,
                               boolean isPaid,
                               boolean isFromNotification,
                               String isForMainTicketPrintStr,
                               String isForCategoryPrintStr,
                               String isOpenDrawerStr,
                               boolean isForKitchenPrintWithNoBit,
                               PrinterModel.Printer selectedPrinter,
                               Context context) {
        this.to = to;
        this.cartModel = cartModel;
        this.orderNo = orderNo;
        this.orderId = orderId;
        this.isAsapStr = isAsapStr;
        this.printCount = printCount;
        this.paymentDetailsModel = paymentDetailsModel;
        this.isOpenDrawer = isOpenDrawer;
        this.methodChannelResult = methodChannelResult;
        this.isForBitPrinting = isForBitPrinting;
        this.printer_type = printer_type;
        this.create_at = create_at;
        this.paperWidth = paperWidth;
        this.isSelectedLarge = isSelectedLarge;
        this.isPaid = isPaid;
        this.isFromNotification = isFromNotification;
        this.isForMainTicketPrintStr = isForMainTicketPrintStr;
        this.isForCategoryPrintStr = isForCategoryPrintStr;
        this.isOpenDrawerStr = isOpenDrawerStr;
        this.isForKitchenPrintWithNoBit = isForKitchenPrintWithNoBit;
        this.selectedPrinter = selectedPrinter;
        this.context = context;

    }
    /**
     * Static, so one value is shared by all helper instances: set to true at the start of every
     * attempt and cleared on final connection failure, after a successful print's 50 ms follow-up,
     * after the final print error, or on an unexpected exception.
     */
    public static boolean isAlreadyInProgress = false;

    /** The print queue entry this job came from; its printer's queue waits for the job's completion. */
    public BluetoothPrintQueueModel queueItem;

    /**
     * Makes one attempt, numbered by tryCount, to print the receipt; run() starts at 1. The
     * parameters shadow the fields of the same names, so retries pass every value explicitly. If
     * no connection is found the method recurses with tryCount + 1, and the async print callback
     * does the same on error. With the check tryCount < 3, attempts 1, 2 and 3 run and the third
     * failure is final. Connection-stage retries run synchronously on the current thread, while
     * error retries run from the callback.
     */
    public void printMainReceipt(int tryCount,String to, CartModel cartModel, String orderNo, String orderId, String isAsapStr, int printCount, PaymentDetailsModel paymentDetailsModel,
            boolean isOpenDrawer, MethodChannel.Result methodChannelResult, String isForBitPrinting, String printer_type, String create_at, int paperWidth, boolean isSelectedLarge, boolean isPaid, boolean isFromNotification, String isForMainTicketPrintStr, String isForCategoryPrintStr, String isOpenDrawerStr, boolean isForKitchenPrintWithNoBit,
                                 PrinterModel.Printer selectedPrinter, Context context
    ) {
        ((Activity) context).runOnUiThread(() -> {
            // The timer is started on the UI thread on every attempt, including retries;
            // setProgressStopped stops it the same way.
            TimmerHelper.startTimer();
        });
        isAlreadyInProgress = true;
        DeviceConnection deviceConnection = null;
        UsbConnection usbConnection = null;
        try {
            if (printer_type.equals("Bluetooth")) {
                deviceConnection = getBluetoothDevice(1, to);
            } else if (printer_type.equals("WiFi")) {
                deviceConnection = getWifiDevice(1, to);
            } else if (printer_type.equals("USB")) {
                // USB resolves the device twice: deviceConnection is what the receipt printer is
                // built on, while usbConnection is the typed reference used for the connectivity
                // check and getDevice below. Each lookup may rescan up to four times.
                deviceConnection = getUsbDevice(1, to);
                usbConnection = getUsbDevice(1, to);
            } else {
                // Any other printer_type value returns here without printing or reporting a
                // result.
                return;
            }

            // Only logged here; the Bluetooth and WiFi checks below turn a null connection into a
            // retry.
            if(deviceConnection==null){
                LogsHelper.writeStringToFileInDoccumentsFolder("XXXXX DeviceConnection is null");
            }

            getOrderNum(orderId, cartModel, isPaid);
            boolean isConnected = false;

            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (printer_type.equals("Bluetooth")) {
                isConnected = deviceConnection != null;
            } else if (printer_type.equals("WiFi")) {
                // getWifiDevice never returns null, so WiFi always passes this check and an
                // unreachable host only shows up later through onError.
                isConnected = deviceConnection != null;
            } else if (printer_type.equals("USB")) {
                // USB counts as connected when a matching device was found and the USB system
                // service is available; no connection is opened at this stage.
                isConnected = usbConnection != null && usbManager != null;
            } else {
                return;
            }

            // Example: run() calls with tryCount 1; a missing Bluetooth printer leads to calls
            // with 2 and 3, and the call with 3 takes the else branch. USB retries first wait
            // through PrinterCheckerGenericHelper.addDelay.
            if (!isConnected) {
                if (tryCount < 3) {
                    LogsHelper.writeStringToFileInDoccumentsFolder("########## Exception retrying count" + tryCount + " orderId: " + orderId);
                    if(printer_type.equals("USB")){
                        PrinterCheckerGenericHelper.addDelay();
                    }
                    printMainReceipt(tryCount + 1,to, cartModel, orderNo, orderId, isAsapStr, printCount, paymentDetailsModel, isOpenDrawer, methodChannelResult, isForBitPrinting, printer_type, create_at, paperWidth, isSelectedLarge, isPaid, isFromNotification, isForMainTicketPrintStr, isForCategoryPrintStr, isOpenDrawerStr, isForKitchenPrintWithNoBit, selectedPrinter, context);
                } else {
                    LogsHelper.writeStringToFileInDoccumentsFolder("########## Exception Failed to connect :" + printer_type + ":  isFromNotification:" + isFromNotification + " orderId: " + orderId);
                    isAlreadyInProgress = false;
                    // Final failure: the printer is recorded as failed, progress is cleared, and
                    // the outcome reaches the caller in one of two ways. A direct request gets a
                    // false result through setPrintingCompleted; a notification job is instead
                    // rebuilt as a BluetoothPrintQueueModel, with null as its first argument, and
                    // appended to MainActivity.RetryPrintQueueQ so it can be tried again later.
                    MainActivity.savePrinterSuccessOrFail(to, "", false, true, context);
                    setProgressStopped();
                    if (!isFromNotification) {
                        MainActivity.setPrintingCompleted(isForBitPrinting, methodChannelResult, false);
                    } else {
                        BluetoothPrintQueueModel bluetoothPrintQueueModel = new BluetoothPrintQueueModel(null, cartModel, orderNo, orderId, isAsapStr, isForMainTicketPrintStr, isForCategoryPrintStr, paymentDetailsModel, methodChannelResult, isForBitPrinting, isOpenDrawerStr, isPaid, create_at, isForKitchenPrintWithNoBit, isSelectedLarge, selectedPrinter, isFromNotification);
                        MainActivity.RetryPrintQueueQ.add(bluetoothPrintQueueModel);
                        MainActivity.setPrintingCompletedForReprintIfFail(methodChannelResult, false, "", orderId, true);
                    }
                }
            } else {
                // Holding this instance's lock while building and submitting the receipt keeps two
                // threads using the same helper from doing so at once.
                synchronized (this) {
                    ESCPosReceiptHelper escPosReceiptHelper = new ESCPosReceiptHelper();
                    AsyncEscPosPrinter printer = null;
                    if (printer_type.equals("Bluetooth")) {
                        if (deviceConnection == null)
                            return;
                    } else if (printer_type.equals("WiFi")) {
                        if (deviceConnection == null)
                            return;

                    } else if (printer_type.equals("USB")) {
                        UsbManager usbManager1 = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                        UsbDevice usbDevice = usbConnection.getDevice();
                        if (usbManager1 == null && usbDevice == null) {
                            return;
                        }
                    } else {
                        return;
                    }

                    // Callback for the print task. onError retries the whole attempt, including
                    // the device lookup, with tryCount + 1 while tryCount < 3, and otherwise
                    // performs the same final-failure reporting as the connection branch above.
                    AsyncEscPosPrint.OnPrintFinished onPrintFinished = new AsyncEscPosPrint.OnPrintFinished() {
                        @Override
                        public void onError(AsyncEscPosPrinter printer, int codeException) {
                            LogsHelper.writeStringToFileInDoccumentsFolder("AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                            Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                            if (tryCount < 3) {
                                LogsHelper.writeStringToFileInDoccumentsFolder("########## Exception retrying count" + tryCount + " orderId: " + orderId);
                                if(printer_type.equals("USB")){
                                    PrinterCheckerGenericHelper.addDelay();
                                }
                                printMainReceipt(tryCount + 1,to, cartModel, orderNo, orderId, isAsapStr, printCount, paymentDetailsModel, isOpenDrawer, methodChannelResult, isForBitPrinting, printer_type, create_at, paperWidth, isSelectedLarge, isPaid, isFromNotification, isForMainTicketPrintStr, isForCategoryPrintStr, isOpenDrawerStr, isForKitchenPrintWithNoBit, selectedPrinter, context);
                            } else {
                                MainActivity.savePrinterSuccessOrFail(to, "", false, true,context);
                                LogsHelper.writeStringToFileInDoccumentsFolder("########## Exception Failed to connect :" + printer_type + ":  isFromNotification:" + isFromNotification + " orderId: " + orderId);
                                isAlreadyInProgress = false;
                                setProgressStopped();
                                if (!isFromNotification) {
                                    MainActivity.setPrintingCompleted(isForBitPrinting, methodChannelResult, false);
                                } else {
                                    BluetoothPrintQueueModel bluetoothPrintQueueModel = new BluetoothPrintQueueModel(null, cartModel, orderNo, orderId, isAsapStr, isForMainTicketPrintStr, isForCategoryPrintStr, paymentDetailsModel, methodChannelResult, isForBitPrinting, isOpenDrawerStr, isPaid, create_at, isForKitchenPrintWithNoBit, isSelectedLarge, selectedPrinter, isFromNotification);
                                    MainActivity.RetryPrintQueueQ.add(bluetoothPrintQueueModel);
                                    MainActivity.setPrintingCompletedForReprintIfFail(methodChannelResult, false, "", orderId, true);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(AsyncEscPosPrinter printer) {
                            // The beep reuses the connection object the receipt went out on;
                            // playSound runs it on its own thread, so a slow or failing beep does
                            // not hold up reporting.
                            playSound(1,printer.getPrinterConnection());
                            // Success is reported to the caller before the printer's queue is
                            // released.
                            MainActivity.setPrintingCompleted(isForBitPrinting, methodChannelResult, true);
                            MainActivity.savePrinterSuccessOrFail(to, "", false, false,context);
                            // Queue release and progress clearing are posted to the UI thread and
                            // delayed 50 ms. MainActivity.notifyPrintDone(queueItem) lets the
                            // printer's queue move on, and notification jobs also put "printDone"
                            // into MainActivity.doneRetryQ. isAlreadyInProgress therefore stays
                            // true until this delayed step has run.
                            try {
                                ((Activity) context).runOnUiThread(() -> {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                MainActivity.notifyPrintDone(queueItem);
                                                if (isFromNotification) {
                                                    MainActivity.doneRetryQ.put("printDone");
                                                }
                                                LogsHelper.writeStringToFileInDoccumentsFolder("########## Print queue done  orderId: " + orderId);
                                            } catch (Exception ex) {
                                                LogsHelper.writeStringToFileInDoccumentsFolder("########## Print queue ERROR  orderId: " + orderId);
                                            }
                                            isAlreadyInProgress = false;
                                            setProgressStopped();
                                        }
                                    }, 50);
                                });
                            } catch (Exception ex) {
                                // Reached if posting to the UI thread throws, for example when
                                // context is not an Activity and the cast fails; the same release
                                // steps then run at once on the current thread.
                                try {
                                    MainActivity.notifyPrintDone(queueItem);
                                    if (isFromNotification) {
                                        MainActivity.doneRetryQ.put("printDone");
                                    }
                                    LogsHelper.writeStringToFileInDoccumentsFolder("########## Print queue done  orderId: " + orderId);
                                } catch (Exception ex1) {
                                    LogsHelper.writeStringToFileInDoccumentsFolder("########## Print queue ERROR  orderId: " + orderId);
                                }
                                isAlreadyInProgress = false;
                                setProgressStopped();
                            }
                            LogsHelper.writeStringToFileInDoccumentsFolder("AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                            Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                            // Tells Flutter the printer answered, by rebuilding its settings into
                            // a PrinterCheckerModel.
                            sendPrinterConnectionOkay(selectedPrinter);
                        }
                    };
                    // The same task class runs the job for every printer type; it receives the
                    // context and the callback above.
                    AsyncUsbEscPosPrint usbEscPosPrint = new AsyncUsbEscPosPrint(
                            context,
                            onPrintFinished
                    );
                    // The receipt layout is built on deviceConnection, which for USB is the first
                    // of the two lookups.
                    printer = escPosReceiptHelper.getMainReceiptEscPosPrinter(deviceConnection, cartModel, orderNo, orderId, isAsapStr, printCount, paymentDetailsModel,
                            isOpenDrawer, methodChannelResult, isForBitPrinting, printer_type, create_at, paperWidth, isSelectedLarge, isPaid);
                    usbEscPosPrint.execute(printer);
                }


            }

        } catch (Exception ex) {
            // An unexpected exception reports the job as not printed and frees its printer's
            // queue, then clears the progress state. The nested try ensures the flag is cleared
            // even if logging or stopping the timer throws.
            MainActivity.setPrintingCompleted(isForBitPrinting, methodChannelResult, false);
            MainActivity.notifyPrintDone(queueItem);
            try {
                LogsHelper.writeStringToFileInDoccumentsFolder("Printer Exp 2 " + ex.getLocalizedMessage());
                isAlreadyInProgress = false;
                setProgressStopped();
            } catch (Exception ex1) {
                LogsHelper.writeStringToFileInDoccumentsFolder("Printer Exp 3 " + ex1.getLocalizedMessage());
                isAlreadyInProgress = false;
                setProgressStopped();
            }
        }
    }

    /**
     * Copies each setting of the given printer into a PrinterCheckerModel, adding "true" and an
     * empty string as the last two values, and sends it to Flutter through MainActivity. A null
     * printer throws a NullPointerException here, inside onSuccess.
     */
    private void sendPrinterConnectionOkay(PrinterModel.Printer printer){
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
         PrinterCheckerModel m  = new PrinterCheckerModel(id, address, is_master, categoriesJson, type, printCount, isOpenDrawer, paperType, printerBrand, starJson,"true","");
        MainActivity.sendPrinterWarningsToDataToFlutter(m);
    }

    /**
     * Beep attempts: playSound starts with 1, and each failure retries only while count < 2, so at
     * most two beeps are tried.
     */
    int playSoundMaxTries =2;
    /**
     * Opens the connection, waits 60 ms, writes the bytes in bs and sends them, then disconnects.
     * Each failure point, whether connect, sleep, send or any other exception, retries through
     * playSound on a fresh thread rather than looping here. If the connection reports not
     * connected after the wait, nothing is written and no retry happens.
     */
    void playBeepEsc(int count, DeviceConnection deviceConnection) {
        try {
            deviceConnection.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (count < playSoundMaxTries) {
                playSound(count+1,deviceConnection);
            }
            return;
        }

        try {
            Thread.sleep(60);
        } catch (Exception ex) {
            if (count < playSoundMaxTries) {
                playSound(count+1,deviceConnection);
            }
            return;
        }

        try {
            if (deviceConnection.isConnected()) {
                byte[] bs = new byte[] {27, 'B', 2, 2};

                deviceConnection.write(bs);

                try {
                    // write only buffers the bytes; send pushes them out, with 1000 passed as its
                    // argument.
                    deviceConnection.send(1000);
                } catch (Exception ex) {
                    Log.d("msg", "" + ex.getStackTrace());
                    if (count < playSoundMaxTries) {
                        playSound(count+1,deviceConnection);
                    }
                    return;
                }
                deviceConnection.disconnect();
            }
        } catch (Exception ex) {
            if (count < playSoundMaxTries) {
                playSound(count+1,deviceConnection);
            }
            return;
        }
    }

    /**
     * Each call starts a new thread, so retries from playBeepEsc also run on a new thread rather
     * than on the caller's.
     */
    void playSound(int count,DeviceConnection finalConnection) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                playBeepEsc(count,finalConnection);
            }
        });
        t.start();
    }


    /**
     * Clears the shared in-progress flag immediately, but stops the timer only once the UI thread
     * runs the posted action; context must be an Activity.
     */
    private void setProgressStopped(){
        isAlreadyInProgress = false;
        ((Activity) context).runOnUiThread(() -> {
            TimmerHelper.stopTimer();
        });
    }

    /**
     * Builds the order label for an order. orderSequence "0" leaves the plain orderId. Otherwise
     * the sequence is split on '-': Website orders use the first segment, others the second.
     * Example: sequence "A-12", orderfrom "App", orderId "345": paid and synced (isSynced "1")
     * gives "(#12) 345"; unpaid, or paid but not synced, gives "(#12)" followed directly by
     * DeviceName, or nothing more if DeviceName is null. Any exception, such as a null
     * orderSequence, returns the plain orderId text.
     */
    public static String getOrderNum(String orderId, CartModel oldOrder, boolean isPaid) {
        String orderIdStr = "" + orderId;
        String ordersqnc = "";
        try {

            ordersqnc = oldOrder.orderSequence;
            if (!ordersqnc.equals("0")) {
                String[] result = ordersqnc.split("-");

                try {
                    if(oldOrder.orderfrom.equals("Website")){
                        ordersqnc = result[0];
                    }else {
                        String sequencePart = "";
                        // The loop assigns the second segment on each pass, so the result is
                        // result[1] whenever there are at least two segments, e.g. "A-12-3" gives
                        // "12".
                        for (int i = 0; i < result.length; i++) {
                            sequencePart = result[1];
                        }
                        ordersqnc = sequencePart;
                    }
                } catch (Exception ex) {
                    // keep the whole sequence when it cannot be split
                }

                if (ordersqnc != null) {
                    orderIdStr = "(#" + ordersqnc + ") " + orderId;
                }

                String isSynced = oldOrder.getIsSynced();
                boolean isSync = false;
                if (isSynced != null) {
                    isSync = isSynced.equals("1");
                }
                // Unpaid orders and paid but unsynced ones drop the orderId and use the device
                // name instead; the space after the bracket appears only in the paid and synced
                // form.
                if (!isPaid) {
                    orderIdStr = "(#" + ordersqnc + ")" + (oldOrder != null && oldOrder.DeviceName != null && oldOrder.DeviceName != "" ? "" + oldOrder.DeviceName : "");
                } else if (isPaid && !isSync) {
                    orderIdStr = "(#" + ordersqnc + ")" + (oldOrder != null && oldOrder.DeviceName != null && oldOrder.DeviceName != "" ? "" + oldOrder.DeviceName : "");
                }
            }
        } catch (Exception ex) {
        }

        return orderIdStr;
    }

    /**
     * Scans the paired Bluetooth printers listed by the library for one whose device address
     * equals address. Called with 1, it rescans while fetchTryCount < 4, so up to four scans; an
     * exception during a scan is swallowed and counts as not found. Returns null if none matches.
     */
    private DeviceConnection getBluetoothDevice(int fetchTryCount, String address) {
        final Gson gson = new Gson();
        BluetoothPrintersConnections connections = new BluetoothPrintersConnections();
        BluetoothConnection[] lst = connections.getList();
        gson.toJson(lst);
        BluetoothConnection bluetoothConnection = null;
        try {
            for (int i = 0; i < lst.length; i++) {
                if (lst[i].getDevice().getAddress().equals(address)) {
                    bluetoothConnection = lst[i];
                    break;
                }
            }
        } catch (Exception ex) {

        }

        if (bluetoothConnection == null && fetchTryCount < 4) {
            return getBluetoothDevice(fetchTryCount + 1, address);
        }

        return bluetoothConnection;
    }

    /**
     * Creates a TCP connection object to address on port 9100 with a 5000 ms timeout and returns
     * it, so it never returns null; fetchTryCount is only logged.
     */
    private DeviceConnection getWifiDevice(int fetchTryCount, String address) {
        final Gson gson = new Gson();
        TcpConnection connection = new TcpConnection(address, 9100, 5000);
        String json = gson.toJson(connection);
        LogsHelper.writeStringToFileInDoccumentsFolder(fetchTryCount + " Wifi fetchTryCount - " + json);
        return connection;
    }

    /**
     * Expects address as comma-separated parts whose values follow a colon and start with a
     * two-character prefix before hexadecimal digits. Example: "vendor:0x04b8,product:0x0202"
     * gives vendorId 1208 and modelID 514, matched against each attached device's vendor and
     * product ids. Rescans up to four times like the Bluetooth lookup; a malformed address or any
     * other exception returns null.
     */
    private UsbConnection getUsbDevice(int fetchTryCount, String address) {
        try {
            UsbConnection usbConnection = null;
            final Gson gson = new Gson();
            UsbPrintersConnections connections = new UsbPrintersConnections(context);
            UsbConnection[] lst = connections.getList();
            String json = gson.toJson(lst);
            LogsHelper.writeStringToFileInDoccumentsFolder(fetchTryCount + " USB fetchTryCount - " + json);
            String[] addressArr = address.split(",");
            String vendorStr = addressArr[0].split(":")[1];
            String modelStr = addressArr[1].split(":")[1];
            int vendorId = Integer.parseInt(vendorStr.substring(2), 16);
            int modelID = Integer.parseInt(modelStr.substring(2), 16);

            for (int i = 0; i < lst.length; i++) {
                if (vendorId == lst[i].getDevice().getVendorId() && modelID == lst[i].getDevice().getProductId()) {
                    usbConnection = lst[i];
                    break;
                }
            }

            if (usbConnection == null && fetchTryCount < 4) {
                return getUsbDevice(fetchTryCount + 1, address);
            }

            return usbConnection;
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Turns a rendered receipt bitmap into printable text for a new AsyncEscPosPrinter on
     * deviceConnection. The width passed to the printer is 48 when paperWidth equals
     * MainActivity.paperWidthSmall and 70 otherwise.
     */
    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection deviceConnection, Bitmap printReceiptBitmap, int paperWidth) {

        float width = paperWidth == MainActivity.paperWidthSmall ? 48f : 70f;

        // Grayscale followed by a threshold of 150 makes the image pure black and white; if either
        // step throws, the original bitmap is printed unchanged.
        try {
            printReceiptBitmap = binarizeBitmap(convertToGrayscale(printReceiptBitmap), 150);
        } catch (Exception e) {
        }

        AsyncEscPosPrinter printer =
                new AsyncEscPosPrinter(deviceConnection, 210, width, 47);
        final StringBuilder textToPrintBuilder = new StringBuilder();
        int bitmapWidth = printReceiptBitmap.getWidth();
        int bitmapHeight = printReceiptBitmap.getHeight();

        // The bitmap is cut into strips at most 256 pixels tall, each centred as its own img tag.
        // Example: a 600-pixel-tall bitmap gives strips at y = 0, 256 and 512 with heights 256,
        // 256 and 88.
        for (int y = 0; y < bitmapHeight; y += 256) {
            Bitmap sliceBitmap = Bitmap.createBitmap(
                    printReceiptBitmap,
                    0,
                    y,
                    bitmapWidth,
                    Math.min(256, bitmapHeight - y)
            );
            String hex = PrinterTextParserImg.bitmapToHexadecimalString(printer, sliceBitmap);
            textToPrintBuilder.append("[C]<img>").append(hex).append("</img>\n");
        }
        // A final right-aligned empty line ends the text.
        textToPrintBuilder.append("[R]\n");
        return printer.addTextToPrint(textToPrintBuilder.toString());
    }


    /**
     * Returns a new ARGB_8888 bitmap of the same size with each pixel replaced by a weighted gray,
     * the weights summing to one, and full opacity from Color.rgb. Example: pure red (255, 0, 0)
     * becomes gray 76, since 0.3 × 255 = 76.5 truncates to 76.
     */
    public Bitmap convertToGrayscale(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap grayscaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = originalBitmap.getPixel(i, j);

                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                // Convert to grayscale using the luminance formula
                int gray = (int) (0.3 * r + 0.59 * g + 0.11 * b);

                // Set pixel to grayscale color
                grayscaleBitmap.setPixel(i, j, Color.rgb(gray, gray, gray));
            }
        }

        return grayscaleBitmap;
    }

    /**
     * Assumes the input is already gray, so one channel stands for all three. Pixels darker than
     * threshold turn black and the rest white; with 150, gray 149 is black and 150 is white, so
     * the red example above (76) prints black.
     */
    public Bitmap binarizeBitmap(Bitmap originalBitmap, int threshold) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap binarizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // Get the pixel value
                int pixel = originalBitmap.getPixel(i, j);

                // Get the grayscale value (using the red channel as the grayscale value)
                int gray = Color.red(pixel);

                // Set the pixel to black or white based on the threshold
                if (gray < threshold) {
                    binarizedBitmap.setPixel(i, j, Color.BLACK);
                } else {
                    binarizedBitmap.setPixel(i, j, Color.WHITE);
                }
            }
        }

        return binarizedBitmap;
    }


    /**
     * Entry point when the helper runs on a thread: starts attempt 1 with the stored fields.
     */
    @Override
    public void run() {
        printMainReceipt(1,to, cartModel, orderNo, orderId, isAsapStr, printCount, paymentDetailsModel,
                isOpenDrawer, methodChannelResult, isForBitPrinting, printer_type, create_at, paperWidth, isSelectedLarge, isPaid, isFromNotification,
                isForMainTicketPrintStr, isForCategoryPrintStr, isOpenDrawerStr,
                isForKitchenPrintWithNoBit, selectedPrinter, context);
    }

    /**
     * Packs the bitmap into one bit per pixel in row-major order, index = y × width + x, with a
     * bit set for dark pixels (luminance below 127). Example: in a 3-by-2 bitmap the pixel at x 1,
     * y 1 is bit 4. Unlike binarizeBitmap, this computes luminance from all three channels and
     * uses its own threshold.
     */
    private BitSet getBitsImageData(Bitmap bitmap) {
        int threshold = 127;
        int index = 0;
        int dimensions = bitmap.getWidth() * bitmap.getHeight();
        BitSet data = new BitSet(dimensions);

        // Loop over the bitmap's pixels row by row

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);

                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);

                // Calculate a greyscale value between 0 and 255.
                int luminance = (int) (0.3 * red + 0.59 * green + 0.11 * blue);

                // Set a bit if the luminance is below the threshold.
                data.set(index, (luminance < threshold));

                index++;

            }

        }
        return data;
    }

}
