package com.alvolio.pos;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.model.BluetoothPrintQueueModel;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.MethodChannelResponseModel;
import com.alvolio.pos.model.MethodChannelStarModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.model.StarPrinterData;
import com.alvolio.pos.model.UsbModel;
import com.alvolio.pos.wifihelper.LanDevice;
import com.alvolio.pos.wifihelper.LanDeviceManager;
import com.sun.jna.Pointer;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class MainActivity extends FlutterFragmentActivity {

    /**
     * Holds completion deques keyed by getQueueKey. It is concurrent because print threads read it
     * while other threads may add entries. notifyPrintDone only offers to an existing deque and
     * never creates one.
     */
    public static Map<String, LinkedBlockingDeque<String>> doneQueueMap = new ConcurrentHashMap<>();

    public static Context context;
    public static String printerBrandGeneric = "Generic";
    public static String printerBrandStar = "Star";
    /**
     * Pretty printing applies only to the USB list body. The outer response uses a plain Gson.
     */
    Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The permission action must match the literal used in checkAndRequestUsbPermission(String).
     */
    String ACTION_USB_PERMISSION = "com.alvolio.pos.USB_PERMISSION";

    private Runnable runnable;
    private Handler handler = new Handler();
    private boolean isRunning = false;
    private int interval = 2000; // milliseconds between USB permission checks
    /**
     * Carries the drawer arguments so runOpenDrawer can run on its own thread.
     */
    class MultithreadingOpenDrawer implements Runnable{
        private String to;
        private boolean isBle;
        private MethodChannel.Result methodChannelResult;
        private boolean isReturnResult;
        private String printer_type;

        public MultithreadingOpenDrawer(String sTo, boolean sIsBle, MethodChannel.Result sMethodChannelResult, boolean sIsReturnResult,
                                        String sPrinter_type) {
            to = sTo;
            isBle = sIsBle;
            methodChannelResult = sMethodChannelResult;
            isReturnResult = sIsReturnResult;
            printer_type = sPrinter_type;
        }

        @Override
        public void run() {
            runOpenDrawer(1, to, isBle, methodChannelResult, isReturnResult, printer_type);
        }
    }






    /**
     * Drops printers whose isBlocked is exactly "1"; null or any other value is kept. The same
     * model is changed and returned.
     */
    private PrinterModel removeBlockedPrinters(PrinterModel printerModels) {
        boolean temp = false;
        ArrayList<PrinterModel.Printer> tempArray = new ArrayList<>();
        for (int i = 0; i < printerModels.getPrinters().size(); i++) {
            temp = printerModels.getPrinters().get(i).getIsBlocked() != null && printerModels.getPrinters()
                    .get(i).getIsBlocked().equals("1");
            if (!temp) {
                tempArray.add(printerModels.getPrinters().get(i));
            }
        }
        printerModels.setPrinters(tempArray);
        return printerModels;
    }

    private String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    /**
     * Returns the first of armeabi-v7a or arm64-v8a found in SUPPORTED_ABIS order. An arm device
     * with neither falls back to "armeabi". A null os.arch throws inside the try and yields
     * "unknown".
     */
    public static String getCPUArchitecture() {
        try {
            String cpuArch = System.getProperty("os.arch");
            if (cpuArch.contains("arm")) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (String abi : Build.SUPPORTED_ABIS) {
                        if (abi.equals("armeabi-v7a")) {
                            return "armeabi-v7a";
                        } else if (abi.equals("arm64-v8a")) {
                            return "arm64-v8a";
                        }
                    }
                }
                return "armeabi";
            } else if (cpuArch.contains("x86")) {
                return "x86";
            } else if (cpuArch.contains("x86_64")) {
                return "x86_64";
            } else if (cpuArch.contains("aarch64")) {
                return "x86_64";
            }
        } catch (Exception e) {
            /// do nothing
        }
        return "unknown";
    }
    /**
     * This overload just starts the polling loop for all attached devices.
     */
    private void checkAndRequestUsbPermission() {

        start();

    } @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(usbReceiver);
        }
        catch (Exception e) {
        }
    }

    /**
     * The isRunning guard stops a second call from starting a parallel polling chain.
     */
    public void start() {
        if (isRunning) return;

        isRunning = true;
        runnable = new Runnable() {
            @Override
            public void run() {
                // Each pass asks again for every device still lacking permission, so a dismissed
                // dialog reappears after interval ms. Polling ends only when every attached device
                // is permitted. An empty device list gives 0 of 0 and stops at once.
                if (isRunning) {
                    // Request permission for every USB device that does not have it yet

                    UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                    PendingIntent permissionIntent;
                    int permitedCount = 0;

                    // Android 12 and later require an explicit mutability flag. The intent is
                    // mutable so the system can attach the device to it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // This uses the static context, which must be assigned before this pass
                        // runs.
                        permissionIntent = PendingIntent.getActivity(context, 0,
                                new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_MUTABLE);
                    } else {
                        permissionIntent = PendingIntent.getActivity(context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_ONE_SHOT);
                    }

                    HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                    int size = deviceList.size();
                    for (UsbDevice device : deviceList.values()) {
                        if (!usbManager.hasPermission(device)) {
                            usbManager.requestPermission(device, permissionIntent);
                        } else {
                            permitedCount++;
                        }
                    }
                    if (size > permitedCount) {
                        handler.postDelayed(this, interval);
                    } else {
                        stop();
                    }
                }
            }
        };
        handler.post(runnable);
    }
    /**
     * removeCallbacks drops a pending pass. Clearing isRunning makes a pass that has already been
     * dispatched exit without reposting.
     */
    public void stop() {
        isRunning = false;
        handler.removeCallbacks(runnable);
    }

    /**
     * Requests permission only for devices whose name matches exactly. With no match nothing is
     * requested, and errors are swallowed.
     */
    private void checkAndRequestUsbPermission(String deviceName) {
        try {
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            PendingIntent permissionIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionIntent = PendingIntent.getActivity(this, 0,
                        new Intent("com.alvolio.pos.USB_PERMISSION"), PendingIntent.FLAG_MUTABLE);
            } else {
                permissionIntent = PendingIntent.getActivity(this, 0, new Intent("com.alvolio.pos.USB_PERMISSION"), PendingIntent.FLAG_ONE_SHOT);
            }
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if (device.getDeviceName().equals(deviceName)) {
                    usbManager.requestPermission(device, permissionIntent);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Trims every non-null text field in place. An exception stops trimming partway, and the
     * partly trimmed model is returned. A null model is returned unchanged.
     */
    private CartModel trimAllStringInCartModel(CartModel cartModel) {
        if (cartModel != null) {
            try {
                if (cartModel.orderType != null) {
                    cartModel.orderType = trimString(cartModel.orderType);
                }
                if (cartModel.isSynced != null) {
                    cartModel.isSynced = trimString(cartModel.isSynced);
                }
                if (cartModel.estimatedTime != null) {
                    cartModel.estimatedTime = trimString(cartModel.estimatedTime);
                }
                if (cartModel.orderNumber != null) {
                    cartModel.orderNumber = trimString(cartModel.orderNumber);
                }
                if (cartModel.createAtTemp != null) {
                    cartModel.createAtTemp = trimString(cartModel.createAtTemp);
                }
                if (cartModel.dueDate != null) {
                    cartModel.dueDate = trimString(cartModel.dueDate);
                }
                if (cartModel.dueTime != null) {
                    cartModel.dueTime = trimString(cartModel.dueTime);
                }
                if (cartModel.paymentMethodName != null) {
                    cartModel.paymentMethodName = trimString(cartModel.paymentMethodName);
                }
                if (cartModel.specialInstr != null) {
                    cartModel.specialInstr = trimString(cartModel.specialInstr);
                }
                if (cartModel.orderSequence != null) {
                    cartModel.orderSequence = trimString(cartModel.orderSequence);
                }
                if (cartModel.DeviceName != null) {
                    cartModel.DeviceName = trimString(cartModel.DeviceName);
                }
                if (cartModel.orderfrom != null) {
                    cartModel.orderfrom = trimString(cartModel.orderfrom);
                }
                if (cartModel.discount1Name != null) {
                    cartModel.discount1Name = trimString(cartModel.discount1Name);
                }
                if (cartModel.fName != null) {
                    cartModel.fName = trimString(cartModel.fName);
                }
                if (cartModel.lName != null) {
                    cartModel.lName = trimString(cartModel.lName);
                }
                if (cartModel.telephone != null) {
                    cartModel.telephone = trimString(cartModel.telephone);
                }
                if (cartModel.isPOSImportedOrder != null) {
                    cartModel.isPOSImportedOrder = trimString(cartModel.isPOSImportedOrder);
                }
                if (cartModel.DasherPickupTime != null) {
                    cartModel.DasherPickupTime = trimString(cartModel.DasherPickupTime);
                }
                if (cartModel.DeliverectOrderNumber != null) {
                    cartModel.DeliverectOrderNumber = trimString(cartModel.DeliverectOrderNumber);
                }
                if (cartModel.POSChannelName != null) {
                    cartModel.POSChannelName = trimString(cartModel.POSChannelName);
                }
                if (cartModel.POSChannelName != null) {
                    cartModel.POSChannelName = trimString(cartModel.POSChannelName);
                }
                if (cartModel.orderIsAlreadyPaid != null) {
                    cartModel.orderIsAlreadyPaid = trimString(cartModel.orderIsAlreadyPaid);
                }
                if (cartModel.couponName != null) {
                    cartModel.couponName = trimString(cartModel.couponName);
                }

                if (cartModel.itemList != null) {
                    for (int i = 0; i < cartModel.itemList.size(); i++) {
                        CartModel.ItemListCart itemListCart = cartModel.itemList.get(i);
                        if (itemListCart != null) {

                            if (itemListCart.specialInstrItem != null) {
                                cartModel.itemList.get(i).specialInstrItem = trimString(cartModel.itemList.get(i).specialInstrItem);
                            }
                            if (itemListCart.name != null) {
                                cartModel.itemList.get(i).name = trimString(cartModel.itemList.get(i).name);
                            }
                            if (itemListCart.portionName != null) {
                                cartModel.itemList.get(i).portionName = trimString(cartModel.itemList.get(i).portionName);
                            }

                            if (itemListCart.cartAddonList != null) {
                                for (int j = 0; j < itemListCart.cartAddonList.size(); j++) {
                                    CartModel.AddOnListCart addOnListCart = itemListCart.cartAddonList.get(j);
                                    if (addOnListCart != null) {
                                        if (addOnListCart.Reqd != null) {
                                            cartModel.itemList.get(i).cartAddonList.get(j).Reqd = trimString(cartModel.itemList.get(i).cartAddonList.get(j).Reqd);
                                        }
                                        if (addOnListCart.name != null) {
                                            cartModel.itemList.get(i).cartAddonList.get(j).name = trimString(cartModel.itemList.get(i).cartAddonList.get(j).name);
                                        }
                                    }
                                    for (int k = 0; k < addOnListCart.cartAddonOptionList.size(); k++) {
                                        CartModel.AddOnOptionsCart addOnOptionsCart = addOnListCart.cartAddonOptionList.get(k);
                                        if (addOnOptionsCart != null) {

                                            if (addOnOptionsCart.name != null) {
                                                cartModel.itemList.get(i).cartAddonList.get(j).cartAddonOptionList.get(k).name = trimString(cartModel.itemList.get(i).cartAddonList.get(j).cartAddonOptionList.get(k).name);
                                            }

                                            if (addOnOptionsCart.Label != null) {
                                                cartModel.itemList.get(i).cartAddonList.get(j).cartAddonOptionList.get(k).Label = trimString(cartModel.itemList.get(i).cartAddonList.get(j).cartAddonOptionList.get(k).Label);
                                            }

                                            if (addOnOptionsCart.Label1 != null) {
                                                cartModel.itemList.get(i).cartAddonList.get(j).cartAddonOptionList.get(k).Label1 = trimString(cartModel.itemList.get(i).cartAddonList.get(j).cartAddonOptionList.get(k).Label1);
                                            }
                                            if (addOnOptionsCart.Label2 != null) {
                                                cartModel.itemList.get(i).cartAddonList.get(j).cartAddonOptionList.get(k).Label2 = trimString(cartModel.itemList.get(i).cartAddonList.get(j).cartAddonOptionList.get(k).Label2);
                                            }
                                        }
                                    }

                                }
                                for (int j = 0; j < itemListCart.POSModList.size(); j++) {
                                    CartModel.POSModListCart posModListCart = itemListCart.POSModList.get(j);

                                    if (posModListCart != null) {
                                        if (posModListCart.ModifierName != null) {
                                            cartModel.itemList.get(i).POSModList.get(j).ModifierName = trimString(cartModel.itemList.get(i).POSModList.get(j).ModifierName);
                                        }
                                        if (posModListCart.recId != null) {
                                            cartModel.itemList.get(i).POSModList.get(j).recId = trimString(cartModel.itemList.get(i).POSModList.get(j).recId);
                                        }

                                    }
                                }
                            }
                        }

                    }
                }
                if (cartModel.OrderCCAdjustments != null) {
                    for (int i = 0; i < cartModel.OrderCCAdjustments.size(); i++) {
                        CartModel.OrderCCAdjustment OrderCCAdjustment = cartModel.OrderCCAdjustments.get(i);
                        if (OrderCCAdjustment != null) {

                            if (OrderCCAdjustment.Reason != null) {
                                cartModel.OrderCCAdjustments.get(i).Reason = trimString(cartModel.OrderCCAdjustments.get(i).Reason);
                            }
                            if (OrderCCAdjustment.Description != null) {
                                cartModel.OrderCCAdjustments.get(i).Description = trimString(cartModel.OrderCCAdjustments.get(i).Description);

                            }
                            if (OrderCCAdjustment.CreatedOn != null) {
                                cartModel.OrderCCAdjustments.get(i).CreatedOn = trimString(cartModel.OrderCCAdjustments.get(i).CreatedOn);

                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
        return cartModel;
    }

    /**
     * Trims both ends and collapses every whitespace run to one space, so "  Extra   cheese\n"
     * becomes "Extra cheese". A null argument throws, so callers check for null first.
     */
    String trimString(String temp) {
        return temp.trim().replaceAll("\\s+", " ");
    }

    /**
     * Children are deleted before their directory because File.delete removes only empty
     * directories.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }

        fileOrDirectory.delete();
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Empties the app's external files directory and recreates it. Failures are only logged.
     */
    private void deleteImApkFromDownloads(String imUpdaterFilePath) {
        try {
            String dir = Environment.getExternalStorageDirectory() + File.separator + "Android"
                    + File.separator + "data" + File.separator + "com.alvolio.pos"
                    + File.separator + "files";
            File file = new File(dir);
            deleteRecursive(file);
            file.delete();
            // The directory is recreated so later writes into it have a target.
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception ex) {
            writeToLog("####### writing apk error: " + ex.toString());
        }
    }

    /**
     * The identifier and the channel result travel together to SearchTask in one
     * MethodChannelStarModel.
     */
    public void getStarPrintersList(String str_identifier, MethodChannel.Result result) {
        writeToLog("Searching star printer: " + str_identifier);
        MethodChannelStarModel search_info = new MethodChannelStarModel(str_identifier, result);
        new MainActivity.SearchTask(this).execute(search_info);
    }

    // Detects Star printers by identifier fragments in the device path
    public boolean isStarPrinterUsb(String devicePath) {

        return devicePath.contains("1305") ||
                devicePath.contains("0x0519");
    }
    // Lists generic USB printers and returns them as JSON through the method channel
    private void getUspPortDeices(MethodChannel.Result result, ArrayList<PrinterModel.Printer> wifiPrinters, boolean excludeStar) {
        try {
            LogsHelper.writeStringToFileInDoccumentsFolder("### fetching generic USB devices");

        } catch (Exception e) {
        }

        ArrayList<String> usbAddressFromDb = new ArrayList();  // addresses of the known USB printers

        for (int i = 0; i < wifiPrinters.size(); i++) {
            if (wifiPrinters.get(i).type.equals("USB")) {
                usbAddressFromDb.add(wifiPrinters.get(i).address);
            }

        }

        String usbModelString = "";
        ArrayList<UsbModel.Data> usbModelArrayList = new ArrayList<>(); // used to hold the list of option in UsbModel object

        ArrayList<String> devicePaths = new ArrayList<>();

        usbModelArrayList.clear();
        String[] tmp = AutoReplyPrint.CP_Port_EnumUsb_Helper.EnumUsb();
        StarPrinterData starPrinterData = new StarPrinterData();
        ArrayList<String> cbxUsbList = new ArrayList<>(); // USB devices found by the enumeration

        try {
            LogsHelper.writeStringToFileInDoccumentsFolder("### devicePaths..1 ");

        } catch (Exception e) {
        }

        try {
            LogsHelper.writeStringToFileInDoccumentsFolder("### devicePaths2: " + Arrays.toString(tmp));

        } catch (Exception e) {
        }

        // If enumeration returns null, the response carries an empty data string.
        if (tmp != null) {
            devicePaths.addAll(Arrays.asList(tmp));
            for (int i = 0; i < devicePaths.size(); i++) {
                if (devicePaths.get(i).toLowerCase().contains("pid")) {
                    if (excludeStar && isStarPrinterUsb(devicePaths.get(i))) {
                        continue;
                    }
                    if (usbAddressFromDb.contains(devicePaths.get(i))) {
                        cbxUsbList.add(devicePaths.get(i));
                        continue;
                    }
                    if (checkConnectionUSB(1, devicePaths.get(i))) {
                        cbxUsbList.add(devicePaths.get(i));
                    }
                }
            }

            ArrayList<String> portInfos = new ArrayList<String>();

            try {

                LogsHelper.writeStringToFileInDoccumentsFolder("### cbxListUSB: " + cbxUsbList.toString() );

            } catch (Exception e) {
            }

            for (int i = 0; i < cbxUsbList.size(); i++) {

                if (cbxUsbList.get(i).toLowerCase().contains("pid")) {
                    usbModelArrayList.add(new UsbModel.Data(cbxUsbList.get(i), starPrinterData));
                }
            }
            try {

                LogsHelper.writeStringToFileInDoccumentsFolder("### usbModelArrayList: " + usbModelArrayList.size() );

            } catch (Exception e) {
            }
            UsbModel usbModel = new UsbModel(usbModelArrayList, printerBrandGeneric);
            usbModelString = usbModelString + gson.toJson(usbModel);

        }
        usbModelString = "" + usbModelString;
        // The USB list JSON is embedded as a string inside the response model, which is serialized
        // again. The caller receives JSON holding a JSON string.
        MethodChannelResponseModel methodChannelResponseModel = new MethodChannelResponseModel("" + usbModelString, false, false, "");

        result.success(new Gson().toJson(methodChannelResponseModel));

    }


    /**
     * Tries up to checkConnectionTryCount opens with no delay between them, counting from
     * tryCount. With the default 3, attempts 1, 2 and 3 run before giving up. The port is closed
     * at once, so success only proves it could be opened.
     */
    private boolean checkConnectionUSB(int tryCount, String usbAddress) {
        Pointer error_message = Pointer.NULL;
        Pointer pPort = AutoReplyPrint.INSTANCE.CP_Port_OpenUsb(usbAddress, 0);
        if (pPort == null) {
            if (tryCount < checkConnectionTryCount) {
                return checkConnectionUSB(tryCount + 1, usbAddress);
            }
            return false;
        } else {
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(pPort);
            } catch (Exception e) {
            }

            return true;
        }
    }

    int checkConnectionTryCount = 3;


    /**
     * Opens the drawer only for WiFi printers flagged as master and open-drawer. Both string flags
     * must equal "true" ignoring case. Each matching printer gets its own thread.
     */
    private void connectToWifiOpenDrawer(PrinterModel printerModel, String isOpenDrawerEnabled, String isDeviceBrandEnabled, MethodChannel.Result result, boolean isReturnResult) {
        boolean isMaster, isDrawerOpen;
        String to;

        ArrayList<PrinterModel.Printer> printerArrayList = printerModel.getPrinters();
        for (int i = 0; i < printerArrayList.size(); i++) {
            to = printerArrayList.get(i).getAddress();
            if (printerArrayList.get(i).getType().equals("WiFi")) {
                isMaster = (printerArrayList.get(i).getIs_master() == 1);
                isDrawerOpen = (printerArrayList.get(i).getIsOpenDrawer() == 1);
                if (isMaster && isOpenDrawerEnabled.toLowerCase().equals("true") && isDrawerOpen) {
                    try {
                        if (isDeviceBrandEnabled.toLowerCase().equals("true")) {


                            openDrawer(to, false, result, isReturnResult, "WiFi");
                        }
                    } catch (Exception e) {

                    }

                }


            }
        }

    }
    /**
     * Runs on a new thread so the caller is not blocked by the drawer command.
     */
    private void openDrawer(String to, boolean isBle, MethodChannel.Result result, boolean isReturnResult, String printer_type) {
        Thread thread = new Thread(new MultithreadingOpenDrawer(to, isBle, result, isReturnResult, printer_type));
        thread.start();

    }
    private void hitKeyBoard() {
        simulateKeyPress(7);
    }



    private void allPrintLogic(PrinterModel printerModel, CartModel cartModel, String logoHref, String currencySymbol
            , String itemTaxLabel, String orgRole, String NoItemIDByPrinter,
                               PaymentDetailsModel paymentDetailsModel, MethodChannel.Result result, String DeviceBrand
        , String DeviceName, boolean isCashoutChecked, String creditCardInfo, boolean canPrint, boolean noSalesMode, boolean isReturnReceipt) {
        ArrayList<PrinterModel.Printer> printerArrayList = printerModel.getPrinters();

        // USB printers are queued first

        try {
            // Boolean.compare orders false before true, so USB printers come first.
            // Collections.sort is stable, so the order within the USB printers and within the rest
            // is kept. If sorting throws, the list is queued in its existing order.
            Collections.sort(printerArrayList, new Comparator<PrinterModel.Printer>() {
                @Override
                public int compare(PrinterModel.Printer o1, PrinterModel.Printer o2) {
                    return Boolean.compare(!"USB".equals(o1.type), !"USB".equals(o2.type));
                }
            });
        }
        catch (Exception e){
        }

        // Queues one entry per printer. Each entry carries the whole model plus the single printer
        // it targets.
        for (int j = 0; j < printerArrayList.size(); j++) {
            String address = printerArrayList.get(j).getAddress();
            String type = printerArrayList.get(j).getType();
            String brand = printerArrayList.get(j).getPrinterBrand();
            if (brand != null){
                brand.equals(MainActivity.printerBrandStar);
            }

            BluetoothPrintQueueModel bluetoothPrintQueueModel = new BluetoothPrintQueueModel(printerModel,
                    cartModel, logoHref, currencySymbol, itemTaxLabel, orgRole,
                    NoItemIDByPrinter, paymentDetailsModel, result,
                    DeviceBrand, DeviceName, isCashoutChecked, creditCardInfo,
                    canPrint, noSalesMode, printerArrayList.get(j), isReturnReceipt);



            writeToLog("added in allPrintQueueQ");
            addToQueue(bluetoothPrintQueueModel);


        }

    }

    // Static check if this device is the master device
    public static boolean isSelfMaster(Context context) {
        // Without a LAN manager this device acts as master.
        LanDeviceManager manager = LanDeviceManager.getInstance(context);
        if (manager == null) return true;

        LanDevice self = manager.getSelfDevice();
        // A manager that cannot name this device makes it a non-master.
        if (self == null) return false;

        boolean masterExist = false;
        // With no peers, or only one known device, this device is master. With more devices it is
        // master when no other online device claims master. Otherwise it keeps its own flag.
        if (!manager.deviceMap().isEmpty() && manager.deviceMap().size() != 1) {
            for (LanDevice device : manager.deviceMap().values()) {
                if (!device.isSelf && device.isOnline && device.isMaster) {
                    masterExist = true;
                    break;
                }
            }

            if (!masterExist) return true;
        } else return true;

        return self.isMaster;
    }

    /**
     * Signals completion by offering "printDone" to the deque registered under the same key. If no
     * deque is registered, the signal is dropped. Any exception is swallowed, so the printing
     * thread never fails here.
     */
    public static void notifyPrintDone(BluetoothPrintQueueModel printerQueueModel) {
        if (printerQueueModel == null) return;

        try {
            String key = getQueueKey(printerQueueModel);
            LinkedBlockingDeque<String> queue = doneQueueMap.get(key);
            if (queue != null)
                queue.offer("printDone");
        } catch (Exception ignore) {
        }
    }

    public static String getQueueKey(BluetoothPrintQueueModel printerQueueModel) {
        String address = printerQueueModel.selectedPrinter.address;
        if (address == null)
            address = "";

        if (printerQueueModel.selectedPrinter.starJson != null && !printerQueueModel.selectedPrinter.starJson.isEmpty())
            address = printerQueueModel.selectedPrinter.starJson;

        return printerQueueModel.getSelectedPrinter().getType() + "_" + address;
    }

}
