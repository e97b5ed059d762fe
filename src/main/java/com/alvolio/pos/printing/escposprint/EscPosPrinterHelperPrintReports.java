/*
 * Prints a prepared text report on an ESC/POS printer reached over Bluetooth, WiFi or USB, and
 * runs on its own thread as a Runnable. run() starts printFunction, which looks up a connection
 * for the given type and address. It then hands an AsyncEscPosPrinter built from the report text
 * to AsyncUsbEscPosPrint. A lookup failure or print error repeats the whole attempt, up to three
 * attempts. After that MainActivity.savePrinterSuccessOrFail records the failure, the static
 * isAlreadyInProgress flag is cleared and the timer is stopped on the UI thread. A success sounds
 * the printer from a separate thread and records the result. The remaining helpers build
 * order-number labels and turn bitmaps into black-and-white image strips for printing.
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

/**
 * Holds the target address, connection type, Android context and report text given to the
 * constructor. The context must be an Activity, because setProgressStopped casts it to one.
 */
public class EscPosPrinterHelperPrintReports  implements Runnable{

    StringBuilder printData;
    String printer_type;
    Context context;
    /**
     * Upper bound for beep attempts: a retry is started only while tryCount is below this value.
     */
    int playSoundMaxTries = 2;

    public EscPosPrinterHelperPrintReports(String printerAddress, String printer_type, Context context, StringBuilder printData) {
        this.printerAddress = printerAddress;
        this.printer_type = printer_type;
        this.context = context;
        this.printData = printData;
    }



    private String printerAddress;

    /**
     * Static, so every instance shares it; this class only ever sets it to false, on final failure
     * or on an exception.
     */
    public static boolean isAlreadyInProgress = false;


    /**
     * fetchTryCount counts whole attempts, starting at 1 from run(). Each attempt restarts the
     * device lookups at 1, so one Bluetooth attempt may scan the paired list up to four times. An
     * unknown printer_type returns without recording anything or stopping the timer.
     */
    public void printFunction(final int fetchTryCount, String printerAddress, String printer_type, Context context) {
        DeviceConnection deviceConnection;
        UsbConnection usbConnection = null;
        UsbManager usbManager = null;
        try {
            // The type strings are compared exactly and case-sensitively; any other spelling falls
            // through to the silent return.
            if (printer_type.equals("Bluetooth")) {
                deviceConnection = getBluetoothDevice(1, printerAddress);
            } else if (printer_type.equals("WiFi")) {
                deviceConnection = getWifiDevice(1, printerAddress);
            } else if (printer_type.equals("USB")) {
                deviceConnection = getUsbDevice(1, printerAddress);
                usbConnection = getUsbDevice(1, printerAddress);
            } else {
                return;
            }
            // A null connection is only logged here; whether to retry is decided from
            // connectionStatus below.
            if (deviceConnection == null) {
                LogsHelper.writeStringToFileInDoccumentsFolder("XXXXX DeviceConnection is null");
            }
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            boolean connectionStatus = false;
            if (printer_type.equals("Bluetooth")) {
                connectionStatus = deviceConnection != null;
            } else if (printer_type.equals("WiFi")) {
                connectionStatus = deviceConnection != null;
            } else if (printer_type.equals("USB")) {
                // USB readiness uses the UsbConnection from the second lookup and the system USB
                // service, not deviceConnection.
                connectionStatus = usbConnection != null && usbManager != null;
            } else {
                return;
            }
            if (!connectionStatus) {
                // Trace: attempt 1 fails and recurses with 2, attempt 2 recurses with 3, and
                // attempt 3 takes the else branch and records the failure. That makes three
                // attempts, each run synchronously on the calling thread. Only USB retries pause
                // first through PrinterCheckerGenericHelper.addDelay.
                if (fetchTryCount < 3) {
                    if (printer_type.equals("USB")) {
                        PrinterCheckerGenericHelper.addDelay();
                    }
                    printFunction(fetchTryCount + 1, printerAddress, printer_type, context);
                } else {
                    // The last argument is true on failure here and false on success in onSuccess.
                    MainActivity.savePrinterSuccessOrFail(printerAddress, "", false, true, context);
                    isAlreadyInProgress = false;
                    setProgressStopped();
                }
                return;
            } else {

                // The lock covers only the checks and the hand-off; printing itself runs later in
                // the async task, outside the lock.
                synchronized (this) {
                    new ESCPosReceiptHelper();

                    if (printer_type.equals("Bluetooth")) {
                        boolean btStatus = deviceConnection != null ;
                        if (!btStatus) {
                            return;
                        }
                    } else if (printer_type.equals("WiFi")) {
                        boolean wifiStatus = deviceConnection != null ;
                        if (!wifiStatus) {
                            return;
                        }
                    } else if (printer_type.equals("USB")) {
                        UsbManager usbManagerLoc = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                        UsbDevice usbDevice = usbConnection.getDevice();
                        boolean usbHighLevelStatus = !(usbManagerLoc == null && usbDevice == null);
                        if (!usbHighLevelStatus) {
                            return;
                        }
                    }
                    // Both callbacks capture this attempt's fetchTryCount, so a print error
                    // follows the same three-attempt rule as a failed lookup and starts a whole
                    // new lookup.
                    new AsyncUsbEscPosPrint(context, new AsyncEscPosPrint.OnPrintFinished() {

                        @Override
                        public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int i) {

                            Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");

                            if (fetchTryCount < 3) {
                                if (printer_type.equals("USB")) {
                                    PrinterCheckerGenericHelper.addDelay();
                                }
                                printFunction(fetchTryCount + 1, printerAddress, printer_type, context);
                            } else {
                                MainActivity.savePrinterSuccessOrFail(printerAddress, "", false, true, context);
                                isAlreadyInProgress = false;
                                setProgressStopped();
                            }

                        }

                        @Override
                        public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                            // The sound starts on its own thread before the success is recorded,
                            // so recording does not wait for the printer to answer.
                            playSound(1, asyncEscPosPrinter.getPrinterConnection());
                            MainActivity.savePrinterSuccessOrFail(printerAddress, "", false, false, context);

                        }

                    }).execute(getPrintData(deviceConnection, MainActivity.paperWidthNormal, printData));
                }

            }
        } catch (Exception e) {
            // A setup exception clears the flag and stops the timer without calling
            // savePrinterSuccessOrFail. The inner catch repeats the cleanup in case logging itself
            // throws.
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
     * paperWidth selects the printing width only: 377 gives 48 mm, any other value 70 mm. The
     * call in printFunction always passes 576, so receipts print 70 mm wide, at 203 dpi and 48
     * characters per line.
     */
    private AsyncEscPosPrinter getPrintData(DeviceConnection printerConnection, int paperWidth, StringBuilder printData) {
        float printerWidthMM = 0;
        if (paperWidth == MainActivity.paperWidthSmall) {
            printerWidthMM = 48f;
        } else {
            printerWidthMM = 70f;
        }

        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 203, printerWidthMM, 48);
        // printData is read once here, so later changes to the StringBuilder do not reach this
        // print job.
        printer.addTextToPrint(printData.toString());
        return printer;

    }

    /**
     * Copies every field of the printer one to one into a PrinterCheckerModel, adds "true" and an
     * empty string as the last two values, and sends it to Flutter through MainActivity.
     */
    private void sendPrinterConnectionOkay(
            PrinterModel.Printer printer
    ) {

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

        MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(
                id,
                address, is_master, categoriesJson, type, printCount, isOpenDrawer, paperType, printerBrand, starJson, "true", ""));

    }


    /**
     * Opens the connection, waits 60 ms, writes a fixed four-byte command, sends it with a 1000 ms
     * timeout and then disconnects. A failure at any step returns early and may retry on a new
     * thread.
     */
    void playBeepEsc(int tryCount, DeviceConnection printerConnection) {
        try {
            printerConnection.connect();
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure in the beep retries through playSound, which starts a new thread; with
            // playSoundMaxTries at 2 and the first call at 1, at most one retry happens.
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
                printerConnection.write(new byte[]{0x1B, 0x42, 0x02, 0x02});
                try {
                    printerConnection.send(1000);
                } catch (Exception e) {
                    Log.d(/* tag */ "msg", "" + e.getStackTrace());
                    if (tryCount < playSoundMaxTries) {
                        playSound(tryCount + 1, printerConnection);
                    }
                    return;
                }
                // disconnect is reached only after send returns normally; the early returns above
                // skip it.
                printerConnection.disconnect();
            }

        } catch (Exception e) {
            if (tryCount < playSoundMaxTries) {
                playSound(tryCount + 1, printerConnection);
            }
        }
    }


    /**
     * Starts a new thread on each call so the caller, which may be a print callback, returns at
     * once.
     */
    void playSound(int tryCount, final DeviceConnection finalConnection) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                playBeepEsc(tryCount, finalConnection);
            }
        });
        thread.start();
    }

    /**
     * Clears the shared flag on the calling thread and posts TimmerHelper.stopTimer to the UI
     * thread. A context that is not an Activity makes the cast throw ClassCastException.
     */
    private void setProgressStopped() {
        isAlreadyInProgress = false;
        ((Activity) context).runOnUiThread(() -> {
            TimmerHelper.stopTimer();
        });


    }


    /**
     * Trace with num "5", orderSequence "12-34", orderfrom "App", synced "1" and
     * isVisibleOnspotOrders true: finalSeqNo is "34", giving "(#34) 5". If orderfrom is "Website",
     * "12" is used instead. A null cartModel or orderSequence throws into the outer catch, and num
     * comes back unchanged.
     */
    public static String getOrderNum(String num, CartModel cartModel, boolean isVisibleOnspotOrders) {
        String finalOrderNum = "" + num;
        try {
            String seq = cartModel.orderSequence;
            // An orderSequence of "0" means there is no sequence number, and the label stays as
            // num alone.
            if (!seq.equals("0")) {
                String homeDeliveryOrderString = seq;


                String[] splitHomeDeliveryOrderString = homeDeliveryOrderString.split("-");
                String finalSeqNo = "";

                // A single-part sequence such as "12" outside Website throws on index 1, and a
                // null orderfrom throws on equals. Both land in this catch and use the whole
                // sequence.
                try {
                    if (cartModel.orderfrom.equals("Website")) {
                        finalSeqNo = splitHomeDeliveryOrderString[0];
                    } else {
                        for (int i = 0; i < splitHomeDeliveryOrderString.length; i++) {
                            finalSeqNo = splitHomeDeliveryOrderString[1];
                        }
                    }

                } catch (Exception e) {
                    // Fall back to the whole sequence when it cannot be split
                    finalSeqNo = seq;
                }

                finalOrderNum = ("(#" + finalSeqNo + ") " + num);
                // A null synced value counts as not synced; only the exact string "1" counts as
                // synced.
                boolean isOrderSynced = cartModel.getIsSynced() != null && cartModel.getIsSynced().equals("1");

                // When the order is not synced, or on-spot orders are not visible, num is dropped
                // and the device name follows the sequence number, as in "(#34)Till1". A null
                // DeviceName is left out.
                if (!isVisibleOnspotOrders || (isVisibleOnspotOrders && !isOrderSynced)) {
                    finalOrderNum =
                            "(#" + finalSeqNo + ")"
                                    + (cartModel.DeviceName != null ? cartModel.DeviceName : "");

                }
            }
        } catch (Exception e) {

        }
        return finalOrderNum;
    }

    /**
     * Matches the paired-device list against the given address and takes the first hit. A throw
     * inside the loop, such as a device with a null address, ends that scan as no match. Rescans
     * start at once with no pause, up to the fourth call.
     */
    private DeviceConnection getBluetoothDevice(int fetchTryCount, String address) {

        BluetoothConnection matchedConnection = null;

        Gson gson = new Gson();
        BluetoothPrintersConnections printers = new BluetoothPrintersConnections();
        BluetoothConnection[] bluetoothConnections = printers.getList();
        gson.toJson(bluetoothConnections);
        try {
            for (int o = 0; o < bluetoothConnections.length; o++) {
                if (bluetoothConnections[o].getDevice().getAddress().equals(address)) {
                    matchedConnection = bluetoothConnections[o];
                    break;
                }
            }


        } catch (Exception e) {

        }

        // Up to four lookups of the paired-device list; matching uses the given Bluetooth MAC
        // address.
        if (matchedConnection == null && fetchTryCount < 4) {
            return getBluetoothDevice(fetchTryCount + 1, address);

        } else {
            return matchedConnection;
        }


    }


    /**
     * Builds a new TcpConnection to port 9100 with a 5000 ms timeout on every call and never
     * returns null. WiFi connection status is therefore always true, and an unreachable printer
     * shows up only through onError. fetchTryCount is only logged.
     */
    private DeviceConnection getWifiDevice(int fetchTryCount, String address) {
        Gson gson = new Gson();
        DeviceConnection deviceConnection = new TcpConnection(address, 9100, 5000);
        LogsHelper.writeStringToFileInDoccumentsFolder(((fetchTryCount) + " Wifi fetchTryCount - " + gson.toJson(deviceConnection)));

        return deviceConnection;
    }

    /**
     * Returns the first attached USB printer whose vendor and product IDs match those encoded in
     * address. On any parse or lookup exception it returns null, which printFunction treats as a
     * failed attempt.
     */
    private UsbConnection getUsbDevice(int fetchTryCount, String address) {
        try {
            Gson gson = new Gson();
            UsbConnection[] usbConnections = new UsbPrintersConnections(context).getList();

            LogsHelper.writeStringToFileInDoccumentsFolder(((fetchTryCount) + " USB fetchTryCount - " + gson.toJson(usbConnections)));

            // address is expected to look like "x:0x04b8,y:0x0202": the text after ':' with
            // its first two characters dropped is parsed as hex. So "0x04b8" becomes 1208. Any
            // mismatch in this format throws and gives null.
            String[] printerDetails = address.split(",");


            String printerVendor = printerDetails[0];
            String printerVendorNumber = printerVendor.split(":")[1];

            String printerProduct = printerDetails[1];
            String printerProductNumber = printerProduct.split(":")[1];


            // substring(2) throws for values shorter than two characters, and non-hex text makes
            // parseInt throw; both end in the catch and return null.
            int printerVendorNumberAfterConversion = Integer.parseInt(printerVendorNumber.substring(2), 16);
            int printerProductNumberAfterConversion = Integer.parseInt(printerProductNumber.substring(2), 16);

            UsbConnection matchedConnection = null;
            for (int o = 0; o < usbConnections.length; o++) {
                UsbConnection candidate = usbConnections[o];
                // Both IDs must match. With several identical printers attached, the first one
                // listed wins.
                if (printerVendorNumberAfterConversion == candidate.getDevice().getVendorId() && printerProductNumberAfterConversion == candidate.getDevice().getProductId()) {
                    matchedConnection = candidate;
                    break;
                }
            }

            // When nothing matched, the list is scanned again, up to four times in all.
            boolean noneMatched = matchedConnection == null;
            // The rescan happens immediately, unlike the addDelay pause between whole attempts in
            // printFunction.
            if (noneMatched && fetchTryCount < 4) {
                return getUsbDevice(fetchTryCount + 1, address);

            } else {
                return matchedConnection;
            }
        } catch (Exception e) {
            return null;
        }


    }

    /**
     * Turns the bitmap to gray, then to pure black and white at threshold 150, and keeps the
     * original if either step throws. The image becomes centered img tags of at most 256 rows
     * each, followed by a right-aligned empty line. The returned printer has the text queued; the
     * caller still has to execute it.
     */
    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection, Bitmap bitmap, int paperWidth) {

        Bitmap grayscaleImage, binaryImage;
        float printerWidthMM = 0;
        if (paperWidth == MainActivity.paperWidthSmall) {
            printerWidthMM = 48f;
        } else {
            printerWidthMM = 70f;
        }

        try {
            // Convert to grayscale
            grayscaleImage = convertToGrayscale(bitmap);

            // Binarize using threshold
            int threshold = 150;  // Adjust threshold as needed
            binaryImage = binarizeBitmap(grayscaleImage, threshold);
        } catch (Exception e) {
            binaryImage = bitmap;
        }
        // Image printing uses 210 dpi and 47 characters per line, unlike the 203/48 used for text.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 210, printerWidthMM, 47);
        StringBuilder stringBuilder = new StringBuilder();
        // Break the image into chunks (horizontal strips)

        int imageWidth = binaryImage.getWidth();  // Get the width of the image
        int imageHeight = binaryImage.getHeight();  // Get the height of the image
        int chunkHeight = 256;  // Height of each chunk (strip)

        // Convert Bitmap into hexadecimal string and print chunk by chunk
        for (int startY = 0; startY < imageHeight; startY += chunkHeight) {
            // Trace for a 600-row image: strips start at rows 0, 256 and 512 with heights 256, 256
            // and 88.
            int currentChunkHeight = Math.min(chunkHeight, imageHeight - startY);

            // Create a Bitmap chunk
            Bitmap chunkBitmap = Bitmap.createBitmap(binaryImage, 0, startY, imageWidth, currentChunkHeight);

            // Convert chunk to hexadecimal string
            String hexadecimalRepresentation = PrinterTextParserImg.bitmapToHexadecimalString(printer, chunkBitmap);

            // Append the chunk's hexadecimal representation to the StringBuilder
            stringBuilder.append("[C]<img>").append(hexadecimalRepresentation).append("</img>\n");
        }

        stringBuilder.append("[R]\n");
        return printer.addTextToPrint(stringBuilder.toString());


    }

    // Convert Bitmap to grayscale
    public Bitmap convertToGrayscale(Bitmap original) {
        // The weights add up to 1.0, so gray stays within 0 to 255; for example, pure red (255, 0,
        // 0) gives 76. Color.rgb makes every output pixel opaque, and fully transparent input
        // reads as 0 and turns black. Each pixel is read and written separately, so the cost grows
        // with width times height.
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap grayscaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = original.getPixel(x, y);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);

                // Calculate the grayscale value using the luminosity method
                int gray = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
                grayscaleBitmap.setPixel(x, y, Color.rgb(gray, gray, gray));
            }
        }
        return grayscaleBitmap;
    }

    // Binarize Bitmap using a threshold
    public Bitmap binarizeBitmap(Bitmap original, int threshold) {
        // Only the red channel is read, so the input must already be gray as produced by
        // convertToGrayscale. With threshold 150, a gray of 149 turns black and 150 turns white.
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap binarizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = original.getPixel(x, y);
                int gray = Color.red(pixel); // Since it's grayscale, red = green = blue

                // Apply binary thresholding
                if (gray < threshold) {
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
        // Begins the first attempt with try count 1; retries are counted up from here inside
        // printFunction.
        printFunction(1, printerAddress, printer_type, context);
    }

    /**
     * Packs one bit per pixel in row-major order, so bit index equals y times width plus x; in a
     * 10-pixel-wide image, pixel (3, 2) is bit 23. A bit is set when the weighted gray is below
     * 127. Alpha is ignored, so a transparent black pixel counts as dark.
     */
    private BitSet getBitsImageData(Bitmap image) {
        int threshold = 127;
        int index = 0;
        int dimension = image.getWidth() * image.getHeight();
        BitSet dots = new BitSet(dimension);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int color = image.getPixel(x, y);
                int red = (color >> 16) & 0xFF;
                int green = (color >> 8) & 0xFF;
                int blue = color & 0xFF;

                // use 127 as threshold
                int gray = (int) (red * 0.3 + green * 0.59 + blue * 0.11);

                dots.set(index++, gray < threshold);
            }
        }
        return dots;
    }


}
