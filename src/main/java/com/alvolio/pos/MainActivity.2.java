package com.alvolio.pos;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.DailyReportModel;
import com.alvolio.pos.model.DeviceReportModel;
import com.alvolio.pos.model.EmployeeReportAllModel;
import com.alvolio.pos.model.LocationModel;
import com.alvolio.pos.model.MethodChannelResponseModel;
import com.alvolio.pos.model.OrderReportModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.PayoutReportModel;
import com.alvolio.pos.model.PrinterCheckerModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.model.PrinterStat;
import com.alvolio.pos.model.StarPrinterData;
import com.alvolio.pos.printing.MainReceiptBitmap;
import com.alvolio.pos.printing.PrinterChecker.PrinterCheckerGenericHelper;
import com.alvolio.pos.printing.PrinterChecker.PrinterCheckerStarHelper;
import com.alvolio.pos.printing.PrinterStar;
import com.alvolio.pos.printing.escposprint.EscPosPrinterHelper;
import com.alvolio.pos.printing.posreports.DailyReportBitmap;
import com.alvolio.pos.printing.posreports.DeviceReportBitmap;
import com.alvolio.pos.printing.posreports.EmployeeAllReportBitmap;
import com.alvolio.pos.printing.posreports.OrderReportBitmap;
import com.alvolio.pos.printing.posreports.PayoutReportBitmap;
import com.alvolio.pos.services.IMService;
import com.alvolio.pos.wifihelper.LanDeviceManager;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends FlutterFragmentActivity {

    /**
     * Pretty printing only affects serialised output. Responses here are built with a plain Gson,
     * so this instance only parses input.
     */
    Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private MethodChannel methodChannel;
    private MainActivity activity;

    /**
     * These sinks are static so helpers and services can push events without a reference to the
     * activity. Each one is null while Flutter is not listening.
     */
    public static EventChannel.EventSink eventSink;
    public static EventChannel.EventSink eventSink_IM_SERVER;
    public static EventChannel.EventSink eventSink_PrinterWarningsChecker;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static Context context;
    public static String currency = "";

    /**
     * This is overwritten by every print or preview call. Whatever reads it sees the data from the
     * most recent call.
     */
    public static LocationModel.ReceiptDataClass receiptDataForPrint;
    private String msgBodyOpenDrawer = "Open Drawer..";

    /**
     * These are reset at the start of each print call, so two jobs that overlap share and
     * overwrite the same counters.
     */
    public static int noOfPrintersBleTemp;
    public static int noOfConnectionOrPrintingCompleted;

    /**
     * Only the test-print path reads this. The receipt and report bitmaps pass 576 directly, so
     * changing this field does not change them.
     */
    public static int paperWidthDefault = 576;

    /**
     * These are updated only when the call supplies a value. Otherwise the previous call's names
     * stay in use.
     */
    public static String dine_in_name = "";
    public static String dine_in_name_normal_case = "";

    public static String to_go_name = "";
    public static String to_go_name_normal_case = "";

    public static String printerBrandStar = "Star";

    public static String pos_device_name = "";

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        activity = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setFirebaseAnalytycsEevnt("SELECT_CONTENT");
        checkPermissions();

        // The checker and retry queues are started here, before any method call can arrive.
        startPrinterCheckerGenericHelperQueue();
        startPrinterCheckerStarHelperQueue();
        startRetryPrintQueue();

        // Each channel is registered in its own try block, so a failure in one still lets the
        // others register.
        try {
            new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                    "com.alvolio.pos/events").setStreamHandler(
                    new EventChannel.StreamHandler() {
                        @Override
                        public void onListen(Object arguments, EventChannel.EventSink events) {

                            eventSink = events;
                        }

                        @Override
                        public void onCancel(Object arguments) {
                            eventSink = null;
                        }
                    }
            );
        } catch (Exception e) {
        }

        try {
            new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                    "local_pos_devices").setStreamHandler(
                    new EventChannel.StreamHandler() {
                        @Override
                        public void onListen(Object arguments, EventChannel.EventSink events) {

                            eventSinkLocalPOSDevices = events;
                        }

                        @Override
                        public void onCancel(Object arguments) {
                            eventSinkLocalPOSDevices = null;
                        }
                    }
            );
        } catch (Exception e) {
        }


        try {
            new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                    "com.alvolio.pos/events_im_server").setStreamHandler(
                    new EventChannel.StreamHandler() {
                        @Override
                        public void onListen(Object arguments, EventChannel.EventSink events) {

                            eventSink_IM_SERVER = events;
                        }

                        @Override
                        public void onCancel(Object arguments) {
                            eventSink_IM_SERVER = null;
                        }
                    }
            );
        } catch (Exception e) {
        }

        try {
            new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                    "com.alvolio.pos/events_printer_warnings_checker").setStreamHandler(
                    new EventChannel.StreamHandler() {
                        @Override
                        public void onListen(Object arguments, EventChannel.EventSink events) {

                            eventSink_PrinterWarningsChecker = events;
                        }

                        @Override
                        public void onCancel(Object arguments) {
                            eventSink_PrinterWarningsChecker = null;
                        }
                    }
            );
        } catch (Exception e) {
        }


        try {
            methodChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "printerChannel");
            methodChannel.setMethodCallHandler((call, result) -> {


                // This check is an independent if, not part of the else-if chain below. After the
                // event is logged, the call also reaches the final else and is answered with
                // notImplemented.
                if (call.method.equals("Tag_Event")) {
                    //This method is from firebase analytics
                    String eventName = call.argument("eventName");
                    if (eventName != null)
                        setFirebaseAnalytycsEevnt(eventName);
                }


                if (call.method.equals("test_start_im")) {
                    Intent serviceIntent = new Intent(context, IMService.class);
                    startService(serviceIntent);
                } else if (call.method.equals("startIMService")) {
                    String deviceId = call.argument("deviceId");
                    String isRegistered = call.argument("isRegistered");
                    updateSocketLogin(deviceId, isRegistered);
                    /**
                     * first we have to create a server
                     */

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        SharedPreferences prefs = context.getSharedPreferences("imenu", MODE_PRIVATE);
                        boolean isLoggedIn = prefs.getBoolean("isLoggedIn", false);
                        if (isLoggedIn) {

                            startNewIMServer();
                        }
                    }, 3000);


                    //then start the service
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        SharedPreferences prefs = context.getSharedPreferences("imenu", MODE_PRIVATE);
                        boolean isLoggedIn = prefs.getBoolean("isLoggedIn", false);
                        if (isLoggedIn) {
                            startIMService(getApplicationContext());
                        }
                    }, 4000);


                } else if (call.method.equals("refreshPrinterWarnings")) {
                    String printerListStr = call.argument("printerListStr");
                    PrinterModel printerModel = gson.fromJson(printerListStr, PrinterModel.class);

                    try {
                        PrinterModel filtered = removeBlockedPrinters(printerModel);

                        for (int i = 0; i < filtered.getPrinters().size(); i++) {
                            PrinterModel.Printer printer = filtered.getPrinters().get(i);

                            boolean isPrinterStar = false;
                            String printerBrand = printer.getPrinterBrand();
                            if (printerBrand != null) {
                                // The brand match is exact and case-sensitive. A null or different
                                // brand sends the printer to the generic checker queue.
                                isPrinterStar = printerBrand.equals(MainActivity.printerBrandStar);
                            }

                            // Each printer goes onto exactly one checker queue, which the workers
                            // started in configureFlutterEngine drain.
                            if (isPrinterStar) {
                                PrinterCheckerStarHelper.checkStarQueueQ.add(printer);
                            } else {
                                PrinterCheckerGenericHelper.checkGenericQueueQ.add(printer);
                            }
                        }

                    } catch (Exception e) {

                    }


                } else if (call.method.equals("printTestReceiptWithMac")) {
                    String mac = call.argument("mac");
                    currency = call.argument("currency");
                    String printer_type = call.argument("printer_type");
                    String brand = call.argument("brand");
                    String starModelStr = call.argument("starModelStr");
                    String locationName = call.argument("locationName");
                    String printerJson = call.argument("printerJson");
                    String deviceNameOrId = call.argument("deviceNameOrId");
                    // Defaults to an empty string so the print routines never receive a null
                    // device name.
                    if (deviceNameOrId == null) {
                        deviceNameOrId = "";
                    }
                    PrinterModel.Printer printer = null;
                    try {
                        printer = gson.fromJson(printerJson, PrinterModel.Printer.class);
                    } catch (Exception ignored) {

                    }

                    int defaultDimension = paperWidthDefault;

                    // Only the exact brand "Star" takes the Star path. Any other brand, or null,
                    // prints by MAC.
                    if (brand != null && brand.equals(printerBrandStar)) {
                        testPrintForStar(locationName, printer_type, defaultDimension, brand, starModelStr, deviceNameOrId);
                    } else {
                        testPrintWithMacAdd(mac, printer_type, defaultDimension, printer, deviceNameOrId);
                    }
                } else if (call.method.equals("getImageTestReceiptForStar")) {

                    String cartModelStr = call.argument("cartModel");
                    String printerListStr = call.argument("printerListStr");

                    String receiptDataString = call.argument("receiptData");

                    String orderNo = call.argument("orderNo");
                    String orderId = call.argument("orderId");
                    String isAsap = call.argument("isAsap");
                    String isForMainTicketPrint = call.argument("isForMainTicketPrint");
                    String isForCategoryPrint = call.argument("isForCategoryPrint");
                    String paymentDetailsStr = call.argument("payment_details");
                    String isForBitPrinting = call.argument("isForBitPrinting");
                    String locationName = call.argument("locationName");
                    String locationTelephone = call.argument("locationTelephone");
                    String isOpenDrawer = call.argument("isOpenDrawer");

                    String isPaid = call.argument("isPaid");
                    String isForKitchenPrintWithNoBit = call.argument("isForKitchenPrintWithNoBit");

                    String dine_in_name__ = call.argument("dine_in_name");
                    String dine_in_name_normal_case__ = call.argument("dine_in_name_normal_case");

                    String to_go_name__ = call.argument("to_go_name");
                    String to_go_name_normal_case__ = call.argument("to_go_name_normal_case");

                    String createAt = call.argument("create_at");
                    String isSelectedLarge = call.argument("isSelectedLarge");

                    String tableName = call.argument("tableName");
                    String serverName = call.argument("serverName");
                    String serviceType = call.argument("serverName");

                    boolean isLarge = false;

                    // Any letter case of "true" counts as true. A missing value gives false.
                    if (isSelectedLarge != null) {
                        isLarge = isSelectedLarge.toLowerCase().equals("true");
                    }


                    // An empty table or server name is printed as "none".
                    if (tableName.equals("")) {
                        tableName = "none";
                    }
                    if (serverName.equals("")) {
                        serverName = "none";
                    }

                    if (dine_in_name__ != null) {
                        dine_in_name = dine_in_name__;
                    }

                    if (dine_in_name_normal_case__ != null) {
                        dine_in_name_normal_case = dine_in_name_normal_case__;
                    }

                    if (to_go_name__ != null) {
                        to_go_name = to_go_name__;
                    }

                    if (to_go_name_normal_case__ != null) {
                        to_go_name_normal_case = to_go_name_normal_case__;
                    }

                    if (locationName == null) {
                        locationName = "";
                    }

                    if (locationTelephone == null) {
                        locationTelephone = "";
                    }

                    boolean isPaidB = false;
                    if (isPaid != null) {
                        isPaidB = isPaid.toLowerCase().equals("true");
                    }

                    boolean returnableB = false;
                    if (isForKitchenPrintWithNoBit != null) {
                        returnableB = isForKitchenPrintWithNoBit.toLowerCase().equals("true");
                    }


                    currency = call.argument("currency");
                    CartModel cartModel = gson.fromJson(cartModelStr, CartModel.class);

                    noOfConnectionOrPrintingCompleted = 0;

                    // A null or empty create_at falls back to the timestamp carried in the cart.
                    if (createAt == null) {
                        createAt = cartModel.createAtTemp;
                    } else if (createAt.equals("")) {
                        createAt = cartModel.createAtTemp;
                    }


                    // This compares against "true" with case, unlike isPaid and isSelectedLarge,
                    // which are lowercased first.
                    boolean isOpenDrawerB = isOpenDrawer.equals("true");

                    PaymentDetailsModel paymentModel = gson.fromJson(paymentDetailsStr, PaymentDetailsModel.class);
                    cartModel.locationName = locationName;
                    cartModel.locationTelephone = locationTelephone;
                    cartModel.tableName = tableName;
                    cartModel.serverName = serverName;

                    // This runs after the location, table and server fields are set on the cart,
                    // so those fields pass through it as well.
                    cartModel = trimAllStringInCartModel(cartModel);

                    receiptDataForPrint = gson.fromJson(receiptDataString, LocationModel.ReceiptDataClass.class);

                    Bitmap bitmap = MainReceiptBitmap.createMainReceipt(cartModel,
                            orderNo, orderId, isAsap, 1,
                            paymentModel, isOpenDrawerB, result, isForBitPrinting,
                            "USB:", createAt, 576, isLarge, isPaidB);


                    if (bitmap != null) {
                        final Bitmap bmp = bitmap;
                        final MethodChannel.Result result1 = result;
                        // Compression runs on a new thread so the platform thread is not held up.
                        // The quality value 100 is ignored for PNG, because PNG is lossless.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                result1.success(bytes);

                            }
                        }).start();
                    } else {
                        // A null bitmap is reported to Flutter as UNAVAILABLE instead of sending
                        // empty bytes.
                        result.error("UNAVAILABLE", "Bitmap not available.", null);
                    }


                } else if (call.method.equals("printAllTickets")) {

                    String orderForLogging = call.argument("orderNo");

                    LogsHelper.writeStringToFileInDoccumentsFolder("Received to Java for print - " + orderForLogging);

                    String cartModelStr = call.argument("cartModel");
                    String receiptDataString = call.argument("receiptData");
                    String printerListStr = call.argument("printerListStr");
                    String orderNo = call.argument("orderNo");
                    String orderId = call.argument("orderId");
                    String isAsap = call.argument("isAsap");
                    String isForMainTicketPrint = call.argument("isForMainTicketPrint");
                    String isForCategoryPrint = call.argument("isForCategoryPrint");
                    String paymentDetailsStr = call.argument("payment_details");
                    String isForBitPrinting = call.argument("isForBitPrinting");
                    String locationName = call.argument("locationName");
                    String locationTelephone = call.argument("locationTelephone");
                    String isOpenDrawer = call.argument("isOpenDrawer");

                    String isPaid = call.argument("isPaid");
                    String isForKitchenPrintWithNoBit = call.argument("isForKitchenPrintWithNoBit");

                    String dine_in_name__ = call.argument("dine_in_name");
                    String dine_in_name_normal_case__ = call.argument("dine_in_name_normal_case");

                    String to_go_name__ = call.argument("to_go_name");
                    String to_go_name_normal_case__ = call.argument("to_go_name_normal_case");

                    String createAt = call.argument("create_at");
                    String isSelectedLarge = call.argument("isSelectedLarge");
                    String tableName = call.argument("tableName");
                    String serverName = call.argument("serverName");
                    String serviceType = call.argument("serverName");
                    String isFromNotification = call.argument("isFromNotification");

                    boolean isLarge = false;
                    boolean isAsapB = false;

                    if (isSelectedLarge != null) {
                        isLarge = isSelectedLarge.toLowerCase().equals("true");
                    }

                    // isAsapB is taken from isFromNotification. The isAsap string is passed to
                    // allPrintLogic separately.
                    if (isFromNotification != null) {
                        isAsapB = isFromNotification.toLowerCase().equals("true");
                    }


                    if (tableName.equals("")) {
                        tableName = "none";
                    }
                    if (serverName.equals("")) {
                        serverName = "none";
                    }

                    if (dine_in_name__ != null) {
                        dine_in_name = dine_in_name__;
                    }

                    if (dine_in_name_normal_case__ != null) {
                        dine_in_name_normal_case = dine_in_name_normal_case__;
                    }

                    if (to_go_name__ != null) {
                        to_go_name = to_go_name__;
                    }

                    if (to_go_name_normal_case__ != null) {
                        to_go_name_normal_case = to_go_name_normal_case__;
                    }

                    if (locationName == null) {
                        locationName = "";
                    }
                    if (locationTelephone == null) {
                        locationTelephone = "";
                    }

                    boolean isPaidB = false;
                    if (isPaid != null) {
                        isPaidB = isPaid.toLowerCase().equals("true");
                    }

                    boolean returnableB = false;
                    if (isForKitchenPrintWithNoBit != null) {
                        returnableB = isForKitchenPrintWithNoBit.toLowerCase().equals("true");
                    }


                    currency = call.argument("currency");
                    CartModel cartModel = gson.fromJson(cartModelStr, CartModel.class);
                    cartModel.locationName = locationName;
                    cartModel.locationTelephone = locationTelephone;
                    cartModel.tableName = tableName;
                    cartModel.serverName = serverName;


                    receiptDataForPrint = gson.fromJson(receiptDataString, LocationModel.ReceiptDataClass.class);

                    PrinterModel printerModel = gson.fromJson(printerListStr, PrinterModel.class);

                    LogsHelper.writeStringToFileInDoccumentsFolder("Received to Java for print - Order Number: " + EscPosPrinterHelper.getOrderNum(orderId, cartModel, isPaidB));

                    PaymentDetailsModel paymentModel = gson.fromJson(paymentDetailsStr, PaymentDetailsModel.class);


                    // Both counters are static and shared by every print call. They are reset here
                    // before each job is counted.
                    noOfConnectionOrPrintingCompleted = 0;
                    noOfPrintersBleTemp = 0;

                    // Blocked printers are removed before counting, so the count covers the same
                    // list that allPrintLogic receives.
                    printerModel = removeBlockedPrinters(printerModel);

                    //for total number of printers count
                    for (int i1 = 0; i1 < printerModel.getPrinters().size(); i1++) {
                        String connType = printerModel.getPrinters().get(i1).getType();
                        int isKdsPrinterB = printerModel.getPrinters().get(i1).getIs_master();
                        boolean hasCorrectConnType = getValidConnectionType(connType);

                        // master printers are left out of the count when printing for bit
                        if (hasCorrectConnType && !(isForBitPrinting.toLowerCase().equals("true") && isKdsPrinterB == 1)) {
                            noOfPrintersBleTemp++;
                        }
                    }
                    if (createAt == null) {
                        createAt = cartModel.createAtTemp;
                    } else if (createAt.equals("")) {
                        createAt = cartModel.createAtTemp;
                    }

                    cartModel = trimAllStringInCartModel(cartModel);

                    allPrintLogic(printerModel, cartModel, orderNo, orderId, isAsap, isForMainTicketPrint, isForCategoryPrint, paymentModel, result,
                            isForBitPrinting, isOpenDrawer, isPaidB, createAt, returnableB, isLarge, isAsapB);

                } else if (call.method.equals("printOrderReport")) {

                    String orderReportModel = call.argument("reportModel");
                    String labourId = call.argument("labourId");
                    String selectedDateFrom = call.argument("selectedDateFrom");
                    String selectedDateTo = call.argument("selectedDateTo");
                    String printerListStr = call.argument("printerListStr");

                    // This local variable shadows the static currency, so this report leaves the
                    // shared currency unchanged. The payout, daily and device reports update it
                    // instead.
                    String currency = call.argument("currency");

                    String userName = "";
                    String locationName = call.argument("locationName");

                    OrderReportModel model = gson.fromJson(orderReportModel, OrderReportModel.class);
                    PrinterModel printerlistModel = gson.fromJson(printerListStr, PrinterModel.class);

                    printerlistModel = removeBlockedPrinters(printerlistModel);

                    model.setLabourId(labourId);
                    // Printers are sent the report first. The same report is then rendered as a
                    // bitmap and returned to Flutter.
                    printReport(model, selectedDateFrom, selectedDateTo, currency, printerlistModel, locationName);

                    Bitmap bitmap = OrderReportBitmap.create(userName, "to", model, selectedDateFrom, selectedDateTo, locationName, currency, "USB", 576);


                    if (bitmap != null) {
                        final Bitmap bmp = bitmap;
                        final MethodChannel.Result result1 = result;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                result1.success(bytes);

                            }
                        }).start();
                    } else {
                        result.error("UNAVAILABLE", "Bitmap not available.", null);
                    }

                } else if (call.method.equals("hitKeyBoard")) {
                    hitKeyBoard();
                } else if (call.method.equals("set_this_device_master")) {
                    try {
                        String d = call.argument("d");

                        // With no manager the call still answers true. An empty id makes this
                        // device master, any other id is passed on to forceMaster, and a null id
                        // ends in MASTER_ERROR.
                        if (manager != null) {
                            if (d.isEmpty()) {
                                manager.forceSelfMaster();
                            } else {
                                manager.forceMaster(d);
                            }
                        }


                        result.success(true);
                    } catch (Exception ex) {
                        result.error("MASTER_ERROR", ex.getMessage(), null);
                    }

                } else if (call.method.equals("set_pos_device_name")) {
                    try {
                        String device_name = call.argument("device_name");

                        // A null or empty name leaves the previous device name in place, but the
                        // call still reports success.
                        if (device_name != null && !device_name.isEmpty()) {
                            pos_device_name = device_name;
                        }

                        result.success(true);
                    } catch (Exception ex) {
                        result.error("MASTER_ERROR", ex.getMessage(), null);
                    }

                } else if (call.method.equals("clearCache")) {
                    deleteCache(MainActivity.this);
                } else if (call.method.equals("deleteImApkFromDownloads")) {
                    String imPOS = call.argument("imPOS");
                    deleteImApkFromDownloads(imPOS);


                } else if (call.method.equals("openDrawerAll")) {

                    String mac = call.argument("mac");
                    String type = call.argument("type");
                    String printerBrand = call.argument("printerBrand");
                    String starJson = call.argument("starJson");
                    boolean isPrinterStar = false;
                    if (printerBrand != null) {
                        isPrinterStar = printerBrand.equals(MainActivity.printerBrandStar);
                    }
                    StarPrinterData starPrinterDataClass = null;
                    if (isPrinterStar) {
                        try {
                            starPrinterDataClass = gson.fromJson(starJson, StarPrinterData.class);
                        } catch (Exception ignored) {
                        }
                    }


                    // A Star printer whose starJson does not parse is not opened, and no reply is
                    // sent.
                    if (isPrinterStar && starPrinterDataClass == null) {
                        return;
                    }

                    if (!isPrinterStar) {
                        msgBodyOpenDrawer = "Open Drawer generic";
                        openDrawer(mac, true, result, true, type);
                    } else {
                        msgBodyOpenDrawer = "Open Drawer star";
                        new PrinterStar(context, activity).runOpenDrawerStar(starJson, result);
                    }

                } else if (call.method.equals("openDrawerBleWithMac")) {

                    // The second argument is true when addressing by MAC and false when addressing
                    // by IP.
                    String mac = call.argument("mac");
                    openDrawer(mac, true, result, true, "Bluetooth");

                } else if (call.method.equals("openDrawerBleWithWifiIp")) {

                    String ipAdd = call.argument("ip_address");
                    openDrawer(ipAdd, false, result, true, "WiFi");

                } else if (call.method.equals("openDrawerWifiUpdated")) {

                    String printerListStr = call.argument("printerListStr");
                    String isForMainTicketPrint = call.argument("isForMainTicketPrint");
                    String isOpenDrawer = call.argument("isOpenDrawer");
                    try {
                        PrinterModel printerModels = gson.fromJson(printerListStr, PrinterModel.class);

                        printerModels = removeBlockedPrinters(printerModels);

                        connectToWifiOpenDrawer(printerModels, isForMainTicketPrint, isOpenDrawer, result, false);
                    } catch (Exception e) {

                    }


                } else if (call.method.equals("printPayoutReport")) {

                    String orderReportModel = call.argument("reportModel");
                    String selectedDateFrom = call.argument("selectedDateFrom");
                    String selectedDateTo = call.argument("selectedDateTo");
                    String printerListStr = call.argument("printerListStr");

                    String currencyStr = call.argument("currency");
                    currency = currencyStr;
                    String locationName = call.argument("locationName");


                    PayoutReportModel model = gson.fromJson(orderReportModel, PayoutReportModel.class);
                    PrinterModel printerlistModel = gson.fromJson(printerListStr, PrinterModel.class);
                    printerlistModel = removeBlockedPrinters(printerlistModel);

                    printPayoutReport(model, selectedDateFrom, selectedDateTo, currency, printerlistModel, locationName);


                    Bitmap bitmap = PayoutReportBitmap.create("", "to", model, selectedDateFrom, selectedDateTo, currency, locationName, "USB", 576);


                    if (bitmap != null) {
                        final Bitmap bmp = bitmap;
                        final MethodChannel.Result result1 = result;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                result1.success(bytes);

                            }
                        }).start();
                    } else {
                        result.error("UNAVAILABLE", "Bitmap not available.", null);
                    }


                } else if (call.method.equals("updatePrintersToOtherDevices")) {
                    String printerListStr = call.argument("printerListStr");
                    String isInitial = call.argument("isInitial");

                    // A null or empty list returns without replying and without touching the
                    // manager.
                    if (printerListStr == null || printerListStr.isEmpty()) return;

                    try {
                        // This is null-safe, and only the exact string "true" counts as true.
                        boolean isInitialBoolean = "true".equals(isInitial);

                        PrinterModel printerModel;
                        printerModel = gson.fromJson(printerListStr, PrinterModel.class);

                        printerModel = removeBlockedPrinters(printerModel);

                        // The first call sets the printer model outright. Later calls go through
                        // the update path.
                        if (isInitialBoolean) {
                            manager.setSelfPrinterModel(printerModel);
                        } else {
                            manager.updateSelfPrinterModel(printerModel);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (call.method.equals("printDailyReport")) {

                    String orderReportModel = call.argument("reportModel");
                    String selectedDateFrom = call.argument("selectedDateFrom");
                    String selectedDateTo = call.argument("selectedDateTo");
                    String printerListStr = call.argument("printerListStr");

                    String currencyStr = call.argument("currency");
                    currency = currencyStr;
                    String locationName = call.argument("locationName");


                    DailyReportModel model = gson.fromJson(orderReportModel, DailyReportModel.class);
                    PrinterModel printerlistModel = gson.fromJson(printerListStr, PrinterModel.class);
                    printerlistModel = removeBlockedPrinters(printerlistModel);

                    printDailyReport(model, selectedDateFrom, selectedDateTo, currency, printerlistModel, locationName);


                    Bitmap bitmap = DailyReportBitmap.create("", "to", model, selectedDateFrom, selectedDateTo, currency, locationName, "USB", 576);


                    if (bitmap != null) {
                        final Bitmap bmp = bitmap;
                        final MethodChannel.Result result1 = result;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                result1.success(bytes);

                            }
                        }).start();
                    } else {
                        result.error("UNAVAILABLE", "Bitmap not available.", null);
                    }


                } else if (call.method.equals("printDeviceReport")) {

                    String orderReportModel = call.argument("reportModel");
                    String selectedDateFrom = call.argument("selectedDateFrom");
                    String selectedDateTo = call.argument("selectedDateTo");
                    String printerListStr = call.argument("printerListStr");

                    String currencyStr = call.argument("currency");
                    currency = currencyStr;
                    String locationName = call.argument("locationName");
                    String sequencePrefix = call.argument("sequencePrefix");


                    DeviceReportModel model = gson.fromJson(orderReportModel, DeviceReportModel.class);
                    PrinterModel printerlistModel = gson.fromJson(printerListStr, PrinterModel.class);
                    printerlistModel = removeBlockedPrinters(printerlistModel);

                    printDeviceReport(model, selectedDateFrom, selectedDateTo, currency, printerlistModel, locationName, sequencePrefix);


                    Bitmap bitmap = DeviceReportBitmap.create("", "", model, selectedDateFrom, selectedDateTo, currency, locationName, "USB", sequencePrefix, 576);


                    if (bitmap != null) {
                        final Bitmap bmp = bitmap;
                        final MethodChannel.Result result1 = result;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                result1.success(bytes);

                            }
                        }).start();
                    } else {
                        result.error("UNAVAILABLE", "Bitmap not available.", null);
                    }


                } else if (call.method.equals("printEmployeeAllReport")) {

                    String orderReportModel = call.argument("reportModel");
                    String selectedDateFrom = call.argument("selectedDateFrom");
                    String selectedDateTo = call.argument("selectedDateTo");
                    String printerListStr = call.argument("printerListStr");

                    // The employee report passes its currency directly and does not update the
                    // static field.
                    String currencyStr = call.argument("currency");


                    EmployeeReportAllModel model = gson.fromJson(orderReportModel, EmployeeReportAllModel.class);
                    PrinterModel printerlistModel = gson.fromJson(printerListStr, PrinterModel.class);
                    printerlistModel = removeBlockedPrinters(printerlistModel);

                    printEmployeeAllReport(model, selectedDateFrom, selectedDateTo, currencyStr, printerlistModel);


                    Bitmap bitmap = EmployeeAllReportBitmap.create("", "", model, selectedDateFrom, selectedDateTo, currencyStr, "USB", 576);


                    if (bitmap != null) {
                        final Bitmap bmp = bitmap;
                        final MethodChannel.Result result1 = result;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                result1.success(bytes);

                            }
                        }).start();
                    } else {
                        result.error("UNAVAILABLE", "Bitmap not available.", null);
                    }


                } else if (call.method.equals("getStarBleWifiDevices")) {

                    String brand = call.argument("brand");
                    String type = call.argument("type");
                    getStarPrintersList(type, result);

                } else if (call.method.equals("getPrintingRates")) {
                    getAllPrinterStats(context, result);
                } else if (call.method.equals("resetPrinterStats")) {
                    String printerJson = call.argument("printerJson");
                    try {
                        PrinterModel.Printer printer = gson.fromJson(printerJson, PrinterModel.Printer.class);
                        String brand = printer.getPrinterBrand();
                        boolean isStar = (brand != null && brand.equals(MainActivity.printerBrandStar));

                        resetPrinterStatsTo0(
                                context,
                                printer.address,
                                printer.starJson,
                                isStar,
                                result
                        );
                    } catch (Exception ignored) {
                    }
                } else if (call.method.equals("getUsbPortDevices")) {

                    String brand = call.argument("brand");
                    String printerListStr = call.argument("printerListStr");

                    // If the list does not parse, this stays an empty list and the USB scan runs
                    // without known printers.
                    ArrayList<PrinterModel.Printer> printers = new ArrayList<>();
                    try {
                        PrinterModel printerModel = gson.fromJson(printerListStr, PrinterModel.class);
                        printerModel = removeBlockedPrinters(printerModel);
                        printers = printerModel.getPrinters();
                    } catch (Exception ignored) {

                    }

                    // Only the first-time request asks for USB permission. The second-time handler
                    // skips the request and otherwise behaves the same.
                    checkAndRequestUsbPermission();

                    if (brand != null && brand.equals(printerBrandStar)) {
                        getStarPrintersList("USB:", result);
                    } else {
                        getUspPortDeices(result, printers, true);
                    }


                } else if (call.method.equals("getUsbPortDevicesSecondTime")) {

                    String brand = call.argument("brand");
                    String printerListStr = call.argument("printerListStr");

                    ArrayList<PrinterModel.Printer> printers = new ArrayList<>();
                    try {
                        PrinterModel printerModel = gson.fromJson(printerListStr, PrinterModel.class);
                        printerModel = removeBlockedPrinters(printerModel);
                        printers = printerModel.getPrinters();
                    } catch (Exception ignored) {

                    }

                    if (brand != null && brand.equals(printerBrandStar)) {
                        getStarPrintersList("USB:", result);
                    } else {
                        getUspPortDeices(result, printers, true);
                    }


                } else if (call.method.equals("checkUnknownSourcePermission")) {

                    checkPermissionAllowedForInstallUnknownSources(result);

                } else if (call.method.equals("checkUnknownSourcePermissionAndRedirect")) {

                    checkPermissionAllowedForInstallUnknownSourcesAndRedirect(result);

                } else if (call.method.equals("writeStringToFileInDoccumentsFolder")) {

                    String data = call.argument("data");
                    writeToLog(data);

                } else if (call.method.equals("printersConnectionCheck")) {

                    String printerListStr = call.argument("printerListStr");
                    // This answers at once with an empty string and checks no printer.
                    result.success("");


                } else if (call.method.equals("getCPUArchitecture")) {

                    String architecture = getCPUArchitecture();
                    String androidVersion = getAndroidVersion();
                    MethodChannelResponseModel response = new MethodChannelResponseModel(architecture + "", true, false, androidVersion);
                    result.success(new Gson().toJson(response));

                } else if (call.method.equals("refreshConnection")) {

                    String printerListStr = call.argument("printerListStr");
                    PrinterModel printerListModel = gson.fromJson(printerListStr, PrinterModel.class);

                    MethodChannelResponseModel response = new MethodChannelResponseModel("", true, false, "");
                    result.success(new Gson().toJson(response));


                } else if (call.method.equals("turnOffBluetooth")) {

                    String function = call.argument("function");

                    boolean state = true;

                    // "off" in any letter case passes false. Any other value passes true.
                    if (function.equalsIgnoreCase("off")) {
                        state = false;
                    }
                    turnOffBluetooth(state);
                    MethodChannelResponseModel response = new MethodChannelResponseModel("", true, false, "");
                    result.success(new Gson().toJson(response));


                } else {
                    result.notImplemented();
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other sinks, this one is an instance field, so only this activity instance can
     * reach it.
     */
    private EventChannel.EventSink eventSinkLocalPOSDevices;


    /**
     * The sink is called through the main looper because Flutter event sinks have to be used on
     * the platform thread. When no Dart listener is attached, the warning is dropped.
     */
    public static void sendPrinterWarningsToDataToFlutter(PrinterCheckerModel printerCheckerModel) {
        try {
            Gson gson = new Gson();
            if (eventSink_PrinterWarningsChecker != null) {
                String data = gson.toJson(printerCheckerModel);
                new Handler(Looper.getMainLooper()).post(() -> {
                    eventSink_PrinterWarningsChecker.success(data);
                });
            }
        } catch (Exception e) {
            Log.e("sendPrinterWarningsToDataToFlutter", "Error sending data", e);
        }
    }


    /**
     * This is public and may be null. Only set_this_device_master checks it before use, and the
     * printer-update path relies on the surrounding catch.
     */
    public LanDeviceManager manager;

    public static void getAllPrinterStats(Context context, MethodChannel.Result result) {

        // This runs before the prefs are read, so the returned counts already reflect any change
        // it makes.
        resetStatsIfNewDay(context);
        SharedPreferences prefs = context.getSharedPreferences("printer_stats", Context.MODE_PRIVATE);

        Map<String, ?> allEntries = prefs.getAll();
        List<PrinterStat> list = new ArrayList<>();

        for (String key : allEntries.keySet()) {
            // Only keys ending in the success suffix produce an entry, so a printer that has a
            // fail count but no success count is left out of the list. Keys are expected to be
            // "printer_" + address + suffix, the same form resetPrinterStatsTo0 removes. For
            // example, "printer_AA:BB_success" gives the address "AA:BB".
            if (key.contains("_success")) {
                // Extract the address
                String address = key.replace("printer_", "").replace("_success", "");

                // Each count is read back under the same prefix as the key that matched. A counter
                // that is missing reads as 0.
                int success = prefs.getInt("printer_" + address + "_success", 0);
                int fail = prefs.getInt("printer_" + address + "_fail", 0);

                String starJson = prefs.getString("printer_" + address + "_starJson", "");
                boolean isStar = prefs.getBoolean("printer_" + address + "_isStar", false);

                // A printer with no stored starJson or isStar flag is reported with an empty
                // starJson and isStar set to false.
                list.add(new PrinterStat(address, starJson, isStar, success, fail));
            }
        }

        result.success(new Gson().toJson(list));
    }

    private static void resetPrinterStatsTo0(Context context, String address, String starJson, boolean isStar, MethodChannel.Result result) {
        SharedPreferences prefs = context.getSharedPreferences("printer_stats", Context.MODE_PRIVATE);
        // For Star printers the stats are keyed by the MAC taken from starJson, not by the address
        // passed in. If starJson does not parse or has no MAC, the passed address is used instead.
        if (isStar) {
            try {
                StarPrinterData starPrinterDataClass = new Gson().fromJson(starJson, StarPrinterData.class);
                if (starPrinterDataClass != null && starPrinterDataClass.getmMacAddress() != null) {
                    address = starPrinterDataClass.getmMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If neither source gives an address, nothing is removed and the call answers INVALID_MAC.
        // A null result is allowed, and in that case no reply is sent.
        if (address == null || address.isEmpty()) {
            if (result != null) result.error("INVALID_MAC", "Mac address not found", null);
            return;
        }

        // All four keys under one prefix are removed together, so getAllPrinterStats stops listing
        // this printer.
        SharedPreferences.Editor editor = prefs.edit();
        String prefix = "printer_" + address;

        editor.remove(prefix + "_success");
        editor.remove(prefix + "_fail");
        editor.remove(prefix + "_starJson");
        editor.remove(prefix + "_isStar");

        // apply() updates the in-memory prefs at once and writes to disk in the background. That
        // is why success can be reported straight away.
        editor.apply();

        if (result != null) result.success(true);
    }

}
