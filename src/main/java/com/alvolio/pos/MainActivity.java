/*
 * Hosts the Flutter UI and answers its printerChannel calls. It prints receipts, category tickets
 * and reports on Generic and Star printers over Bluetooth, WiFi and USB, and it opens cash
 * drawers. A receipt request goes through allPrintLogic into a main-thread queue that releases one
 * job every four seconds, then into one worker thread per printer key; each worker waits on that
 * key's done queue before taking its next job. Static counters answer Flutter once every counted
 * printer has completed. Notification prints that fail move to a retry worker. A LAN device
 * manager shares printers and jobs with other POS devices, and event channels stream device lists,
 * printer warnings and IM messages to Dart.
 */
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
import android.Manifest;
import android.os.Bundle;
import android.view.KeyEvent;
import java.io.FileWriter;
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
import android.graphics.Bitmap;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.DailyReportModel;
import com.alvolio.pos.model.DeviceReportModel;
import com.alvolio.pos.model.EmployeeReportAllModel;
import com.alvolio.pos.model.OrderReportModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.PayoutReportModel;
import com.alvolio.pos.model.PrinterCheckerModel;
import com.alvolio.pos.model.PrinterStat;
import com.alvolio.pos.printing.MainReceiptBitmap;
import com.alvolio.pos.printing.PrinterChecker.PrinterCheckerGenericHelper;
import com.alvolio.pos.printing.PrinterChecker.PrinterCheckerStarHelper;
import com.alvolio.pos.printing.posreports.DailyReportBitmap;
import com.alvolio.pos.printing.posreports.DeviceReportBitmap;
import com.alvolio.pos.printing.posreports.EmployeeAllReportBitmap;
import com.alvolio.pos.printing.posreports.OrderReportBitmap;
import com.alvolio.pos.printing.posreports.PayoutReportBitmap;
import com.alvolio.pos.services.IMService;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;
import java.io.ByteArrayOutputStream;
import android.app.PendingIntent;
import android.os.Environment;
import com.caysn.autoreplyprint.AutoReplyPrint;
import com.alvolio.pos.model.MethodChannelStarModel;
import com.alvolio.pos.model.UsbModel;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import com.alvolio.pos.model.CategoryModel;
import com.alvolio.pos.printing.escposprint.EscPosPrinterHelperTestPrint;
import java.util.concurrent.TimeUnit;
import com.alvolio.pos.printing.escposprint.TimmerHelper2;
import com.alvolio.pos.model.SplitPaymentModel;
import com.alvolio.pos.printing.KitchenReceiptBitmap;
import com.alvolio.pos.printing.escposprint.EscPosPrinterHelperKitchen;
import com.alvolio.pos.printing.escposprint.ESCPosReceiptHelper;
import com.alvolio.pos.printing.escposprint.EscPosPrinterHelperPrintReports;
import com.sun.jna.WString;
import java.nio.charset.Charset;
import android.app.ActivityManager;
import android.provider.Settings;
import com.alvolio.pos.services.ConfigFetcher;
import java.util.concurrent.ExecutionException;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;

public class MainActivity extends FlutterFragmentActivity {
    /**
     * Name of the method channel. configureFlutterEngine builds the channel with the same text
     * written as a literal, so renaming this constant alone does not rename the channel Dart talks
     * to.
     */
    private static final String CHANNEL = "printerChannel";

    /**
     * Event channel names. configureFlutterEngine registers these same names as literals, together
     * with a 'local_pos_devices' channel that has no constant here, so a change must be made in
     * both places.
     */
    private static final String EVENTS_CHANNEL = "com.alvolio.pos/events";
    private static final String EVENTS_CHANNEL_PrinterWarningsChecker = "com.alvolio.pos/events_printer_warnings_checker";
    private static final String EVENTS_CHANNEL_IM_SERVER = "com.alvolio.pos/events_im_server";

    /**
     * Connection type labels. The printing code mostly compares printer types with the literal
     * strings "Bluetooth", "USB" and "WiFi", which hold the same text as these constants.
     */
    public static final String BLUETOOTH_TYPE = "Bluetooth";

    public static final String USB = "USB";
    public static final String WIFI = "WiFi";
    
    /**
     * Static sinks for the three event channels. Each is set by its channel's onListen and cleared
     * by onCancel, so every sender must check for null, and a sender can find null before Dart
     * starts listening or after it cancels.
     */
    public static EventChannel.EventSink eventSink;
    public static EventChannel.EventSink eventSink_PrinterWarningsChecker;
    public static EventChannel.EventSink eventSink_IM_SERVER;

    /**
     * Pretty printing puts line breaks and indentation into the JSON this instance produces.
     * Places that build new Gson() instead produce compact JSON, so the two kinds of payload sent
     * to Flutter differ in layout but not in content.
     */
    Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Typefaces loaded in onCreate from the font resources; if loading throws they stay null for
     * the rest of the run.
     */
    public static Typeface typeFaceFontRegular, typeFaceFontRecieptRegular, typeFaceFontRecieptBold;

    /**
     * Width in printer dots used for test prints and as the fallback of getPaperWidth; 576 is the
     * same value as paperWidthNormal.
     */
    public static int paperWidthDefault = 576;

    public static String testPrintBody = "From POS";
    public static String testPrintTitle = "TEST PRINT";

    //region Queue printing
    public static int openDrawerTryCount = 2;
    /**
     * openDrawerTryCount limits runOpenDrawer to two connection attempts. totalTryCount limits the
     * receipt, category ticket and test print paths to four attempts, where the first attempt is
     * number 1 and a retry happens only while the count is below the limit.
     */
    public static int totalTryCount = 4;

    /**
     * Shared print queues. The AutoReplyPrint paths put "printDone" or "printError" on doneQ and,
     * for notification prints, also on doneRetryQ, which the retry worker waits on.
     * RetryPrintQueueQ holds failed notification prints for that worker to send again.
     */
    public static LinkedBlockingDeque<BluetoothPrintQueueModel> allPrintQueueQ = new LinkedBlockingDeque<>();
    public static LinkedBlockingDeque<String> doneQ = new LinkedBlockingDeque<>();
    public static LinkedBlockingDeque<BluetoothPrintQueueModel> RetryPrintQueueQ = new LinkedBlockingDeque<>();
    public static LinkedBlockingDeque<String> doneRetryQ = new LinkedBlockingDeque<>();
    //endregion
    // USE FOR Multi Printer Queue Print,Retry and Done
    public static Map<String, LinkedBlockingDeque<BluetoothPrintQueueModel>> printerQueues = new ConcurrentHashMap<>();
    /**
     * These maps share the keys built by getQueueKey. Each key has one FIFO of jobs in
     * printerQueues, one done queue here that notifyPrintDone feeds, and one long-lived worker
     * thread recorded in printerThreads by startPrinterThread.
     */
    public static Map<String, LinkedBlockingDeque<String>> doneQueueMap = new ConcurrentHashMap<>();
    public static Map<String, Thread> printerThreads = new ConcurrentHashMap<>();

    /**
     * Completion counter for the current receipt request. printAllTickets resets both to zero and
     * sets noOfPrintersBleTemp to the number of printers it expects to finish, and
     * setPrintingCompleted replies to Flutter when the completed count reaches that number
     * exactly. Example: with three counted printers, the third completion sends the reply.
     */
    public static int noOfConnectionOrPrintingCompleted = 0;
    public static int noOfPrintersBleTemp = 0;

    /**
     * Receipt settings of the most recent request, replaced by every printAllTickets and
     * getImageTestReceiptForStar call, so it always reflects the last request rather than the job
     * being printed.
     */
    public static LocationModel.ReceiptDataClass receiptDataForPrint;

    /**
     * Marks per printer address whether runMainReceiptThreadCode is printing there. It is set true
     * when that method starts and set false on its AutoReplyPrint exit paths through
     * addUpdateAlreadyPrintingMap.
     */
    public static HashMap<String, Boolean> alreadyPrintingMap = new HashMap<>();

    /**
     * Indent text chosen by runMainReceiptThreadCode: empty when grouping is enabled and three
     * spaces otherwise.
     */
    String extraSpace;

    /**
     * Brand labels compared with a printer's getPrinterBrand(). Any value other than
     * printerBrandStar, including null, is handled as a Generic printer throughout this class.
     */
    public static String printerBrandGeneric = "Generic";
    public static String printerBrandStar = "Star";

    /**
     * Paper widths in printer dots. getPaperWidth maps paper type 1 (and the unset type 0) to 576
     * and type 2 to 377; report and receipt layouts divide these by 12 to get line lengths, 48 and
     * 31 characters.
     */
    final public static int paperWidthNormal = 576;
    final public static int paperWidthSmall = 377;

    /**
     * Paper type codes stored on a printer record; getPaperWidth turns them into dot widths.
     */
    private static final int ppTypeNormal = 1;
    private static final int ppTypeSmall = 2;
    /**
     * Currency symbol shared by every print path. Receipt and most report requests replace it, and
     * several printing methods overwrite "£" with "GBP" in place when showPoundGBP is set, so what
     * a later print sees depends on what ran before it.
     */
    public static String currency = "";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set to this activity in configureFlutterEngine. PrinterStar instances and turnOffBluetooth
     * use it, so it is null until the Flutter engine has been configured.
     */
    private MainActivity activity;
    /**
     * Set to this activity in onCreate. Static helpers and worker threads use it to reach
     * resources, preferences, system services and the UI thread, so it must be set before any of
     * them run.
     */
    public static Context context;
    /**
     * Created in configureFlutterEngine; sendRemotePrintersToFlutter skips its update while this
     * is still null.
     */
    private MethodChannel methodChannel;
    /**
     * Sink of the 'local_pos_devices' event channel, set on listen and cleared on cancel, and fed
     * by sendDevicesToFlutter with the LAN device list.
     */
    private EventChannel.EventSink eventSinkLocalPOSDevices;

    private Handler mainHandler;
    private Runnable runnable;

    /**
     * When true, print paths that see the currency "£" switch the printer to character set 3 and
     * code page 16 and print "GBP" instead of the symbol.
     */
    public static boolean showPoundGBP = true;

    /**
     * Text scales chosen by runMainReceiptThreadCode from the grouping flag and the paper width.
     */
    int yScale, xScale;

    ArrayList<Pointer> pointers = new ArrayList<>();
    /**
     * Accumulated text of the drawer debug log. openDrawerAll resets it, runOpenDrawer appends one
     * line per step, and generateNoteOnSD rewrites DebugFile.txt with the whole text after each
     * append.
     */
    private String msgBodyOpenDrawer = "Open Drawer..";

    /**
     * Bookkeeping for the activity lifecycle callbacks registered in onCreate: the number of
     * started activities and whether the last stop was part of a configuration change.
     */
    private int activityReferences = 0;
    private boolean isActivityChangingConfigurations = false;

    /**
     * Pause in milliseconds before a USB connection retry, applied through addDelay; Bluetooth and
     * WiFi retries use 1100 ms instead.
     */
    public static int USBPRINTDELAY = 3000;

    //region IMQ Tables Logic

    public static boolean isNewImLoggedIn = false;  // New IM Logged In or Not

    /**
     * Device id for the IM service: "IMPOS_" followed by the saved new_im_device_id, or empty when
     * none is saved. onCreate sets it from preferences and updateSocketLogin replaces it. Example:
     * a saved id 42 gives "IMPOS_42".
     */
    public static String DEVICE_ID = "";
    public static String NEW_IM_PREFIX = "IMPOS_";

    /**
     * Name of this POS device, replaced by set_pos_device_name only when the new name is neither
     * null nor empty.
     */
    public static String pos_device_name = "";
    /** The last location telephone given by printAllTickets or getImageTestReceiptForStar; the Star test page shows it. */
    public static String locationTelephone = "";
    /**
     * Order type labels from the last print request; each one is replaced only when the request
     * supplies a value. runCategoryReceiptThreadCode compares the lower-cased order type with
     * dine_in_name to decide whether to add a table number.
     */
    public static String dine_in_name = "";
    public static String dine_in_name_normal_case = "";
    public static String to_go_name = "";
    public static String to_go_name_normal_case = "";


    /**
     * Jobs waiting to be handed to the per-printer queues. addToQueue fills it from any thread and
     * processPrintQueue drains it on the main thread, one job per run.
     */
    private final Queue<BluetoothPrintQueueModel> devicePrintListnerQueue = new ConcurrentLinkedQueue<>();

    /**
     * Main-thread handler that runs processPrintQueue, so jobs leave in the order they arrived and
     * never two at the same moment.
     */
    private final Handler handlerPQ = new Handler(Looper.getMainLooper());

    /**
     * True while a processPrintQueue chain is scheduled. addToQueue reads it under this activity's
     * lock and starts a new chain only when it is false, and the chain clears it under the same
     * lock when the queue is empty.
     */
    private volatile boolean isProcessing = false;

    /**
     * Guard set by startIMService so the IM service start sequence runs once per process;
     * startIMService never sets it back to false.
     */
    public static boolean isIMServiceStarted = false;

    private final Handler tcpHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main thread and reads the Star and generic in-progress flags. It reschedules
     * itself 180000 ms (three minutes) later even when the body throws, because the exception is
     * caught before the postDelayed call.
     */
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

    /**
     * Removes any pending run before posting a new one, so calling this twice still leaves a
     * single three-minute chain instead of two.
     */
    private void startTCPHeartbeat() {
        tcpHandler.removeCallbacks(tcpRunnable);
        tcpHandler.post(tcpRunnable);
    }

    /**
     * LAN device manager built by setDataTCPCommunication. It is null before the first start and
     * between a forced stop and the rebuild, so callers must check it.
     */
    public LanDeviceManager manager;
    /**
     * Latest device list reported by the manager, replaced as a whole on the UI thread with each
     * update.
     */
    private final List<LanDevice> devices = new ArrayList<>();
    /**
     * Printer lists published by other devices, keyed by device id. This device's own list is
     * never stored here, because the model listener ignores updates carrying this device's id.
     */
    private final HashMap<String, PrinterModel> remotePrinterModels = new HashMap<>();

    /**
     * True once setDataTCPCommunication has built a manager; only a forced restart clears it.
     */
    private boolean tcpStarted = false;

    /**
     * Broadcast action used both for the permission PendingIntent and in the receiver's filter, so
     * the two must stay equal. The one-device checkAndRequestUsbPermission repeats the same text
     * as a literal.
     */
    String ACTION_USB_PERMISSION = "com.alvolio.pos.USB_PERMISSION";

    /**
     * Reacts to USB permission replies and to devices being attached or detached. It is registered
     * in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A denied permission only shows a toast with the device; the start() loop asks again
            // on its next two-second round if it is still running.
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

    /**
     * Handler created with the thread that builds the activity, the main thread, and used by the
     * repeating USB permission loop in start().
     */
    private Handler handler = new Handler();
    /**
     * isRunning keeps start() from launching a second permission loop; interval is the 2000 ms
     * between permission rounds.
     */
    private boolean isRunning = false;
    private int interval = 2000;
    /**
     * Number of attempts checkConnectionUSB makes to open a USB port before reporting it as
     * unreachable.
     */
    int checkConnectionTryCount = 3;
    /**
     * Attempt counts per order id kept by the retry worker. Entries are never removed there, so
     * the limit on attempts applies to an order id for the life of the activity.
     */
    public HashMap<String, Integer> RetryPrintOrderCountHash = new HashMap<>();
    /**
     * With the value 3 an order may be sent by the retry worker four times: arrivals counted 1 to
     * 4 are printed and the fifth arrival is ignored.
     */
    public int retryPrintQCountPerOrder = 3;
    /**
     * While true, WiFi receipts, category tickets and test prints go to the EscPos helper classes
     * instead of an AutoReplyPrint TCP connection on port 9100. The AutoReplyPrint WiFi branches
     * below run only when it is false.
     */
    boolean isIgnoreAutoReply = true;

    /**
     * Sets up shared state and schedules delayed start-up work: the three-minute heartbeat at
     * once, the LAN manager after 3 s and the USB permission loop after 8 s. It also loads fonts,
     * restores the IM device id, registers the USB receiver and the crash logger, and on API 29
     * and later the lifecycle callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainHandler = new Handler(Looper.getMainLooper());

        // The static context must be set before any delayed task or worker thread below runs,
        // since they reach resources and preferences through it.
        MainActivity.context = this;

        startTCPHeartbeat();

        // The LAN manager starts after three seconds with isForceRestart false, so this does
        // nothing if the manager has already been started by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setDataTCPCommunication(false);
            }
        }, 3000);

        // USB permission requests begin after eight seconds; a device attached later restarts them
        // through usbReceiver.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndRequestUsbPermission();
            }
        }, 8000);

        // Font loading failures are ignored and leave the typefaces null.
        try {
            typeFaceFontRegular = ResourcesCompat.getFont(context, R.font.roboto_regular);
            typeFaceFontRecieptRegular = ResourcesCompat.getFont(context, R.font.reciept_bebasneue_regular);
            typeFaceFontRecieptBold = ResourcesCompat.getFont(context, R.font.reciept_bebasneue_bold);
        } catch (Exception ignored) {
        }


        // The "imenu" preferences hold the IM login data that updateSocketLogin writes.
        SharedPreferences prefs = context.getSharedPreferences(
                "imenu",
                Context.MODE_PRIVATE
        );

        String savedDeviceId = prefs.getString("new_im_device_id", "");
        // An empty saved id leaves DEVICE_ID empty instead of the bare prefix. Example: "42" gives
        // "IMPOS_42", and "" gives "".
        DEVICE_ID = savedDeviceId.isEmpty() ? "" : NEW_IM_PREFIX + savedDeviceId;

        // Registers for the custom permission action and the attach and detach broadcasts; from
        // API 26 on the receiver is registered as not exported.
        try {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);

            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(usbReceiver, filter);
            }
            // The handler that was in place (Android's, which ends the app) still runs after logging.
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Every uncaught exception on any thread is written to the log with its text and one
            // stack frame per line. If building that text throws, only the exception's toString is
            // logged. The handler that was installed before then runs as well.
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
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(t, e);
                    }
                }
            });

        } catch (Exception e) {
        }

        try {
            // Below API 29 onCreate returns here, so lifecycle callbacks are registered only on
            // API 29 and later; any new start-up step must go above this line to run on every
            // version.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;

            // Counts started activities. The first start outside a configuration change logs the
            // app as opened, and the stop that brings the count to zero outside one logs it as
            // closed.
            this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStarted(Activity activity) {
                    activityReferences++;

                    // isActivityChangingConfigurations comes from the most recent stop, so a
                    // rotation's stop-and-start pair does not log a close followed by an open.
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

    /**
     * Starts NewIMService with startService. The startIMService channel call runs this three
     * seconds after saving credentials, and only when the saved isLoggedIn flag is true.
     */
    private void startNewIMServer() {
        Intent serviceIntent = new Intent(this, NewIMService.class);
        startService(serviceIntent);
    }

    /**
     * Adds a job and starts a processPrintQueue chain when none is scheduled. The method is
     * synchronized on this activity, like the empty check in processPrintQueue, so a job added
     * while a chain is ending is still picked up.
     */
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

    /**
     * Takes one job, passes it to its printer's queue and runs again 4000 ms later, so jobs leave
     * at four-second intervals. Example: three jobs leave at 0, 4 and 8 s, and the chain ends on
     * the empty poll at 12 s.
     */
    private void processPrintQueue() {

        BluetoothPrintQueueModel model = devicePrintListnerQueue.poll();

        // On an empty poll the flag is cleared, then the queue is checked again under the lock,
        // since addToQueue may have added a job after the poll while it still saw isProcessing
        // true and so did not post.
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

            // A failure while handing over the job is logged, and the chain still goes on after
            // the delay.
            addToPrinterQueue(model);

        } catch (Exception e) {

            Log.e("PRINT_QUEUE", "Print failed : " + model.orderNo, e);
        }

        handlerPQ.postDelayed(this::processPrintQueue, 4000);
    }

    /**
     * Creates and starts the LAN device manager and wires its three callbacks. The method is
     * synchronized, so concurrent calls cannot build two managers; a call without isForceRestart
     * does nothing once a manager has been started.
     */
    public synchronized void setDataTCPCommunication(boolean isForceRestart) {
        // Prevent double start
        if (tcpStarted && !isForceRestart) return;

        // A forced restart stops the old manager and clears the remote printer lists, which the
        // new manager's model listener fills again as devices report.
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

        // Reached with tcpStarted still true only if something else started a manager first; the
        // lock makes that possible only between calls, not during one.
        if (tcpStarted) return;

        LogsHelper.writeStringToFileInDoccumentsFolder(
                "Starting lan device manager isForceRestart: " + isForceRestart
        );

        tcpStarted = true;

        // The job store is shared by the manager and sendDevicesToFlutter, which reads job counts
        // and job ids from it for each device.
        PrintJobStore store = new PrintJobStore();

        manager = new LanDeviceManager(
                this,
                DeviceIdProvider.getDeviceId(this),
                store
        );

        // Printer lists from other devices replace that device's entry and are sent on to Flutter;
        // a list carrying this device's own id is ignored.
        manager.setPrinterModelListener((deviceId, model) -> {
            if (deviceId.equals(DeviceIdProvider.getDeviceId(this))) {
                return;
            }
            remotePrinterModels.put(deviceId, model);
            sendRemotePrintersToFlutter();
        });

        // Jobs from other devices arrive as JSON with a "type" and a string "payload". A Receipt
        // payload is a serialised queue job and joins the normal print queue; a Test payload
        // prints a test page labelled "(From Master)"; a Report is only logged. Parse errors are
        // printed and the job is dropped.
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
                        // Star tests are run with the test model's Star JSON. Other brands print
                        // by MAC with the parsed printer record, which stays null when printerJson
                        // does not parse. The brand must be present, since it is compared with
                        // equals.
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

        // The device-list callback can arrive on a background thread, so the list update and both
        // Flutter notifications run on the UI thread.
        manager.start(list ->
                runOnUiThread(() -> {
                    boolean changed = false;

                    devices.clear();
                    devices.addAll(list);

                    sendDevicesToFlutter(list, store);

                    // Offline devices other than this one lose their published printers; Flutter
                    // is told again only if at least one list was removed.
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

    /**
     * Last remote-printer JSON sent, so an identical list is not sent twice.
     */
    private String lastSentRemotePrintersJson = "";

    /**
     * Merges every remote device's printer list into one JSON array and sends it to Dart as
     * onRemotePrintersUpdated. Devices with a null list add nothing. Nothing is sent when the JSON
     * equals the last one sent, and the method channel call runs on the UI thread.
     */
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

    /**
     * Sends one JSON object per device with its id, ip, name, master, online and self flags, its
     * job count and an "orders" array of job ids from the store, empty when the store has none.
     * The send is posted to the UI thread and skipped while Dart is not listening.
     */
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
                runOnUiThread(() -> {
                    // The sink is checked again inside the posted run because Dart may cancel
                    // between the first check and this run.
                    if (eventSinkLocalPOSDevices != null) eventSinkLocalPOSDevices.success(array.toString());
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes an app-open marker to the log file; any error is ignored.
     */
    private void onAppForegrounded() {
        try {
            writeToLog("|||||||||||||||||||||||||||##### App Open");
        } catch (Exception e) {}
    }

    /**
     * Writes an app-closed marker to the log file; any error is ignored.
     */
    private void onAppBackgrounded() {
        try {
            writeToLog("|||||||||||||||||||||||||||##### App Closed");
        } catch (Exception e) {}
    }

    /**
     * Wraps the message JSON as the first field of a MethodChannelResponseModel with the flags
     * true and false, then sends it on the main events channel. Nothing is sent while Dart is not
     * listening. The sink is called directly, so callers must be on the main thread as Flutter
     * requires.
     */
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

    /**
     * Serialises the notification and posts the send to the main looper, checking the sink again
     * there, so the IM service may call this from any thread.
     */
    public static void sendIMServerDataToFlutter(NotificationModel model) {
        try {
            Gson gson = new Gson();
            if (eventSink_IM_SERVER != null) {

                final String json = gson.toJson(model);

                // Run UI-safe call on MAIN thread
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (eventSink_IM_SERVER != null) eventSink_IM_SERVER.success(json);
                });
            }

        } catch (Exception e) {
            Log.e("sendIMServerDataToFlutter", "Error sending data", e);
        }
    }

    /**
     * Adds one to the success or failure count of a printer in the "printer_stats" preferences and
     * stores its Star JSON and brand flag. Star printers are keyed by the MAC address inside
     * starJson when it has one, otherwise by the given address. Example: a failure for address A
     * with stored counts 5 and 1 writes 5 and 2.
     */
    public static void savePrinterSuccessOrFail(String BluetoothIP, String starJson, boolean isStar, boolean isForFailure, Context context) {
        if (isStar) {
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

        // Missing counts start at 0, so the first report for a printer writes 1 and 0 or 0 and 1.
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
        editor.putBoolean("printer_" + BluetoothIP + "_isStar", isStar);
        editor.apply();
    }

    /**
     * Runs at most once per calendar day, judged by the date text yyyy-MM-dd in the default
     * locale. For each printer whose success or failure count is above 30, both counts are halved
     * with integer division. Example: 41 and 6 become 20 and 3, while 30 and 30 stay as they are.
     */
    private static void resetStatsIfNewDay(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("printer_stats", Context.MODE_PRIVATE);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = sdf.format(new Date());
        String lastResetDate = prefs.getString("last_reset_date", "");

        if (!today.equals(lastResetDate)) {

            SharedPreferences.Editor editor = prefs.edit();

            Map<String, ?> allEntries = prefs.getAll();

            Set<String> printerKeys = new HashSet<>();
            // Base keys are taken from the success entries, so a printer with only a failure count
            // is not considered for halving.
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
                    // Integer division rounds down: 31 becomes 15 and 1 becomes 0.
                    success = success / 2;
                    fail = fail / 2;

                    editor.putInt(successKey, success);
                    editor.putInt(failKey, fail);
                }
            }

            // The date is saved even when no counter changed, so the check runs only once that
            // day.
            editor.putString("last_reset_date", today);
            editor.apply();
        }
    }


    /**
     * Registers the generated plugins, sets up analytics, requests permissions and starts the
     * printer warning checkers and the retry worker, then wires the event channels and the
     * printerChannel handler. Each channel is set up in its own try, so one failure does not stop
     * the others.
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        activity = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setFirebaseAnalyticsEvent("SELECT_CONTENT");
        checkPermissions();

        // The checker helpers consume the Star and generic queues that refreshPrinterWarnings
        // fills; the retry worker consumes RetryPrintQueueQ.
        startPrinterCheckerGenericHelperQueue();
        startPrinterCheckerStarHelperQueue();
        startRetryPrintQueue();

        // Each onListen stores the sink in a field and onCancel clears it; every sender tests that
        // field for null before sending.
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

        // Stream of LAN device lists sent by sendDevicesToFlutter.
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


        // Stream of IM server notifications sent by sendIMServerDataToFlutter.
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

        // Stream of printer status results sent by sendPrinterWarningsToDataToFlutter.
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
            // One handler serves every method name through the else-if chain below; names that
            // match no branch are answered with notImplemented.
            methodChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "printerChannel");
            methodChannel.setMethodCallHandler((call, result) -> {


                // The first branch of the else-if chain below, so a logged event is not also
                // answered with notImplemented.
                if (call.method.equals("Tag_Event")) {
                    //This method is from firebase analytics
                    String eventName = call.argument("eventName");
                    if (eventName != null)
                        setFirebaseAnalyticsEvent(eventName);
                }


                else if (call.method.equals("test_start_im")) {
                    // Starts IMService directly, without the login check or the configuration wait
                    // that startIMService performs.
                    Intent serviceIntent = new Intent(context, IMService.class);
                    startService(serviceIntent);
                } else if (call.method.equals("startIMService")) {
                    // Saves the IM credentials and login flag first; then after 3 s NewIMService
                    // starts and after 4 s the IM service, each only when the saved isLoggedIn
                    // flag is true. An isRegistered of "true" in any letter case sets that flag,
                    // and anything else, including null, clears it.
                    String deviceId = call.argument("deviceId");
                    String isRegistered = call.argument("isRegistered");
                    updateSocketLogin(deviceId, isRegistered);
                    /**
                     * first we have to create a server
                     */

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // The flag is read again when the delay ends rather than captured now, so
                        // the most recent saved value decides.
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
                    // Queues every unblocked printer for a status check: Star printers on the Star
                    // checker queue and all others, including those with a null brand, on the
                    // generic one.
                    String printerListStr = call.argument("printerListStr");
                    PrinterModel printerModel = gson.fromJson(printerListStr, PrinterModel.class);

                    try {
                        PrinterModel filtered = removeBlockedPrinters(printerModel);

                        for (int i = 0; i < filtered.getPrinters().size(); i++) {
                            PrinterModel.Printer printer = filtered.getPrinters().get(i);

                            boolean isPrinterStar = false;
                            String printerBrand = printer.getPrinterBrand();
                            if (printerBrand != null) {
                                isPrinterStar = printerBrand.equals(MainActivity.printerBrandStar);
                            }

                            if (isPrinterStar) {
                                PrinterCheckerStarHelper.checkStarQueueQ.add(printer);
                            } else {
                                PrinterCheckerGenericHelper.checkGenericQueueQ.add(printer);
                            }
                        }

                    } catch (Exception e) {

                    }


                } else if (call.method.equals("printTestReceiptWithMac")) {
                    // Sets the shared currency and prints a test page. Star printers use
                    // starModelStr and get locationName in the first argument; other brands go
                    // through testPrintWithMacAdd with the parsed printer, which is null when
                    // printerJson does not parse. A missing deviceNameOrId becomes empty.
                    String mac = call.argument("mac");
                    currency = call.argument("currency");
                    String printer_type = call.argument("printer_type");
                    String brand = call.argument("brand");
                    String starModelStr = call.argument("starModelStr");
                    String locationName = call.argument("locationName");
                    String printerJson = call.argument("printerJson");
                    String deviceNameOrId = call.argument("deviceNameOrId");
                    if (deviceNameOrId == null) {
                        deviceNameOrId = "";
                    }
                    PrinterModel.Printer printer = null;
                    try {
                        printer = gson.fromJson(printerJson, PrinterModel.Printer.class);
                    } catch (Exception ignored) {

                    }

                    int defaultDimension = paperWidthDefault;

                    if (brand != null && brand.equals(printerBrandStar)) {
                        testPrintForStar(locationName, printer_type, defaultDimension, brand, starModelStr, deviceNameOrId);
                    } else {
                        testPrintWithMacAdd(mac, printer_type, defaultDimension, printer, deviceNameOrId);
                    }
                } else if (call.method.equals("getImageTestReceiptForStar")) {

                    // Builds the main receipt as a bitmap at 576 dots and returns it to Flutter as
                    // PNG bytes compressed on a new thread. On the way it replaces the shared
                    // order-type labels, currency, location telephone and receipt settings.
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

                    // Only "true" in any letter case sets the large flag; null or any other text
                    // leaves it false.
                    if (isSelectedLarge != null) {
                        isLarge = isSelectedLarge.toLowerCase().equals("true");
                    }


                    // tableName and serverName must be supplied; an empty value is printed as
                    // "none".
                    if (tableName.equals("")) {
                        tableName = "none";
                    }
                    if (serverName.equals("")) {
                        serverName = "none";
                    }

                    // Each label replaces the shared one only when the request supplies it, so an
                    // omitted label keeps the previous request's value.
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

                    boolean isForKitchenPrintWithNoBitB = false;
                    if (isForKitchenPrintWithNoBit != null) {
                        isForKitchenPrintWithNoBitB = isForKitchenPrintWithNoBit.toLowerCase().equals("true");
                    }


                    currency = call.argument("currency");
                    CartModel cartModel = gson.fromJson(cartModelStr, CartModel.class);

                    // Only the completed count is reset here; noOfPrintersBleTemp keeps the value
                    // from the last printAllTickets call.
                    noOfConnectionOrPrintingCompleted = 0;

                    // A missing or empty create_at falls back to the cart's createAtTemp.
                    if (createAt == null) {
                        createAt = cartModel.createAtTemp;
                    } else if (createAt.equals("")) {
                        createAt = cartModel.createAtTemp;
                    }


                    // isOpenDrawer must be supplied, and only the exact lower-case text "true"
                    // turns it on, unlike the flags above that accept any letter case.
                    boolean isOpenDrawerB = isOpenDrawer.equals("true");

                    PaymentDetailsModel paymentModel = gson.fromJson(paymentDetailsStr, PaymentDetailsModel.class);
                    cartModel.locationName = locationName;
                    cartModel.locationTelephone = locationTelephone;
                    // The shared location telephone is updated as well, so later Star test pages
                    // show this number.
                    MainActivity.locationTelephone = locationTelephone;
                    cartModel.tableName = tableName;
                    cartModel.serverName = serverName;

                    // Whitespace in the cart text is trimmed and collapsed before the receipt is
                    // drawn.
                    cartModel = trimAllStringInCartModel(cartModel);

                    receiptDataForPrint = gson.fromJson(receiptDataString, LocationModel.ReceiptDataClass.class);

                    // The receipt is drawn for the 576-dot width with copy count 1, and the Result
                    // is passed along to the bitmap builder.
                    Bitmap bitmap = MainReceiptBitmap.createMainReceipt(cartModel,
                            orderNo, orderId, isAsap, 1,
                            paymentModel, isOpenDrawerB, result, isForBitPrinting,
                            "USB:", createAt, paperWidthNormal, isLarge, isPaidB);


                    // PNG compression runs off the main thread; a null bitmap is answered at once
                    // with an UNAVAILABLE error.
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


                } else if (call.method.equals("printAllTickets")) {

                    // Parses a full print request, counts how many printers must report
                    // completion, and queues one job per unblocked printer through allPrintLogic.
                    // The reply to Flutter comes later, from setPrintingCompleted once every
                    // counted printer finishes, or from the retry path for notification prints.
                    String orderForLogging = call.argument("orderNo");

                    // The request is logged with its raw order number before anything is parsed,
                    // so a request that fails later still leaves a trace in the log.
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

                    // isAsapB is set from isFromNotification, not from isAsap, and it is the value
                    // that reaches allPrintLogic as its last argument.
                    if (isFromNotification != null) {
                        isAsapB = isFromNotification.toLowerCase().equals("true");
                    }


                    // tableName and serverName must be supplied; an empty value is printed as
                    // "none".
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

                    boolean isForKitchenPrintWithNoBitB = false;
                    if (isForKitchenPrintWithNoBit != null) {
                        isForKitchenPrintWithNoBitB = isForKitchenPrintWithNoBit.toLowerCase().equals("true");
                    }


                    currency = call.argument("currency");
                    CartModel cartModel = gson.fromJson(cartModelStr, CartModel.class);
                    cartModel.locationName = locationName;
                    cartModel.locationTelephone = locationTelephone;
                    MainActivity.locationTelephone = locationTelephone;
                    cartModel.tableName = tableName;
                    cartModel.serverName = serverName;


                    receiptDataForPrint = gson.fromJson(receiptDataString, LocationModel.ReceiptDataClass.class);

                    PrinterModel printerModel = gson.fromJson(printerListStr, PrinterModel.class);

                    // getOrderNum needs the parsed cart and paid flag, so this second log line
                    // comes after parsing.
                    LogsHelper.writeStringToFileInDoccumentsFolder("Received to Java for print - Order Number: " + EscPosPrinterHelper.getOrderNum(orderId, cartModel, isPaidB));

                    PaymentDetailsModel paymentModel = gson.fromJson(paymentDetailsStr, PaymentDetailsModel.class);


                    // Both counters are static and reset for every request, so a request that
                    // arrives while another is still printing restarts the shared count.
                    noOfConnectionOrPrintingCompleted = 0;
                    noOfPrintersBleTemp = 0;

                    // Blocked printers are removed before counting, so they are neither counted
                    // nor sent a job.
                    printerModel = removeBlockedPrinters(printerModel);

                    //for total number of printers count
                    for (int i1 = 0; i1 < printerModel.getPrinters().size(); i1++) {
                        // Counts printers with a Bluetooth, USB or WiFi type, leaving out master
                        // printers when isForBitPrinting reads "true". Example: a master USB, a
                        // kitchen WiFi and a master Bluetooth printer give 1 with bit printing and
                        // 3 without it. isForBitPrinting and every printer type must be present.
                        String connType = printerModel.getPrinters().get(i1).getType();
                        int isKdsPrinterB = printerModel.getPrinters().get(i1).getIs_master();
                        boolean hasCorrectConnType = getValidConnectionType(connType);

                        // master printers are left out of the count when printing for bit
                        if (hasCorrectConnType && !(isForBitPrinting.toLowerCase().equals("true") && isKdsPrinterB == 1)) {
                            noOfPrintersBleTemp++;
                        }
                    }
                    // A missing or empty create_at falls back to the cart's createAtTemp.
                    if (createAt == null) {
                        createAt = cartModel.createAtTemp;
                    } else if (createAt.equals("")) {
                        createAt = cartModel.createAtTemp;
                    }

                    // Trimming runs after the cart was used in the log line above and before any
                    // job is built, so every job carries the trimmed text.
                    cartModel = trimAllStringInCartModel(cartModel);

                    // Arguments are matched by position. From the third on they carry orderNo,
                    // orderId, isAsap, isForMainTicketPrint, isForCategoryPrint, the payment
                    // model, the Result, isForBitPrinting, isOpenDrawer, the paid flag, the create
                    // time, the kitchen-no-bit flag, the large flag and isAsapB, in that order.
                    allPrintLogic(printerModel, cartModel, orderNo, orderId, isAsap, isForMainTicketPrint, isForCategoryPrint, paymentModel, result,
                            isForBitPrinting, isOpenDrawer, isPaidB, createAt, isForKitchenPrintWithNoBitB, isLarge, isAsapB);

                } else if (call.method.equals("printOrderReport")) {

                    // Prints the order report on every unblocked master printer and returns a
                    // 576-dot PNG preview to Flutter.
                    String orderReportModel = call.argument("reportModel");
                    String labourId = call.argument("labourId");
                    String selectedDateFrom = call.argument("selectedDateFrom");
                    String selectedDateTo = call.argument("selectedDateTo");
                    String printerListStr = call.argument("printerListStr");

                    // This currency is a local variable, so unlike the daily, payout and device
                    // branches the shared currency field is left unchanged.
                    String currency = call.argument("currency");

                    String userName = "";
                    String locationName = call.argument("locationName");

                    OrderReportModel model = gson.fromJson(orderReportModel, OrderReportModel.class);
                    PrinterModel printerlistModel = gson.fromJson(printerListStr, PrinterModel.class);

                    printerlistModel = removeBlockedPrinters(printerlistModel);

                    model.setLabourId(labourId);
                    // Printing starts before the preview is built; the report threads and the
                    // preview use the same model.
                    printReport(model, selectedDateFrom, selectedDateTo, currency, printerlistModel, locationName);

                    Bitmap bitmap = OrderReportBitmap.create(userName, "to", model, selectedDateFrom, selectedDateTo, currency, locationName, "USB", paperWidthNormal);


                    // PNG compression runs off the main thread; a null bitmap is answered at once
                    // with an UNAVAILABLE error.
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
                        // An empty id makes this device master and any other id forces that device
                        // to be master. With no manager yet nothing changes but true is still
                        // returned; a missing "d" throws and is answered with MASTER_ERROR.
                        String masterId = call.argument("d");

                        if (manager != null) {
                            if (masterId.isEmpty()) {
                                manager.forceSelfMaster();
                            } else {
                                manager.forceMaster(masterId);
                            }
                        }


                        result.success(true);
                    } catch (Exception ex) {
                        result.error("MASTER_ERROR", ex.getMessage(), null);
                    }

                } else if (call.method.equals("set_pos_device_name")) {
                    try {
                        // A null or empty name leaves the previous pos_device_name in place; the
                        // reply is true either way.
                        String device_name = call.argument("device_name");

                        if (device_name != null && !device_name.isEmpty()) {
                            pos_device_name = device_name;
                        }

                        result.success(true);
                    } catch (Exception ex) {
                        result.error("MASTER_ERROR", ex.getMessage(), null);
                    }

                } else if (call.method.equals("clearCache")) {
                    // See deleteCache: on API 19 and later it clears all of the app's user data,
                    // not only the cache.
                    deleteCache(MainActivity.this);
                } else if (call.method.equals("deleteImApkFromDownloads")) {
                    // The imPOS argument is passed on, but deleteImApkFromDownloads removes the
                    // app's whole external files directory whatever its value.
                    String imPOS = call.argument("imPOS");
                    deleteImApkFromDownloads(imPOS);


                } else if (call.method.equals("openDrawerAll")) {

                    // Opens the drawer on one printer. Star printers go through PrinterStar with
                    // their Star JSON; all other brands go through runOpenDrawer on a new thread
                    // with the given connection type. A Star printer whose JSON does not parse
                    // returns at once.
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


                    if (isPrinterStar && starPrinterDataClass == null) {
                        return;
                    }

                    // msgBodyOpenDrawer is reset here, so the debug file starts over for each
                    // drawer request.
                    if (!isPrinterStar) {
                        msgBodyOpenDrawer = "Open Drawer generic";
                        openDrawer(mac, true, result, true, type);
                    } else {
                        msgBodyOpenDrawer = "Open Drawer star";
                        new PrinterStar(context, activity).runOpenDrawerStar(starJson, result);
                    }

                } else if (call.method.equals("openDrawerBleWithMac")) {

                    // Bluetooth drawer by MAC; the second argument true travels in runOpenDrawer's
                    // isIposPrinter parameter.
                    String mac = call.argument("mac");
                    openDrawer(mac, true, result, true, "Bluetooth");

                } else if (call.method.equals("openDrawerBleWithWifiIp")) {

                    // WiFi drawer by IP address; the connection opens on TCP port 9100 in
                    // runOpenDrawer.
                    String ipAdd = call.argument("ip_address");
                    openDrawer(ipAdd, false, result, true, "WiFi");

                } else if (call.method.equals("openDrawerWifiUpdated")) {

                    // Opens drawers on the master WiFi printers that have drawer opening enabled,
                    // when both isForMainTicketPrint and isOpenDrawer read "true". See
                    // connectToWifiOpenDrawer for which argument fills which parameter.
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

                    // Prints the payout report on every unblocked master printer and returns a PNG
                    // preview; the currency also replaces the shared one, which the payout report
                    // threads read.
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

                    // MultithreadingPayoutReport reads the shared currency when its thread starts,
                    // so the assignment above must come first.
                    printPayoutReport(model, selectedDateFrom, selectedDateTo, currency, printerlistModel, locationName);


                    Bitmap bitmap = PayoutReportBitmap.create("", "to", model, selectedDateFrom, selectedDateTo, currency, locationName, "USB", paperWidthNormal);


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
                    // Publishes this device's unblocked printers through the LAN manager: "true"
                    // in isInitial uses setSelfPrinterModel and anything else
                    // updateSelfPrinterModel. A missing or empty list returns at once; a null
                    // manager throws and is caught here.
                    String printerListStr = call.argument("printerListStr");
                    String isInitial = call.argument("isInitial");

                    if (printerListStr == null || printerListStr.isEmpty()) return;

                    try {
                        boolean isInitialBoolean = "true".equals(isInitial);

                        PrinterModel printerModel;
                        printerModel = gson.fromJson(printerListStr, PrinterModel.class);

                        printerModel = removeBlockedPrinters(printerModel);

                        if (isInitialBoolean) {
                            manager.setSelfPrinterModel(printerModel);
                        } else {
                            manager.updateSelfPrinterModel(printerModel);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (call.method.equals("printDailyReport")) {

                    // Prints the daily report on every unblocked master printer and returns a PNG
                    // preview; the shared currency is replaced first because the report threads
                    // read it.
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


                    Bitmap bitmap = DailyReportBitmap.create("", "to", model, selectedDateFrom, selectedDateTo, currency, locationName, "USB", paperWidthNormal);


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

                    // Prints the device report on every unblocked master printer and returns a PNG
                    // preview. sequencePrefix goes to the bitmap and to printDeviceReport, where
                    // it travels in the parameter named myCurrency.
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


                    Bitmap bitmap = DeviceReportBitmap.create("", "", model, selectedDateFrom, selectedDateTo, currency, locationName, "USB", sequencePrefix, paperWidthNormal);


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

                    // Prints the all-employee shift report on every unblocked master printer and
                    // returns a PNG preview; its currency goes only to the report builders, and
                    // the shared currency is left unchanged.
                    String orderReportModel = call.argument("reportModel");
                    String selectedDateFrom = call.argument("selectedDateFrom");
                    String selectedDateTo = call.argument("selectedDateTo");
                    String printerListStr = call.argument("printerListStr");

                    String currencyStr = call.argument("currency");


                    EmployeeReportAllModel model = gson.fromJson(orderReportModel, EmployeeReportAllModel.class);
                    PrinterModel printerlistModel = gson.fromJson(printerListStr, PrinterModel.class);
                    printerlistModel = removeBlockedPrinters(printerlistModel);

                    printEmployeeAllReport(model, selectedDateFrom, selectedDateTo, currencyStr, printerlistModel);


                    Bitmap bitmap = EmployeeAllReportBitmap.create("", "", model, selectedDateFrom, selectedDateTo, currencyStr, "USB", paperWidthNormal);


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

                    // Runs SearchTask with the type text as the StarIO search target; SearchTask
                    // sends the reply when the search ends.
                    String brand = call.argument("brand");
                    String type = call.argument("type");
                    getStarPrintersList(type, result);

                } else if (call.method.equals("getPrintingRates")) {
                    // Replies with a JSON list of per-printer success and failure counts, after
                    // the daily halving check.
                    getAllPrinterStats(context, result);
                } else if (call.method.equals("resetPrinterStats")) {
                    // Clears the stored counts of one printer; a printer JSON that fails to parse
                    // is ignored.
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

                    // Starts the USB permission loop, then lists USB printers: Star brand through
                    // SearchTask with "USB:", anything else through getUsbPortDevices, which skips
                    // Star devices and treats saved USB addresses as present. A list that fails to
                    // parse leaves no saved addresses.
                    String brand = call.argument("brand");
                    String printerListStr = call.argument("printerListStr");

                    ArrayList<PrinterModel.Printer> printers = new ArrayList<>();
                    try {
                        PrinterModel printerModel = gson.fromJson(printerListStr, PrinterModel.class);
                        printerModel = removeBlockedPrinters(printerModel);
                        printers = printerModel.getPrinters();
                    } catch (Exception ignored) {

                    }

                    // Permission requests only start here; the listing below runs at once and does
                    // not wait for the user's answer.
                    checkAndRequestUsbPermission();

                    if (brand != null && brand.equals(printerBrandStar)) {
                        getStarPrintersList("USB:", result);
                    } else {
                        getUsbPortDevices(result, printers, true);
                    }


                } else if (call.method.equals("getUsbPortDevicesSecondTime")) {

                    // Same listing as getUsbPortDevices without starting the USB permission loop
                    // again.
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
                        getUsbPortDevices(result, printers, true);
                    }


                } else if (call.method.equals("checkUnknownSourcePermission")) {

                    // Replies with whether this app may install packages from unknown sources.
                    checkPermissionAllowedForInstallUnknownSources(result);

                } else if (call.method.equals("checkUnknownSourcePermissionAndRedirect")) {

                    // Same check, and opens the matching settings screen when installing is not
                    // allowed.
                    checkPermissionAllowedForInstallUnknownSourcesAndRedirect(result);

                } else if (call.method.equals("writeStringToFileInDoccumentsFolder")) {

                    // Appends Flutter's text to the shared log through writeToLog.
                    String data = call.argument("data");
                    writeToLog(data);

                } else if (call.method.equals("printersConnectionCheck")) {

                    // Answers at once with an empty string.
                    String printerListStr = call.argument("printerListStr");
                    result.success("");


                } else if (call.method.equals("getCPUArchitecture")) {

                    // Replies with the ABI name as the first field of the response and the Android
                    // release text as the last.
                    String architecture = getCPUArchitecture();
                    String androidVersion = getAndroidVersion();
                    MethodChannelResponseModel response = new MethodChannelResponseModel(architecture + "", true, false, androidVersion);
                    result.success(new Gson().toJson(response));

                } else if (call.method.equals("refreshConnection")) {

                    // Parses the printer list and answers success at once.
                    String printerListStr = call.argument("printerListStr");
                    PrinterModel printerListModel = gson.fromJson(printerListStr, PrinterModel.class);

                    MethodChannelResponseModel response = new MethodChannelResponseModel("", true, false, "");
                    result.success(new Gson().toJson(response));


                } else if (call.method.equals("turnOffBluetooth")) {

                    // "off" in any letter case turns Bluetooth off and any other value turns it
                    // on; "function" must be supplied. The reply reports success whether or not
                    // the adapter state changed.
                    String function = call.argument("function");

                    boolean state = true;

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
     * Serialises the checker result and posts the send to the main looper, checking the sink again
     * there, so checker threads may call it directly.
     */
    public static void sendPrinterWarningsToDataToFlutter(PrinterCheckerModel printerCheckerModel) {
        try {
            Gson gson = new Gson();
            if (eventSink_PrinterWarningsChecker != null) {
                String data = gson.toJson(printerCheckerModel);
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Dart may have cancelled the stream since the check above.
                    if (eventSink_PrinterWarningsChecker != null) eventSink_PrinterWarningsChecker.success(data);
                });
            }
        } catch (Exception e) {
            Log.e("sendPrinterWarningsToDataToFlutter", "Error sending data", e);
        }
    }


    /**
     * Applies the daily halving first, then builds one PrinterStat per stored success key with its
     * counts, Star JSON and brand flag. The address is the key with "printer_" and "_success"
     * removed; example: "printer_A_success" gives address A.
     */
    public static void getAllPrinterStats(Context context, MethodChannel.Result result) {

        resetStatsIfNewDay(context);
        SharedPreferences prefs = context.getSharedPreferences("printer_stats", Context.MODE_PRIVATE);

        Map<String, ?> allEntries = prefs.getAll();
        List<PrinterStat> list = new ArrayList<>();

        for (String key : allEntries.keySet()) {
            if (key.contains("_success")) {
                // Extract the address
                String address = key.replace("printer_", "").replace("_success", "");

                int success = prefs.getInt("printer_" + address + "_success", 0);
                int fail = prefs.getInt("printer_" + address + "_fail", 0);

                String starJson = prefs.getString("printer_" + address + "_starJson", "");
                boolean isStar = prefs.getBoolean("printer_" + address + "_isStar", false);

                list.add(new PrinterStat(address, starJson, isStar, success, fail));
            }
        }

        result.success(new Gson().toJson(list));
    }


    /**
     * Removes all four stored entries of one printer. Star printers are keyed by the MAC address
     * in their Star JSON, the same way savePrinterSuccessOrFail keys them; with no usable address
     * the reply is INVALID_MAC.
     */
    private static void resetPrinterStatsTo0(Context context, String address, String starJson, boolean isStar, MethodChannel.Result result) {
        SharedPreferences prefs = context.getSharedPreferences("printer_stats", Context.MODE_PRIVATE);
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

        if (address == null || address.isEmpty()) {
            if (result != null) result.error("INVALID_MAC", "Mac address not found", null);
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        String prefix = "printer_" + address;

        editor.remove(prefix + "_success");
        editor.remove(prefix + "_fail");
        editor.remove(prefix + "_starJson");
        editor.remove(prefix + "_isStar");

        editor.apply();

        if (result != null) result.success(true);
    }

 // milliseconds between USB permission checks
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

        /**
         * Runs on the thread openDrawer starts and begins runOpenDrawer at attempt 1; isBle goes
         * to its isIposPrinter parameter and isReturnResult to isIposHttpPost.
         */
        @Override
        public void run() {
            runOpenDrawer(1, to, isBle, methodChannelResult, isReturnResult, printer_type);
        }
    }







    /**
     * Drops printers whose isBlocked is exactly "1" and stores the rest back into the same model,
     * which is also returned; a null isBlocked counts as not blocked. The printer list must be
     * non-null.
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
     * Maps os.arch to an ABI name. For an ARM arch the first of armeabi-v7a or arm64-v8a found in
     * SUPPORTED_ABIS wins, in list order, else "armeabi". "x86_64" is tested before "x86" because
     * it contains it. Example: "aarch64" has no "arm" in it and returns "arm64-v8a"; a null arch
     * ends in "unknown".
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
            } else if (cpuArch.contains("x86_64")) {
                return "x86_64";
            } else if (cpuArch.contains("x86")) {
                return "x86";
            } else if (cpuArch.contains("aarch64")) {
                return "arm64-v8a";
            }
        } catch (Exception e) {
            /// do nothing
        }
        return "unknown";
    }

    /**
     * Starts the repeating permission loop in start(); the overload below asks for one named
     * device only.
     */
    private void checkAndRequestUsbPermission() {

        start();

    }

 /**
  * Unregisters the USB receiver; an exception, for example when registration had failed, is
  * ignored.
  */
 @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(usbReceiver);
        }
        catch (Exception e) {
        }
    }


    /**
     * Every 2000 ms, requests permission for each attached USB device that lacks it and stops once
     * all have it. Example: three devices with one permitted request two and run again; when all
     * three are permitted, stop() ends the loop. With no device attached the first round stops at
     * once.
     */
    public void start() {
        if (isRunning) return;

        isRunning = true;
        runnable = new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    // Request permission for every USB device that does not have it yet

                    UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                    PendingIntent permissionIntent;
                    int permitedCount = 0;

                    // From API 31 the intent is explicit to this package and mutable so the system
                    // can add the device and the grant result; older versions use a one-shot
                    // intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        permissionIntent = PendingIntent.getBroadcast(context, 0,
                                new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
                    } else {
                        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_ONE_SHOT);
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
                    // More devices than permitted ones means at least one request is pending, so
                    // the round repeats after the interval.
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
     * Ends the loop and drops a pending round, so start() can begin a new loop later.
     */
    public void stop() {
        isRunning = false;
        handler.removeCallbacks(runnable);
    }


    /**
     * Requests permission only for attached devices whose device name equals the argument; any
     * error is ignored.
     */
    private void checkAndRequestUsbPermission(String deviceName) {
        try {
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            PendingIntent permissionIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionIntent = PendingIntent.getBroadcast(this, 0,
                        new Intent("com.alvolio.pos.USB_PERMISSION").setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
            } else {
                permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.alvolio.pos.USB_PERMISSION"), PendingIntent.FLAG_ONE_SHOT);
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
     * Trims and collapses whitespace in the cart's text fields, item names and instructions,
     * add-on and option labels, POS modifiers and card adjustments, changing the model in place
     * and returning it. Everything runs in one try, so an exception stops trimming where it
     * happened and the partly trimmed model is still returned.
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

                // Each text field is trimmed only when non-null, so null fields stay null.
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
                                    // Every add-on in a non-null add-on list must have a non-null
                                    // option list, and the add-on itself must be non-null here;
                                    // otherwise the outer catch ends trimming for the rest of the
                                    // cart.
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
                                // POS modifiers are trimmed only inside the add-on list check, so
                                // an item with no add-on list keeps its modifier text as received;
                                // POSModList itself must be non-null when it is reached.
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
                // Card adjustment reason, description and time are trimmed the same way, one
                // adjustment at a time.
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
     * Trims the ends and replaces each run of whitespace with one space. Example: "  Large
     * Fries\t" becomes "Large Fries". The argument must be non-null.
     */
    String trimString(String temp) {
        return temp.trim().replaceAll("\\s+", " ");
    }


    /**
     * Deletes the children of a directory depth first, then the entry itself; failed deletes are
     * not reported.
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
     * Deletes the app's files directory under external storage,
     * Android/data/com.alvolio.pos/files, with all its contents and creates it again empty. The
     * argument does not change what is removed; errors are written to the log.
     */
    private void deleteImApkFromDownloads(String imUpdaterFilePath) {
        try {
            String dir = Environment.getExternalStorageDirectory() + File.separator + "Android"
                    + File.separator + "data" + File.separator + "com.alvolio.pos"
                    + File.separator + "files";
            File file = new File(dir);
            deleteRecursive(file);
            file.delete();
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception ex) {
            writeToLog("####### writing apk error: " + ex.toString());
        }
    }


    /**
     * Starts SearchTask for the given StarIO port identifier; SearchTask replies to the given
     * Result when the search ends.
     */
    public void getStarPrintersList(String str_identifier, MethodChannel.Result result) {
        writeToLog("Searching star printer: " + str_identifier);
        MethodChannelStarModel search_info = new MethodChannelStarModel(str_identifier, result);
        new MainActivity.SearchTask(this).execute(search_info);
    }


    // Detects Star printers by identifier fragments in the device path
    public boolean isStarPrinterUsb(String devicePath) {

        // A path matches when it contains either fragment.
        return devicePath.contains("1305") ||
                devicePath.contains("0x0519");
    }

    // Lists generic USB printers and returns them as JSON through the method channel
    private void getUsbPortDevices(MethodChannel.Result result, ArrayList<PrinterModel.Printer> wifiPrinters, boolean excludeStar) {
        try {
            LogsHelper.writeStringToFileInDoccumentsFolder("### fetching generic USB devices");

        } catch (Exception e) {
        }

        // Addresses of the saved USB printers; paths found here are listed without opening the
        // port. Every printer type must be present, since it is compared with equals.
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
        // Enumerates the attached USB printer paths through AutoReplyPrint; the result can be
        // null.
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

        // Only paths containing "pid" in any letter case are considered. Star paths are skipped
        // when excludeStar is set, saved addresses are kept at once, and any other path is kept
        // only if checkConnectionUSB can open it.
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

            // Every kept path already contains "pid", so each one becomes a UsbModel entry sharing
            // the same empty StarPrinterData.
            for (int i = 0; i < cbxUsbList.size(); i++) {

                if (cbxUsbList.get(i).toLowerCase().contains("pid")) {
                    usbModelArrayList.add(new UsbModel.Data(cbxUsbList.get(i), starPrinterData));
                }
            }
            try {

                LogsHelper.writeStringToFileInDoccumentsFolder("### usbModelArrayList: " + usbModelArrayList.size() );

            } catch (Exception e) {
            }
            // The result is tagged with the Generic brand so Dart can tell it from the Star lists
            // built by SearchTask.
            UsbModel usbModel = new UsbModel(usbModelArrayList, printerBrandGeneric);
            usbModelString = usbModelString + gson.toJson(usbModel);

        }
        // When the enumeration returned null, the reply carries an empty payload instead of an
        // empty list.
        usbModelString = "" + usbModelString;
        MethodChannelResponseModel methodChannelResponseModel = new MethodChannelResponseModel("" + usbModelString, false, false, "");

        result.success(new Gson().toJson(methodChannelResponseModel));

    }



    /**
     * Opens and at once closes the USB port to show that it answers, retrying without a pause
     * until checkConnectionTryCount attempts. Example: with 3, attempts 1, 2 and 3 fail before
     * false is returned.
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
                // A failure while closing is ignored; the port counts as reachable because it
                // opened.
                AutoReplyPrint.INSTANCE.CP_Port_Close(pPort);
            } catch (Exception e) {
            }

            return true;
        }
    }



    /**
     * As openDrawerWifiUpdated calls it, isOpenDrawerEnabled receives isForMainTicketPrint and
     * isDeviceBrandEnabled receives isOpenDrawer; both must read "true" in any letter case. A
     * drawer opens on each WiFi printer that is master and has isOpenDrawer 1, each on its own
     * thread with the same Result.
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
     * Each call starts a new thread, so several drawers open in parallel.
     */
    private void openDrawer(String to, boolean isBle, MethodChannel.Result result, boolean isReturnResult, String printer_type) {
        Thread thread = new Thread(new MultithreadingOpenDrawer(to, isBle, result, isReturnResult, printer_type));
        thread.start();

    }

    /**
     * Sends a key down and a key up for key code 7 to this activity.
     */
    private void hitKeyBoard() {
        simulateKeyPress(7);
    }




    /**
     * Sorts the printers so USB ones come first and queues one job per printer, each carrying the
     * whole request and its selected printer. The values arrive by position from printAllTickets
     * as orderNo, orderId, isAsap and the later request fields, and go to the job constructor in
     * the same order.
     */
    private void allPrintLogic(PrinterModel printerModel, CartModel cartModel, String logoHref, String currencySymbol
            , String itemTaxLabel, String orgRole, String NoItemIDByPrinter,
                               PaymentDetailsModel paymentDetailsModel, MethodChannel.Result result, String DeviceBrand
        , String DeviceName, boolean isCashoutChecked, String creditCardInfo, boolean canPrint, boolean noSalesMode, boolean isReturnReceipt) {
        ArrayList<PrinterModel.Printer> printerArrayList = printerModel.getPrinters();

        // USB printers are queued first

        try {
            // Collections.sort is stable, so only the USB split changes the order. Example: WiFi
            // A, USB B, Bluetooth C, USB D become USB B, USB D, WiFi A, Bluetooth C. A failure
            // while sorting leaves the original order.
            Collections.sort(printerArrayList, new Comparator<PrinterModel.Printer>() {
                @Override
                public int compare(PrinterModel.Printer o1, PrinterModel.Printer o2) {
                    return Boolean.compare(!"USB".equals(o1.type), !"USB".equals(o2.type));
                }
            });
        }
        catch (Exception e){
        }

        for (int j = 0; j < printerArrayList.size(); j++) {
            String address = printerArrayList.get(j).getAddress();
            String type = printerArrayList.get(j).getType();
            String brand = printerArrayList.get(j).getPrinterBrand();
            if (brand != null){
                brand.equals(MainActivity.printerBrandStar);
            }

            // All jobs of one request share the same cart, payment model and Result, and each
            // job's completion counts against the shared counter.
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
        // This device is master when no manager exists, when the device map has at most one entry,
        // or when no other online device is master. With no self entry it is not master; otherwise
        // its own flag decides. Example: two devices where the other is online and master leave
        // the answer to self.isMaster.
        LanDeviceManager manager = LanDeviceManager.getInstance(context);
        if (manager == null) return true;

        LanDevice self = manager.getSelfDevice();
        if (self == null) return false;

        boolean masterExist = false;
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
     * Offers "printDone" to the done queue of the job's printer key, releasing that printer's
     * worker from its seven-second wait. Success and failure paths both call it, and the text is
     * the same either way.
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


    /**
     * The key is the printer type, an underscore and the address, with the Star JSON replacing the
     * address when it is non-empty. Example: type WiFi and address A give "WiFi_A", and a null
     * address gives "WiFi_". Jobs with the same key share one queue and one worker.
     */
    public static String getQueueKey(BluetoothPrintQueueModel printerQueueModel) {
        String address = printerQueueModel.selectedPrinter.address;
        if (address == null)
            address = "";

        if (printerQueueModel.selectedPrinter.starJson != null && !printerQueueModel.selectedPrinter.starJson.isEmpty())
            address = printerQueueModel.selectedPrinter.starJson;

        return printerQueueModel.getSelectedPrinter().getType() + "_" + address;
    }


    class MultithreadingDemo implements Runnable {
        private String to;
        private String printer_type;
        int paperWidth;

        PrinterModel.Printer selectedPrinter;
        String deviceNameOrId;

        /**
         * Holds one test print request for runDemoPrintThreadCode, which starts at attempt 1.
         */
        public MultithreadingDemo(String to, String printer_type, int paperWidth, PrinterModel.Printer selectedPrinter, String deviceNameOrId) {
            this.to = to;
            this.printer_type = printer_type;
            this.paperWidth = paperWidth;
            this.selectedPrinter=selectedPrinter;
            this.deviceNameOrId=deviceNameOrId;
        }

        @Override
        public void run() {

            runDemoPrintThreadCode(1, to, printer_type, paperWidth,selectedPrinter,deviceNameOrId);
        }
    }



    /**
     * Creates the key's job and done queues on first use with putIfAbsent, appends the job and
     * makes sure a worker exists for the key.
     */
    public void addToPrinterQueue(BluetoothPrintQueueModel item) {
        String pKey = getQueueKey(item);

        printerQueues.putIfAbsent(pKey, new LinkedBlockingDeque<>());
        doneQueueMap.putIfAbsent(pKey, new LinkedBlockingDeque<>());

        printerQueues.get(pKey).add(item);

        writeToLog("Added to [" + pKey + "] queue, size: " + printerQueues.get(pKey).size());
        Log.e("###New Queue:", "Added to [" + pKey + "] queue, size: " + printerQueues.get(pKey).size());

        startPrinterThread(pKey);

    }



    /**
     * Starts the key's worker unless one is already recorded. The worker runs for the life of the
     * process: it blocks on take(), clears stale done signals, sends the job, then waits up to
     * 7000 ms for a done signal, so each printer prints one job at a time while other keys run in
     * parallel.
     */
    private void startPrinterThread(String pKey) {

        // Only create a thread for this printer if not already running
        if (printerThreads.containsKey(pKey)) return; // Avoid duplicate threads
        LinkedBlockingDeque<BluetoothPrintQueueModel> printerQ = printerQueues.get(pKey);
        // Inside the worker this local doneQ is the key's queue from doneQueueMap and hides the
        // static field with the same name.
        LinkedBlockingDeque<String> doneQ = doneQueueMap.get(pKey);
        Thread thread = new Thread(() -> {
            try {
            // A short pause before the first take(), so the job that caused the start is already
            // in the queue.
            Thread.sleep(500); // Short delay before consuming the queue

        }catch (Exception e){e.printStackTrace();}

            while (true) {
                try {
                    BluetoothPrintQueueModel item = printerQ.take();

                        writeToLog("[" + pKey + "] pulled: " + item.orderId );
                        Log.e("###New Queue:", "[" + pKey + "] pulled: " + item.orderId);
                        if (item != null) {
                            // Clearing first drops signals left over from an earlier job, so only
                            // this job's completion can end the wait.
                            doneQ.clear();
                            try {
                                sendForMainOrKitchenPrint(
                                        item.cartModel, item.orderNo, item.orderId, item.isAsapStr,
                                        item.isForMainTicketPrintStr, item.isForCategoryPrintStr, item.paymentDetailsModel,
                                        item.methodChannelResult, item.isForBitPrinting, item.isOpenDrawerStr,
                                        item.isPaid, item.create_at, item.isForKitchenPrintWithNoBit,
                                        item.isSelectedLarge, item.selectedPrinter, item.isFromNotification, item
                                );
                            }catch (Exception e){e.printStackTrace();}

                            // The result text is only logged; a timeout gives null and the next
                            // job starts anyway.
                            String result = doneQ.poll(7000, TimeUnit.MILLISECONDS);
                            writeToLog("[" + pKey + "] doneQ result: " + result);
                            Log.e("###New Queue:", "[" + pKey + "] doneQ result: " + result);
                        }



                } catch (Exception e) {
                   e.printStackTrace();
                }

            }
        });

        thread.start();
        printerThreads.put(pKey, thread); // Save reference

    }


    /**
     * Chooses what a job prints on its printer. Master printers print the main receipt when
     * isForMainTicketPrint reads "true". Other printers print a category ticket when the
     * kitchen-no-bit flag is set, or when category printing is on and the cart has an item in one
     * of the printer's categories. Paths that print nothing call setPrintingCompleted, except
     * master printers during bit printing, which were not counted.
     */
    private void sendForMainOrKitchenPrint(
            CartModel cartModel, String orderNo, String orderId, String isAsapStr, String isForMainTicketPrintStr, String isForCategoryPrintStr,
            PaymentDetailsModel paymentDetailsModel, MethodChannel.Result methodChannelResult, String isForBitPrinting, String isOpenDrawerStr,
            boolean isPaid, String create_at, boolean isForKitchenPrintWithNoBit, boolean isSelectedLarge, PrinterModel.Printer selectedPrinter,
            boolean isFromNotification, BluetoothPrintQueueModel item

    ) {


        String address = selectedPrinter.getAddress();
        String printerType = selectedPrinter.getType();
        final boolean bluetoothMaster = selectedPrinter.getIs_master() == 1;
        final boolean isOpenDrawer = selectedPrinter.getIsOpenDrawer() == 1;
        int printCount = selectedPrinter.getPrintCount();
        // Paper width comes from the printer's paper type; see getPaperWidth.
        int paperWidth = getPaperWidth(selectedPrinter);
        String printerJsonData = selectedPrinter.getStarJson();

        boolean isBrandStar = selectedPrinter.getPrinterBrand() != null && selectedPrinter.getPrinterBrand().equals(printerBrandStar);

        writeToLog("########## brand: " + (selectedPrinter.getPrinterBrand() != null ? selectedPrinter.getPrinterBrand() : ""));
        if (bluetoothMaster) {
            if (isForMainTicketPrintStr.toLowerCase().equals("true")) {
                boolean openDrawerBool = isOpenDrawer;
                // The drawer opens only when the printer allows it and the request's isOpenDrawer
                // reads "true"; a null request flag keeps the printer's own setting, because the
                // exception leaves openDrawerBool true.
                if (isOpenDrawer) {
                    try {
                        openDrawerBool = isOpenDrawerStr.toLowerCase().equals("true");
                    } catch (Exception e) {
                    }
                }
                // Star receipts run through PrinterStar; Generic ones run on a new thread through
                // MultithreadingMain and runMainReceiptThreadCode.
                if (isBrandStar) {
                    new PrinterStar(context, activity).runMainReceiptStar(printerJsonData, 1, address, cartModel, orderNo, orderId, isAsapStr,
                            printCount, paymentDetailsModel, openDrawerBool, methodChannelResult, isForBitPrinting, printerType,
                            create_at, paperWidth, isSelectedLarge, isPaid, item);
                } else {
                    MultithreadingMain multithreadingMainDemo = new MultithreadingMain(address, cartModel, orderNo, orderId, isAsapStr,
                            printCount, paymentDetailsModel, openDrawerBool, methodChannelResult, isForBitPrinting,
                            printerType, create_at, paperWidth, isSelectedLarge, isPaid,isFromNotification,isForMainTicketPrintStr,isForCategoryPrintStr,isOpenDrawerStr,isForKitchenPrintWithNoBit,selectedPrinter ,item);
                    new Thread(multithreadingMainDemo).start();
                }
            } else if (!isForBitPrinting.toLowerCase().equals("true")) {
                // A counted printer with nothing to print still completes, so the reply can come;
                // masters are not counted for bit printing.
                setPrintingCompleted(isForBitPrinting, methodChannelResult, true);
            }
        } else {
            if (isForKitchenPrintWithNoBit) {
                // The printer's categoriesJson must parse to a category list. This case prints
                // without first checking which categories the cart holds.
                CategoryModel categoryModel = gson.fromJson(selectedPrinter.getCategoriesJson(), CategoryModel.class);
                ArrayList<CategoryModel.Category> categoryArrayList = categoryModel.getCategory();
                if (isBrandStar) {
                    new PrinterStar(context, activity).runCategoryReceiptStar(printerJsonData, 1, address, cartModel, categoryArrayList, orderNo,
                            orderId, printCount, methodChannelResult, isForBitPrinting, isAsapStr, paymentDetailsModel,
                            printerType, isPaid, create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge, item);
                } else {
                    MultithreadingCategory multithreadingCategory = new MultithreadingCategory(
                            address, cartModel, categoryArrayList, orderNo, orderId, printCount, methodChannelResult, isForBitPrinting,
                            isAsapStr, paymentDetailsModel, printerType, isPaid, create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge,isFromNotification, isForMainTicketPrintStr,isForCategoryPrintStr,isOpenDrawerStr
                            ,selectedPrinter,item);
                    new Thread(multithreadingCategory).start();
                }
            } else {
                if (isForCategoryPrintStr.toLowerCase().equals("true")) {
                    CategoryModel categoryModel = gson.fromJson(selectedPrinter.getCategoriesJson(), CategoryModel.class);
                    ArrayList<CategoryModel.Category> categoryArrayList = categoryModel.getCategory();
                    boolean flagCat = false;
                    // Stops at the first printer category that matches any cart item's category id
                    // from getCatld.
                    for (int i = 0; i < categoryArrayList.size(); i++) {
                        int catId = categoryArrayList.get(i).getId();
                        boolean flag = false;
                        for (int j = 0; j < cartModel.getItemList().size(); j++) {
                            if (catId == cartModel.getItemList().get(j).getCatld()) {
                                flag = true;
                                flagCat = true;
                                break;
                            }
                        }
                        if (flag) {
                            break;
                        }
                    }

                    if (flagCat) {
                        boolean isHavingNotTakenItems = false;
                        // During bit printing the ticket is printed only if at least one item is
                        // not yet bit printed.
                        for (int i = 0; i < cartModel.itemList.size(); i++) {
                            if (!cartModel.itemList.get(i).isBitPrinted) {
                                isHavingNotTakenItems = true;
                                break;
                            }
                        }
                        // For bit printing, skip when every item is already bit printed

                        if (!isForBitPrinting.toLowerCase().equals("true") || isHavingNotTakenItems) {


                            if (isBrandStar) {
                                new PrinterStar(context, activity).runCategoryReceiptStar(printerJsonData, 1, address, cartModel, categoryArrayList, orderNo,
                                        orderId, printCount, methodChannelResult, isForBitPrinting,
                                        isAsapStr, paymentDetailsModel, printerType, isPaid, create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge
                                        , item);
                            } else {
                                MultithreadingCategory multithreadingCategory = new MultithreadingCategory(address, cartModel, categoryArrayList, orderNo,
                                        orderId, printCount, methodChannelResult, isForBitPrinting,
                                        isAsapStr, paymentDetailsModel, printerType, isPaid ,create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge,isFromNotification, isForMainTicketPrintStr,isForCategoryPrintStr,isOpenDrawerStr
                                        ,selectedPrinter,item);
                                new Thread(multithreadingCategory).start();
                            }
                        } else {
                            // Items matched but every one was already bit printed, so this printer
                            // completes with false.
                            setPrintingCompleted(isForBitPrinting, methodChannelResult, false);
                        }
                    } else {
                        // No cart item is in this printer's categories, so it completes with true
                        // without printing.
                        setPrintingCompleted(isForBitPrinting, methodChannelResult, true);
                    }

                } else {
                    setPrintingCompleted(isForBitPrinting, methodChannelResult, true);
                }

            }
        }

    }



    /**
     * Starts the generic warning checker, which reads
     * PrinterCheckerGenericHelper.checkGenericQueueQ.
     */
    private void startPrinterCheckerGenericHelperQueue() {
        PrinterCheckerGenericHelper.startCheckingGenericPrinterQueue(this);
    }


    /**
     * Starts the Star warning checker, which reads PrinterCheckerStarHelper.checkStarQueueQ.
     */
    private void startPrinterCheckerStarHelperQueue() {
        PrinterCheckerStarHelper.startCheckingStarPrinterQueue(this);
    }



    /**
     * Clears both retry queues and starts a worker that loops for the life of the process. For
     * each failed notification print it counts the attempt per order id, waits 25 s and sends the
     * job again; once the count passes retryPrintQCountPerOrder it posts "Ignoring Reprint"
     * instead. It then waits up to 9 s for a done signal and 200 ms more.
     */
    private void startRetryPrintQueue() {

        doneRetryQ.clear();
        RetryPrintQueueQ.clear();

        Thread networkListenerThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                while (true) {
                    try {
                        BluetoothPrintQueueModel item = RetryPrintQueueQ.take();


                        if ( item != null) {
                            // Clearing first drops signals left from the previous retry, so only
                            // this retry's outcome ends the wait below.
                            doneRetryQ.clear();
                            // Example with a limit of 3: arrivals one to four are counted 1, 2, 3
                            // and 4 and printed; the fifth finds 4, which is above 3, and is
                            // ignored.
                            Object existingCount = RetryPrintOrderCountHash.get(item.orderId);
                            boolean readyToAttemptToPrint = true;
                            if (existingCount == null) {
                                RetryPrintOrderCountHash.put(item.orderId, 1);
                            } else {
                                int currentPrintedCount = RetryPrintOrderCountHash.get(item.orderId);
                                if (currentPrintedCount <= retryPrintQCountPerOrder) {
                                    RetryPrintOrderCountHash.put(item.orderId, currentPrintedCount + 1);
                                } else {
                                    readyToAttemptToPrint = false;
                                }
                            }
                            if(readyToAttemptToPrint){
                                // Every retry waits 25 seconds before sending, and since this
                                // worker handles one job at a time, later retries in the queue
                                // wait behind it.
                                Thread.sleep(25000);

                                try {
                                    writeToLog("########## Trying from  RetryPrintQueueQ: " + item.orderId+":  selectedPrinter:"+ item.selectedPrinter.type);

                                    sendForMainOrKitchenPrint(
                                            item.cartModel, item.orderNo, item.orderId, item.isAsapStr,
                                            item.isForMainTicketPrintStr, item.isForCategoryPrintStr, item.paymentDetailsModel,
                                            item.methodChannelResult, item.isForBitPrinting, item.isOpenDrawerStr,
                                            item.isPaid, item.create_at, item.isForKitchenPrintWithNoBit,
                                            item.isSelectedLarge, item.selectedPrinter, item.isFromNotification, item
                                    );
                                } catch (Exception e) {
                                }
                            }else{
                                // Posting a signal here lets the wait below end at once for an
                                // ignored order.
                                doneRetryQ.put("Ignoring Reprint");
                            }

                            String result = doneRetryQ.poll(9000, TimeUnit.MILLISECONDS);
                            Thread.sleep(200);

                        }


                    } catch (Exception e) {
                    }


                }


            }
        });
        networkListenerThread.start();

    }



    /**
     * Counts one finished printer and answers Flutter only when the count equals
     * noOfPrintersBleTemp exactly, with isReconnecting as the success flag and the main flag taken
     * from isMainPrint. It is synchronized on the class together with the private overload, so two
     * printers finishing at once are counted one after the other. Example: with a target of 2 the
     * second call replies and a third does not.
     */
    public static synchronized void setPrintingCompleted(String isMainPrint, MethodChannel.Result methodChannelResult, boolean isReconnecting) {
        try {
            noOfConnectionOrPrintingCompleted++;
            if (noOfConnectionOrPrintingCompleted == noOfPrintersBleTemp) {
                boolean isMain = isMainPrint.toLowerCase().equals("true");
                MethodChannelResponseModel methodChannelResponseModel = new MethodChannelResponseModel("", isReconnecting, isMain, "");
                methodChannelResult.success(new Gson().toJson(methodChannelResponseModel));
            }
        } catch (Exception e) {
        }
    }



    /**
     * Replies at once, without touching the counter, with the type "Online Orders", the order
     * number to retry and the notification flag, so Flutter learns of a failed notification print
     * before the retry worker tries again.
     */
    public static void setPrintingCompletedForReprintIfFail(MethodChannel.Result methodChannelResult, boolean isReconnecting, String printParam, String orderNoForRetry, boolean isFromNotification) {
        try {

            String paramType = "Online Orders";
            boolean isMain = false;
            MethodChannelResponseModel methodChannelResponseModel = new MethodChannelResponseModel("", isReconnecting, isMain, paramType, printParam, orderNoForRetry, isFromNotification);
            methodChannelResult.success(new Gson().toJson(methodChannelResponseModel));

        } catch (Exception e) {
        }
    }


    /**
     * Same counting as the public version, with the error text added to the reply.
     */
    private static synchronized void setPrintingCompleted(String isMainPrint, MethodChannel.Result methodChannelResult, boolean isReconnecting, String printParam) {
        try {
            noOfConnectionOrPrintingCompleted++;
            if (noOfConnectionOrPrintingCompleted == noOfPrintersBleTemp) {
                boolean isMain = isMainPrint.toLowerCase().equals("true");
                MethodChannelResponseModel methodChannelResponseModel = new MethodChannelResponseModel("", isReconnecting, isMain, "", printParam);
                methodChannelResult.success(new Gson().toJson(methodChannelResponseModel));
            }
        } catch (Exception e) {
        }
    }



    /**
     * Prints a Star test page from the Star JSON; when that JSON parses to null nothing is
     * printed. The address is passed on to printTestMethod as given.
     */
    private void testPrintForStar(String address, String printerType, int paperWidth, String printerBrand, String printerJsonData, String deviceNameOrId) {

        StarPrinterData starPrinterData = gson.fromJson(printerJsonData, StarPrinterData.class);

        if (starPrinterData != null) {
            new PrinterStar(context, activity).printTestMethod(deviceNameOrId, starPrinterData, address, context);
        }
    }



    /**
     * Starts the test print on a new thread so the channel handler returns at once.
     */
    private void testPrintWithMacAdd(String to, String printer_type, int paperWidth,
                                     PrinterModel.Printer selectedPrinter, String deviceNameOrId) {
        MultithreadingDemo multithreadingMainDemo = new MultithreadingDemo(to, printer_type, paperWidth, selectedPrinter, deviceNameOrId);
        new Thread(multithreadingMainDemo).start();
    }



    /**
     * With isIgnoreAutoReply true, Bluetooth, WiFi and USB tests all run
     * EscPosPrinterHelperTestPrint on a new thread and return. Otherwise WiFi opens an
     * AutoReplyPrint TCP connection to port 9100 with a 5000 ms timeout, retrying up to
     * totalTryCount attempts with a 1100 ms pause, and prints the sample receipt once connected.
     */
    void runDemoPrintThreadCode(int count, String to, String printer_type, int paperWidth, PrinterModel.Printer selectedPrinter, String deviceNameOrId) {
        try {
            Pointer pointer = Pointer.NULL;
            if (printer_type.equals("Bluetooth")) {

                new Thread(new EscPosPrinterHelperTestPrint(to, printer_type,  selectedPrinter, MainActivity.this, deviceNameOrId)).start();
                return;


            } else if (printer_type.equals("WiFi")) {

                if(isIgnoreAutoReply){
                    new Thread(new EscPosPrinterHelperTestPrint(to, printer_type,  selectedPrinter, MainActivity.this, deviceNameOrId)).start();
                    return;
                }

                pointer = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(null, to, (short) 9100, 5000, 0);
            } else if (printer_type.equals("USB")) {
                new Thread(new EscPosPrinterHelperTestPrint(to, printer_type,  selectedPrinter, MainActivity.this, deviceNameOrId)).start();
                return;
            }

            System.out.println("########## Exception pointer" + printer_type + ":  " + pointer);
            System.out.println("########## Exception count" + count);
            writeToLog("########## Exception pointer" + printer_type + ":  " + pointer);
            writeToLog("########## Exception count" + count);

            // Retries run on the same thread by recursion; USB would wait USBPRINTDELAY and other
            // types 1100 ms. Example: with 4, attempts 1 to 4 are made before the handle is used
            // as it is.
            if (pointer == null && count < totalTryCount) {
                if (printer_type.equals("USB")) {
                    addDelay();
                } else {
                    try {
                        Thread.sleep(1100);
                    } catch (Exception e) {
                    }
                }
                runDemoPrintThreadCode(++count, to, printer_type, paperWidth, selectedPrinter, deviceNameOrId);
                return;
            }
            // testReceiptPrint closes the port and records the success or failure count.
            testReceiptPrint(pointer, paperWidth, selectedPrinter, to);
        } catch (Exception e) {

            System.out.println("###### Exception is caught test print :  " + e.toString());
            writeToLog("###### Exception is caught test print :  " + e.toString());
        }
    }



    /**
     * Tries to open a Bluetooth SPP port up to totalTryCount times, with no pause between
     * attempts, and logs each handle.
     */
    private void runEstConnectThreadCode(int count, String to) {
        try {
            Pointer pointer = Pointer.NULL;

            pointer = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(to, 0);
            writeToLog("########## Exception pointer" + pointer);
            writeToLog("########## Exception count" + count);
            if (pointer == null) {
                if (count < totalTryCount) {
                    runEstConnectThreadCode(++count, to);
                }
            }
        } catch (Exception e) {

        }
    }





    /**
     * Sleeps USBPRINTDELAY (3000 ms) on the calling thread; an interruption ends the pause early
     * and is ignored.
     */
    int addDelay() {
        try {
            Thread.sleep(USBPRINTDELAY);
        } catch (Exception e) {

        }
        return 0;

    }




    boolean getAlreadyPrintingMap(String deviceAdd) {
        // Use getOrDefault to provide a default value (e.g., false) when the key is not found in the map
        return alreadyPrintingMap.getOrDefault(deviceAdd, false);
    }



    /**
     * Plain HashMap write shared by all print threads; the value is read back through
     * getAlreadyPrintingMap.
     */
    public static void addUpdateAlreadyPrintingMap(String printerAddress, boolean isAlreadyPrinting) {
        alreadyPrintingMap.put(printerAddress, isAlreadyPrinting);
    }


    /**
     * Prints a main receipt on one printer. As MultithreadingMain fills it, printerWidth carries
     * orderNo, separateCategory isAsap, printKey the bit-printing flag, printerConnectionType the
     * printer type, printerModel the create time, maxWidth the paper width,
     * isPrinterGroupingEnabled the large flag and isPrintImage the paid flag. Bluetooth, USB, and
     * WiFi while isIgnoreAutoReply is true go to EscPosPrinterHelper; the AutoReplyPrint branch
     * prints a bitmap and reports completion itself.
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
        // The timer for this address is started on the UI thread just before this line, and the
        // address is marked as printing. The branches that hand over to EscPosPrinterHelper return
        // without clearing the mark here.
        addUpdateAlreadyPrintingMap(ipAddress, true);
        Pointer autoreplyPrinterDeviceHandle_ = Pointer.NULL;
        // orderId_ is what the AutoReplyPrint branch logs and passes on; it becomes empty below
        // for the ids "-1" and "NA".
        String orderId_ = orderId;

        try {

            writeToLog("##########################################00");

            order.orderSequence.equals("-1");

            if (printerConnectionType.equals("Bluetooth")) {

                // Bluetooth: the whole print runs in EscPosPrinterHelper on a new thread, with
                // this job set on its queueItem field before the thread starts.
                EscPosPrinterHelper task= new EscPosPrinterHelper(ipAddress,
                        order,printerWidth,orderId,separateCategory,printCopy,
                        paymentDetails,isPrintKitchenOrder,result,printKey,
                        printerConnectionType,printerModel,maxWidth,
                        isPrinterGroupingEnabled,isPrintImage,isFromNotification,
                        delay,isPrintUnitPrice,isPrintItemDiscount,isKitchenReceiptRequired,
                        printer, this);
                task.queueItem = queueDoneModel;
                new Thread(task).start();

            }
            else if (printerConnectionType.equals("WiFi")) {

                // While isIgnoreAutoReply is true, WiFi goes the same way as Bluetooth.
                if (isIgnoreAutoReply) {
                    EscPosPrinterHelper task= new EscPosPrinterHelper(ipAddress,
                            order,printerWidth,orderId,separateCategory,printCopy,
                            paymentDetails,isPrintKitchenOrder,result,printKey,
                            printerConnectionType,printerModel,maxWidth,
                            isPrinterGroupingEnabled,isPrintImage,isFromNotification,
                            delay,isPrintUnitPrice,isPrintItemDiscount,isKitchenReceiptRequired,
                            printer, this);
                    task.queueItem = queueDoneModel;
                    new Thread(task).start();

                } else {
                    // AutoReplyPrint path: opens TCP port 9100 with a 5000 ms timeout; a null
                    // handle means no connection.
                    autoreplyPrinterDeviceHandle_ = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(null, ipAddress, (short) 9100, 5000, 0);

                    if (autoreplyPrinterDeviceHandle_ == null) {


                        writeToLog("########## Exception pointer" + printerConnectionType);

                        // Retries with a 1100 ms pause (USB would use the longer USBPRINTDELAY)
                        // until tryCount reaches totalTryCount, recursing on this thread. Example:
                        // with 4, attempts 1 to 4 are made before giving up.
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
                            // Final failure: a normal print completes with false; a notification
                            // print is queued for the retry worker and Flutter is told at once
                            // through setPrintingCompletedForReprintIfFail, without counting.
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
                        for (int i = 0; i < maxWidth / 12; i++) {
                            HEADER_WITH_DASHES += "-";
                        }

                        // Grouping on: xScale is 1 only at the 576-dot width and there is no
                        // indent. Grouping off: scale 0 and a three-space indent in extraSpace.
                        if (isPrinterGroupingEnabled) {

                            if (maxWidth == paperWidthNormal) {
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
                        String specialInstructions = order.specialInstr == null ? "" : order.specialInstr.trim();
                        String status = "Completed";
                        // Any isSynced other than "1", including null, shows the order as Pending.
                        if (!"1".equals(order.getIsSynced())) status = "Pending";
                        String paymentMethodName = paymentDetails.selectedPaymentMethodName;
                        final int selectedPaymentId = paymentDetails.selectedPaymentMethod;


                        // "-1" and "NA" mean there is no order id, so the receipt is drawn with an
                        // empty id.
                        if (orderId.equals("-1") || orderId.equals("NA"))
                            orderId_ = "";

                        separateCategory.toLowerCase().equals("true");

                        order.getItemList();

                        // Reset first so the styles left by an earlier job do not carry over, then
                        // enable multi-byte text with encoding 1.
                        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(autoreplyPrinterDeviceHandle_);
                        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(autoreplyPrinterDeviceHandle_);
                        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(autoreplyPrinterDeviceHandle_, 1); // Unicode

                        Bitmap mainReceiptBitmap = MainReceiptBitmap.createMainReceipt(order, printerWidth, orderId_,
                                separateCategory, printCopy, paymentDetails,isPrintKitchenOrder,result, printKey,
                                printerConnectionType,printerModel,maxWidth,isPrinterGroupingEnabled,isPrintImage);

                        if (mainReceiptBitmap != null && mainReceiptBitmap.getWidth() != 0 && mainReceiptBitmap.getHeight() != 0) {

                            // The bitmap is scaled to the paper width keeping its shape. Example:
                            // a 600 x 1200 bitmap at maxWidth 576 gives rate 2.0 and a printed
                            // height of 1152.
                            double rate = (double) mainReceiptBitmap.getHeight() / mainReceiptBitmap.getWidth();
                            int printingHeight = (int) (rate * maxWidth);

                            // Each copy is drawn, fed to the tear line, fed five lines and cut; a
                            // 3500 ms pause follows every copy except the last. With printCopy 0
                            // nothing is printed.
                            for (int i = 0; i < printCopy; i++) {

                                AutoReplyPrint.INSTANCE.CP_Label_BackPaperToPrintPosition(autoreplyPrinterDeviceHandle_);
                                AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(autoreplyPrinterDeviceHandle_, maxWidth, printingHeight, mainReceiptBitmap, 2, 0);
                                AutoReplyPrint.INSTANCE.CP_Label_FeedPaperToTearPosition(autoreplyPrinterDeviceHandle_);
                                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(autoreplyPrinterDeviceHandle_, 5);
                                AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(autoreplyPrinterDeviceHandle_);

                                if (printCopy > 0 && i != printCopy - 1) {
                                    try {
                                        Thread.sleep(3500);
                                    } catch (Exception ignored) {

                                    }
                                }
                            }

                            order.paymentMethodName.equals("$$");

                            playBeep(autoreplyPrinterDeviceHandle_);
                            // Waits 3000 ms plus 1000 per cart item before asking the printer.
                            // Example: five items wait 8000 ms; a null item list leaves 3000.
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
                            // Success is taken from the bold-reset command's return value;
                            // QueryPrintResult is given up to 30000 ms before that value is
                            // checked.
                            AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(autoreplyPrinterDeviceHandle_, 30000);

                            writeToLog("########## PHASE 4 PRINTING RESULT_Bold_1: " + errorOccurred+" printer_type: " + printerConnectionType + "  try:" + tryCount + " orderId: " + orderId_);

                            // Success: close the port, count a completed printer, and signal the
                            // static doneQ, the printer's done queue and, for notification prints,
                            // the retry worker.
                            if (errorOccurred) {

                                addUpdateAlreadyPrintingMap(ipAddress, false);

                                //Print complete for this printer with complete flag and close connection.
                                AutoReplyPrint.INSTANCE.CP_Port_Close(autoreplyPrinterDeviceHandle_);

                                setPrintingCompleted(printKey, result, true);

                                try{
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
                                // No answer from the printer: the port is closed and the whole
                                // receipt is sent again on the next attempt, after the same pause
                                // as a failed connection.
                                try {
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
                                    runMainReceiptThreadCode( count, ipAddress, order,
                                            printerWidth,orderId_,separateCategory, printCopy,
                                            paymentDetails,isPrintKitchenOrder,result,printKey,
                                            printerConnectionType,printerModel,maxWidth,
                                            isPrinterGroupingEnabled,isPrintImage,isFromNotification,
                                            delay,isPrintUnitPrice,isPrintItemDiscount,isKitchenReceiptRequired,printer,queueDoneModel);
                                } else {
                                    writeToLog("########## PHASE 5 PRINTING  Exception Failed to connect :" + printerConnectionType + ":  isFromNotification:" + isFromNotification + " orderId: " + orderId_);

                                    addUpdateAlreadyPrintingMap(ipAddress, false);

                                    // Final failure of a normal print completes with false and
                                    // signals "printError"; a notification print goes to the retry
                                    // worker and Flutter is told at once.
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

                // USB: the whole print runs in EscPosPrinterHelper on a new thread, with this job
                // set on its queueItem field.
                EscPosPrinterHelper task= new EscPosPrinterHelper(ipAddress,
                        order,printerWidth,orderId,separateCategory,printCopy,
                        paymentDetails,isPrintKitchenOrder,result,printKey,
                        printerConnectionType,printerModel,maxWidth,
                        isPrinterGroupingEnabled,isPrintImage,isFromNotification,
                        delay,isPrintUnitPrice,isPrintItemDiscount,isKitchenReceiptRequired,printer, this);
                task.queueItem = queueDoneModel;
                new Thread(task).start();
            } else {
                // Unknown connection type: clear the printing mark and return without printing.
                addUpdateAlreadyPrintingMap(ipAddress, false);
            }

        }catch (Exception e){
            // Any exception closes the handle, signals "printError" on the queues and completes
            // this printer with false and the error text.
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

            setPrintingCompleted(printKey, result, false,e.toString());

            writeToLog("########## printer error printer_type: " + printerConnectionType + "  try:" + tryCount + " orderId: " + orderId_);
            writeToLog("########## printer error  " + e.toString());
            System.out.println("###### Exception is caught main receipt :  " + e.toString());
        }
    }


    /**
     * Asks the printer to beep with the arguments 1 and 500; a failure is only written to the log,
     * so the print itself is still reported.
     */
    private void playBeep(Pointer autoreplyPrinterDeviceHandle_){
        try{

            AutoReplyPrint.INSTANCE.CP_Pos_Beep(autoreplyPrinterDeviceHandle_, 1, 500);

        }catch (Exception beepException){
            writeToLog("########## CP_Pos_Beep: " + beepException);
        }
    }


    /**
     * Prints one line per split-payment person: the name with the payment method in brackets,
     * wrapped at 16 characters, and the amount at the right. A null person list prints nothing.
     */
    private void splitPaymentPrint(SplitPaymentModel splitPaymentModelDetails, Pointer printer, int width) {

        // isSmallWidth is true for the 576-dot width, and the name is then printed at text scale
        // 1.
        boolean isSmallWidth = width == paperWidthNormal;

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

                    // Each person takes the amount and method of the first payment whose id equals
                    // the person id; with none the line shows 0.00 and an empty method.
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

            // Short names print as this normalised text; longer ones are replaced below by the
            // part before the break.
            String firstHalfName = nameValidateMethod(name.trim(),16) ;

            String secondHalfName = "";
            boolean isSecondHalfPrintable = false;


            // Breaks at the last space within the first 16 characters, or hard at 16 when there is
            // none. Example: "Table Guest Two (Cash)" has 22 characters and a space at index 15,
            // so it prints "Table Guest Two" and then "(Cash)".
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
                secondHalfName = name.substring(lastSpaceIndex).trim();

                isSecondHalfPrintable = true;

            }




            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(printer, 1);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(printer,3);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(printer,isSmallWidth?1:0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(printer, firstHalfName );


            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(printer, 2);

            // The amount starts at width minus 100 dots and is right aligned, at 476 for the
            // 576-dot width.
            AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(printer, width - 100 /* 100 is margin */);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(printer,0,0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(printer, currency + String.format("%.2f", amount));

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(printer,isSmallWidth?1:0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(printer, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(printer,0);

            // print the rest of the name in lines of at most 16 characters
            while (isSecondHalfPrintable){

                // Each pass prints the next part of the name, cut at its last space within 16
                // characters, with a blank in the amount column.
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

                    secondHalfName = firstHalfName.substring(lastSpaceIndex).trim();
                    firstHalfName = firstHalfName.substring(0, lastSpaceIndex);

                    isSecondHalfPrintable = true;

                }else{
                    isSecondHalfPrintable = false;
                    secondHalfName="";
                }

                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(printer, 1);

                AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(printer,3);

                AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(printer,isSmallWidth?1:0, 0);
                AutoReplyPrint.INSTANCE.CP_Pos_PrintText(printer, firstHalfName );

                AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(printer, 2);


                AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(printer, width - 100 /* 100 is margin */);
                AutoReplyPrint.INSTANCE.CP_Pos_PrintText(printer, " ");

                AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(printer, 0);
                AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(printer,0);
                AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(printer,0,0);

            }

        }




    }


    /**
     * Prints a category ticket on one printer. As MultithreadingCategory fills it,
     * formmated_order_id carries orderNo, resend the copy count, auto_print the bit-printing flag,
     * order_no isAsap, print_customer_header the paid flag, customer_header the create time,
     * isFromWebOrder the kitchen-no-bit flag, order_is_online the large flag and usbPrinterModel
     * the printer. Nothing prints unless an item still to print is in one of the printer's
     * categories.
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
            for(int i = 0; i<cartModel.getItemList().size(); i++)
            {
                CartModel.ItemListCart cartItem = cartModel.getItemList().get(i);
                int deptId = cartItem.getCatld();

                boolean shouldPrintedBe = true;
                // During bit printing, items already bit printed are skipped, but the
                // kitchen-no-bit flag in isFromWebOrder brings every item back.
                if(auto_print.equals("true"))
                {

                    if(cartItem.isBitPrinted) {

                        shouldPrintedBe = false;
                    }
                }

                if(isFromWebOrder)
                {
                    shouldPrintedBe = true;
                }

                if(!shouldPrintedBe)
                {
                    continue;
                }

                // The scan stops at the first item whose category id is in the printer's list.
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

                // Bluetooth: the ticket runs in EscPosPrinterHelperKitchen on a new thread, with
                // this job set on its queueItem field.
                if(printer_type.equals("Bluetooth")){

                    EscPosPrinterHelperKitchen usbKitchenImageFailureBased =
                            new EscPosPrinterHelperKitchen(printer_ip, cartModel, filteredList, formmated_order_id,
                                    order_id, resend, result, auto_print,
                                    order_no, payModel, printer_type,
                                    print_customer_header, customer_header, isFromWebOrder,
                                    paperWidth, order_is_online,  isFromNotification,
                                    customerPhoneNumber,  customerName,  customerAddress, usbPrinterModel, this);

                    usbKitchenImageFailureBased.queueItem = printQueueModel;
                    Thread thread = new Thread(usbKitchenImageFailureBased);
                    thread.start();

                    return;

                }else if (printer_type.equals("WiFi")) {

                    // While isIgnoreAutoReply is true, WiFi goes to EscPosPrinterHelperKitchen the
                    // same way; otherwise an AutoReplyPrint TCP connection to port 9100 is opened
                    // below.
                    if(isIgnoreAutoReply){

                        EscPosPrinterHelperKitchen usbKitchenImageFailureBased =
                                new EscPosPrinterHelperKitchen(printer_ip, cartModel, filteredList, formmated_order_id,
                                        order_id, resend, result, auto_print,
                                        order_no, payModel, printer_type,
                                        print_customer_header, customer_header, isFromWebOrder,
                                        paperWidth, order_is_online,  isFromNotification,
                                        customerPhoneNumber,  customerName,  customerAddress, usbPrinterModel, this);

                        usbKitchenImageFailureBased.queueItem = printQueueModel;
                        Thread thread = new Thread(usbKitchenImageFailureBased);
                        thread.start();

                        return;
                    }else{
                        // Open Tcp Port
                        printer = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(null, printer_ip, (short) 9100, 5000, 0);
                    }


                } else if (printer_type.equals("USB")) {


                    // USB: the ticket runs in EscPosPrinterHelperKitchen on a new thread.
                    EscPosPrinterHelperKitchen usbKitchenImageFailureBased =
                            new EscPosPrinterHelperKitchen(printer_ip, cartModel, filteredList, formmated_order_id,
                                    order_id, resend, result, auto_print,
                                    order_no, payModel, printer_type,
                                    print_customer_header, customer_header, isFromWebOrder,
                                    paperWidth, order_is_online,  isFromNotification,
                                    customerPhoneNumber,  customerName,  customerAddress, usbPrinterModel, this);

                    usbKitchenImageFailureBased.queueItem = printQueueModel;
                    Thread thread = new Thread(usbKitchenImageFailureBased);
                    thread.start();

                    return;

                }else{
                    // Unknown connection type: return without printing.
                    return;
                }



                // No connection: retry with a pause until try_count reaches totalTryCount,
                // recursing on this thread.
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
                            // Final failure: a normal print completes with false; a notification
                            // print is queued for the retry worker and Flutter is told at once.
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

                        // Reset first, then enable multi-byte text with encoding 1.
                        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(printer);
                        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(printer);
                        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(printer, 1);



                        // Overwrites the shared currency with "GBP" for "£", which also changes
                        // what later prints in the process see.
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

                        // A null bitmap or one with a zero side returns without printing or
                        // signalling.
                        if (printFromBmp == null) {

                            return;

                        } else {

                            final Bitmap referenceDataBmp = printFromBmp;

                            if (referenceDataBmp.getWidth() == 0 || referenceDataBmp.getHeight() == 0) {

                                return;

                            }

                            double targetScaleX = 0.0;
                            double targetScaleY = 0.0;


                            // The bitmap is scaled to the paper width keeping its shape. Example:
                            // paper width 377 and a 400 x 800 bitmap print at 377 x 754.
                            targetScaleX = (double) paperWidth;
                            targetScaleY = paperWidth * (((double) referenceDataBmp.getHeight()) / ((double) referenceDataBmp.getWidth()));


                            int width = (int) (targetScaleX);
                            int height = (int) (targetScaleY);


                            cartModel.getIsSynced();
                            // orderType must be non-null here; the table number is added only when
                            // the lower-cased order type equals dine_in_name and a table number is
                            // present.
                            String waiter_name = cartModel.orderType + ( (cartModel.orderType.toLowerCase().equals(dine_in_name)) && (payModel.dineInTableNoTF!=null) && !payModel.dineInTableNoTF.equals("") ? (" # " +payModel.dineInTableNoTF ): "");

                            // "-1" and "NA" mean there is no order id.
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


                                // Pauses 3500 ms after every copy except the last; with resend 0
                                // the loop does not run.
                                if (!(resend > 0) || !(i == (resend - 1))) {
                                    int sleepTime = 3500;
                                    try {
                                        Thread.sleep(sleepTime);  // Sleep for milliseconds
                                    } catch (Exception e) {
                                    }

                                }

                            }


                            playBeep(printer);


                            // Waits 3000 ms plus 1000 per cart item before asking the printer;
                            // five items wait 8000 ms.
                            int sleepTime = 3000 ;

                            try {
                                sleepTime = sleepTime + (cartModel.getItemList().size() * 1000);

                            }catch (Exception e){

                            }

                            try {
                                Thread.sleep(sleepTime);  // Sleep for milliseconds
                            } catch (Exception e) {
                            }


                            // a failed reply to this command counts as a failed print
                            boolean printResult_bold_only = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(printer, 0);
                            AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(printer, 30000);
                            writeToLog("##########kitchen PHASE 4 PRINTING RESULT_Bold_1: " +printResult_bold_only +" printer_type: " + printer_type+ "  try:"+ try_count +" orderId: "+ order_id);

                            // Success: close the port, count a completed printer, and signal the
                            // static doneQ, the printer's done queue and, for notification prints,
                            // the retry worker.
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


                                // Retries run until try_count reaches totalTryCount; at the limit
                                // a normal print completes with false and a notification print
                                // goes to the retry worker.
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
                                    // No answer from the printer: the whole ticket is sent again
                                    // on the next attempt after a pause.
                                    writeToLog("##########kitchen PHASE 5 PRINTING Exception retrying count" + try_count+" orderId: "+ order_id);
                                    if(printer_type.equals("USB")){
                                        addDelay();
                                    }else{
                                        try {
                                            Thread.sleep(1100);  // Sleep for milliseconds
                                        } catch (Exception e) {
                                        }

                                    }
                                    runCategoryReceiptThreadCode(try_count+1, printer_ip,  cartModel,  filteredList,  formmated_order_id, order_id, resend,
                                            result, auto_print, order_no, payModel,
                                            printer_type, print_customer_header, customer_header, isFromWebOrder,
                                            paperWidth,  order_is_online,  isFromNotification,
                                            customerPhoneNumber,  customerName,  customerAddress, usbPrinterModel, printQueueModel);

                                }

                            }



                        }




                    }catch (Exception e) {

                        // Any exception while printing closes the handle, signals "printError" and
                        // completes this printer with false and the error text.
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
                // Nothing to print on this printer: it completes with true and releases the queues
                // as a successful print would.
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

            // Any exception before a connection is made signals "printError" and completes this
            // printer with false and the error text.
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

    /**
     * Maps a printer's paper type to a dot width: 0 and 1 give 576, 2 gives 377, and any other
     * value or an exception gives paperWidthDefault, also 576.
     */
    int getPaperWidth(PrinterModel.Printer pos){
        int paperWidth=paperWidthDefault;
        try {
            int paper_type=pos.getPaperType();
            // 0 means no paper type set; treat it as 80mm (type 1)
            if (paper_type==0){
                paper_type=ppTypeNormal;
            }
            if (paper_type==ppTypeNormal){
                paperWidth=paperWidthNormal;
            }else if(paper_type==ppTypeSmall){
                paperWidth=paperWidthSmall;
            }
        }catch (Exception e){

        }
        return paperWidth;
    }

    /**
     * Prints the daily report on each master printer: Generic ones on a new thread, Star ones
     * through PrinterStar. Non-master printers are skipped, so a list without a master prints
     * nothing.
     */
    void printDailyReport(DailyReportModel reportModel, String dateFrom, String dateTo, String currency, PrinterModel printerOption, String locationName){
        ArrayList<PrinterModel.Printer> printerList=printerOption.getPrinters();
        for (int i=0;i<printerList.size();i++){
            String printer_address=printerList.get(i).getAddress();
            String connection_type=printerList.get(i).getType();
            int is_master=printerList.get(i).getIs_master();
            int paperWidth=getPaperWidth(printerList.get(i));
            boolean isMaster=false;
            if (is_master==1){
                isMaster=true;
            }
            String printerBrand=printerList.get(i).getPrinterBrand();
            String printerJson=printerList.get(i).getStarJson();
            boolean isStar=false;
            if (printerBrand!=null){
                if (printerBrand.equals(printerBrandStar)){
                    isStar=true;
                }
            }
            if (isMaster){
                if (!isStar){
                    Thread thread=new Thread(new MultithreadingDailyReport(printer_address,reportModel,dateFrom,dateTo,currency,locationName,connection_type,paperWidth));
                    thread.start();
                }else{
                    new PrinterStar(MainActivity.context,activity).runDailyReportStar(printerJson,printer_address,reportModel,dateFrom,dateTo,currency,locationName,connection_type,paperWidth);
                }
            }

        }
    }

    /**
     * myCurrency receives the sequence prefix from the channel, and MultithreadingDeviceReport
     * keeps it as sequencePrefix.
     */
    void printDeviceReport(DeviceReportModel reportModel, String dateFrom, String dateTo, String currencyName, PrinterModel printerOption, String locationName,String myCurrency){
        ArrayList<PrinterModel.Printer> printerList=printerOption.getPrinters();
        for (int i=0;i<printerList.size();i++){
            String printer_address=printerList.get(i).getAddress();
            String connection_type=printerList.get(i).getType();
            int is_master=printerList.get(i).getIs_master();
            int paperWidth=getPaperWidth(printerList.get(i));
            boolean isMaster=false;
            if (is_master==1){
                isMaster=true;
            }

            String printerBrand=printerList.get(i).getPrinterBrand();
            String printerJson=printerList.get(i).getStarJson();
            boolean isStar=false;
            if (printerBrand!=null){
                if (printerBrand.equals(printerBrandStar)){
                    isStar=true;
                }
            }
            if (isMaster){
                if (!isStar){
                    Thread thread=new Thread(new MultithreadingDeviceReport(printer_address,reportModel,dateFrom,dateTo,currencyName,locationName,connection_type,myCurrency,paperWidth));
                    thread.start();
                }else{
                    new PrinterStar(MainActivity.context,activity).runDeviceReportStar(printerJson,printer_address,reportModel,dateFrom,dateTo,currencyName,locationName,connection_type,myCurrency,paperWidth);
                }

            }

        }
    }

    /**
     * Prints the payout report on each master printer, Generic ones on a new thread and Star ones
     * through PrinterStar.
     */
    void printPayoutReport(PayoutReportModel reportModel, String dateFrom, String dateTo, String currencyName, PrinterModel printerOption, String locationName){
        ArrayList<PrinterModel.Printer> printerList=printerOption.getPrinters();
        for (int i=0;i<printerList.size();i++){
            String printer_address=printerList.get(i).getAddress();
            String connection_type=printerList.get(i).getType();
            int is_master=printerList.get(i).getIs_master();
            int paperWidth=getPaperWidth(printerList.get(i));
            boolean isMaster=false;
            if (is_master==1){
                isMaster=true;
            }
            String printerBrand=printerList.get(i).getPrinterBrand();
            String printerJson=printerList.get(i).getStarJson();
            boolean isStar=false;
            if (printerBrand!=null){
                if (printerBrand.equals(printerBrandStar)){
                    isStar=true;
                }
            }
            if (isMaster){
                if (!isStar){
                    Thread thread=new Thread(new MultithreadingPayoutReport(printer_address,reportModel,dateFrom,dateTo,currencyName,locationName,connection_type,paperWidth));
                    thread.start();
                }else{
                    new PrinterStar(MainActivity.context,activity).runPayoutReportStar(printerJson,printer_address,reportModel,dateFrom,dateTo,currencyName,locationName,connection_type,paperWidth);
                }
            }


        }
    }

    /**
     * Prints the order report on each master printer; the Generic thread keeps the given currency.
     */
    void printReport(OrderReportModel reportModel, String dateFrom, String dateTo, String currencyName, PrinterModel printerOption, String locationName){
        ArrayList<PrinterModel.Printer> printerList=printerOption.getPrinters();
        for (int i=0;i<printerList.size();i++){
            String printer_address=printerList.get(i).getAddress();
            String connection_type=printerList.get(i).getType();
            int is_master=printerList.get(i).getIs_master();
            boolean isMaster=false;
            if (is_master==1){
                isMaster=true;
            }
            int paperWidth=getPaperWidth(printerList.get(i));
            String printerBrand=printerList.get(i).getPrinterBrand();
            String printerJson=printerList.get(i).getStarJson();
            boolean isStar=false;
            if (printerBrand!=null){
                if (printerBrand.equals(printerBrandStar)){
                    isStar=true;
                }
            }
            if (isMaster){
                if (!isStar){
                    Thread thread=new Thread(new MultithreadingOrderReport(printer_address,reportModel,dateFrom,dateTo,locationName,currencyName,connection_type,paperWidth));
                    thread.start();
                }else{
                    new PrinterStar(MainActivity.context,activity).runOrderReportStar(printerJson,printer_address,reportModel,dateFrom,dateTo,locationName,currencyName,connection_type,paperWidth);
                }
            }

        }
    }

    /**
     * Prints the all-employee shift report on each master printer; the Generic thread keeps the
     * given currency.
     */
    void printEmployeeAllReport(EmployeeReportAllModel employeeReportModel, String dateFrom, String dateTo, String currencyName, PrinterModel printerOption){
        ArrayList<PrinterModel.Printer> printerList=printerOption.getPrinters();
        for (int i=0;i<printerList.size();i++){
            String printer_address=printerList.get(i).getAddress();
            String connection_type=printerList.get(i).getType();
            int is_master=printerList.get(i).getIs_master();
            int paperWidth=getPaperWidth(printerList.get(i));
            boolean isMaster=false;
            if (is_master==1){
                isMaster=true;
            }

            String printerBrand=printerList.get(i).getPrinterBrand();
            String printerJson=printerList.get(i).getStarJson();
            boolean isStar=false;
            if (printerBrand!=null){
                if (printerBrand.equals(printerBrandStar)){
                    isStar=true;
                }
            }
            if (isMaster){
                if (!isStar){
                    Thread thread=new Thread(new MultithreadingEmployeeAllReport(printer_address,employeeReportModel,dateFrom,dateTo,currencyName,connection_type,paperWidth));
                    thread.start();
                }else{
                    new PrinterStar(MainActivity.context,activity).runEmployeeAllReportStar(printerJson,printer_address,employeeReportModel,dateFrom,dateTo,currencyName,connection_type,paperWidth);
                }

            }

        }
    }


    /**
     * Runs the daily report on its own thread; run reads the shared MainActivity.currency when it
     * starts, not the currency given to the constructor.
     */
    class MultithreadingDailyReport implements Runnable {
        private String to;
        DailyReportModel reportModel;
        String selectedDateFrom;
        String selectedDateTo;
        String type;
        String locationName;
        int paperWidth;
        public MultithreadingDailyReport(String to, DailyReportModel reportModel, String selectedDateFrom, String selectedDateTo, String currency,String locationName,String type,int paperWidth) {
            this.to = to;
            this.reportModel=reportModel;
            this.selectedDateFrom=selectedDateFrom;
            this.selectedDateTo=selectedDateTo;
            this.type=type;
            this.locationName=locationName;
            this.paperWidth=paperWidth;

        }

        @Override
        public void run() {
            runDailyReportThreadCode(1,to,reportModel,selectedDateFrom,selectedDateTo,MainActivity.currency,locationName,type,paperWidth);

        }
    }

    /**
     * Runs the payout report on its own thread; run reads the shared currency when it starts, not
     * the constructor's currencyName.
     */
    class MultithreadingPayoutReport implements Runnable {
        private String to;
        PayoutReportModel orderReportModel;
        String selectedDateFrom;
        String selectedDateTo;
        String locationName;
        String type;
        int paperWidth;
        public MultithreadingPayoutReport(String to, PayoutReportModel orderReportModel, String selectedDateFrom, String selectedDateTo,String currencyName,String locationName,String type,int paperWidth) {
            this.to = to;
            this.orderReportModel=orderReportModel;
            this.selectedDateFrom=selectedDateFrom;
            this.selectedDateTo=selectedDateTo;
            this.locationName=locationName;
            this.type=type;
            this.paperWidth=paperWidth;
        }

        @Override
        public void run() {
            runPayoutReportThreadCode(1,to,orderReportModel,selectedDateFrom,selectedDateTo,MainActivity.currency,locationName,type,paperWidth);

        }
    }

    /**
     * Runs the order report on its own thread with the currency given to its constructor.
     */
    class MultithreadingOrderReport implements Runnable {
        private String to;
        OrderReportModel orderReportModel;
        String selectedDateFrom;
        String selectedDateTo;
        String currency;
        String type;
        String locationName;
        int paperWidth;
        public MultithreadingOrderReport(String to, OrderReportModel orderReportModel, String selectedDateFrom, String selectedDateTo, String locationName, String currency,String type,int paperWidth) {
            this.to = to;
            this.orderReportModel=orderReportModel;
            this.selectedDateFrom=selectedDateFrom;
            this.selectedDateTo=selectedDateTo;
            this.currency=currency;
            this.type=type;
            this.locationName=locationName;
            this.paperWidth=paperWidth;

        }

        @Override
        public void run() {
            runOrderReportThreadCode(1,to,orderReportModel,selectedDateFrom,selectedDateTo,locationName,currency,type,paperWidth);

        }
    }

    /**
     * Runs the all-employee report on its own thread with the currency given to its constructor.
     */
    class MultithreadingEmployeeAllReport implements Runnable {
        private String to;
        EmployeeReportAllModel employeeReportAllModel;
        String selectedDateFrom;
        String selectedDateTo;
        String currency;
        String type;
        int paperWidth;
        public MultithreadingEmployeeAllReport(String to, EmployeeReportAllModel employeeReportAllModel, String selectedDateFrom, String selectedDateTo, String currency,String type,int paperWidth) {
            this.to = to;
            this.employeeReportAllModel=employeeReportAllModel;
            this.selectedDateFrom=selectedDateFrom;
            this.selectedDateTo=selectedDateTo;
            this.currency=currency;
            this.type=type;
            this.paperWidth=paperWidth;

        }

        @Override
        public void run() {
            runEmployeeAllReportThreadCode(1,to,employeeReportAllModel,selectedDateFrom,selectedDateTo,currency,type,paperWidth);

        }
    }

    /**
     * Builds the daily report as ESC/POS text with ESCPosReceiptHelper, then sends it through
     * EscPosPrinterHelperPrintReports on another thread.
     */
    void runDailyReportThreadCode(int isLabel, String to, DailyReportModel reportModel, String dateFrom, String dateTo, String currencyName, String locationName,String type,int paperWidth) {
        ESCPosReceiptHelper escPosReceiptHelperForPrintDocument =new ESCPosReceiptHelper();
        StringBuilder content=escPosReceiptHelperForPrintDocument.buildDailyReportReceipt(reportModel,dateFrom,dateTo,currencyName,locationName,paperWidth);

        Thread thread = new Thread(new EscPosPrinterHelperPrintReports(to, type, context, content));
        thread.start();
    }

    /**
     * The buildDeviceReportReceipt argument named currency carries the sequence prefix here, and
     * currencyName carries the shared currency.
     */
    void runDeviceReportThreadCode(int isLabel, String to, DeviceReportModel reportModel, String dateFrom, String dateTo, String currencyName, String locationName,String type,String currency,int paperWidth) {
        ESCPosReceiptHelper escPosReceiptHelperForPrintDocument =new ESCPosReceiptHelper();
        StringBuilder content=escPosReceiptHelperForPrintDocument.buildDeviceReportReceipt(reportModel,dateFrom,dateTo,currencyName,locationName,currency,paperWidth);
        Thread thread = new Thread(new EscPosPrinterHelperPrintReports(to, type, context, content));
        thread.start();

    }

    /**
     * Builds the payout report text and sends it on another thread.
     */
    void runPayoutReportThreadCode(int isLabel, String to, PayoutReportModel reportModel, String dateFrom, String dateTo, String currencyName, String locationName,String type,int paperWidth) {
        ESCPosReceiptHelper escPosReceiptHelperForPrintDocument =new ESCPosReceiptHelper();
        StringBuilder content=escPosReceiptHelperForPrintDocument.buildPayoutReportReceipt(reportModel,dateFrom,dateTo,currencyName,locationName,paperWidth);

        Thread thread = new Thread(new EscPosPrinterHelperPrintReports(to, type, context, content));
        thread.start();
    }

    /**
     * Builds the order report text, which also gets the connection type, and sends it on another
     * thread.
     */
    void runOrderReportThreadCode(int isLabel, String to, OrderReportModel reportModel, String dateFrom, String dateTo,  String locationName,String currencyName,String type,int paperWidth) {
        ESCPosReceiptHelper escPosReceiptHelperForPrintDocument =new ESCPosReceiptHelper();
        StringBuilder content=escPosReceiptHelperForPrintDocument.buildOrderReportReceipt(reportModel,dateFrom,dateTo,locationName,currencyName,type,paperWidth);

        Thread thread = new Thread(new EscPosPrinterHelperPrintReports(to, type, context, content));
        thread.start();
    }

    /**
     * Builds the shift report text and sends it on another thread.
     */
    void runEmployeeAllReportThreadCode(int isLabel, String to, EmployeeReportAllModel employeeReportAllModel, String dateFrom, String dateTo, String currencyName,String type,int paperWidth) {
        ESCPosReceiptHelper escPosReceiptHelperForPrintDocument =new ESCPosReceiptHelper();
        StringBuilder content=escPosReceiptHelperForPrintDocument.buildEmployeeShiftReport(employeeReportAllModel,dateFrom,dateTo,currencyName,paperWidth);

        Thread thread = new Thread(new EscPosPrinterHelperPrintReports(to, type, context, content));
        thread.start();
    }



    /**
     * Prints three columns on one line: the name at the left, the quantity from the middle and the
     * total from 30 dots before the edge. Example: at 576 dots the quantity starts at 288 and the
     * total at 546.
     */
    private void printReportDataInColumn(Pointer Printer,String name,String quantity,String total,int pageWidth) {
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(Printer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(Printer, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(Printer, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(Printer, name);

        // center
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(Printer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(Printer, pageWidth/2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(Printer, quantity);

        // right
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(Printer, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(Printer, pageWidth-30);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(Printer, total);

        // normal
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(Printer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(Printer, 0);
    }


    /**
     * Prints the order report as a bitmap built at 576 dots and scaled to pageWidth, then cuts,
     * beeps and closes the port. A missing or empty bitmap returns before printing, and the caller
     * then still owns the open port.
     */
    private void printOrderReportPointerNew(Pointer Printer,OrderReportModel reportModel, String selectedDateFrom, String selectedDateTo, String currency, String locationName,int pageWidth) {
        String dash = "";
        int dashCount=pageWidth/12;
        for (int j=0;j<dashCount;j++){
            dash+=" ";
        }
        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(Printer);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(Printer);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(Printer, 1);

        AutoReplyPrint.INSTANCE.CP_Label_BackPaperToPrintPosition(Printer);

        Bitmap bitmap = OrderReportBitmap.create("","to",reportModel,selectedDateFrom,selectedDateTo,currency,locationName,"USB",paperWidthNormal);
        if (bitmap==null||bitmap.getWidth()==0||bitmap.getHeight()==0) return;
        // scale the image to the page width, keeping its aspect ratio
        AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap( Printer, pageWidth, (int)(pageWidth*((double)bitmap.getHeight()/bitmap.getWidth())), bitmap, 2, 0);

        AutoReplyPrint.INSTANCE.CP_Label_FeedPaperToTearPosition(Printer);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(Printer, "  ");

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(Printer, 5);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(Printer, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(Printer, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(Printer);

        playBeep(Printer);

        // Both branches close the port; the bold-reset result only chooses whether a failure while
        // closing is caught.
        boolean isBoldOff=AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold( Printer, 0 );

        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult( Printer, 30000 );
        if (isBoldOff) {
            AutoReplyPrint.INSTANCE.CP_Port_Close(Printer);
        }else{
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(Printer);
            }catch (Exception e){

            }
        }
    }

	/**
	 * Prints the order report as text: a From/To header and ten titled sections, each with a bold
	 * "Total:" line and a dashed rule of argMaxWidth / 12 characters. Null totals print as empty
	 * text after the currency symbol. The port is closed at the end.
	 */
	private void printOrderReportPointer(Pointer hprinter, OrderReportModel orderReportViewModel, String argfromEmail,String argtoEmail,String locationName,String currencySymbol,int argMaxWidth) {
		List<?> ydList = new ArrayList<>();
		if(orderReportViewModel.getOrderList() != null)
		{
			ydList = orderReportViewModel.getOrderList();
		}
		String grossTotal ="";
		String grossTip ="";
		String grossCharge ="";
		String orderTotaltax = "";
		String orderTotalSubTotal = "";
		String orderTotalDiscount = "";String orderTotalCoupon = "";
		String orderTotalRestCharge = "";String totalPaymentDiscount = "";
		String totalAdjustment = "";
		if(orderReportViewModel.getGrossTotalAmt()!=null) {grossTotal = orderReportViewModel.getGrossTotalAmt();}
		if(orderReportViewModel.getGrossTip()!=null) {grossTip = orderReportViewModel.getGrossTip();}
		if(orderReportViewModel.getGrossCharge()!=null) {grossCharge = orderReportViewModel.getGrossCharge();}
		if(orderReportViewModel.getOrderTotaltax()!=null) {orderTotaltax = orderReportViewModel.getOrderTotaltax();}
		if(orderReportViewModel.getOrderTotalSubTotal()!=null) {orderTotalSubTotal = orderReportViewModel.getOrderTotalSubTotal();}
		if(orderReportViewModel.getOrderTotalDiscount()!=null) {orderTotalDiscount = orderReportViewModel.getOrderTotalDiscount();}
		if(orderReportViewModel.getOrderTotalCoupon()!=null) {orderTotalCoupon = orderReportViewModel.getOrderTotalCoupon();}
		if(orderReportViewModel.getOrderTotalRestCharge()!=null) {orderTotalRestCharge = orderReportViewModel.getOrderTotalRestCharge();}
		if(orderReportViewModel.getTotalAdjustment()!=null) {totalAdjustment = orderReportViewModel.getTotalAdjustment();}
		if(orderReportViewModel.getTotalPaymentDiscount()!=null) {totalPaymentDiscount = orderReportViewModel.getTotalPaymentDiscount();}

		AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(hprinter);
		AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(hprinter);
		int CP_MultiByteEncoding_UTF8 = 1;
		AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(hprinter, CP_MultiByteEncoding_UTF8);


		// For "£" with showPoundGBP the printer changes character set and code page and the symbol
		// prints as "GBP"; only the local symbol changes, not the shared currency.
		if(currencySymbol.equals("\u00a3") &&  showPoundGBP== true)
		{
			int CP_CharacterSet_UK = 3;
			AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(hprinter, CP_CharacterSet_UK);
			AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(hprinter, 16);
			currencySymbol= "GBP";
		}

		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		int CP_Align_Left = 0;
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, CP_Align_Left);

		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "From: " + argfromEmail);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "To  : " + argtoEmail);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		String separateLineSmall = "";
		// Dashed rule one character per 12 dots: 48 at 576 and 31 at 377.
		for (int i=0;i<(argMaxWidth/12);i++)
		{
			separateLineSmall += "-";
		}
		int CP_Align_Center = 1;
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, CP_Align_Center);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		int CP_Underline_0 = 0;
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, CP_Underline_0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		String summaryForText = "Amount";

		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, summaryForText);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+grossTotal);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Tip");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+grossTip);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Tax");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: " + currencySymbol + orderTotaltax);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Sub Total");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+orderTotalSubTotal);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Delivery / Pickup Charge");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);

		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+grossCharge);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Credit Card Adjustment");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+totalAdjustment);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Payment Discount");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+totalPaymentDiscount);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Discount");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+orderTotalDiscount);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Rest Service Charge");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+orderTotalRestCharge);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Coupon");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+orderTotalCoupon);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 3);

		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "  ");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(hprinter);
		playBeep(hprinter);
		// Both branches close the port; the bold-reset result only chooses whether a failure while
		// closing is caught.
		boolean resetSuccess = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 0);
		int nTimeout = 30000;
		AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(hprinter, nTimeout);
		if (resetSuccess)
			AutoReplyPrint.INSTANCE.CP_Port_Close(hprinter);
		else
		{
			try { AutoReplyPrint.INSTANCE.CP_Port_Close(hprinter); } catch (Exception ex) {}
		}

	}


    /**
     * Prints one block per named employee with one line per reported day showing that employee's
     * hours, or "-" when none. A null report or employee list prints only the header.
     */
    private void printEmployeeAllReportPointer(final Pointer h, EmployeeReportAllModel employeeReportAllModel, String startDate, String endDate, String currency, int widthPx) {
        String strLine = "";

        ArrayList<EmployeeReportAllModel.Report> reports = new ArrayList<>();
        ArrayList<EmployeeReportAllModel.Employees> employees = new ArrayList<>();
        if(employeeReportAllModel.getReport()!=null){
            reports = employeeReportAllModel.getReport();
        }
        if(employeeReportAllModel.getEmployees()!=null){
            employees = employeeReportAllModel.getEmployees();
        }
        /*Line*/
        for(int i = 0; i < widthPx / 12; i++){
            strLine = strLine + "-";
        }

        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(h);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(h);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(h, 1);

        // This changes the printer's character set for "£" but, unlike other reports, does not
        // replace the currency text.
        if (currency.equals("£") && showPoundGBP) {
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(h, 3);
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(h, 16);
        }

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(h, 1,0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 5);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(h, "Shift Report");
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 3);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(h,"From: "+startDate);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(h,"To  : "+endDate);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 1);

        for (int i = 0; i < employees.size(); i++) {
            EmployeeReportAllModel.Employees employee = employees.get(i);
            if(employee!=null&&employee.getName()!=null) {
                String titleEmployee = employee.getName();
                /*Printing*/
                AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 1);
                AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(h, 1, 1);
                AutoReplyPrint.INSTANCE.CP_Pos_PrintText(h, titleEmployee);
                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 2);
                AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 1);
                for (int positionH = 0; positionH < reports.size(); positionH++) {
                    EmployeeReportAllModel.Report report = reports.get(positionH);
                    if(report!=null && report.getDay()!=null) {
                        String title = report.getDay();
                        String hours = "00:00:00";
                        try {
                            ArrayList<EmployeeReportAllModel.Report.Data> data = new ArrayList<>();
                            data = report.getData();
                            for (int positionL = 0; positionL < data.size(); positionL++) {
                                // When several entries share the labour id, the last non-empty one
                                // wins; an exception leaves "00:00:00", which prints as "-".
                                if (data.get(positionL).getLabourId().equals(employee.getLabourId())) {
                                    if(data.get(positionL).getHrsMin()!=null && !data.get(positionL).getHrsMin().equals("")) {
                                        hours = data.get(positionL).getHrsMin();
                                    }
                                }
                            }
                        }catch (Exception e){}
                        if(hours.equals("00:00:00")){
                            hours = "-";
                        }
                        /*Printing*/
                        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(h, 0, 0);
                        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 0);
                        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(h, title + " :  " + hours);
                        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 1);
                    }
                }
                /*Line Printing*/
                AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 1);
                AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(h, 0, 0);
                AutoReplyPrint.INSTANCE.CP_Pos_PrintText(h, strLine);
                AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(h, 0);
            }
        }

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(h, "  ");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(h);
        playBeep(h);
        // Both branches close the port; the bold-reset result only chooses whether a failure while
        // closing is caught.
        boolean resetSuccess = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(h, 30000);
        if(resetSuccess){
            AutoReplyPrint.INSTANCE.CP_Port_Close(h);
        }else{
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(h);
            }catch ( Exception e){}
        }
    }


    /**
     * Prints the daily report as a bitmap built at 576 dots and scaled to widthPx, using the
     * shared currency and passing deviceType in the location slot. When the bitmap is missing or
     * empty nothing is printed after the reset commands.
     */
    private void printDailyReportPointer(final Pointer h, DailyReportModel dailyReportModel, String startDate,  String endDate, String currency, String deviceType, int widthPx) {
        String page = "";
        for(int i = 0; i < widthPx / 12; i++){
            page = page + " ";
        }

        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(h);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(h);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(h, 1);
        AutoReplyPrint.INSTANCE.CP_Label_BackPaperToPrintPosition(h);
        Bitmap bitmap = DailyReportBitmap.create("", "to", dailyReportModel, startDate, endDate, MainActivity.currency, deviceType, "USB", paperWidthNormal);
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth != 0 && bitmapHeight != 0) {
                // Example: widthPx 377 and a 576 x 1000 bitmap print at 377 x 654.
                int previewHeightPx = (int) (widthPx * ((double) bitmapHeight / (double) bitmapWidth));
                AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(h, widthPx, previewHeightPx, bitmap, 2, 0);
                AutoReplyPrint.INSTANCE.CP_Label_FeedPaperToTearPosition(h);
                AutoReplyPrint.INSTANCE.CP_Pos_PrintText(h, "  ");
                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 5);
                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 2);

                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 2);
                AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(h);
                playBeep(h);
                boolean resetSuccess = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 0);
                AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(h, 30000);
                if(resetSuccess){
                    AutoReplyPrint.INSTANCE.CP_Port_Close(h);
                }else{
                    try {
                        AutoReplyPrint.INSTANCE.CP_Port_Close(h);
                    }catch ( Exception e){
                    }
                }
            }
        }
    }


    /**
     * Prints the device report as text rows with a label, an optional count column and an amount
     * column, separated by underlined rules. Null totals print as "0". Long labels are split at
     * their last space within 16 characters and the rest is printed on following lines.
     */
    private void printDeviceReportPointer(Pointer handle, DeviceReportModel deviceReportModel, String from, String to, String time, String user, String deviceId, int charWidth) {
        String TotalConvenienceCharge = deviceReportModel.TotalConvenienceCharge != null ? deviceReportModel.TotalConvenienceCharge : "0";
        String TotalOrder = deviceReportModel.TotalOrder != null ? deviceReportModel.TotalOrder : "0";
        String TotalNetSale = deviceReportModel.TotalNetSale != null ? deviceReportModel.TotalNetSale : "0";
        String TotalPOSSale = deviceReportModel.TotalPOSSale != null ? deviceReportModel.TotalPOSSale : "0";
        String TotalGrossSale = deviceReportModel.TotalGrossSale != null ? deviceReportModel.TotalGrossSale : "0";
        String TotalPOSSale_Cnt = deviceReportModel.TotalPOSSale_Cnt != null ? deviceReportModel.TotalPOSSale_Cnt: "0";
        String TotalPayouts = deviceReportModel.TotalPayouts != null ? deviceReportModel.TotalPayouts : "0";
        String TotalCoupon = deviceReportModel.TotalCoupon != null ? deviceReportModel.TotalCoupon : "0";
        String TotalDiscount = deviceReportModel.TotalDiscount != null ? deviceReportModel.TotalDiscount : "0";
        String TotalServiceFee = deviceReportModel.TotalServiceFee != null ? deviceReportModel.TotalServiceFee : "0";
        String TotalCashInStore = deviceReportModel.TotalCashInStore != null ? deviceReportModel.TotalCashInStore : "0";
        String TotalCash_Cnt_InStore = deviceReportModel.TotalCash_Cnt_InStore != null ? deviceReportModel.TotalCash_Cnt_InStore : "0";
        String TotalCashOnline = deviceReportModel.TotalCashOnline != null ? deviceReportModel.TotalCashOnline : "0";
        String TotalCash_Cnt_Online = deviceReportModel.TotalCash_Cnt_Online != null ? deviceReportModel.TotalCash_Cnt_Online : "0";
        String TotalTipAmt = deviceReportModel.TotalTipAmt != null ? deviceReportModel.TotalTipAmt : "0";
        String TotalTaxAmt = deviceReportModel.TotalTaxAmt != null ? deviceReportModel.TotalTaxAmt : "0";
        String NetSale2 = deviceReportModel.NetSale2 != null ? deviceReportModel.NetSale2 : "0";
        String TotalCashCollected = deviceReportModel.TotalCashCollected != null ? deviceReportModel.TotalCashCollected : "0";
        String TotalCollected = deviceReportModel.TotalCollected != null ? deviceReportModel.TotalCollected : "0";

        String TotalCoupons_Discount = "";
        // The coupon and discount totals must parse as numbers. Example: "3.50" and "1.25" give
        // "4.75".
        double totalValue = Double.parseDouble(TotalCoupon) + Double.parseDouble(TotalDiscount);
        TotalCoupons_Discount += String.format("%.2f", totalValue);

        String line = "";
        int m = 0;
        // The rule is charWidth / 12 spaces printed underlined: 48 at 576 dots.
        int count = charWidth/12;
        while(m < count){
            line +=" ";
            m++;
        }

        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(handle);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(handle);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(handle, 1);
        // Overwrites the shared currency with "GBP" for "£", which changes what later prints see.
        if(currency.equals("£") && showPoundGBP){
            currency = "GBP";
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(handle, 3);
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(handle, 16);
        }

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, user);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 3);


        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "From: "+from);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "To  : "+to);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Device (#"+deviceId+")"+" Report");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);



        // distances of the count and amount columns from the right edge
        int space1 = 300;
        int space2 = 150;

        // Example: at 576 dots the count column starts at 276 and the amount at 426; at 377 the
        // offsets 160 and 100 put them at 217 and 277.
        if(charWidth == paperWidthSmall){
            space1 = 160;
            space2 = 100;
        }


        //value 1
        String n =  nameValidateMethod("Total Orders", 16);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, n);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "" + TotalOrder);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalNetSale);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "POS Sales");
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "" + TotalPOSSale_Cnt);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle,  currency + TotalPOSSale);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        //values2
        // split the label at the last space within its first 16 characters
        String coupons_discount = "Coupons / Discounts";
        // Splits at the last space at or before index 15. Example: "Coupons / Discounts" has a
        // space at index 9, so "Coupons /" prints beside the amount and "Discounts" goes to the
        // wrap loop.
        int index = 15;
        while(true) {
            if (index < 0) {
                index = 16;
                break;
            }
            Character token = coupons_discount.charAt(index);
            if (token.equals(' ')) {
                break;
            }
            index--;
        }
        // The first part prints beside the amounts, and the rest (a) goes through the wrap loop
        // below.
        String a = coupons_discount.substring(index + 1);
        coupons_discount = coupons_discount.substring(0, index);
        int brk = 1;
        int more = 0;

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, coupons_discount);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCoupons_Discount);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);


        // print the rest of the label, wrapped to 16 characters per line
        while(brk!=0) {
            // Each pass prints one part; brk becomes 1 again only when the part had to be split.
            // Example: "Discounts" has 9 characters, so it prints once and the loop ends.
            String rest;
            if(a.length() > 16) {
                String head = a.substring(0, 16);
                int cut = head.length() - 1;
                while (true) {
                    if (cut < 0) {
                        cut = 16;
                        break;
                    }
                    Character token = head.charAt(cut);
                    if (token.equals(' ')) {
                        break;
                    }
                    cut--;
                }
                rest = a.substring(cut + 1);
                a = a.substring(0, cut);
                more = 1;

            }else {
                rest = "";

            }

            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, a);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
            AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - 100);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, " ");

            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);


            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);

            brk = more;
            more = 0;
            a = rest;
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        //values 3
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Total POS Sales");
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "" + TotalPOSSale_Cnt);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle,  currency + TotalPOSSale);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        //value 4
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Cash");
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "" + TotalCash_Cnt_InStore);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCashInStore);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        String Total_Cash_Online = "Total Cash Online";
        // Same split: "Total Cash Online" has its last space before index 16 at index 10, so
        // "Total Cash" prints beside the amounts and "Online" follows on its own line.
        int k = 15;
        while(true) {
            if (k < 0) {
                k = 16;
                break;
            }
            Character l = Total_Cash_Online.charAt(k);
            if (l.equals(' ')) {
                break;
            }
            k--;
        }

        String b = Total_Cash_Online.substring(k + 1);
        Total_Cash_Online = Total_Cash_Online.substring(0, k);
        int brk2 = 1;

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, Total_Cash_Online);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "" + TotalCash_Cnt_Online);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCashOnline);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);


        // print the rest of the label, wrapped to 16 characters per line
        while(brk2!=0) {
            String rest;
            // Here brk2 is set directly in both branches; the lines printed are the same as with
            // the brk and more pair above.
            if(b.length() > 16) {
                String head = b.substring(0, 16);
                int cut = head.length() - 1;
                while (true) {
                    if (cut < 0) {
                        cut = 16;
                        break;
                    }
                    Character token = head.charAt(cut);
                    if (token.equals(' ')) {
                        break;
                    }
                    cut--;
                }
                rest = b.substring(cut + 1);
                b = b.substring(0, cut);
                brk2 = 1;

            }else {
                rest = "";
                brk2 = 0;

            }

            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, b);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
            AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - 100);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, " ");

            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);


            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);

            b = rest;
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        //value 5
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        // Single-value rows print the amount at the count column's position.
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Tips");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalTipAmt);



        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        //value 6
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Delivery Charges");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalServiceFee);



        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        //value 7
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Service Charges");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalConvenienceCharge);



        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);



        //value 8
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Total Payouts");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalPayouts);



        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        // value 9
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Gross Sales");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalGrossSale);



        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);

        // Line seperator
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);

        //value 10

        String Less_Taxes_Collected = "Less Tax Collected";
        // Same split: "Less Tax Collected" breaks at index 8, so "Less Tax" prints beside the
        // amount and "Collected" follows.
        int j = 15;
        while(true) {
            if (j < 0) {
                j = 16;
                break;
            }
            Character token = Less_Taxes_Collected.charAt(j);
            if (token.equals(' ')) {
                break;
            }
            j--;
        }

        String c = Less_Taxes_Collected.substring(j + 1);
        Less_Taxes_Collected = Less_Taxes_Collected.substring(0, j);
        int brk3 = 1;
        int more3 = 0;

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, Less_Taxes_Collected);
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalTaxAmt);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);

        // print the rest of the label, wrapped to 16 characters per line
        while(brk3!=0) {
            String rest;
            if(c.length() > 16) {
                String head = c.substring(0, 16);
                int cut = head.length() - 1;
                while (true) {
                    if (cut < 0) {
                        cut = 16;
                        break;
                    }
                    Character token = head.charAt(cut);
                    if (token.equals(' ')) {
                        break;
                    }
                    cut--;
                }
                rest = c.substring(cut + 1);
                c = c.substring(0, cut);
                more3 = 1;

            }else {
                rest = "";

            }

            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, c);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 2);
            AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - 100);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, " ");

            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);


            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);

            c = rest;
            brk3 = more3;
            more3 = 0;
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);

        // Line seperator
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);

        //value 11
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Less Coupons");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCoupon);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        //value 12
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Less Discounts");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalDiscount);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);

        // Line seperator
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);

        //value 13
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Total Net Sale");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + NetSale2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);

        // Line seperator
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);

        //value 14

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Cash Collected");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCashCollected);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);


        //value 15

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "Total Collected");
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(handle, charWidth - space1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, currency + TotalCollected);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(handle, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(handle, 0);





        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);


        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(handle, "  ");


        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(handle, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(handle);

        playBeep(handle);
        // Both branches close the port; the bold-reset result only chooses whether a failure while
        // closing is caught.
        boolean isClosePortOk = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(handle, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(handle, 30000);
        //close pos port
        if(isClosePortOk){
            AutoReplyPrint.INSTANCE.CP_Port_Close(handle);
        } else {
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(handle);
            }catch (Exception e){}
        }

    }


    /**
     * Prints payouts as text: a heading, the date range, then the date and "description (currency
     * amount)" for each payout, and a total of the amounts that parse as numbers. Example:
     * "$12.50" and "$3.00" total 15.50. Amounts that do not parse still print but are left out of
     * the total.
     */
    private void printPayoutReportPointer(Pointer ptr, PayoutReportModel payoutmodel, String StartDate, String EndDate, String totalAmount, String heading, int maxLinePerLine) {
        ArrayList<PayoutReportModel.PayoutsListModel> payoutList = new ArrayList<>();
        if(payoutmodel.getPayoutsList() != null){
            payoutList = payoutmodel.getPayoutsList();
        }

        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(ptr);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(ptr);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(ptr, 1);
        // This overwrites the shared static currency. Once "£" has become "GBP", every later print
        // in the process sees "GBP" and skips this block until currency is set to "£" again. The
        // amounts still carry the symbol they were given with, which is stripped as well.
        String symbol = currency;
        if (currency.equals("£") && showPoundGBP) {
            currency = "GBP";
            // Set International Font (Character Set)
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(ptr, 3);
            // Set Character Code Page
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(ptr, 16);
        }
        double totalAmtFinal = 0.00;
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(ptr, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(ptr, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 1, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, heading);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(ptr, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, "From: " + StartDate);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, "To  : " + EndDate);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(ptr, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 1, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, "Payouts");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(ptr, 1);
        for (int i = 0; i < payoutList.size(); i++) {
            PayoutReportModel.PayoutsListModel model = payoutList.get(i);
            String description = model.getDescription();
            String amount = model.getAmount();
            String payment_date = model.getCreatedOn();
            try {
                // Strips the given symbol, the current currency text and then "$" before parsing,
                // so "$12.50" becomes "12.50" and adds 12.5 to the total. Both are removed as
                // literal text.
                amount = amount.replace(symbol, "");

                amount = amount.replace(currency, "");
                amount = amount.replaceAll("\\$", "");

                Double amt = Double.parseDouble(amount.replace(currency, ""));
                totalAmtFinal += amt;
            } catch (Exception e) {

            }
            String reason = description.trim() + " (" + currency + amount + ")";
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(ptr, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, payment_date);
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, reason);
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 1);
        }

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(ptr, 3);
        String line = "";
        // The rule is maxLinePerLine / 12 spaces printed underlined.
        for (int i = 0; i < maxLinePerLine / 12; i++) {
            line = line + " ";
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 0, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(ptr, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(ptr, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(ptr, 0);
        // The total is formatted with two decimals after the currency text.
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, "Total: " + currency + String.format("%.2f", totalAmtFinal));

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, "  ");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(ptr);

        playBeep(ptr);
        // resetSuccess is the result of the final bold reset and only picks a branch. The port is
        // closed on both paths, so ptr must not be used after this method returns.
        boolean resetSuccess = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(ptr, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(ptr, 30000);
        if (resetSuccess) {
            AutoReplyPrint.INSTANCE.CP_Port_Close(ptr);
        } else {
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(ptr);
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Prints a short white-on-black "Test Print" banner, feeds, cuts, beeps and closes the port
     * whichever result the bold reset gives.
     */
    void Test_Pos_SampleTicket_58MM_1(Pointer pointer) {
        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(pointer);// Clear Print Buffer and Reset Text Styles
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(pointer);// Enable Multi-Byte Character Encoding
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(pointer, 1);// Set Character Encoding
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        if(MainActivity.currency.equals("£") && MainActivity.showPoundGBP){
            currency = "GBP";
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(pointer, 3);
            // Set Character Code Page
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(pointer, 16);
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);// Feed 1 Line
        { // Print a line "  Test Print  "
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);// Set Text Alignment
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 2, 3);// Set Text Scale
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 3);// Set Text Bold
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextWhiteOnBlack(pointer, 1);// Set Text White On Black
            AutoReplyPrint.INSTANCE.CP_Pos_PrintTextInUTF8(pointer, new WString("  Test Print  \r\n"));
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, " . ");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);// Feed 1 Line
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);// Feed 3 Lines
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(pointer);// Full-cut paper

        playBeep(pointer);// Play a beep

        boolean resetSuccess = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 0);// Reset Text Bold to the default style
        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(pointer, 30000);// Query Print Result (timeout: 30 seconds)
        if (resetSuccess) {// Close the printer
            AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
        } else {// Close the printer, ignoring failures
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
            } catch(Exception ignored) {
            }
        }
    }


    /**
     * Prints a fixed sample receipt on an open AutoReplyPrint handle and closes it. The bold-reset
     * reply decides the outcome: success tells Flutter the printer is fine and counts a success
     * for encodedPrinter, failure counts a failure. The sample total 9.96 is the 8.99 item plus
     * 0.97 tax.
     */
    void testReceiptPrint(Pointer pointer, int maxPrintPerLine, PrinterModel.Printer printer, String encodedPrinter){

        String line = "";
        for (int i = 0; i < maxPrintPerLine/12; i++) {
            line = line + "-";
        }

        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(pointer);// Clear Print Buffer and Reset Text Styles
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(pointer);// Enable Multi-Byte Character Encoding
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(pointer, 1);// Set Character Encoding

        // Overwrites the shared currency with "GBP" for "£".
        if(MainActivity.currency.equals("£") && MainActivity.showPoundGBP){
            currency = "GBP";
            // Set International Font (Character Set)
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(pointer, 3);
            // Set Character Code Page
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(pointer, 16);
        }

        //Heading Start

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 2, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 3);// Set Text Bold
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "(#1) QCK_002");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "8/04/2022-5:60 AM");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "Pickup");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "8/04/2022");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintRasterImageFromFile(pointer, 10, 10, "drawable://" + R.drawable.ic_restaurant_logo, 10, 10);
        //Heading End

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "ASAP");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "*** Later Today ***");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 1);// Set Text Bold
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "Test Customer");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 5);// Set Text Bold
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "111-222-3344");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        // Draw an underlined line of spaces
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        String line1 = "";
        for (int i = 0; i < maxPrintPerLine/12; i++) {
            line1 = line1 + " ";
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 1);// Turn On Text Underline Style
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, line1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 0);// Turn Off Text Underline Style
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "1x Berry Blue Salad");

        "£".getBytes(Charset.forName("Windows-1252"));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        // Prices start at maxPrintPerLine minus 100 dots and are right aligned, at 476 for 576.
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 8.99));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "Ranch");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, line1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "Sub Total");

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 8.99));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "Tax");

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 0.97));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "Service Charges");

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 0.00));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "Tip");

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 0.00));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "(" +
                "Cash"
                + ") Total");

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 9.96));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, line);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 5);
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(pointer);// Full-cut paper

        playBeep(pointer);// Play a beep

        boolean resetSuccess = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 0);// Reset Text Bold to the default style
        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(pointer, 30000);// Query Print Result (timeout: 30 seconds)
        // The stats key is encodedPrinter, the address the test was run for, with the Star flag
        // false.
        if (resetSuccess) {// Close the printer and report success
            AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
            sendPrinterConnectionOkay(printer);
            savePrinterSuccessOrFail(encodedPrinter,"",false,false,context);
        } else {// Report the error and close the printer
            savePrinterSuccessOrFail(encodedPrinter,"",false,true,context);
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
            } catch(Exception ignored) {
            }
        }
    }



    /**
     * Sends a status result with "true" and an empty message as the last two values, copying the
     * other fields from the printer record; any exception is ignored.
     */
    private void sendPrinterConnectionOkay(PrinterModel.Printer printer) {
        try {
            sendPrinterWarningsToDataToFlutter(
                new PrinterCheckerModel(
                    printer.id,
                    printer.address,
                    printer.is_master,
                    printer.categoriesJson,
                    printer.type,
                    printer.printCount,
                    printer.isOpenDrawer,
                    printer.paperType,
                    printer.printerBrand,
                    printer.starJson,
                    "true",
                    ""
                )
            );
        }
        catch (Exception e) {}
    }


    /**
     * Prints a name wrapped at paperChars characters with the price on the first line, right
     * aligned at paperWidth minus 100. Example: with 16, "Chicken Caesar Wrap Large Size" prints
     * "Chicken Caesar" beside the price and "Wrap Large Size" below. Text scale is 1 at the
     * 576-dot width.
     */
    void printWithBreakCharactersLine(Pointer pointerOfConnectedPrinter, String name, int paperChars, double price, int paperWidth) {
        Boolean hasLine = false;
        String item_name_parsed = "";
        String next_part = "";
        String str = nameValidateMethod(name.trim(), paperChars);
        int textScale = 0;

        if (paperWidth == paperWidthNormal) {
            textScale = 1;
        }

        if (name.length() > paperChars) {
            hasLine = true;
            String firstPart = name.substring(0, paperChars);
            // Break at the last space within the line width
            int lastBreakPoint = paperChars;
            for (int i = firstPart.length() - 1; i >= 0; i--) {
                if (firstPart.charAt(i) == ' ') {
                    lastBreakPoint = i;
                    break;
                }
            }

            // trim drops the space the line was broken at, so continuation lines do not start
            // with a blank.
            item_name_parsed = name.substring(0, lastBreakPoint);
            next_part = name.substring(lastBreakPoint).trim();
        }
        else {
            item_name_parsed = str;
            hasLine = false;
            next_part = "";
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, (item_name_parsed + ""));
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointerOfConnectedPrinter, 2);
        int padding = paperWidth - 100;
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointerOfConnectedPrinter, padding);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, 0, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, (currency + String.format("%.2f", price)));
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointerOfConnectedPrinter, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);

        if (hasLine == false) {
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);
        }

        // Each pass cuts next_part at its last space within paperChars, prints the head on its own
        // line and keeps the tail in temp for the next pass.
        while (hasLine) {
            String temp = "";
            if (next_part.length() > paperChars) {
                String breakPart = next_part.substring(0, paperChars);

                int lastBreakPoint = paperChars;
                for (int i = breakPart.length()-1; i >= 0; i--) {
                    if (breakPart.charAt(i) == ' ') {
                        lastBreakPoint = i;
                        break;
                    }
                }

                temp = next_part.substring(lastBreakPoint).trim();
                next_part = next_part.substring(0, lastBreakPoint);

                hasLine = true;

            }
            else {
                hasLine = false;
            }

            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, next_part);
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);

            next_part = temp;

        }

    }



    /**
     * Same wrapping as printWithBreakCharactersLine, with the price in brackets; currency "$" and
     * 2.5 print "($2.50)".
     */
    void printWithBreakCharactersLinePriceBracess(Pointer pointerOfConnectedPrinter, String name, int paperChars, double price, int paperWidth) {
        Boolean hasLine = false;
        String item_name_parsed = "";
        String next_part = "";
        String str = nameValidateMethod(name.trim(), paperChars);
        int textScale = 0;

        if (paperWidth == paperWidthNormal) {
            textScale = 1;
        }

        if (name.length() > paperChars) {
            hasLine = true;
            String firstPart = name.substring(0, paperChars);
            // Break at the last space within the line width
            int lastBreakPoint = paperChars;
            for (int i = firstPart.length() - 1; i >= 0; i--) {
                if (firstPart.charAt(i) == ' ') {
                    lastBreakPoint = i;
                    break;
                }
            }

            item_name_parsed = name.substring(0, lastBreakPoint);
            next_part = name.substring(lastBreakPoint).trim();
        }
        else {
            item_name_parsed = str;
            hasLine = false;
            next_part = "";
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, (item_name_parsed + ""));
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointerOfConnectedPrinter, 2);
        int padding = paperWidth - 100;
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointerOfConnectedPrinter, padding);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, 0, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, ( "("+currency + String.format("%.2f", price)+")"));
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointerOfConnectedPrinter, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);

        if (hasLine == false) {
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);
        }

        while (hasLine) {
            String temp = "";
            if (next_part.length() > paperChars) {
                String breakPart = next_part.substring(0, paperChars);

                int lastBreakPoint = paperChars;
                for (int i = breakPart.length()-1; i >= 0; i--) {
                    if (breakPart.charAt(i) == ' ') {
                        lastBreakPoint = i;
                        break;
                    }
                }

                temp = next_part.substring(lastBreakPoint).trim();
                next_part = next_part.substring(0, lastBreakPoint);

                hasLine = true;

            }
            else {
                hasLine = false;
            }

            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, next_part);
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);

            next_part = temp;

        }

    }

    /**
     * Prints "item name" indented and cuts; the port is closed only when the bold reset succeeds.
     */
    void testReceiptPrint1(Pointer pointerOfConnectedPrinter) {
        String  str = nameValidateMethod("item name",33);


        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter,1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter,3);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter,("     " + str));
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 5);
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(pointerOfConnectedPrinter);



        if (AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter,0)) {
            AutoReplyPrint.INSTANCE.CP_Port_Close(pointerOfConnectedPrinter);


        }
    }

    /**
     * On API 19 and later this calls clearApplicationUserData, which removes all of the app's data
     * and not only the cache; below that only the cache directory is deleted.
     */
    public static void deleteCache(Context context) {
        try {
            if (19 <= Build.VERSION.SDK_INT) {
                ActivityManager manager = (ActivityManager) context
                        .getSystemService(ACTIVITY_SERVICE);
                manager.clearApplicationUserData();
            } else {
                File cache = context.getCacheDir();
                deleteDir(cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes depth first and returns false at the first failure, leaving the remaining entries; a
     * null or missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }



    /**
     * Kicks both drawer outputs, 0 and 1, with the same two timing values, so a drawer on either
     * connector is reached.
     */
    public void openDrawerBle(Pointer connectedPrinter) {
        AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(connectedPrinter, 0, 100, 100);
        AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(connectedPrinter, 1, 100, 100);
    }


    /**
     * Opens one cash drawer. It connects by type (Bluetooth SPP, TCP port 9100 or USB), retries up
     * to openDrawerTryCount attempts, then beeps, kicks both drawer outputs and replies with the
     * bold-reset result. An unknown type returns without replying. Each step is appended to the
     * debug file.
     */
    private void runOpenDrawer(int tryCount, String connectionPath, boolean isIposPrinter, MethodChannel.Result result, boolean isIposHttpPost, String connectiontype) {

        try {
            msgBodyOpenDrawer += "\n Starting" + "    -   " + connectionPath;
            generateNoteOnSD(this, "DebugFile.txt",
                    msgBodyOpenDrawer);
        }
        catch (Exception _exp){}
        try {
            Pointer connectedPrinter = Pointer.NULL;
            if (connectiontype.equals("Bluetooth")) {
                connectedPrinter = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(connectionPath, 0);
            }
            else if (connectiontype.equals("WiFi")) {
                connectedPrinter = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(null, connectionPath, (short) 9100, 5000, 0);
            }
            else if (connectiontype.equals("USB")) {
                connectedPrinter = AutoReplyPrint.INSTANCE.CP_Port_OpenUsb(connectionPath, 0);
            }
            else return;

            writeToLog("########## Exception pointer" + connectiontype + ":  " + connectedPrinter);

            if (connectedPrinter == null) {
                // Example: with 2, attempt 1 fails, waits, and attempt 2 is the last before the
                // failure reply.
                if (tryCount < openDrawerTryCount) {
                    if(connectiontype.equals("USB")) { addDelay(); }
                    else try { Thread.sleep(1100);} catch (Exception e1) {}
                    try {
                        msgBodyOpenDrawer += "\n Not Connected Retrying" + " tryCount: "+ tryCount + "    -   " + connectionPath;
                        generateNoteOnSD(this, "DebugFile.txt",
                                msgBodyOpenDrawer);
                    }
                    catch (Exception _exp){}
                    runOpenDrawer(++tryCount, connectionPath, isIposPrinter, result, isIposHttpPost, connectiontype);
                    return;
                }
                try {
                    msgBodyOpenDrawer += "\n Closing after " + openDrawerTryCount + " tries." + "    -   " + connectionPath;
                    generateNoteOnSD(this, "DebugFile.txt",
                            msgBodyOpenDrawer);
                }
                catch (Exception _exp){}
                // The failure reply carries "1" as its first and last values and false as its
                // success flag.
                MethodChannelResponseModel statusReport = new MethodChannelResponseModel("1", false, false, "1");
                String json = new Gson().toJson(statusReport);
                result.success(json);
                return;
            }
            try {
                msgBodyOpenDrawer += "\n Connected"  + "    -   " + connectionPath;
                generateNoteOnSD(this, "DebugFile.txt",
                        msgBodyOpenDrawer);
            }
            catch (Exception _exp){}
            try {
                AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(connectedPrinter);
                AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(connectedPrinter);
                final int CP_MULTIBYTE_MODE_TWO_BYTES_CHINESE = 1;
                AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(connectedPrinter, CP_MULTIBYTE_MODE_TWO_BYTES_CHINESE);
                ;
                // Overwrites the shared currency with "GBP" for "£".
                if (currency.equals("£") && showPoundGBP){
                    currency = "GBP";
                    // Switch character set and code page for the GBP text
                    AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(connectedPrinter, 3);
                    AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(connectedPrinter, 16);
                }

                try {
                    msgBodyOpenDrawer += "\n Opening drawer" + "    -   " + connectionPath;
                    generateNoteOnSD(this, "DebugFile.txt",
                            msgBodyOpenDrawer);
                }
                catch (Exception _exp){}
                playBeep(connectedPrinter);
                AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(connectedPrinter, 0, 100, 100);
                boolean out_put_result = AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(connectedPrinter, 1, 100, 100);

                try {
                    msgBodyOpenDrawer += "\n out put result: "+ out_put_result + "    -   " + connectionPath;
                    generateNoteOnSD(this, "DebugFile.txt",
                            msgBodyOpenDrawer);
                }
                catch (Exception _exp){}

                boolean resetSuccess = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(connectedPrinter,0);
                if (resetSuccess) {
                    AutoReplyPrint.INSTANCE.CP_Port_Close(connectedPrinter);
                } else {
                    try{
                        AutoReplyPrint.INSTANCE.CP_Port_Close(connectedPrinter);
                    }catch (Exception _exp){}
                }

                try {
                    msgBodyOpenDrawer += "\n Closing.";
                    generateNoteOnSD(this, "DebugFile.txt",
                            msgBodyOpenDrawer);
                }
                catch (Exception _exp){}


                // The reply's success flag is the bold-reset result, not the drawer kick result.
                MethodChannelResponseModel statusReport = new MethodChannelResponseModel("", resetSuccess, false, "");
                String json = new Gson().toJson(statusReport);
                result.success(json);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }


    /**
     * Exact, case-sensitive match against the three supported types; a null type throws.
     */
    public boolean getValidConnectionType(String connectiontype) {
        return connectiontype.equals("Bluetooth") || connectiontype.equals("USB") || connectiontype.equals("WiFi");
    }


    /**
     * Replies with whether installs from unknown sources are allowed: from API 26 the package
     * manager's canRequestPackageInstalls, below that the INSTALL_NON_MARKET_APPS setting equal to
     * 1.
     */
    public void checkPermissionAllowedForInstallUnknownSources(MethodChannel.Result result) {
        boolean canInstall = false;
        try {
            canInstall = false;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canInstall = getPackageManager().canRequestPackageInstalls();

                } else {
                    try {
                        if (Settings.Secure.getInt(getContentResolver(),android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
                            canInstall = true;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {}

        } catch (Exception ex) {
        }

        MethodChannelResponseModel statusReport = new MethodChannelResponseModel("", canInstall, false, "");
        String json = new Gson().toJson(statusReport);
        result.success(json);
    }


    /**
     * Same check; when installs are not allowed it opens the unknown-sources screen from API 26,
     * or security settings below. The reply reports the state before the user acts.
     */
    public void checkPermissionAllowedForInstallUnknownSourcesAndRedirect(MethodChannel.Result result) {
        boolean canInstall = false;
        try {
            canInstall = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canInstall = getPackageManager().canRequestPackageInstalls();

            } else {
                try {
                    if (Settings.Secure.getInt(getContentResolver(),android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
                        canInstall = true;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (!canInstall) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
                    } else {
                        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    }
                } catch (Exception e) {}
            }

        } catch (Exception ex) {
        }

        MethodChannelResponseModel statusReport = new MethodChannelResponseModel("", canInstall, false, "");
        String json = new Gson().toJson(statusReport);
        result.success(json);
    }


    /*
     * Usage: printing long item names without breaking character
     */

    public static String nameValidateMethod(String name, int MAX_CHAR_PER_LINE){
        // Splits on single spaces and cuts any word longer than the limit once, at limit minus 1,
        // then collapses whitespace. Example: with 16, "Supercalifragilistic" becomes
        // "Supercalifragil istic". A 40-character word is cut only once, into 15 and 25.
        String regex = " ";
        String[] arrSplit = name.split(regex);

        StringBuilder finalString = new StringBuilder();

        for (int i = 0; i < arrSplit.length; i++) {
            String item = arrSplit[i];
            if (item.length() > MAX_CHAR_PER_LINE){
                int lastIndex = MAX_CHAR_PER_LINE - 1;
                String tempItem = item.substring(0, lastIndex);
                String nextPart = item.substring(lastIndex);
                item = tempItem.trim() + " " + nextPart.trim();

            }

            finalString.append(" ").append(item.trim());
        }

        return new StringBuilder(finalString.toString().trim()).toString().replaceAll("\\s+", " ").trim();
    }



    /**
     * Prints the number line, then the date in double width, and leaves the alignment centred for
     * the caller.
     */
    public void printDateTime(String date_to_print, String numberWithZeros, Pointer connected_address) {
        //Header
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(connected_address, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(connected_address, 0, 0);
        // Left align
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(connected_address, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(connected_address, numberWithZeros);
        // Double width text
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(connected_address, 1, 0);
        //Feed 1Line
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(connected_address, 1);
        //Reset Bold
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(connected_address, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(connected_address, date_to_print);
        //Feed 1Line
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(connected_address, 1);
        // Center align
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(connected_address, 1);
    }


    /**
     * Reformats "MM/dd/yyyy hh:mm a" text to "E,MMM d, hh:mm a" with AM and PM in capitals. On a
     * parse error, or below API 24, the input comes back unchanged.
     */
    public static String convertDateOrderTime(String date_to_print) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                Date currentTime = sdf.parse(date_to_print);
                System.out.println(currentTime);
                SimpleDateFormat sdf2 = new SimpleDateFormat("E,MMM d, hh:mm a");
                String orderDatetime = sdf2.format(currentTime); //"Sat,Dec 7, 01:45 am"
                System.out.println(orderDatetime);
                orderDatetime = orderDatetime.replace("am", "AM").replace("pm", "PM");
                date_to_print = orderDatetime;
            }
        }catch (Exception e){
        }

        return date_to_print;
    }


    /**
     * Returns a status text: empty when the query gives 0 or none of the flags is set. Later
     * checks overwrite earlier ones, so out of paper wins over an open cover, and that over
     * offline.
     */
    public static String Test_Pos_QueryRTStatus(Pointer pointerOfConnectedPrinter){
        if(pointerOfConnectedPrinter == null)
        {
            return ("Printer connection error");
        }
        final int CP_RTSTATUS_TIMEOUT = 3000;
        int out = AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(pointerOfConnectedPrinter, CP_RTSTATUS_TIMEOUT);
        String statusText = "";
        if(out != 0)
        {
            long status = out;
            if(AutoReplyPrint.CP_RTSTATUS_Helper.CP_RTSTATUS_OFFLINE(status))
            {
                statusText = "Printer is offline";
            }
            if(AutoReplyPrint.CP_RTSTATUS_Helper.CP_RTSTATUS_COVERUP(status))
            {
                statusText = "Printer cover is open";
            }
            final int CP_RTSTATUS_PAPEREMPTYADVANCE = 0x60;
            if(AutoReplyPrint.CP_RTSTATUS_Helper.CP_RTSTATUS_NOPAPER(status) || ((status >> 24) & CP_RTSTATUS_PAPEREMPTYADVANCE) == CP_RTSTATUS_PAPEREMPTYADVANCE)
            {
                statusText = "Printer is out of paper";
            }
        }

        return statusText;
    }


    /**
     * Writes one line to the shared log; any exception is swallowed so logging never stops the
     * caller.
     */
    public void writeToLog(String str){
        try {
            LogsHelper.writeStringToFileInDoccumentsFolder(str);
        } catch (Exception e) {

        }
    }

    /**
     * Saves the IM device id, the username and password derived from it, and the registered and
     * logged-in flags, and updates DEVICE_ID. Both flags come from parseBoolean(storeId), so only
     * "true" in any letter case sets them.
     */
    private void updateSocketLogin(String deviceId, String storeId) {
        String prefname = "imenu";
        String MY_PREF_NAME = prefname;
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(MY_PREF_NAME, MODE_PRIVATE);

        sharedpreferences.getString("IMusername", "");
        sharedpreferences.getString("IMpassword", "");
        try {

            String imUser = "impos_" + deviceId;
            DEVICE_ID = NEW_IM_PREFIX + deviceId;

            LogsHelper.writeStringToFileInDoccumentsFolder("Updating IM Service Cred: deviceId: " + imUser  );

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("new_im_device_id", deviceId);
            editor.putString("IMusername", imUser);
            editor.putString("IMpassword", imUser);
            editor.putBoolean("isIMCredsSaved", Boolean.parseBoolean(storeId));
            editor.apply();
        }
        catch (Exception ex) {}
        try {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("isLoggedIn",  Boolean.parseBoolean(storeId));
            editor.apply();
        }
        catch (Exception ex) {}
    }

    /**
     * Starts the IM service once per process on a new thread. When no IMResource is saved it first
     * waits for ConfigFetcher to finish; an error in that wait is printed and the service still
     * starts.
     */
    public static void startIMService(Context context) {

        if (isIMServiceStarted == true) {
            return;
        }

        Log.d("msg", "####starting imservice 1");
        // The flag is set before the thread runs, so a second call returns even while the first
        // start is still in progress.
        isIMServiceStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences sharedpreferences = context.getSharedPreferences("imenu", MODE_PRIVATE);
                String IMResource = sharedpreferences.getString("IMResource", "");

                updateSocketLogin(context);
                if (IMResource.equals("")) {
                    try {
                        // Wait for the config before starting the service
                        boolean status = ConfigFetcher.updateConfigInBackground(context).get();
                    } catch (ExecutionException | InterruptedException ex) {
                        ex.printStackTrace();
                    }

                }
                try {
                    Log.d("msg", "####starting imservice 1");
                    context.startService(new Intent(context, IMService.class));
                    Log.d("msg", "####IM ServiceStarted");
                }
                catch (Exception e) {

                    e.printStackTrace();

                }
            }
        }).start();

    }


    /**
     * Reads the saved IM username and password from the "imenu" preferences.
     */
    public static void updateSocketLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("imenu", 0);
        String username = sharedPreferences.getString("IMusername", "");
        String password = sharedPreferences.getString("IMpassword", "");
        try {
            if (!username.equals("")) {
                password.equals("");
            }
        } catch (Exception e) {
        }
    }


    /**
     * Turns the Bluetooth adapter on or off. From API 31 it first needs BLUETOOTH_CONNECT; without
     * it the permission is requested with code 1 and the call returns without changing the
     * adapter. Uses the activity field set in configureFlutterEngine.
     */
    public void turnOffBluetooth(boolean onOff) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (activity.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted, request it from the user
                    activity.requestPermissions(new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, 1);
                    return;
                }
            }

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (onOff) {
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
            } else {
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                }
            }
        } catch (Exception s) {
        }
    }


    public static void addLog(String s) {
        LogsHelper.writeStringToFileInDoccumentsFolder(s);
    }


    /**
     * Requests together, with request code 2, every permission on this API level's list that is
     * not yet granted: Bluetooth connect and scan from API 31, notifications from API 33, and
     * external storage read and write below 33.
     */
    private void checkPermissions() {
        ArrayList<String> wanted = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
            wanted.add(Manifest.permission.BLUETOOTH_SCAN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            wanted.add(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), 2);
        }
    }


    /**
     * Writes the text to the named file in the public Documents directory, replacing any earlier
     * content; errors are ignored.
     */
    public void generateNoteOnSD(Context context, String fileName, String text) {
        try {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            root.mkdirs();
            FileWriter writer = new FileWriter(new File(root, fileName));
            writer.write(text);
            writer.close();
        } catch (Exception e) {
        }
    }


    void runImagePrintThreadCode(int tryCount, String to, Bitmap bitmap) {
    }


    /**
     * mFirebaseAnalytics is created in configureFlutterEngine, so this works only after the engine
     * has been configured.
     */
    void setFirebaseAnalyticsEvent(String eventName) {
        mFirebaseAnalytics.logEvent(eventName, new Bundle());
    }


    /**
     * Dispatches a key down then a key up with the given key code to this activity.
     */
    public void simulateKeyPress(int i) {
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, i));
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, i));
    }


    class MultithreadingEstablishConnection implements Runnable {

        private String to;

        public MultithreadingEstablishConnection(String to_) {
            to = to_;
        }

        @Override
        public void run() {
            // Starts runEstConnectThreadCode at attempt 1.
            runEstConnectThreadCode(1, to);
        }
    }


    class MultithreadingMain implements Runnable {

        private String to;
        String isForBitPrinting;
        String printer_type;
        MethodChannel.Result methodChannelResult;
        boolean isSelectedLarge;
        boolean isPaid;
        boolean isFromNotification;
        String isForMainTicketPrintStr;
        String isForCategoryPrintStr;
        boolean isOpenDrawer;
        String isAsapStr;
        String orderNo;
        CartModel cartModel;
        String orderId;
        int printCount;
        PaymentDetailsModel paymentDetailsModel;
        String isOpenDrawerStr;
        String create_at;
        int paperWidth;
        boolean isForKitchenPrintWithNoBit;
        PrinterModel.Printer selectedPrinter;
        BluetoothPrintQueueModel queueItem;

        public MultithreadingMain(String to_, CartModel cartModel_, String orderNo_, String orderId_, String isAsapStr_, int printCount_, PaymentDetailsModel paymentDetailsModel_, boolean isOpenDrawer_, MethodChannel.Result methodChannelResult_, String isForBitPrintingStr, String printer_type_, String created_at, int paperWidth_, boolean isSelectedLarge_, boolean isPaid_, boolean isFromNotification_, String isForMainTicketPrintStr_, String isForCategoryPrintStr_, String isOpenDrawerStr, boolean isForKitchenPrintWithNoBit_, PrinterModel.Printer selectedPrinter_, BluetoothPrintQueueModel queueItem_) {
            to = to_;
            cartModel = cartModel_;
            orderNo = orderNo_;
            orderId = orderId_;
            isAsapStr = isAsapStr_;
            printCount = printCount_;
            paymentDetailsModel = paymentDetailsModel_;
            isOpenDrawer = isOpenDrawer_;
            methodChannelResult = methodChannelResult_;
            isForBitPrinting = isForBitPrintingStr;
            printer_type = printer_type_;
            create_at = created_at;
            paperWidth = paperWidth_;
            isSelectedLarge = isSelectedLarge_;
            isPaid = isPaid_;
            isFromNotification = isFromNotification_;
            isForMainTicketPrintStr = isForMainTicketPrintStr_;
            isForCategoryPrintStr = isForCategoryPrintStr_;
            this.isOpenDrawerStr = isOpenDrawerStr;
            isForKitchenPrintWithNoBit = isForKitchenPrintWithNoBit_;
            selectedPrinter = selectedPrinter_;
            queueItem = queueItem_;
        }

        @Override
        public void run() {
            // Passes the fields by position; see runMainReceiptThreadCode for which parameter
            // receives each value.
            runMainReceiptThreadCode(1, to, cartModel, orderNo, orderId, isAsapStr, printCount, paymentDetailsModel, isOpenDrawer, methodChannelResult, isForBitPrinting, printer_type, create_at, paperWidth, isSelectedLarge, isPaid, isFromNotification, isForMainTicketPrintStr, isForCategoryPrintStr, isOpenDrawerStr, isForKitchenPrintWithNoBit, selectedPrinter, queueItem);
        }
    }


    class MultithreadingCategory implements Runnable {
        boolean isSelectedLarge;
        boolean isPaid;
        private String to;
        ArrayList<CategoryModel.Category> categoryList;
        String isForBitPrinting;
        String printer_type;
        MethodChannel.Result methodChannelResult;
        String orderNo;
        CartModel cartModel;
        String orderId;
        int printCount;
        PaymentDetailsModel paymentDetailsModel;
        String isAsapStr;
        String create_at;
        boolean isForKitchenPrintWithNoBit;
        int paperWidth;
        boolean isFromNotification;
        String isForMainTicketPrintStr;
        String isForCategoryPrintStr;
        String isOpenDrawerStr;
        PrinterModel.Printer selectedPrinter;
        BluetoothPrintQueueModel queueItem;

        public MultithreadingCategory(String to_, CartModel cartModel_, ArrayList<CategoryModel.Category> categoryList_, String orderNo_, String orderId_, int printCount_, MethodChannel.Result methodChannelResult_, String isForBitPrintingStr, String isAsapStr_, PaymentDetailsModel paymentDetailsModel_, String printer_type_, boolean isPaid, String create_at, boolean isForKitchenPrintWithNoBit_, int paperWidth_, boolean isSelectedLarge_, boolean isFromNotification_, String isForMainTicketPrintStr_, String isForCategoryPrintStr_, String isOpenDrawerStr, PrinterModel.Printer selectedPrinter_, BluetoothPrintQueueModel queueItem_) {
            to = to_;
            cartModel = cartModel_;
            categoryList = categoryList_;
            orderNo = orderNo_;
            orderId = orderId_;
            printCount = printCount_;
            methodChannelResult = methodChannelResult_;
            isForBitPrinting = isForBitPrintingStr;
            isAsapStr = isAsapStr_;
            paymentDetailsModel = paymentDetailsModel_;
            printer_type = printer_type_;
            this.isPaid = isPaid;
            this.create_at = create_at;
            isForKitchenPrintWithNoBit = isForKitchenPrintWithNoBit_;
            paperWidth = paperWidth_;
            isSelectedLarge = isSelectedLarge_;
            isFromNotification = isFromNotification_;
            isForMainTicketPrintStr = isForMainTicketPrintStr_;
            isForCategoryPrintStr = isForCategoryPrintStr_;
            this.isOpenDrawerStr = isOpenDrawerStr;
            selectedPrinter = selectedPrinter_;
            queueItem = queueItem_;
        }

        @Override
        public void run() {
            // Passes the fields by position; see runCategoryReceiptThreadCode for which parameter
            // receives each value.
            runCategoryReceiptThreadCode(1, to, cartModel, categoryList, orderNo, orderId, printCount, methodChannelResult, isForBitPrinting, isAsapStr, paymentDetailsModel, printer_type, isPaid, create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge, isFromNotification, isForMainTicketPrintStr, isForCategoryPrintStr, isOpenDrawerStr, selectedPrinter, queueItem);
        }
    }


    /**
     * Runs the device report on its own thread; run reads the shared currency when it starts.
     */
    class MultithreadingDeviceReport implements Runnable {

        private String to;
        DeviceReportModel reportModel;
        String selectedDateFrom;
        String selectedDateTo;
        String type;
        String locationName;
        String sequencePrefix;
        int paperWidth;

        // the fifth argument is not kept; the shared currency is used instead
        public MultithreadingDeviceReport(String to_, DeviceReportModel reportModel_, String selectedDateFrom_, String selectedDateTo_, String currency_, String locationName_, String type_, String sequencePrefix_, int paperWidth_) {
            to = to_;
            reportModel = reportModel_;
            selectedDateFrom = selectedDateFrom_;
            selectedDateTo = selectedDateTo_;
            locationName = locationName_;
            type = type_;
            sequencePrefix = sequencePrefix_;
            paperWidth = paperWidth_;
        }

        @Override
        public void run() {
            runDeviceReportThreadCode(1, to, reportModel, selectedDateFrom, selectedDateTo, MainActivity.currency, locationName, type, sequencePrefix, paperWidth);
        }
    }


    class MultithreadingBitmapPrint implements Runnable {

        String to;
        Bitmap img;

        public MultithreadingBitmapPrint(String to_, Bitmap img_) {
            to = to_;
            img = img_;
        }

        @Override
        public void run() {
            runImagePrintThreadCode(1, to, img);
        }
    }





    /**
     * Searches for Star printers on a background thread with StarIOPort.searchPrinter and replies
     * in onPostExecute with a Star-brand UsbModel. A failed search gives an empty list rather than
     * an error.
     */
    public class SearchTask extends AsyncTask<MethodChannelStarModel, Void, Void> {

        Context context;
        private List<PortInfo> mPortList;

        SearchTask(Context c) {
            this.context = c;
        }

        MethodChannelStarModel methodChannelStarModel = new MethodChannelStarModel();

        @Override
        protected Void doInBackground(MethodChannelStarModel... methodChannelStarModellist) {
            try {
                methodChannelStarModel = methodChannelStarModellist[0];
                writeToLog("Searching star printer1: " + methodChannelStarModel.getPrinterType());

                // The search target is the type text given to getStarPrintersList, such as "USB:".
                mPortList = StarIOPort.searchPrinter(methodChannelStarModel.getPrinterType(), MainActivity.this);

            } catch (Exception e) {
                writeToLog("Searching star printer EEE : " + methodChannelStarModel.getPrinterType() + "  " + e.getMessage());
                mPortList = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ArrayList<UsbModel.Data> datas = new ArrayList<>();

            // Each found port becomes an entry named by its port name for Bluetooth searches (type
            // containing "bt" in any letter case) or by its model name otherwise, followed by the
            // MAC address in brackets.
            String modelIndex = "2";
            writeToLog("Searching star onPostExecute   mPortList: " + methodChannelStarModel.getPrinterType() + "  " + mPortList.size());
            writeToLog("Searching star TOTAL printers found Before:  " + mPortList.size());
            try {


                for (int i = 0; i < mPortList.size(); i++) {


                    PortInfo port = mPortList.get(i);

                    String mPortName = port.getPortName();
                    String mMacAddress = port.getMacAddress();
                    String mModelName = port.getModelName();
                    String deviceName;
                    // Bluetooth printers are listed by port name, others by model name
                    if (methodChannelStarModel.getPrinterType().toLowerCase().contains("bt")) {
                        deviceName = mPortName;
                    } else {
                        deviceName = port.getModelName();
                    }
                    deviceName = deviceName + "(" + mMacAddress + ")";

                    boolean mCashDrawerOpenActiveHigh = false;


                    // Stored with model index "2", empty port settings, drawer active-high "false"
                    // and width "576".
                    StarPrinterData starPrinterData = new StarPrinterData(modelIndex, mPortName, "", mMacAddress, mModelName, mCashDrawerOpenActiveHigh + "", "576");
                    datas.add(new UsbModel.Data(deviceName, starPrinterData));


                    writeToLog("Found printer " + i + " : " + "mModelIndex:" + modelIndex + ", mPortName:" + mPortName + ", mPortSettings:" + "" + ", mMacAddress:" + mMacAddress + ", mModelName:" + mModelName + ", mCashDrawerOpenActiveHigh:" + mCashDrawerOpenActiveHigh);

                }
                new StarPrinterData(modelIndex, "ds", "wer", "11:02:54:46:s2:54", "123ewr", false + "", "576");

                new StarPrinterData(modelIndex, "ds", "wer", "11:02:54:46:w6:57", "123ewr", false + "", "576");
            } catch (Exception e) {
                writeToLog("Searching star onPostExecute   EE: " + methodChannelStarModel.getPrinterType() + "  " + e.getMessage());
            }
            writeToLog("Searching star TOTAL printers found:  " + methodChannelStarModel.getPrinterType() + "  " + datas.size());
            UsbModel usbModel = new UsbModel(datas, printerBrandStar);
            String usbModelJson = gson.toJson(usbModel);

            // The reply is the UsbModel JSON wrapped as the first field of a
            // MethodChannelResponseModel.
            MethodChannelResponseModel methodChannelResponseModelSearch = new MethodChannelResponseModel("" + usbModelJson, false, false, "");

            String methodChannelResponseModelSearchJsonString = new Gson().toJson(methodChannelResponseModelSearch);

            methodChannelStarModel.getMethodChannelResult().success(methodChannelResponseModelSearchJsonString);

        }
    }
}
