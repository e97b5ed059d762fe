/*
 * Sends print jobs to Star printers over Communication.sendCommands: customer receipts, kitchen
 * tickets, five kinds of report, a test page and a cash drawer kick. Each entry point parses the
 * printer's connection data from JSON, renders its content into command bytes with the emulation
 * for model index 2, and sends those bytes, mostly from a new background thread. Main and kitchen
 * receipt jobs get a printing ID and are stored in the static reprintingHashMap. Their send
 * callbacks use that entry to report completion through MainActivity or KitchenReceiptBitmap, or
 * to resend the job after five seconds until the try limit is reached. Reports and test pages go
 * through the two-argument print with ID -1, so they are sent once and report nothing back.
 */
package com.alvolio.pos.printing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.HelperClass;
import com.alvolio.pos.LogsHelper;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.BluetoothPrintQueueModel;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.CategoryModel;
import com.alvolio.pos.model.DailyReportModel;
import com.alvolio.pos.model.DeviceReportModel;
import com.alvolio.pos.model.EmployeeReportAllModel;
import com.alvolio.pos.model.MethodChannelResponseModel;
import com.alvolio.pos.model.OrderReportModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.PayoutReportModel;
import com.alvolio.pos.model.StarPrinterData;
import com.alvolio.pos.model.StarReprintHashModel;
import com.alvolio.pos.printing.posreports.DailyReportBitmap;
import com.alvolio.pos.printing.posreports.DeviceReportBitmap;
import com.alvolio.pos.printing.posreports.EmployeeAllReportBitmap;
import com.alvolio.pos.printing.posreports.OrderReportBitmap;
import com.alvolio.pos.printing.posreports.PayoutReportBitmap;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starioextension.StarIoExtManager;

import io.flutter.Log;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the Context and Activity that every send, toast and UI-thread hop uses, some per-instance
 * kitchen fields that are set before a send and read in callbacks, and static job state that all
 * instances share.
 */
public class PrinterStar {
    public Context context;
    public Activity activity;
    /**
     * When true, the send callbacks show a green toast on success and a plain toast on failure,
     * using Communication's message for the result.
     */
    public boolean showPrintingToast = false;
    public AtomicInteger currentHashAdded = new AtomicInteger(0);

    /**
     * Maps a printing ID to everything needed to rebuild a main or kitchen receipt job. Entries
     * are added when a job starts, read on success and removed on failure, so a retry creates a
     * new entry under a new ID.
     */
    public static HashMap<Integer, StarReprintHashModel> reprintingHashMap = new HashMap<>();
    /**
     * Set to true when a receipt thread starts and set back to false by the main-receipt callback
     * in getCallback. The kitchen callback does not change it.
     */
    public static boolean isAlreadyInProgressStar = false;


    public PrinterStar(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Renders a test receipt for deviceNameOrId and sends it on the calling thread, not on a new
     * one. Any exception is swallowed, so the caller gets no sign of failure.
     */
    public void printTestMethod(String deviceNameOrId, StarPrinterData printerData, String to, Context context) {

            int paperSize = MainActivity.paperWidthNormal;
            try {
                // A paper size such as "80" parses to 80. A null or non-numeric value throws
                // NumberFormatException, the catch ignores it, and MainActivity.paperWidthNormal
                // stays in place.
                paperSize = Integer.parseInt(printerData.getmPaperSize());

            } catch (Exception ex) {

            }

            try {

                // Every path in this class uses model index 2 both for the emulation and for
                // PrinterSettings, so commands are always built for the same Star emulation
                // whatever printer the JSON names.
                int mModelIndex = 2;
                StarIoExt.Emulation mEmulation = ModelCapability.getEmulation(mModelIndex);


                byte[] commands = new byte[0];


                commands = TestReceiptBitmap.createRasterData(deviceNameOrId, mEmulation);

                // The two-argument print sends with ID -1. That ID has no entry in
                // reprintingHashMap, so a failed test page is never retried.
                print(printerData, commands);

            } catch (Exception ex) {

            }
    }


    /**
     * The Flutter result that mCallbackDrawer answers. It is set just before each drawer send, so
     * if two drawer kicks overlap, the callback replies to the one stored last.
     */
    MethodChannel.Result resultMCOpenDrawer;
    /**
     * Answers a drawer kick with a JSON MethodChannelResponseModel whose success flag is true only
     * when the send result is Success. If reading the result throws, the flag stays false and the
     * reply is still sent.
     */
    private final Communication.SendCallback mCallbackDrawer = new Communication.SendCallback() {
        @Override
        public void onStatus(Communication.CommunicationResult communicationResult) {
            boolean isSuccess = false;
            try {
                String message = Communication.getCommunicationResultMessage(communicationResult);
                if (communicationResult.getResult() == Communication.Result.Success) {
                    isSuccess = true;
                }
            } catch (Exception ex) {

            }
            MethodChannelResponseModel responseModel = new MethodChannelResponseModel("", isSuccess, false, "");
            Gson response = new Gson();
            String jsonResponse = response.toJson(responseModel);
            // No reply is sent when no result was stored.
            if (resultMCOpenDrawer != null) {
                resultMCOpenDrawer.success(jsonResponse);
            }
        }
    };


    /**
     * Opens the cash drawer on peripheral channel 1. It parses the printer JSON and builds the
     * drawer commands on a background thread, then sends them from the UI thread and replies to
     * methodChannelResult through mCallbackDrawer.
     */
    public void runOpenDrawerStar(String starJson, final MethodChannel.Result methodChannelResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                StarPrinterData printerData;

                // Gson returns null for a null or empty JSON string, and the thread then ends
                // before anything is sent.
                printerData = gson.fromJson(starJson, StarPrinterData.class);

                if (printerData == null) {
                    return;
                }


                int paperSize = MainActivity.paperWidthNormal;
                try {
                    paperSize = Integer.parseInt(printerData.getmPaperSize());

                } catch (Exception ex) {

                }
                try {

                    int mModelIndex = 2;
                    StarIoExt.Emulation mEmulation = ModelCapability.getEmulation(mModelIndex);

                    // Starts from blank settings with the normal paper width, then fills in port,
                    // MAC address, model and paper size from the parsed JSON. Port settings are
                    // always the empty string.
                    PrinterSettings settings = new PrinterSettings(
                            0,
                            "",
                            "",
                            "",
                            "",
                            false,
                            MainActivity.paperWidthNormal
                    );
                    settings.setmPortName(printerData.getmPortName());
                    settings.setmPortSettings("");
                    settings.setmMacAddress(printerData.getmMacAddress());
                    settings.setmModelIndex(mModelIndex);
                    settings.setmPaperSize(paperSize);
                    // The only path here that sets the drawer to open active-high. The receipt
                    // paths in print and printKitchen set it to false.
                    settings.setmCashDrawerOpenActiveHigh(true);
                    settings.setmModelName(printerData.getmModelName());
                    byte[] commands = new byte[0];

                    // The drawer pulse is built as raw commands for the emulation. No raster image
                    // is rendered for this path.
                    commands = CashDrawerFunctions.createData(mEmulation, ICommandBuilder.PeripheralChannel.No1);

                    byte[] finalCommands = commands;
                    // The manager and the send are created on the UI thread, because
                    // StarIoExtManager is given the Activity. The commands are copied into a final
                    // local so the inner Runnable can capture them.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StarIoExtManager mStarIoExtManager = new StarIoExtManager(StarIoExtManager.Type.Standard, settings.getPortName(), settings.getPortSettings(), 10000, activity);
                            mStarIoExtManager.setCashDrawerOpenActiveHigh(settings.getCashDrawerOpenActiveHigh());
                            // The result is stored before sendCommands starts, so it is already
                            // set by the time mCallbackDrawer runs.
                            resultMCOpenDrawer = methodChannelResult;
                            Communication.sendCommands(this, finalCommands, settings.getPortName(), settings.getPortSettings(), 10000, 30000, activity, mCallbackDrawer);
                        }
                    });


                } catch (Exception ex) {
                    Log.d("exception", "############# " + ex.getStackTrace());
                }

            }
        }).start();
    }

    /**
     * Renders a payout report for the given date range, currency, location and type at paperWidth,
     * then sends it once on a new thread. Parse failures return quietly and any other exception is
     * swallowed.
     */
    public void runPayoutReportStar(String starJson, String to, PayoutReportModel reportModel, String selectedDateFrom, String selectedDateTo, String currency, String locationName, String type, int paperWidth) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                StarPrinterData printerData;

                printerData = gson.fromJson(starJson, StarPrinterData.class);

                if (printerData == null) {
                    return;
                }
                try {

                    int mModelIndex = 2;
                    StarIoExt.Emulation mEmulation = ModelCapability.getEmulation(mModelIndex);


                    byte[] commands = new byte[0];


                    commands = PayoutReportBitmap.createRasterData(starJson, to, reportModel, selectedDateFrom, selectedDateTo, currency, locationName, type, paperWidth, mEmulation);

                    // Sent with ID -1 through the two-argument print, so a failed report is not
                    // retried and no completion is reported.
                    print(printerData, commands);

                } catch (Exception ex) {

                }
            }
        }).start();
    }

    /**
     * Same flow as the payout report, but renders a DailyReportModel with DailyReportBitmap.
     */
    public void runDailyReportStar(String starJson, String to, DailyReportModel reportModel, String selectedDateFrom, String selectedDateTo, String currency, String locationName, String type, int paperWidth) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                StarPrinterData printerData;

                printerData = gson.fromJson(starJson, StarPrinterData.class);

                if (printerData == null) {
                    return;
                }
                try {

                    int mModelIndex = 2;
                    StarIoExt.Emulation mEmulation = ModelCapability.getEmulation(mModelIndex);


                    byte[] commands = new byte[0];


                    commands = DailyReportBitmap.createRasterData(starJson, to, reportModel, selectedDateFrom, selectedDateTo, currency, locationName, type, paperWidth, mEmulation);

                    print(printerData, commands);

                } catch (Exception ex) {

                }
            }
        }).start();
    }

    /**
     * Same flow as the payout report, and also passes sequencePrefix to DeviceReportBitmap.
     */
    public void runDeviceReportStar(String starJson, String to, DeviceReportModel reportModel, String selectedDateFrom, String selectedDateTo, String currency, String locationName, String type, String sequencePrefix, int paperWidth) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                StarPrinterData printerData;

                printerData = gson.fromJson(starJson, StarPrinterData.class);

                if (printerData == null) {
                    return;
                }
                try {

                    int mModelIndex = 2;
                    StarIoExt.Emulation mEmulation = ModelCapability.getEmulation(mModelIndex);


                    byte[] commands = new byte[0];


                    commands = DeviceReportBitmap.createRasterData(starJson, to, reportModel, selectedDateFrom, selectedDateTo, currency, locationName, type, sequencePrefix, paperWidth, mEmulation);

                    print(printerData, commands);

                } catch (Exception ex) {

                }
            }
        }).start();
    }

    /**
     * Same flow as the payout report, but with no location name, for the all-employee report.
     */
    public void runEmployeeAllReportStar(String starJson, String to, EmployeeReportAllModel employeeReportAllModel, String selectedDateFrom, String selectedDateTo, String currency, String type, int paperWidth) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                StarPrinterData printerData;

                printerData = gson.fromJson(starJson, StarPrinterData.class);

                if (printerData == null) {
                    return;
                }
                try {

                    int mModelIndex = 2;
                    StarIoExt.Emulation mEmulation = ModelCapability.getEmulation(mModelIndex);


                    byte[] commands = new byte[0];


                    commands = EmployeeAllReportBitmap.createRasterData(starJson, to, employeeReportAllModel, selectedDateFrom, selectedDateTo, currency, type, paperWidth, mEmulation);

                    print(printerData, commands);

                } catch (Exception ex) {

                }
            }
        }).start();
    }

    /**
     * Same flow as the payout report. Note that locationName and currency are passed to
     * OrderReportBitmap in the opposite order from this method's parameters.
     */
    public void runOrderReportStar(String starJson, String to, OrderReportModel orderReportModel, String selectedDateFrom, String selectedDateTo, String locationName, String currency, String reportTypeValue, int paperWidth) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                StarPrinterData printerData;

                printerData = gson.fromJson(starJson, StarPrinterData.class);

                if (printerData == null) {
                    return;
                }
                try {

                    int mModelIndex = 2;
                    StarIoExt.Emulation mEmulation = ModelCapability.getEmulation(mModelIndex);


                    byte[] commands = new byte[0];


                    commands = OrderReportBitmap.createRasterData(starJson, to, orderReportModel, selectedDateFrom, selectedDateTo, currency, locationName, reportTypeValue, paperWidth, mEmulation);

                    print(printerData, commands);

                } catch (Exception ex) {

                }
            }
        }).start();
    }


    /**
     * The Flutter result and bit-printing flags of the kitchen job set up most recently.
     * runCategoryReceiptStar sets them and printKitchen resets the two flags, and
     * getKitchenCallback replies through methodChannelResultK.
     */
    MethodChannel.Result methodChannelResultK = null;
    public String isForBitPrintingTemp = "false";
    public boolean isForKitchenPrintWithNoBitTemp = false;

    /**
     * A kitchen callback that reads the shared temp fields and not a job entry. On success it
     * reports the bit flag as "false" whenever the no-bit kitchen flag is set, and on failure it
     * only shows a toast.
     */
    private final Communication.SendCallback mCallbackKitchen = new Communication.SendCallback() {
        @Override
        public void onStatus(Communication.CommunicationResult communicationResult) {
            try {
                String message = Communication.getCommunicationResultMessage(communicationResult);
                if (communicationResult.getResult() == Communication.Result.Success) {
                    if (showPrintingToast) {
                        HelperClass.showGreenToastKiosk(context, message, activity);
                    }

                    if (isForKitchenPrintWithNoBitTemp) {
                        isForBitPrintingTemp = "false";
                    }

                    KitchenReceiptBitmap.setPrintingCompleted(isForBitPrintingTemp, methodChannelResultK, true);
                } else if (showPrintingToast) {
                    HelperClass.showToastKiosk(context, message, activity);
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Starts a kitchen ticket job for the categories in categoryList. It stores the job under a
     * new printing ID so getKitchenCallback can retry it, then renders and sends it on a new
     * thread, but only if some item still needs printing. Otherwise it reports completion at once.
     */
    public void runCategoryReceiptStar(String starJson, int tryCount, String to, CartModel cartModel, ArrayList<CategoryModel.Category> categoryList, String orderNo, String orderId, int printCount, MethodChannel.Result methodChannelResult, String isForBitPrinting, String isAsapStr, PaymentDetailsModel paymentDetailsModel, String printer_type, boolean isPaid, String create_at, boolean isForKitchenPrintWithNoBit, int paperWidth, boolean isSelectedLarge, BluetoothPrintQueueModel item) {


        // The sum of the current millis and a random 0–9998 is positive, so the remainder lies in
        // 0 to Integer.MAX_VALUE − 1. It can never be the −1 used for one-shot prints. For
        // example, a sum of 2,147,483,650 gives 3.
        int printingID = (int) (((System.currentTimeMillis()) + (new Random().nextInt(9999))) % Integer.MAX_VALUE);


        StarReprintHashModel model = new StarReprintHashModel(printingID, starJson, tryCount, to, cartModel, orderNo, orderId, isAsapStr, printCount, paymentDetailsModel, false, methodChannelResult, isForBitPrinting, printer_type, create_at, paperWidth, isSelectedLarge, isPaid, categoryList, isForKitchenPrintWithNoBit);

        // Stored before the thread starts, so the entry already exists when the send callback
        // looks it up.
        reprintingHashMap.put(printingID, model);


        Runnable tasks = new Runnable() {
            @Override
            public void run() {

                // Set inside the thread, so it becomes true only once the job actually begins
                // running.
                isAlreadyInProgressStar = true;

                StarPrinterData printerData;

                printerData = gson.fromJson(starJson, StarPrinterData.class);

                if (printerData == null) {
                    return;
                }


                int paperSize = MainActivity.paperWidthNormal;
                try {
                    paperSize = Integer.parseInt(printerData.getmPaperSize());

                } catch (Exception ex) {

                }

                try {

                    int mModelIndex = 2;
                    StarIoExt.Emulation mEmulation = ModelCapability.getEmulation(mModelIndex);

                    ILocalizeReceipts localizeReceipts = ILocalizeReceipts.createLocalizeReceipts(mLanguage, paperSize);
                    byte[] commands = new byte[0];


                    int mode = 1;
                    commands = KitchenReceiptBitmap.createRasterKitchenReceiptData(starJson, mode, to, cartModel, categoryList, orderNo, orderId, printCount, methodChannelResult, isForBitPrinting, isAsapStr, paymentDetailsModel, printer_type, isPaid, create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge, mEmulation);

                    // These fields are assigned before the category loop below, because the loop
                    // reads isForBitPrintingTemp. printKitchen resets them afterwards.
                    isForBitPrintingTemp = isForBitPrinting;
                    isForKitchenPrintWithNoBitTemp = isForKitchenPrintWithNoBit;
                    methodChannelResultK = methodChannelResult;

                    // Print only if at least one item that still needs printing belongs to a selected category
                    boolean canPrint = false;
                    // For example, with categoryList ids {3, 7}: an item of category 7 allows
                    // printing unless it is already bit-printed during a bit print. An item of
                    // category 5 never does. The loop stops at the first match.
                    for (int i = 0; i < cartModel.getItemList().size(); i++) {
                        CartModel.ItemListCart cartItem = cartModel.getItemList().get(i);
                        int categoryId = cartItem.getCatld();

                        boolean isBitPrinted = false;
                        if (isForBitPrintingTemp.equals("true")) {
                            if (cartItem.isBitPrinted) {
                                isBitPrinted = true;
                            }
                        }

                        // The no-bit kitchen flag overrides the item's printed mark, so every item
                        // in a selected category counts.
                        if (isForKitchenPrintWithNoBit) {
                            isBitPrinted = false;
                        }

                        if (!isBitPrinted) {
                            for (int j = 0; j < categoryList.size(); j++) {
                                int id = categoryList.get(j).getId();
                                if (id == categoryId) {
                                    canPrint = true;
                                    break;
                                }
                            }
                            if (canPrint) {
                                break;
                            }
                        }
                    }

                    if (canPrint) {
                        // Each copy is a separate send under the same printing ID, so each copy's
                        // callback reports completion, and a failure retries the whole job with
                        // its stored printCount.
                        for (int i = 0; i < printCount; i++) {
                            printKitchen(printerData, commands, printingID, item);
                        }
                    } else {
                        // Nothing is sent in this case, so no callback runs. The success reply is
                        // given here directly, and the job's entry stays in reprintingHashMap.
                        LogsHelper.writeStringToFileInDoccumentsFolder("No item to print");
                        MainActivity.setPrintingCompleted(isForBitPrinting, methodChannelResult, true);
                    }

                } catch (Exception ex) {

                }

            }

        };

        Thread thread = new Thread(tasks);
        thread.start();
    }

    /**
     * Starts a customer receipt job. It stores the job under a new printing ID so getCallback can
     * retry it, then renders the receipt with MainReceiptBitmap and sends printCount copies on a
     * new thread. The retry path calls this method again with tryCount raised by one.
     */
    public void runMainReceiptStar(String starJson, int tryCount, String to, CartModel cartModel, String orderNo, String orderId, String isAsapStr, int printCount, PaymentDetailsModel paymentDetailsModel, boolean isOpenDrawer, MethodChannel.Result methodChannelResult, String isForBitPrinting, String printer_type, String create_at, int paperWidth, boolean isSelectedLarge, boolean isPaid, BluetoothPrintQueueModel item) {

        int printingID = (int) (((System.currentTimeMillis()) + (new Random().nextInt(9999))) % Integer.MAX_VALUE);


        // A main receipt has no category filter. The empty list and the false no-bit flag only
        // fill the shared StarReprintHashModel shape.
        ArrayList<CategoryModel.Category> categoryList = new ArrayList<>();
        StarReprintHashModel model = new StarReprintHashModel(printingID, starJson, tryCount, to, cartModel, orderNo, orderId, isAsapStr, printCount, paymentDetailsModel, isOpenDrawer, methodChannelResult, isForBitPrinting, printer_type, create_at, paperWidth, isSelectedLarge, isPaid, categoryList, false);

        reprintingHashMap.put(printingID, model);


        Runnable tasks = new Runnable() {
            @Override
            public void run() {

                isAlreadyInProgressStar = true;

                StarPrinterData printerData;

                printerData = gson.fromJson(starJson, StarPrinterData.class);

                if (printerData == null) {
                    return;
                }


                int paperSize = MainActivity.paperWidthNormal;
                try {
                    paperSize = Integer.parseInt(printerData.getmPaperSize());

                } catch (Exception ex) {

                }
                try {

                    int mModelIndex = 2;
                    StarIoExt.Emulation mEmulation = ModelCapability.getEmulation(mModelIndex);

                    ILocalizeReceipts localizeReceipts = ILocalizeReceipts.createLocalizeReceipts(mLanguage, paperSize);
                    byte[] commands = new byte[0];


                    // The localized receipt helper comes from mLanguage and the parsed paper size,
                    // and the Resources come from the stored Context, so context must be set
                    // before this thread runs.
                    commands = MainReceiptBitmap.createRasterMainReceiptData(cartModel, orderNo, orderId, isAsapStr, printCount, paymentDetailsModel, isOpenDrawer, methodChannelResult, isForBitPrinting, printer_type, create_at, paperWidth, isSelectedLarge, isPaid, mEmulation, localizeReceipts, context.getResources());

                    // Every copy uses the same printingID, so one job can receive several
                    // callbacks.
                    for (int i = 0; i < printCount; i++) {
                        print(printerData, commands, printingID, item);
                    }


                } catch (Exception ex) {

                }

            }

        };

        Thread thread = new Thread(tasks);
        thread.start();
    }


    /**
     * Language index passed to ILocalizeReceipts. It is never changed here, so it stays 0.
     */
    private int mLanguage = 0;
    /**
     * Used only for fromJson in this class, so pretty printing has no effect on parsing.
     */
    Gson gson = new GsonBuilder().setPrettyPrinting().create();


    /**
     * Builds the send callback for main receipts and one-shot prints. On success it marks the job
     * saved and complete; on failure it either schedules a retry or gives up and reports failure.
     */
    private Communication.SendCallback getCallback(final int id, final BluetoothPrintQueueModel item) {
        return new Communication.SendCallback() {
            @Override
            public void onStatus(Communication.CommunicationResult communicationResult) {
                try {
                    // Cleared on every result, success or failure, before anything else can throw.
                    isAlreadyInProgressStar = false;
                    String message = Communication.getCommunicationResultMessage(communicationResult);
                    Log.e("PrinterCallback", "id: " + id);
                    if (communicationResult.getResult() == Communication.Result.Success) {
                        if (showPrintingToast) {
                            HelperClass.showGreenToastKiosk(context, message, activity);
                        }
                        Log.e("PrinterSuccess", "Printed for id = " + id);
                        // A main receipt counts towards the reply like the kitchen receipts do;
                        // one-shot prints (id -1) have no entry and no reply.
                        StarReprintHashModel job = reprintingHashMap.get(id);
                        if (job != null) {
                            // Saves the success, then answers the job's Flutter result, then tells
                            // MainActivity that the queue item is done. item is null for one-shot
                            // prints, but those have no entry and skip this block.
                            MainActivity.savePrinterSuccessOrFail(job.to, job.starJson, true, false, context);
                            MainActivity.setPrintingCompleted(job.isForBitPrinting, job.methodChannelResult, true);
                            MainActivity.notifyPrintDone(item);
                        }

                    } else {
                        if (showPrintingToast) {
                            HelperClass.showToastKiosk(context, message, activity);
                        }


                        // If id has no entry, as with the -1 used by the two-argument print,
                        // reading tryCount throws and the catch below drops it, so such a print is
                        // never retried. The entry is taken out, so when several copies of one job
                        // fail, only the first one retries the job.
                        StarReprintHashModel starReprintHashModel = reprintingHashMap.remove(id);


                        // Retry the receipt a limited number of times after a delay
                        if (starReprintHashModel.tryCount <= 3) {

                            // With a first call at tryCount 0, failures at counts 0, 1, 2 and 3
                            // each schedule another attempt, and the failure at count 4 gives up.
                            // That is at most five sends of the job.
                            int increasedTry = starReprintHashModel.tryCount + 1;

                            // The retry is posted to the main looper after 5000 ms, and
                            // runMainReceiptStar then starts a new thread, so the callback thread
                            // never waits.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runMainReceiptStar(starReprintHashModel.starJson, increasedTry, starReprintHashModel.to, starReprintHashModel.cartModel, starReprintHashModel.orderNo, starReprintHashModel.orderId, starReprintHashModel.isAsapStr, starReprintHashModel.printCount, starReprintHashModel.paymentDetailsModel, starReprintHashModel.isOpenDrawer, starReprintHashModel.methodChannelResult, starReprintHashModel.isForBitPrinting, starReprintHashModel.printer_type, starReprintHashModel.create_at, starReprintHashModel.paperWidth, starReprintHashModel.isSelectedLarge, starReprintHashModel.isPaid, item);
                                }
                            }, 5000);

                            LogsHelper.writeStringToFileInDoccumentsFolder("########## Trying from  Star Reprint: Count:" + starReprintHashModel.tryCount + starReprintHashModel.orderId + ":  selectedPrinter:" + starReprintHashModel.printer_type);
                        } else {
                            LogsHelper.writeStringToFileInDoccumentsFolder("########## Not Printed Star:" + starReprintHashModel.tryCount + starReprintHashModel.orderId + ":  selectedPrinter:" + starReprintHashModel.printer_type);
                            // Giving up records a failed save, answers the job's Flutter result
                            // with false, then marks the queue item done so the queue can move on.
                            MainActivity.savePrinterSuccessOrFail(starReprintHashModel.to, starReprintHashModel.starJson, true, true, context);
                            MainActivity.setPrintingCompleted(starReprintHashModel.isForBitPrinting, starReprintHashModel.methodChannelResult, false);
                            MainActivity.notifyPrintDone(item);
                        }


                        Log.e("PrinterFailed", "Failed for id = " + id);
                    }
                } catch (Exception ex) {

                }

            }
        };
    }

    /**
     * Builds the send callback for kitchen tickets. It mirrors getCallback, but it reports through
     * KitchenReceiptBitmap, retries through runCategoryReceiptStar and leaves
     * isAlreadyInProgressStar as it is.
     */
    private Communication.SendCallback getKitchenCallback(final int id, final BluetoothPrintQueueModel item) {
        return new Communication.SendCallback() {
            @Override
            public void onStatus(Communication.CommunicationResult communicationResult) {
                try {
                    String message = Communication.getCommunicationResultMessage(communicationResult);
                    Log.e("PrinterCallback", "id: " + id);
                    if (communicationResult.getResult() == Communication.Result.Success) {
                        if (showPrintingToast) {
                            HelperClass.showGreenToastKiosk(context, message, activity);
                        }

                        // The job's own flags: when it printed with the no-bit kitchen flag,
                        // completion is reported as not a bit print.
                        StarReprintHashModel job = reprintingHashMap.get(id);
                        // Example: a job with bit flag "true" and no-bit false reports "true". The
                        // same job with no-bit true reports "false", and an ID with no entry also
                        // gives "false".
                        String isForBitPrinting = job == null || job.isForKitchenPrintWithNoBit ? "false" : job.isForBitPrinting;

                        Log.e("PrinterSuccess", "Printed for id = " + id);
                        // The success reply goes to methodChannelResultK, the result stored by the
                        // kitchen job set up most recently, and not to the result kept in this
                        // job's entry.
                        KitchenReceiptBitmap.setPrintingCompleted(isForBitPrinting, methodChannelResultK, true);
                        if (job != null) {
                            MainActivity.savePrinterSuccessOrFail(job.to, job.starJson, true, false, context);
                        }
                        // Runs even when the job has no entry, so the queue item is always
                        // released on success.
                        MainActivity.notifyPrintDone(item);

                    } else {
                        if (showPrintingToast) {
                            HelperClass.showToastKiosk(context, message, activity);
                        }

                        StarReprintHashModel starReprintHashModel = reprintingHashMap.remove(id);
                        // Uses the same limit as the main receipt path: a job started at tryCount
                        // 0 is sent at most five times, with a five-second gap on the main looper
                        // between tries.
                        if (starReprintHashModel.tryCount <= 3) {
                            int increasedTry = starReprintHashModel.tryCount + 1;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runCategoryReceiptStar(starReprintHashModel.starJson, increasedTry, starReprintHashModel.to, starReprintHashModel.cartModel, starReprintHashModel.categoryList, starReprintHashModel.orderNo, starReprintHashModel.orderId, starReprintHashModel.printCount, starReprintHashModel.methodChannelResult, starReprintHashModel.isForBitPrinting, starReprintHashModel.isAsapStr, starReprintHashModel.paymentDetailsModel, starReprintHashModel.printer_type, starReprintHashModel.isPaid, starReprintHashModel.create_at, starReprintHashModel.isForKitchenPrintWithNoBit, starReprintHashModel.paperWidth, starReprintHashModel.isSelectedLarge, item);
                                }
                            }, 5000);
                            LogsHelper.writeStringToFileInDoccumentsFolder("########## Trying from  Star Reprint: Count:" + starReprintHashModel.tryCount + starReprintHashModel.orderId + ":  selectedPrinter:" + starReprintHashModel.printer_type);
                        } else {
                            LogsHelper.writeStringToFileInDoccumentsFolder("########## Not Printed Star:" + starReprintHashModel.tryCount + starReprintHashModel.orderId + ":  selectedPrinter:" + starReprintHashModel.printer_type);
                            MainActivity.savePrinterSuccessOrFail(starReprintHashModel.to, starReprintHashModel.starJson, true, true, context);
                            // On final failure the reply goes to the result kept with the job,
                            // unlike the success path.
                            KitchenReceiptBitmap.setPrintingCompleted(starReprintHashModel.isForBitPrinting, starReprintHashModel.methodChannelResult, false);
                            MainActivity.notifyPrintDone(item);

                        }
                        Log.e("PrinterFailed", "Failed for id = " + id);
                    }
                } catch (Exception ex) {

                }
            }
        };
    }

    /**
     * One-shot send with ID −1 and no queue item. It has no retry entry, and its callback only
     * shows toasts and clears isAlreadyInProgressStar.
     */
    private void print(StarPrinterData printerData, byte[] commands) {
        print(printerData, commands, -1, null);
    }

    /**
     * Builds PrinterSettings from the parsed printer data and sends commands with a callback tied
     * to printingId and item. The call returns once sendCommands returns, and the outcome arrives
     * through that callback.
     */
    private void print(StarPrinterData printerData, byte[] commands, int printingId, BluetoothPrintQueueModel item) {

        if (printerData == null) {
            return;
        }
        // The same paper-size fallback as elsewhere: any parse failure keeps
        // MainActivity.paperWidthNormal.
        int paperSize = MainActivity.paperWidthNormal;
        try {
            paperSize = Integer.parseInt(printerData.getmPaperSize());

        } catch (Exception ex) {

        }

        PrinterSettings settings = new PrinterSettings(
                0,
                "",
                "",
                "",
                "",
                false,
                MainActivity.paperWidthNormal
        );
        settings.setmPortName(printerData.getmPortName());
        settings.setmPortSettings("");
        settings.setmMacAddress(printerData.getmMacAddress());
        settings.setmModelIndex(2);
        settings.setmPaperSize(paperSize);
        // Receipt sends configure the drawer as not active-high, unlike the drawer path.
        settings.setmCashDrawerOpenActiveHigh(false);
        settings.setmModelName(printerData.getmModelName());

        // Context is passed in both the first and the Context positions. The two numbers are the
        // timeouts given to Communication.sendCommands.
        Communication.sendCommands(context, commands, settings.getPortName(), settings.getPortSettings(), 10000, 30000, context, getCallback(printingId, item));//10000mS!!!

    }

    /**
     * Same settings and send as print, but with getKitchenCallback. It is wrapped in a try block
     * so a failure while building the settings is swallowed and no send happens.
     */
    private void printKitchen(StarPrinterData printerData, byte[] commands, int printingId, BluetoothPrintQueueModel item) {

        if (printerData == null) {
            return;
        }
        int paperSize = MainActivity.paperWidthNormal;
        try {
            paperSize = Integer.parseInt(printerData.getmPaperSize());

        } catch (Exception ex) {

        }
        // The paper size parsed above goes into the settings. The PrinterSettings constructor
        // still receives the normal width first.
        try {
            PrinterSettings settings = new PrinterSettings(
                    0,
                    "",
                    "",
                    "",
                    "",
                    false,
                    MainActivity.paperWidthNormal
            );
            settings.setmPortName(printerData.getmPortName());
            settings.setmPortSettings("");
            settings.setmMacAddress(printerData.getmMacAddress());
            settings.setmModelIndex(2);
            settings.setmPaperSize(paperSize);
            settings.setmCashDrawerOpenActiveHigh(false);
            settings.setmModelName(printerData.getmModelName());

            // This runs after runCategoryReceiptStar has stored the job's flags. The item filter
            // there reads isForBitPrintingTemp before this reset, so that order must be kept; the
            // kitchen callback reads the flags kept with the job.
            isForBitPrintingTemp = "false";
            isForKitchenPrintWithNoBitTemp = false;
            Communication.sendCommands(context, commands, settings.getPortName(), settings.getPortSettings(), 10000, 30000, context, getKitchenCallback(printingId, item));//10000mS!!!
        } catch (Exception ex) {

        }
    }


}
