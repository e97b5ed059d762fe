package com.alvolio.pos;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.model.BluetoothPrintQueueModel;
import com.alvolio.pos.model.LocationModel;
import com.alvolio.pos.model.MessageModel;
import com.alvolio.pos.model.MethodChannelResponseModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.model.StarPrinterData;
import com.alvolio.pos.printing.PrinterStar;
import com.alvolio.pos.printing.escposprint.EscPosPrinterHelper;
import com.alvolio.pos.services.NotificationModel;
import com.alvolio.pos.services.newim.NewIMService;
import com.alvolio.pos.wifihelper.DeviceIdProvider;
import com.alvolio.pos.wifihelper.LanDevice;
import com.alvolio.pos.wifihelper.LanDeviceManager;
import com.alvolio.pos.wifihelper.PrintJobStore;
import com.alvolio.pos.wifihelper.TestPrintModel;
import com.sun.jna.Pointer;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FlutterFragmentActivity {
    private static final String CHANNEL = "printerChannel";

    private static final String EVENTS_CHANNEL = "com.alvolio.pos/events";
    private static final String EVENTS_CHANNEL_PrinterWarningsChecker = "com.alvolio.pos/events_printer_warnings_checker";
    private static final String EVENTS_CHANNEL_IM_SERVER = "com.alvolio.pos/events_im_server";

    public static final String BLUETOOTH_TYPE = "Bluetooth";

    public static final String USB = "USB";
    public static final String WIFI = "WiFi";
    
    public static EventChannel.EventSink eventSink;
    public static EventChannel.EventSink eventSink_PrinterWarningsChecker;
    public static EventChannel.EventSink eventSink_IM_SERVER;

    Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public static Typeface typeFaceFontRegular, typeFaceFontRecieptRegular, typeFaceFontRecieptBold;

    public static int paperWidthDefault = 576;

    public static String testPrintBody = "From POS";
    public static String testPrintTitle = "TEST PRINT";

    //region Queue printing
    public static int openDrawerTryCount = 2;
    public static int totalTryCount = 4;

    public static LinkedBlockingDeque<BluetoothPrintQueueModel> allPrintQueueQ = new LinkedBlockingDeque<>();
    public static LinkedBlockingDeque<String> doneQ = new LinkedBlockingDeque<>();
    public static LinkedBlockingDeque<BluetoothPrintQueueModel> RetryPrintQueueQ = new LinkedBlockingDeque<>();
    public static LinkedBlockingDeque<String> doneRetryQ = new LinkedBlockingDeque<>();
    //endregion
    // USE FOR Multi Printer Queue Print,Retry and Done
    public static Map<String, LinkedBlockingDeque<BluetoothPrintQueueModel>> printerQueues = new ConcurrentHashMap<>();
    public static Map<String, LinkedBlockingDeque<String>> doneQueueMap = new ConcurrentHashMap<>();
    public static Map<String, Thread> printerThreads = new ConcurrentHashMap<>();

    public static int noOfConnectionOrPrintingCompleted = 0;
    public static int noOfPrintersBleTemp = 0;

    public static LocationModel.ReceiptDataClass receiptDataForPrint;

    public static HashMap<String, Boolean> alreadyPrintingMap = new HashMap<>();

    String extraSpace;

    public static String printerBrandGeneric = "Generic";
    public static String printerBrandStar = "Star";

    final public static int paperWidthNormal = 576;
    final public static int paperWidthSmall = 377;

    private static final int ppTypeNormal = 1;
    private static final int ppTypeSmall = 2;
    public static String currency = "";

    private FirebaseAnalytics mFirebaseAnalytics;

    private MainActivity activity;
    public static Context context;
    private MethodChannel methodChannel;
    private EventChannel.EventSink eventSinkLocalPOSDevices;

    private Handler mainHandler;
    private Runnable runnable;

    public static boolean showPoundGBP = true;

    int yScale, xScale;

    ArrayList<Pointer> pointers = new ArrayList<>();
    private String msgBodyOpenDrawer = "Open Drawer..";

    private int activityReferences = 0;
    private boolean isActivityChangingConfigurations = false;

    public static int USBPRINTDELAY = 3000;

    //region IMQ Tables Logic

    public static boolean isNewImLoggedIn = false;  // New IM Logged In or Not

    public static String DEVICE_ID = "";
    public static String NEW_IM_PREFIX = "IMPOS_";

    public static String pos_device_name = "";
    public static String dine_in_name = "";
    public static String dine_in_name_normal_case = "";
    public static String to_go_name = "";
    public static String to_go_name_normal_case = "";


    private final Queue<BluetoothPrintQueueModel> devicePrintListnerQueue = new ConcurrentLinkedQueue<>();

    private final Handler handlerPQ = new Handler(Looper.getMainLooper());

    private volatile boolean isProcessing = false;

    public static boolean isIMServiceStarted = false;

    private final Handler tcpHandler = new Handler(Looper.getMainLooper());

    private final Runnable tcpRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!PrinterStar.isAlreadyInProgressStar) {
                    boolean isAlreadyInProgress = EscPosPrinterHelper.isAlreadyInProgress;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tcpHandler.postDelayed(this, 180000);
        }
    };

    private void startTCPHeartbeat() {
        tcpHandler.removeCallbacks(tcpRunnable);
        tcpHandler.post(tcpRunnable);
    }

    public LanDeviceManager manager;
    private final List<LanDevice> devices = new ArrayList<>();
    private final HashMap<String, PrinterModel> remotePrinterModels = new HashMap<>();

    private boolean tcpStarted = false;

    String ACTION_USB_PERMISSION = "com.alvolio.pos.USB_PERMISSION";

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        Toast.makeText(context, "Permission denied for device " + device, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Give the attached device time to settle before starting
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                }, 6000);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            }
        }
    };

    private Handler handler = new Handler();
    private boolean isRunning = false;
    private int interval = 2000;
    int checkConnectionTryCount = 3;
    public HashMap<String, Integer> RetryPrintOrderCountHash = new HashMap<>();
    public int retryPrintQCountPerOrder = 3;
    boolean isIgnoreAutoReply = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainHandler = new Handler(Looper.getMainLooper());

        MainActivity.context = this;

        startTCPHeartbeat();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setDataTCPCommunication(false);
            }
        }, 3000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndRequestUsbPermission();
            }
        }, 8000);

        try {
            typeFaceFontRegular = ResourcesCompat.getFont(context, R.font.roboto_regular);
            typeFaceFontRecieptRegular = ResourcesCompat.getFont(context, R.font.reciept_bebasneue_regular);
            typeFaceFontRecieptBold = ResourcesCompat.getFont(context, R.font.reciept_bebasneue_bold);
        } catch (Exception ignored) {
        }


        SharedPreferences prefs = context.getSharedPreferences(
                "imenu",
                Context.MODE_PRIVATE
        );

        DEVICE_ID = prefs.getString("new_im_device_id", "");

        try {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);

            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(usbReceiver, filter, Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
            } else {
                registerReceiver(usbReceiver, filter);
            }
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e("UncaughtException", "Unhandled exception caught!", e);
                    try {
                        String msg = "";
                        msg = e.toString();
                        String trace = "" + e.getStackTrace().toString();
                        for (StackTraceElement ste : e.getStackTrace()) {
                            trace += "\n - " + ste.toString();
                        }
                        msg += "\n -StackTrace " + trace;
                        writeToLog("XXXXXXX UNCAUGHT Exception " + msg);
                    } catch (Exception ignored) {
                        writeToLog("XXXXXXX UNCAUGHT Exception " + e.toString());
                    }
                }
            });

        } catch (Exception e) {
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;

            this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStarted(Activity activity) {
                    activityReferences++;

                    if (activityReferences == 1 && !isActivityChangingConfigurations) {
                        onAppForegrounded();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    isActivityChangingConfigurations = activity.isChangingConfigurations();

                    activityReferences--;

                    if (activityReferences == 0 && !isActivityChangingConfigurations) {
                        onAppBackgrounded();
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {}

                @Override
                public void onActivityResumed(Activity activity) {}

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {}

            });
        }catch (Exception e){}

    }

    private void startNewIMServer() {
        Intent serviceIntent = new Intent(this, NewIMService.class);
        startService(serviceIntent);
    }

    private synchronized void addToQueue(BluetoothPrintQueueModel model) {

        devicePrintListnerQueue.offer(model);

        Log.d("PRINT_QUEUE",
                "Added Order : " + model.orderNo +
                        " Queue Size : " + devicePrintListnerQueue.size());

        if (!isProcessing) {
            isProcessing = true;
            handlerPQ.post(this::processPrintQueue);
        }
    }

    private void processPrintQueue() {

        BluetoothPrintQueueModel model = devicePrintListnerQueue.poll();

        if (model == null) {
            synchronized (this) {
                isProcessing = false;

                if (!devicePrintListnerQueue.isEmpty()) {
                    isProcessing = true;
                    handlerPQ.post(this::processPrintQueue);
                }
            }
            return;
        }

        try {

            Log.d("PRINT_QUEUE", "Printing : " + model.orderNo);

            addToPrinterQueue(model);

        } catch (Exception e) {

            Log.e("PRINT_QUEUE", "Print failed : " + model.orderNo, e);
        }

        handlerPQ.postDelayed(this::processPrintQueue, 4000);
    }

    public synchronized void setDataTCPCommunication(boolean isForceRestart) {
        // Prevent double start
        if (tcpStarted && !isForceRestart) return;

        if (isForceRestart) {
            try {
                if (manager != null) {
                    manager.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            manager = null;
            tcpStarted = false;

            remotePrinterModels.clear();
        }

        if (tcpStarted) return;

        LogsHelper.writeStringToFileInDoccumentsFolder(
                "Starting lan device manager isForceRestart: " + isForceRestart
        );

        tcpStarted = true;

        PrintJobStore store = new PrintJobStore();

        manager = new LanDeviceManager(
                this,
                DeviceIdProvider.getDeviceId(this),
                store
        );

        manager.setPrinterModelListener((deviceId, model) -> {
            if (deviceId.equals(DeviceIdProvider.getDeviceId(this))) {
                return;
            }
            remotePrinterModels.put(deviceId, model);
            sendRemotePrintersToFlutter();
        });

        manager.setPrintJobListener(rawData -> {
            try {
                JSONObject msg = new JSONObject(rawData);

                String type = msg.getString("type");
                String payload = msg.getString("payload");

                switch (type) {
                    case "Receipt":

                        BluetoothPrintQueueModel held =
                                gson.fromJson(payload, BluetoothPrintQueueModel.class);

                        Log.d("PRINT", "type=" + type + " orderNo=" + held.orderNo);

                        writeToLog("receipt print from master");

                        addToQueue(held);

                        break;

                    case "Test":

                        TestPrintModel model = gson.fromJson(payload, TestPrintModel.class);
                        writeToLog("test print from master");
                        PrinterModel.Printer printer = null;
                        try {
                            printer = gson.fromJson(model.printerJson, PrinterModel.Printer.class);
                        } catch (Exception e) {
                        }
                        if (model.brand.equals(printerBrandStar)) {
                            testPrintForStar("", model.printer_type, MainActivity.paperWidthDefault, model.brand, model.starModelStr, model.deviceNameOrId + " (From Master)");
                        } else {
                            testPrintWithMacAdd(model.mac, model.printer_type, MainActivity.paperWidthDefault, printer, model.deviceNameOrId + " (From Master)");
                        }
                        break;

                    case "Report":
                        writeToLog("report print from master");
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        manager.start(list ->
                runOnUiThread(() -> {
                    boolean changed = false;

                    devices.clear();
                    devices.addAll(list);

                    sendDevicesToFlutter(list, store);

                    for (LanDevice device : devices) {
                        if (!device.isSelf && !device.isOnline) {
                            if (remotePrinterModels.containsKey(device.deviceId)) {
                                remotePrinterModels.remove(device.deviceId);
                                changed = true;
                            }
                        }
                    }

                    if (changed) {
                        sendRemotePrintersToFlutter();
                    }
                })
        );
    }

    private String lastSentRemotePrintersJson = "";

    private void sendRemotePrintersToFlutter() {

        ArrayList<PrinterModel.Printer> all = new ArrayList<>();

        for (PrinterModel pm : remotePrinterModels.values()) {
            if (pm.getPrinters() != null) {
                all.addAll(pm.getPrinters());
            }
        }

        String json = gson.toJson(all);

        if (json.equals(lastSentRemotePrintersJson)) return;

        lastSentRemotePrintersJson = json;

        runOnUiThread(() -> {
            if (methodChannel != null) {
                methodChannel.invokeMethod("onRemotePrintersUpdated", json);
            }
        });
    }

    private void sendDevicesToFlutter(List<LanDevice> list, PrintJobStore store) {

        try {

            JSONArray array = new JSONArray();

            for (LanDevice d : list) {

                JSONObject o = new JSONObject();

                o.put("deviceId", d.deviceId);
                o.put("ip", d.ip);
                o.put("pos_name", d.pos_name);
                o.put("isMaster", d.isMaster);
                o.put("isOnline", d.isOnline);
                o.put("isSelf", d.isSelf);

                o.put("jobCount", store.getJobCount(d.deviceId));

                JSONArray jobs = new JSONArray();

                List<String> deviceJobs = store.getJobs(d.deviceId);

                if (deviceJobs != null) {
                    for (String jobId : deviceJobs) {
                        jobs.put(jobId);
                    }
                }

                o.put("orders", jobs);

                array.put(o);
            }

            if (eventSinkLocalPOSDevices != null) {
                runOnUiThread(() -> eventSinkLocalPOSDevices.success(array.toString()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAppForegrounded() {
        try {
            writeToLog("|||||||||||||||||||||||||||##### App Open");
        } catch (Exception e) {}
    }

    private void onAppBackgrounded() {
        try {
            writeToLog("|||||||||||||||||||||||||||##### App Closed");
        } catch (Exception e) {}
    }

    private void sendDataToFlutter(MessageModel messageModel) {
        if (eventSink != null) {
            String json = gson.toJson(messageModel);

            MethodChannelResponseModel methodChannelResponseModel =
                    new MethodChannelResponseModel(
                            "" + json, true, false, "");

            String response = new Gson().toJson(methodChannelResponseModel);

            eventSink.success(response);
        }
    }

    public static void sendIMServerDataToFlutter(NotificationModel model) {
        try {
            Gson gson = new Gson();
            if (eventSink_IM_SERVER != null) {

                final String json = gson.toJson(model);

                // Run UI-safe call on MAIN thread
                new Handler(Looper.getMainLooper()).post(() -> {
                    eventSink_IM_SERVER.success(json);
                });
            }

        } catch (Exception e) {
            Log.e("sendIMServerDataToFlutter", "Error sending data", e);
        }
    }

    public static void savePrinterSuccessOrFail(String BluetoothIP, String starJson, boolean isStar2, boolean isForFailure, Context context) {
        if (isStar2) {
            try {
                StarPrinterData sModelData = new Gson().fromJson(starJson, StarPrinterData.class);
                if (sModelData.getmMacAddress() != null) {
                    BluetoothIP = sModelData.getmMacAddress();
                }
            } catch (Exception e) {
            }
        }
        SharedPreferences prefs = context.getSharedPreferences("printer_stats", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String keySucess = "printer_" + BluetoothIP + "_success";
        String keyFail = "printer_" + BluetoothIP + "_fail";

        int success = prefs.getInt(keySucess, 0);
        int fail = prefs.getInt(keyFail, 0);

        if (isForFailure) {
            fail++;
        } else {
            success++;
        }

        editor.putInt(keySucess, success);
        editor.putInt(keyFail, fail);
        editor.putString("printer_" + BluetoothIP + "_starJson", starJson);
        editor.putBoolean("printer_" + BluetoothIP + "_isStar", isStar2);
        editor.apply();
    }

    private static void resetStatsIfNewDay(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("printer_stats", Context.MODE_PRIVATE);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = sdf.format(new Date());
        String lastResetDate = prefs.getString("last_reset_date", "");

        if (!today.equals(lastResetDate)) {

            SharedPreferences.Editor editor = prefs.edit();

            Map<String, ?> allEntries = prefs.getAll();

            Set<String> printerKeys = new HashSet<>();
            for (String key : allEntries.keySet()) {
                if (key.startsWith("printer_") && key.endsWith("_success")) {
                    printerKeys.add(key.replace("_success", ""));
                }
            }

            for (String baseKey : printerKeys) {
                String successKey = baseKey + "_success";
                String failKey = baseKey + "_fail";

                int success = prefs.getInt(successKey, 0);
                int fail = prefs.getInt(failKey, 0);

                // Halve the counters once either of them exceeds 30
                if (success > 30 || fail > 30) {
                    success = success / 2;
                    fail = fail / 2;

                    editor.putInt(successKey, success);
                    editor.putInt(failKey, fail);
                }
            }

            editor.putString("last_reset_date", today);
            editor.apply();
        }
    }

}
