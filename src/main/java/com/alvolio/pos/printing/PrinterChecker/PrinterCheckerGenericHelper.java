/*
 * Runs a background worker that checks Bluetooth, USB and WiFi printers one at a time and reports
 * each result to the Flutter side through MainActivity.sendPrinterWarningsToDataToFlutter. Callers
 * add printers to checkGenericQueueQ, and the worker passes each one to checkConnection. Bluetooth
 * and USB printers go on to checkConnectionESCPOS, while WiFi printers have their real-time status
 * queried over TCP through AutoReplyPrint. Each check that finishes normally puts a token on
 * doneGenericQ, and that token paces the worker. startCheckingGenericPrinterQueue must run first,
 * because it sets the static context used by USB lookups and by UI-thread reporting.
 */
package com.alvolio.pos.printing.PrinterChecker;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.connection.tcp.TcpConnection;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.google.gson.Gson;
import com.alvolio.pos.LogsHelper;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.PrinterCheckerModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.printing.escposprint.AsyncEscPosPrinter;
import com.alvolio.pos.printing.escposprint.EscPosPrinterHelper;
import com.sun.jna.Pointer;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class PrinterCheckerGenericHelper {
    /**
     * Printers waiting to be checked; the worker blocks on take(), so a producer only has to add
     * to this queue.
     */
    public static LinkedBlockingDeque<PrinterModel.Printer> checkGenericQueueQ = new LinkedBlockingDeque<>();
    /**
     * Completion tokens ("checkSuccess" or "checkError"); the worker only cares that one arrived,
     * not which text it carries.
     */
    public static LinkedBlockingDeque<String> doneGenericQ = new LinkedBlockingDeque<>();
    /**
     * Attempts allowed per check when fetchTryCount starts at 1: a failure on attempt 1 retries
     * and a failure on attempt 2 reports, so each printer is tried twice.
     */
    private static int printerConnectionRetryCount = 2;
    /**
     * Clears both queues, dropping anything queued earlier, then starts a worker thread that loops
     * forever; each call starts another such thread on the same shared queues.
     */
    public static void startCheckingGenericPrinterQueue(Context context) {
        PrinterCheckerGenericHelper.context = context;
        doneGenericQ.clear();
        checkGenericQueueQ.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Short pause before the first take; if this sleep is interrupted, the trace
                    // is printed and the loop still starts.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while (true) {
                    try {

                        PrinterModel.Printer printer = checkGenericQueueQ.take();
                        if (printer != null) {
                            // Drops any late token from the previous check so it cannot end this
                            // wait early.
                            doneGenericQ.clear();
                            // While a print job is in progress the check is skipped and no token
                            // is put, so the worker then waits the full 4 s before the next
                            // printer.
                            if (!EscPosPrinterHelper.isAlreadyInProgress) {
                                checkConnection(printer, 1);
                            }
                            // Waits at most 4 s for a token. A check that has not finished by then
                            // does not block the next request, and its late token is cleared when
                            // the next request is taken.
                            doneGenericQ.poll(4000, TimeUnit.MILLISECONDS);
                            Thread.sleep(200);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }
    /**
     * Set by startCheckingGenericPrinterQueue and read by USB lookups; Bluetooth and USB success
     * reports cast it to Activity, and if that cast throws, the surrounding catch swallows it and
     * no token is put.
     */
    public static Context context = null;
    /**
     * Finds the USB printer whose vendor and product ids match address, listing the devices again
     * until three listings have been made (fetchTryCount 1, 2, 3) when there is no match. Returns
     * null when nothing matches or on any exception, including an address that is not in the
     * expected form.
     */
    private static UsbConnection getUsbDevice(int fetchTryCount, String address) {
        try {
            UsbConnection mUsbDevice = null;
            UsbConnection[] devices = new UsbPrintersConnections(context).getList();


            Gson gg = new Gson();
            LogsHelper.writeStringToFileInDoccumentsFolder(fetchTryCount + " USB fetchTryCount - " + gg.toJson(devices));

            int vendorId = -1;
            int productId = -1;
            String line1 = address;

            // address is split into two comma-separated "key:value" parts; from each value the
            // first two characters are dropped and the rest is read as hex. For
            // "v:0x04b8,p:0x0202" this gives vendorId 1208 and productId 514.
            String[] separatedStr = line1.split(",");
            String vendor = separatedStr[0];
            String product = separatedStr[1];

            String[] vendorKeyValueWorldArr = vendor.split(":");
            String vendorKeyValueStr = vendorKeyValueWorldArr[1];
            vendorId = Integer.parseInt(vendorKeyValueStr.substring(2), 16);

            String[] productKeyValueWorldArr = product.split(":");
            String productKeyValueStr = productKeyValueWorldArr[1];
            productId = Integer.parseInt(productKeyValueStr.substring(2), 16);

            // The first matching device wins.
            for (final UsbConnection device : devices) {
                if (vendorId == device.getDevice().getVendorId() && productId == device.getDevice().getProductId()) {
                    mUsbDevice = device;
                    break;
                }
            }

            if (mUsbDevice == null && fetchTryCount < 3) {
                return getUsbDevice((fetchTryCount+1),address);
            } else {
                return mUsbDevice;
            }
        } catch (Exception r) {
            return null;
        }

    }
    /**
     * Resolves a connection for a Bluetooth or USB printer, opens it, waits, and reports success
     * if it is still connected. A failure (no device found, connect() throwing, or not connected
     * after the wait) leads to a 300 ms delay and a retry through checkConnection with
     * fetchTryCount + 1. On the last attempt it instead reports "false" and puts "checkError". An
     * unknown type returns with neither a report nor a token.
     */
    private static void checkConnectionESCPOS(PrinterModel.Printer printer, int fetchTryCount) {

        String address = printer.address;
        String type = printer.type;


        DeviceConnection mPrinter = null;
        UsbConnection usbprinterConnection = null;
        // Each lookup retries internally, on top of the attempts counted by fetchTryCount.
        if (type.equals("Bluetooth")) {
            mPrinter = getBluetoothDevice(1, address);
        } else if (type.equals("WiFi")) {
            mPrinter = getWifiDevice(1, address);
        } else if (type.equals("USB")) {
            mPrinter = getUsbDevice(1, address);
            usbprinterConnection = getUsbDevice(1, address);
        }


        DeviceConnection printerConnection = mPrinter;
        String errorMessage = "Check Connection";
        boolean isConnected = false;
        // How long the opened connection is held before its state is read: 600 ms for Bluetooth,
        // 300 ms otherwise.
        int waitTime = 300;

        DeviceConnection selectedDevice;
        if (type.equals("Bluetooth")) {
            waitTime = 600;
            selectedDevice = printerConnection;
            if (selectedDevice == null) {
                errorMessage = "Check Bluetooth Connection";
                isConnected = false;
            } else {
                errorMessage = "Check Connection";
                isConnected = true;
            }
        } else if (type.equals("WiFi")) {
            selectedDevice = printerConnection;
            if (selectedDevice == null) {
                errorMessage = "Check WIFI Connection";
                isConnected = false;
            } else {
                errorMessage = "Check Connection";
                isConnected = true;
            }

        } else if (type.equals("USB")) {
            // A USB success also needs the system UsbManager to be available.
            selectedDevice = usbprinterConnection;
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (selectedDevice == null || usbManager == null) {
                errorMessage = "Check USB Connection";
                isConnected = false;
            } else {
                isConnected = true;

            }

        } else {
            return;
        }

        // Retries go back through checkConnection, so the type is dispatched again; only the last
        // attempt reports, using the type-specific message set above.
        if (!isConnected) {
            if (fetchTryCount < printerConnectionRetryCount) {
                addDelay();
                checkConnection(printer, fetchTryCount + 1);
            } else {
                MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(printer.id, printer.address, printer.is_master, printer.categoriesJson, printer.type,
                        printer.printCount, printer.isOpenDrawer, printer.paperType, printer.printerBrand, printer.starJson, "false", errorMessage));
                try {
                    doneGenericQ.put("checkError");
                } catch (Exception a) {
                }
            }
            return;
        }

        long delay = waitTime;
        try {
            // Opening the connection is what proves the printer can be reached; the lookups above
            // only found a candidate.
            printerConnection.connect();
        } catch (Exception a) {
            a.printStackTrace();
            if (fetchTryCount < printerConnectionRetryCount) {
                addDelay();
                checkConnection(printer, fetchTryCount + 1);
            } else {
                MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(printer.id, printer.address, printer.is_master, printer.categoriesJson,
                        printer.type, printer.printCount, printer.isOpenDrawer, printer.paperType,
                        printer.printerBrand, printer.starJson, "false","Printer Connection error"));
                try {
                    doneGenericQ.put("checkError");
                } catch (Exception e) {
                }
            }
            return;
        }

        try {
            Thread.sleep(delay);
        } catch (Exception o) {

        }

        try {
            // Success is judged after the wait, so a link that drops during it counts as a
            // failure.
            if (printerConnection.isConnected()) {
                // The connection is closed before reporting. The report and the success token are
                // posted to the UI thread, so the token reaches doneGenericQ only once that thread
                // runs the task.
                printerConnection.disconnect();

                                    ((Activity) context).runOnUiThread(() -> {
                                        MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(printer.id, printer.address, printer.is_master, printer.categoriesJson,
                                                printer.type, printer.printCount, printer.isOpenDrawer, printer.paperType,
                                                printer.printerBrand, printer.starJson, "true",""));
                                        try {
                                            doneGenericQ.put("checkSuccess");
                                        } catch (Exception a) {
                                        }
                                    });



            } else {
                try {
                    // Closed even on failure so that a retry starts from a fresh connection;
                    // errors while closing are ignored.
                    printerConnection.disconnect();
                } catch (Exception h) {

                }
                if (fetchTryCount < printerConnectionRetryCount) {
                    addDelay();
                    checkConnection(printer, fetchTryCount + 1);
                } else {
                    MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(printer.id, printer.address, printer.is_master, printer.categoriesJson,
                            printer.type, printer.printCount, printer.isOpenDrawer, printer.paperType,
                            printer.printerBrand, printer.starJson, "false","Printer Connection error"));
                    doneGenericQ.put("checkError");
                }
            }
        } catch (Exception a) {

        }


    }
    /**
     * Looks for a Bluetooth printer connection whose device address equals address. It lists the
     * devices at most twice (fetchTryCount 1 and 2) and returns null if neither listing matches.
     */
    private static DeviceConnection getBluetoothDevice(int fetchTryCount, String address) {
        DeviceConnection mPrinter = null;

        Gson gson = new Gson();
        BluetoothConnection[] devices = new BluetoothPrintersConnections().getList();
        final String logMsg = gson.toJson(devices);
        int i = 0;
        while (i < devices.length) {
            try {
                BluetoothConnection device = devices[i];
                if (device.getDevice().getAddress().equals(address)) {
                    mPrinter = devices[i];
                    break;
                }
            } catch (Exception e) {
                // a device that cannot be read ends the search
                break;
            }
            i++;
        }

        if (mPrinter == null && fetchTryCount < 2) {
            return getBluetoothDevice((fetchTryCount+1),address);
        } else {
            return mPrinter;
        }

    }

    /**
     * Builds a new, unopened TCP connection to port 9100 with a 5000 ms timeout and never returns
     * null. Nothing is sent until connect() is called, and fetchTryCount only appears in the log
     * line.
     */
    private static DeviceConnection getWifiDevice(int fetchTryCount, String address) {
        DeviceConnection mPrinter = null;
        Gson gg = new Gson();

        mPrinter = new TcpConnection(address, 9100, 5000);

        LogsHelper.writeStringToFileInDoccumentsFolder(fetchTryCount + " Wifi fetchTryCount - " + gg.toJson(mPrinter));

        return mPrinter;
    }

    /**
     * Wraps the connection in an AsyncEscPosPrinter whose text body is empty.
     */
    private static AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection) {

        return new AsyncEscPosPrinter(printerConnection, 1, 1f, 1)
                .addTextToPrint("");
    }

    /**
     * Runs one attempt for a printer. Bluetooth and USB go to checkConnectionESCPOS, WiFi is
     * checked here, and any other type returns with no report and no token. An exception puts
     * "checkError" without reporting to Flutter.
     */
    private static void checkConnection(PrinterModel.Printer printer, int fetchTryCount) {
        try {

            String type = printer.getType();
            String address = printer.getAddress();



            if (type.equals("Bluetooth")) {
                checkConnectionESCPOS(printer, fetchTryCount);
                return;
            }

            if (!type.equals("WiFi")){
                if (type.equals("USB")) {
                    checkConnectionESCPOS(printer, fetchTryCount);
                    return;
                }

                return;
            }



            // The port opened here is closed once its status is read. A null port becomes "Printer
            // connection error".
            Pointer port = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(null, address, ((short) 9100), 5000, 0);
            String connectionError = Test_Pos_QueryRTStatus(port);
            if (port != null) AutoReplyPrint.INSTANCE.CP_Port_Close(port);

            // An empty status string means none of the checked fault flags was set. With
            // printerConnectionRetryCount 2, a non-empty result on attempt 1 retries at once, and
            // one on attempt 2 reports "false" with that message.
            if (connectionError.trim().isEmpty()) {
                MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(printer.id, printer.address, printer.is_master, printer.categoriesJson, 
                        printer.type, printer.printCount, printer.isOpenDrawer, printer.paperType,
                        printer.printerBrand, printer.starJson, "true",connectionError));
                try {
                    doneGenericQ.put("checkSuccess");
                } catch (Exception a) {
                }
                return;
            } else {
                if (fetchTryCount < printerConnectionRetryCount) {
                    if (type.equals("USB")){
                        addDelay();
                    }
                    checkConnection(printer, fetchTryCount + 1);
                } else {
                    MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(printer.id, printer.address, printer.is_master, printer.categoriesJson, 
                            printer.type, printer.printCount, printer.isOpenDrawer, printer.paperType,
                            printer.printerBrand, printer.starJson, "false",connectionError));
                    try {
                        doneGenericQ.put("checkError");
                    } catch (Exception a) {
                    }
                    return;
                }
            }
        } catch (Exception t) {
            try {
                // A null type or address also ends here, through the exception it raises.
                doneGenericQ.put("checkError");
            } catch (Exception a) {
            }
        }

    }




    /**
     * A fixed 300 ms pause between retries; it always returns 0 and ignores interruption.
     */
    public static int addDelay() {
        try {
            Thread.sleep(300);
        } catch (Exception u) {
        }

        return 0;
    }

    /**
     * Turns the printer's real-time status into a message. It returns "Printer connection error"
     * for a null port, a zero status from the 3000 ms query, or an exception. Otherwise it returns
     * the highest-priority flag message, or "" when no flag matches.
     */
    public static String Test_Pos_QueryRTStatus(final Pointer port) {
        if (port == null) return "Printer connection error";
        try {
            String errorString = "";
            int rt_status = AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port, 3000);
            if (rt_status != 0) {
                String rtStatusText = "" + String.format("RTStatus: %02x %02x %02x %02x\r\n", ((rt_status >> 0) & 0xFF), ((rt_status >> 8) & 0xFF), ((rt_status >> 16) & 0xFF), ((rt_status >> 24) & 0xFF));
            } else {
                return "Printer connection error";
            }

            long rt_status_l = ((long) rt_status);
            // The checks run in order and each overwrites errorString, so out of paper outranks
            // cover open, which outranks offline.
            if (AutoReplyPrint.CP_RTSTATUS_Helper.CP_RTSTATUS_OFFLINE(rt_status_l)) {
                errorString = "Printer is offline";
            }
            if (AutoReplyPrint.CP_RTSTATUS_Helper.CP_RTSTATUS_COVERUP(rt_status_l)) {
                errorString = "Printer cover is open";
            }
            if (AutoReplyPrint.CP_RTSTATUS_Helper.CP_RTSTATUS_NOPAPER(rt_status_l)) {
                errorString = "Printer is out of paper";
            } else if (((rt_status >> 24) & 0x60L) == 0x60L) {

                errorString = "Printer is out of paper.";
            }
            return errorString;

        } catch (Exception y) {
        }

        return "Printer connection error";
    }

}
