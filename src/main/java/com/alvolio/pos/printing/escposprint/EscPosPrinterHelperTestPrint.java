/*
 * Runs a test print on one printer picked by connection type and identifier, as a Runnable whose
 * run calls printFunction at try 1. printFunction resolves a DeviceConnection for Bluetooth (by
 * address match), WiFi (a TCP connection to port 9100) or USB (by vendor and product IDs parsed
 * from the identifier). It then hands a test receipt job to AsyncUsbEscPosPrint, and tries again
 * up to try 3 when no connection is found or the print callback reports an error. On success it
 * sounds the printer's buzzer on a separate thread and reports the result through
 * MainActivity.savePrinterSuccessOrFail. The static isAlreadyInProgress flag and the TimmerHelper
 * timer are cleared when the last try fails or an exception is caught, while helpers below format
 * order numbers and turn a logo bitmap into strips of two-tone image markup.
 */
package com.alvolio.pos.printing.escposprint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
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
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.PrinterCheckerModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.printing.PrinterChecker.PrinterCheckerGenericHelper;

import java.util.BitSet;

public class EscPosPrinterHelperTestPrint implements Runnable {
    /**
     * Printer identifier: a Bluetooth address, a WiFi host, or for USB a string holding hex vendor
     * and product IDs; the same value is passed when reporting success or failure.
     */
    private String to;
    String printer_type;
    Context context;
    String deviceNameOrId;
    int playSoundMaxTries = 2;
    PrinterModel.Printer selectedPrinter;

    /**
     * Static, so every instance shares it; this file only ever sets it to false, on final failure
     * or a caught exception, and the success path leaves it unchanged.
     */
    public static boolean isAlreadyInProgress = false;

    /**
     * Stores the arguments so run can pass them to printFunction; deviceNameOrId is used only when
     * building the test receipt job.
     */
    public EscPosPrinterHelperTestPrint(String to, String printer_type, PrinterModel.Printer selectedPrinter, Context context, String deviceNameOrId) {
        this.to = to;
        this.printer_type = printer_type;
        this.selectedPrinter = selectedPrinter;
        this.context = context;
        this.deviceNameOrId = deviceNameOrId;
    }

    /**
     * tryCount starts at 1 and each failed try below 3 calls this method again with tryCount + 1,
     * so at most three tries run, each resolving the connection afresh. The parameters shadow the
     * fields of the same names and are passed through unchanged.
     */
    public void printFunction(final int tryCount, String to, String printer_type, PrinterModel.Printer selectedPrinter, Context context) {

        UsbConnection selectedUsbDevice = null;
        DeviceConnection usbConnection = null;
        boolean isConnected = false;
        try {

            // The lookups retry on their own: getBluetoothDevice and getUsbDevice scan up to four
            // times before returning null, while getWifiDevice always returns a new TcpConnection,
            // so WiFi is never null here.
            if (printer_type.equals("Bluetooth")) {
                usbConnection = getBluetoothDevice(1, to);
                isConnected = usbConnection != null;
            } else if (printer_type.equals("WiFi")) {
                usbConnection = getWifiDevice(1, to);
                isConnected = usbConnection != null;
            } else if (printer_type.equals("USB")) {
                usbConnection = getUsbDevice(1, to);
                // Kept as the concrete UsbConnection so getDevice can be called on it further
                // down.
                selectedUsbDevice = getUsbDevice(1, to);
            } else {

                // Any other printer_type ends the call with nothing printed or reported.
                return;
            }
            if (usbConnection == null) {

                // Only logged; the connected check below decides whether to try again.
                LogsHelper.writeStringToFileInDoccumentsFolder("XXXXX DeviceConnection is null");

            }

            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (printer_type.equals("Bluetooth")) {
                isConnected = usbConnection != null;
            } else if (printer_type.equals("WiFi")) {
                isConnected = usbConnection != null;
            } else if (printer_type.equals("USB")) {

                // For USB, connected means a matching device was found and the USB system service
                // exists; no permission or port check happens here.
                isConnected = selectedUsbDevice != null && usbManager != null;

            } else {

                return;
            }
            // Example: a Bluetooth address that is not in the paired list gives null on tries 1
            // and 2, each calling again; on try 3 savePrinterSuccessOrFail(to, "", false, true,
            // context) is called and progress is cleared.
            if (!isConnected) {

                if (tryCount < 3) {

                    if (printer_type.equals("USB")) {

                        // Only USB tries wait through PrinterCheckerGenericHelper.addDelay before
                        // the next attempt.
                        PrinterCheckerGenericHelper.addDelay();
                    }
                    printFunction(tryCount + 1, to, printer_type, selectedPrinter, context);
                } else {
                    MainActivity.savePrinterSuccessOrFail(to, "", false, true, context);

                    isAlreadyInProgress = false;
                    setProgressStopped();
                }
                return;
            }

            // Holds this instance's lock while the receipt job is built and started.
            synchronized (this) {

                ESCPosReceiptHelper printers = new ESCPosReceiptHelper();

                if (printer_type.equals("Bluetooth")) {
                    if (usbConnection == null) {
                        return;
                    }

                } else if (printer_type.equals("WiFi")) {
                    if (usbConnection == null) {
                        return;
                    }
                } else if (printer_type.equals("USB")) {
                    UsbManager usbManagerNew = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    UsbDevice usbDevice = selectedUsbDevice.getDevice();
                    if (usbManagerNew == null && usbDevice == null) {
                        return;
                    }
                } else {
                    return;
                }

                // Repeats the retry rule for print errors: an error on try 1 or 2 starts
                // printFunction again with a fresh lookup, and on try 3 it reports failure and
                // clears progress.
                AsyncEscPosPrint.OnPrintFinished onPrintFinished = new AsyncEscPosPrint.OnPrintFinished() {
                    @Override
                    public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {

                        Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");

                        if (tryCount < 3) {

                            if (printer_type.equals("USB")) {

                                PrinterCheckerGenericHelper.addDelay();
                            }

                            printFunction(tryCount + 1, to, printer_type, selectedPrinter, context);


                        } else {
                            MainActivity.savePrinterSuccessOrFail(to, "", false, true, context);

                            isAlreadyInProgress = false;
                            setProgressStopped();
                        }
                    }

                    @Override
                    public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {

                        // The buzzer starts on its own thread at try 1, using the connection the
                        // print job used.
                        playSound(1, asyncEscPosPrinter.getPrinterConnection());

                        // Reported as soon as the buzzer thread starts, without waiting for it to
                        // finish.
                        MainActivity.savePrinterSuccessOrFail(to, "", false, false, context);

                    }

                };

                // The outcome of the job from getTestPrintEscPosPrinter comes back only through
                // onPrintFinished.
                new AsyncUsbEscPosPrint(context, onPrintFinished)
                        .execute(printers.getTestPrintEscPosPrinter(usbConnection, printer_type, deviceNameOrId));
            }
        } catch (Exception e) {

            // An exception during lookup or job setup ends the test print with no retry. The inner
            // catch covers a failure while handling it, for example setProgressStopped throwing
            // ClassCastException when context is not an Activity.
            try {

                LogsHelper.writeStringToFileInDoccumentsFolder("Printer Exp 2 " + e.getLocalizedMessage());
                isAlreadyInProgress = false;
                setProgressStopped();
            } catch (Exception ex) {
                LogsHelper.writeStringToFileInDoccumentsFolder("Printer Exp 3 " + ex.getLocalizedMessage());
                isAlreadyInProgress = false;
                setProgressStopped();
            }
        }
    }

    /**
     * Copies every field of the printer into a PrinterCheckerModel with isLatestStatus "true" and
     * an empty message, then passes it to MainActivity.sendPrinterWarningsToDataToFlutter.
     */
    private void sendPrinterConnectionOkay(PrinterModel.Printer selectedPrinter) {
        int id = selectedPrinter.id;
        String address = selectedPrinter.address;
        int is_master = selectedPrinter.is_master;
        String categoriesJson = selectedPrinter.categoriesJson;
        String type = selectedPrinter.type;
        int printCount = selectedPrinter.printCount;
        int isOpenDrawer = selectedPrinter.isOpenDrawer;
        int paperType = selectedPrinter.paperType;
        String printerBrand = selectedPrinter.printerBrand;
        String starJson = selectedPrinter.starJson;
        String isLatestStatus = "true";
        String msg = "";
        MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(id, address, is_master, categoriesJson, type, printCount, isOpenDrawer, paperType, printerBrand, starJson, isLatestStatus, msg));

    }

    /**
     * Opens the connection, waits briefly, sends ESC B and disconnects; any failure retries
     * through playSound on a new thread while tryCount is below playSoundMaxTries, so there are
     * at most two attempts.
     */
    void playBeepEsc(final int tryCount, final DeviceConnection printerConnection) {

        try {
            printerConnection.connect();
        } catch (Exception e) {
            e.printStackTrace();

            if (tryCount < playSoundMaxTries) {
                playSound(tryCount + 1, printerConnection);
            }
            return;
        }
        try {
            Thread.sleep(60);
        } catch (Exception e) {

            if (tryCount < playSoundMaxTries) {
                playSound(tryCount + 1, printerConnection);
            }
            return;
        }

        try {
            if (printerConnection.isConnected()) {
                // ESC B n t: printer buzzer
                byte[] bytes = {27, 66, 2, 2};
                printerConnection.write(bytes);
                try {
                    printerConnection.send(1000);
                } catch (Exception e) {

                    Log.d("msg", "" + e.getStackTrace());
                    if (tryCount < playSoundMaxTries) {
                        playSound(tryCount + 1, printerConnection);
                    }
                    return;
                }
                // Disconnects only after a successful send; if isConnected is false, nothing is
                // written and no retry follows.
                printerConnection.disconnect();
            }
        } catch (Exception e) {

            if (tryCount < playSoundMaxTries) {
                playSound(tryCount + 1, printerConnection);
            }
            return;
        }

    }

    /**
     * Every buzzer attempt, including retries started from playBeepEsc, runs on a new Thread, and
     * tryCount is passed through unchanged.
     */
    void playSound(final int tryCount, final DeviceConnection finalConnection) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                playBeepEsc(tryCount, finalConnection);
            }
        });
        thread.start();
    }


    /**
     * Also cancels the TimmerHelper timer; the hop to the UI thread needs context to be an
     * Activity, or the cast throws ClassCastException.
     */
    private void setProgressStopped() {
        isAlreadyInProgress = false;

        Activity activity = (Activity) context;

        activity.runOnUiThread(() -> {
            TimmerHelper.stopTimer();
        });
    }


    /**
     * Builds the label shown for an order from cartModel.orderSequence. A sequence of "0" returns
     * orderNum as given, and a null sequence or any other exception returns what has been built so
     * far.
     */
    public static String getOrderNum(String orderNum, CartModel cartModel, boolean isNotSyncedOnly) {
        String orderNumText = orderNum + "";
        try {
            String seqNum = cartModel.orderSequence;
            if (!seqNum.equals("0")) {
                String[] arr = seqNum.split("-");
                try {
                    // Website orders take the part before the first dash and other sources take
                    // the part after it, so "12-34" gives "12" or "34" respectively.
                    if (cartModel.orderfrom.equals("Website")) {
                        seqNum = arr[0];
                    } else {
                        // Other sources use the second dash-separated part
                        String secondPart = "";
                        for (int i = 0; i < arr.length; i++) {
                            secondPart = arr[1];
                        }
                        seqNum = secondPart;
                    }
                } catch (Exception ex) {
                    // When the sequence has no dash, arr[1] throws and seqNum keeps the whole
                    // sequence.
                    if (seqNum == null) {
                        seqNum = "";
                    }
                }

                orderNumText = "(#" + seqNum + ") " + orderNum;
                boolean isSynced = false;
                String isSyncedStr = cartModel.getIsSynced();
                // Only the exact string "1" counts as synced; null or any other value is treated
                // as not synced.
                if (isSyncedStr != null && isSyncedStr.equals("1")) {
                    isSynced = true;
                }
                // If isNotSyncedOnly is false, the short form is always used; if it is true, only
                // unsynced carts get it and synced ones keep "(#seq) orderNum".
                if (!isNotSyncedOnly || isNotSyncedOnly && !isSynced) {
                    orderNumText = "(#" + seqNum + ")";
                    String deviceName = cartModel.DeviceName;
                    // DeviceName is appended directly after the closing parenthesis with no
                    // separator, e.g. "(#34)Till".
                    orderNumText += cartModel.DeviceName != null && cartModel.DeviceName != "" ? "" + cartModel.DeviceName : deviceName;
                }
            }
        } catch (Exception ex) {
        }
        return orderNumText;
    }

    /**
     * Compares to with each paired printer's address using case-sensitive equals, then scans again
     * recursively while fetchTryCount is below 4, so there are up to four scans with no pause
     * between them.
     */
    private DeviceConnection getBluetoothDevice(int fetchTryCount, String to) {
        Gson gsonObj = new Gson();
        DeviceConnection selectedDevice = null;
        BluetoothConnection[] bluetoothDevicesList = (new BluetoothPrintersConnections()).getList();
        String json = gsonObj.toJson(bluetoothDevicesList);

        try {
            // A null list, or an exception while reading addresses, counts as no match.
            if (bluetoothDevicesList != null) {
                for (int c = 0; c < bluetoothDevicesList.length; c++) {
                    String selectedDeviceId = bluetoothDevicesList[c].getDevice().getAddress();

                    if (selectedDeviceId.equals(to)) {

                        selectedDevice = bluetoothDevicesList[c];
                        break;
                    }
                }
            }
        } catch (Exception ex) {

        }
        if (selectedDevice == null && fetchTryCount < 4) {
            return getBluetoothDevice(fetchTryCount + 1, to);
        }
        return selectedDevice;
    }

    /**
     * Does no discovery: builds a TcpConnection to host to on port 9100 with 5000 as the timeout
     * argument and logs it as JSON; fetchTryCount is only logged.
     */
    private DeviceConnection getWifiDevice(int fetchTryCount, String to) {

        Gson gsonObj = new Gson();
        DeviceConnection selectedDevice = new TcpConnection(to, 9100, 5000);
        String json = gsonObj.toJson(selectedDevice);
        LogsHelper.writeStringToFileInDoccumentsFolder(fetchTryCount + " Wifi fetchTryCount - " + json);

        return selectedDevice;
    }

    /**
     * Returns the first attached USB printer whose vendor and product IDs both match to, scanning
     * again up to four times. Malformed input or any other exception returns null at once, with no
     * further scan.
     */
    private UsbConnection getUsbDevice(int fetchTryCount, String to) {
        UsbConnection selectedDevice = null;
        try {
            Gson gsonObj = new Gson();

            UsbConnection[] usbDevicesList = (new UsbPrintersConnections(context)).getList();

            String json = gsonObj.toJson(usbDevicesList);
            LogsHelper.writeStringToFileInDoccumentsFolder(fetchTryCount + " USB fetchTryCount - " + json);

            // Expected form: "<label>:0x<vendorId>,<label>:0x<productId>"
            String[] arr = to.split(",");
            String vendorStr = arr[0].split(":")[1];
            String productStr = arr[1].split(":")[1];
            // substring(2) drops the "0x" prefix and the rest is read as base 16, e.g.
            // "v:0x1a2b,p:0x0010" gives vendorId 6699 and productId 16.
            int vendorId = Integer.parseInt(vendorStr.substring(2), 16);
            int productId = Integer.parseInt(productStr.substring(2), 16);
            for (int c = 0; c < usbDevicesList.length; c++) {
                int selectedDeviceVenId = usbDevicesList[c].getDevice().getVendorId();
                int selectedDeviceProductId = usbDevicesList[c].getDevice().getProductId();

                if (vendorId == selectedDeviceVenId && productId == selectedDeviceProductId) {

                    selectedDevice = usbDevicesList[c];
                    break;
                }
            }
            if (selectedDevice == null && fetchTryCount < 4) {
                return getUsbDevice(fetchTryCount + 1, to);
            }
            return selectedDevice;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Builds a job that prints the logo centred in horizontal strips, each strip its own img tag,
     * followed by a right-aligned empty line.
     */
    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection, Bitmap logoBitmap, int paperWidth) {
        // A paper width of 377 selects 48 mm; every other width uses 70 mm.
        float printerWidthMM = paperWidth == MainActivity.paperWidthSmall ? 48.0f : 70.0f;
        try {
            // If either conversion throws, the error is ignored and the unconverted bitmap is
            // printed.
            logoBitmap = convertToGrayscale(logoBitmap);
            logoBitmap = binarizeBitmap(logoBitmap, 150); // Adjust threshold value as needed
        } catch (Exception exception) {
        }
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 210, printerWidthMM, 47);

        StringBuilder escPosData = new StringBuilder();

        int maxWidth = logoBitmap.getWidth();
        int maxHeight = logoBitmap.getHeight();
        int chunkSize = 256;

        // Strips are at most 256 px tall: a 600 px logo gives strips at y 0, 256 and 512, with
        // heights 256, 256 and 88.
        for (int yOffset = 0; yOffset < maxHeight; yOffset += chunkSize) {
            int currentChunkHeight = Math.min(chunkSize, maxHeight - yOffset);
            Bitmap chunk = Bitmap.createBitmap(logoBitmap, 0, yOffset, maxWidth, currentChunkHeight);
            // Each strip is turned into hex for an img tag using this printer's settings.
            String hexadecimalRepresentation = PrinterTextParserImg.bitmapToHexadecimalString(printer, chunk);
            escPosData
                    .append("[C]")
                    .append("<img>").append(hexadecimalRepresentation).append("</img>")
                    .append("\n");


        }
        escPosData.append("[R]").append("\n");
        return printer.addTextToPrint(escPosData.toString());
    }

    /**
     * Returns a new opaque ARGB_8888 bitmap whose pixels all hold the truncated weighted sum 0.3 R
     * + 0.59 G + 0.11 B, so alpha is dropped; pure red (255, 0, 0) becomes gray 76.
     */
    public Bitmap convertToGrayscale(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap grayscaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = originalBitmap.getPixel(x, y);

                // Extract color components
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);

                // Calculate grayscale value
                int grayValue = (int) (0.3 * red + 0.59 * green + 0.11 * blue);

                // Create grayscale pixel
                int grayscalePixel = Color.rgb(grayValue, grayValue, grayValue);

                // Set pixel in grayscale bitmap
                grayscaleBitmap.setPixel(x, y, grayscalePixel);
            }
        }

        return grayscaleBitmap;
    }

    /**
     * Reads only the red channel, so it expects gray input such as convertToGrayscale's output.
     * Red below threshold becomes black and anything else white, so with 150, gray 149 turns black
     * and 150 white.
     */
    public Bitmap binarizeBitmap(Bitmap originalBitmap, int threshold) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap binarizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = originalBitmap.getPixel(x, y);

                // Extract red component (assuming grayscale image)
                int red = Color.red(pixel);

                // Binarize based on threshold
                if (red < threshold) {
                    // Darker pixels become black
                    binarizedBitmap.setPixel(x, y, Color.BLACK);
                } else {
                    // Lighter pixels become white
                    binarizedBitmap.setPixel(x, y, Color.WHITE);
                }
            }
        }

        return binarizedBitmap;
    }


    @Override
    public void run() {
        // Starts at try 1 on whichever thread runs this Runnable; retries for a missing connection
        // recurse on that same thread.
        printFunction(1, to, printer_type, selectedPrinter, context);
    }

    /**
     * Packs the image row by row into one bit per pixel at index y * width + x, setting the bit
     * where the weighted gray value is below 127; in a 10 px wide image, pixel (3, 2) maps to bit
     * 23.
     */
    private BitSet getBitsImageData(Bitmap image) {
        int pixel;
        int threshold = 127; // set the greyscale threshold
        int index = 0;

        BitSet dots = new BitSet(image.getWidth() * image.getHeight());

        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int color = image.getPixel(x, y);
                int R = Color.red(color);
                int G = Color.green(color);
                int B = Color.blue(color);
                pixel = (int) (0.3 * R + 0.59 * G + 0.11 * B);
                //greyscale then compare
                if (pixel < threshold) {
                    dots.set(index, true); //set the dot
                }
                index++;
            }
        }
        return dots;
    }
}
