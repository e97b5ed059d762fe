package com.alvolio.pos;
import android.content.Context;
import android.util.Log;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.model.BluetoothPrintQueueModel;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.CategoryModel;
import com.alvolio.pos.model.MethodChannelResponseModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.model.StarPrinterData;
import com.alvolio.pos.printing.PrinterChecker.PrinterCheckerGenericHelper;
import com.alvolio.pos.printing.PrinterChecker.PrinterCheckerStarHelper;
import com.alvolio.pos.printing.PrinterStar;
import com.alvolio.pos.printing.escposprint.EscPosPrinterHelperTestPrint;
import com.sun.jna.Pointer;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class MainActivity extends FlutterFragmentActivity {
    public static Context context;
    public static int noOfConnectionOrPrintingCompleted;
    public static int noOfPrintersBleTemp;
    /**
     * Maximum number of port-open attempts, counting the first one.
     */
    public static int totalTryCount = 4;
    public static LinkedBlockingDeque<BluetoothPrintQueueModel> RetryPrintQueueQ = new LinkedBlockingDeque<>();
    public static LinkedBlockingDeque<String> doneRetryQ = new LinkedBlockingDeque<>();
    public static Map<String, LinkedBlockingDeque<BluetoothPrintQueueModel>> printerQueues = new ConcurrentHashMap<>();
    public static Map<String, LinkedBlockingDeque<String>> doneQueueMap = new ConcurrentHashMap<>();
    public static Map<String, Thread> printerThreads = new ConcurrentHashMap<>();
    public static HashMap<String, Boolean> alreadyPrintingMap = new HashMap<>();
    public static String printerBrandStar = "Star";
    public static int USBPRINTDELAY = 3000;
    private MainActivity activity;
    Gson gson = new GsonBuilder().setPrettyPrinting().create();
    public HashMap<String, Integer> RetryPrintOrderCountHash = new HashMap<>();
    public int retryPrintQCountPerOrder = 3;
    boolean isIgnoreAutoReply = true;

    /**
     * Runs a test print on its own thread, starting at attempt 1.
     */
    class MultithreadingDemo implements Runnable {
        private String to;
        private String printer_type;
        int paperWidth;

        PrinterModel.Printer selectedPrinter;
        String deviceNameOrId;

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
     * Creates the printer and done queues for this key on first use, then makes sure a consumer
     * thread exists for the key.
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


    private void startPrinterThread(String pKey) {

        // Only create a thread for this printer if not already running
        if (printerThreads.containsKey(pKey)) return; // Avoid duplicate threads
        LinkedBlockingDeque<BluetoothPrintQueueModel> printerQ = printerQueues.get(pKey);
        LinkedBlockingDeque<String> doneQ = doneQueueMap.get(pKey);
        Thread thread = new Thread(() -> {
            try {
            // The first item is taken no sooner than 500 ms after the thread starts.
            Thread.sleep(500); // Short delay before consuming the queue

        }catch (Exception e){e.printStackTrace();}

            // This loop never exits. Any exception is printed and the next item is taken, so the
            // thread stays registered in printerThreads for the life of the process.
            while (true) {
                try {
                    BluetoothPrintQueueModel item = printerQ.take();

                        writeToLog("[" + pKey + "] pulled: " + item.orderId );
                        Log.e("###New Queue:", "[" + pKey + "] pulled: " + item.orderId);
                        if (item != null) {
                            // Clears leftovers before sending, so a message that arrived after an
                            // earlier job's wait ended is not taken as this job's completion.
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

                            // Waits up to 7 seconds for this printer's completion message. The
                            // result is null on timeout, and the loop takes the next item either
                            // way, so jobs for one key run strictly one after another.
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
        // The reference is stored only after start(), and the check above relies on this map to
        // reject a second thread for the same key.
        printerThreads.put(pKey, thread); // Save reference

    }

    private void sendForMainOrKitchenPrint(
            CartModel cartModel, String orderNo, String orderId, String isAsapStr, String isForMainTicketPrintStr, String isForCategoryPrintStr,
            PaymentDetailsModel paymentDetailsModel, MethodChannel.Result methodChannelResult, String isForBitPrinting, String isOpenDrawerStr,
            boolean isPaid, String create_at, boolean isForKitchenPrintWithNoBit, boolean isSelectedLarge, PrinterModel.Printer selectedPrinter,
            boolean isFromNotification, BluetoothPrintQueueModel item

    ) {


        String address = selectedPrinter.getAddress();
        String printerType = selectedPrinter.getType();
        // Only the value 1 makes the printer a master, and only a master prints the main ticket.
        final boolean bluetoothMaster = selectedPrinter.getIs_master() == 1;
        final boolean isOpenDrawer = selectedPrinter.getIsOpenDrawer() == 1;
        int printCount = selectedPrinter.getPrintCount();
        int paperWidth = getPaperWidth(selectedPrinter);
        String printerJsonData = selectedPrinter.getStarJson();

        // Brand matching is exact and case-sensitive against "Star", and a null brand counts as
        // not Star.
        boolean isBrandStar = selectedPrinter.getPrinterBrand() != null && selectedPrinter.getPrinterBrand().equals(printerBrandStar);

        writeToLog("########## brand: " + (selectedPrinter.getPrinterBrand() != null ? selectedPrinter.getPrinterBrand() : ""));
        if (bluetoothMaster) {
            // Flag strings are compared case-insensitively with "true", and a null flag throws
            // here.
            if (isForMainTicketPrintStr.toLowerCase().equals("true")) {
                boolean openDrawerBool = isOpenDrawer;
                // The drawer opens only if both the printer setting and the request allow it. If
                // the request string is null, the exception is swallowed and the printer setting
                // alone decides.
                if (isOpenDrawer) {
                    try {
                        openDrawerBool = isOpenDrawerStr.toLowerCase().equals("true");
                    } catch (Exception e) {
                    }
                }
                if (isBrandStar) {
                    new PrinterStar(context, activity).runMainReceiptStar(printerJsonData, 1, address, cartModel, orderNo, orderId, isAsapStr,
                            printCount, paymentDetailsModel, openDrawerBool, methodChannelResult, isForBitPrinting, printerType,
                            create_at, paperWidth, isSelectedLarge, isPaid, 1 ,item);
                } else {
                    MultithreadingMain multithreadingMainDemo = new MultithreadingMain(address, cartModel, orderNo, orderId, isAsapStr,
                            printCount, paymentDetailsModel, openDrawerBool, methodChannelResult, isForBitPrinting,
                            printerType, create_at, paperWidth, isSelectedLarge, isPaid,isFromNotification,isForMainTicketPrintStr,isForCategoryPrintStr,isOpenDrawerStr,isForKitchenPrintWithNoBit,selectedPrinter ,item);
                    // Non-Star main receipts print on a separate thread, so this method returns
                    // before printing finishes.
                    new Thread(multithreadingMainDemo).start();
                }
            }
        } else {
            // Kitchen printing without bit skips the category match below and prints whatever the
            // category list selects.
            if (isForKitchenPrintWithNoBit) {
                // getCategoriesJson must hold a category object, because Gson returns null for
                // null or empty text and the next line would then throw.
                CategoryModel categoryModel = gson.fromJson(selectedPrinter.getCategoriesJson(), CategoryModel.class);
                ArrayList<CategoryModel.Category> categoryArrayList = categoryModel.getCategory();
                if (isBrandStar) {
                    new PrinterStar(context, activity).runCategoryReceiptStar(printerJsonData, 1, address, cartModel, categoryArrayList, orderNo,
                            orderId, printCount, methodChannelResult, isForBitPrinting, isAsapStr, paymentDetailsModel,
                            printerType, isPaid, create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge,1, item);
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
                    // flagCat becomes true as soon as one cart item belongs to any of this
                    // printer's categories, and both loops stop at that first match.
                    boolean flagCat = false;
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

                    // When no cart item matches this printer's categories, nothing is printed from
                    // this branch.
                    if (flagCat) {
                        boolean isHavingNotTakenItems = false;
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
                                        ,1, item);
                            } else {
                                MultithreadingCategory multithreadingCategory = new MultithreadingCategory(address, cartModel, categoryArrayList, orderNo,
                                        orderId, printCount, methodChannelResult, isForBitPrinting,
                                        isAsapStr, paymentDetailsModel, printerType, isPaid ,create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge,isFromNotification, isForMainTicketPrintStr,isForCategoryPrintStr,isOpenDrawerStr
                                        ,selectedPrinter,item);
                                new Thread(multithreadingCategory).start();
                            }
                        } else {
                            setPrintingCompleted(isForBitPrinting, methodChannelResult, false);
                        }
                    }

                }

            }
        }

    }


    private void startPrinterCheckerGenericHelperQueue() {
        PrinterCheckerGenericHelper.startCheckingGenericPrinterQueue(this);
    }

    private void startPrinterCheckerStarHelperQueue() {
        PrinterCheckerStarHelper.startCheckingStarPrinterQueue(this);
    }


    private void startRetryPrintQueue() {

        // Anything left in either queue from before is dropped when the retry consumer starts.
        doneRetryQ.clear();
        RetryPrintQueueQ.clear();

        Thread networkListenerTread = new Thread(new Runnable() {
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
                            doneRetryQ.clear();
                            // Attempts are counted per orderId. The first take records 1, and
                            // later takes add one while the count is at most 3. So counts go 1, 2,
                            // 3, 4 with a print each time, and the fifth take onward is skipped,
                            // giving at most four attempts per order.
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
                                // Every retry attempt waits 25 seconds before sending, so queued
                                // retries are spaced at least that far apart.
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
                                // A skipped item puts its own marker here so the poll below
                                // returns at once instead of waiting the full 9 seconds.
                                doneRetryQ.put("Ignoring Reprint");
                            }

                            // Waits up to 9 seconds for a completion message, then 200 ms more
                            // before taking the next retry.
                            String result = doneRetryQ.poll(9000, TimeUnit.MILLISECONDS);
                            Thread.sleep(200);

                        }


                    } catch (Exception e) {
                    }


                }


            }
        });
        networkListenerTread.start();

    }


    public static void setPrintingCompleted(String isMainPrint, MethodChannel.Result methodChannelResult, boolean isReconnecting) {
        try {
            // One counter is shared by every printer in a job. The Flutter result is answered only
            // when it equals noOfPrintersBleTemp exactly, so calls that push it past that value
            // send nothing.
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
     * Unlike setPrintingCompleted, this replies on every call with no counter check, always as a
     * non-main "Online Orders" response.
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

    private void setPrintingCompleted(String isMainPrint, MethodChannel.Result methodChannelResult, boolean isReconnecting, String printParam) {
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


    private void testPrintForStar(String address, String printerType, int paperWidth, String deviceNameOrId, String printerJsonData, String printerBrand) {

        // Gson yields null for null or empty JSON, and the test print is then skipped.
        StarPrinterData starPrinterData = gson.fromJson(printerJsonData, StarPrinterData.class);

        if (starPrinterData != null) {
            new PrinterStar(context, activity).printTestMethod(address, starPrinterData, "", context, printerType, printerBrand);
        }
    }


    private void testPrintWithMacAdd(String to, String printer_type, int paperWidth,
                                     PrinterModel.Printer selectedPrinter, String deviceNameOrId) {
        MultithreadingDemo multithreadingMainDemo = new MultithreadingDemo(to, printer_type, paperWidth, selectedPrinter, deviceNameOrId);
        new Thread(multithreadingMainDemo).start();
    }


    /**
     * Runs the test print for one printer, and count is the attempt number.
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

                // Only WiFi with isIgnoreAutoReply off reaches this direct open, a raw TCP
                // connection on port 9100 with a 5000 ms timeout. Bluetooth, USB and the other
                // WiFi case hand off to EscPosPrinterHelperTestPrint and return.
                pointer = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(null, to, (short) 9100, 5000, 0);
            } else if (printer_type.equals("USB")) {
                new Thread(new EscPosPrinterHelperTestPrint(to, printer_type,  selectedPrinter, MainActivity.this, deviceNameOrId)).start();
                return;
            }

            System.out.println("########## Exception pointer" + printer_type + ":  " + pointer);
            System.out.println("########## Exception count" + count);
            writeToLog("########## Exception pointer" + printer_type + ":  " + pointer);
            writeToLog("########## Exception count" + count);

            // count starts at 1, so with totalTryCount 4 the port is opened at most four times,
            // with about 1.1 seconds between attempts. A printer_type other than the three handled
            // keeps the pointer null and also follows this path.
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
            testReceiptPrint(pointer, paperWidth, selectedPrinter, to);
        } catch (Exception e) {

            System.out.println("###### Exception is caught test print :  " + e.toString());
            writeToLog("###### Exception is caught test print :  " + e.toString());
        }
    }


    private void runEstConnectThreadCode(int count, String to) {
        try {
            Pointer pointer = Pointer.NULL;

            pointer = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(to, 0);
            writeToLog("########## Exception pointer" + pointer);
            writeToLog("########## Exception count" + count);
            // Retries run back to back with no delay, at most four opens in total when count
            // starts at 1. A successful open simply returns.
            if (pointer == null) {
                if (count < totalTryCount) {
                    runEstConnectThreadCode(++count, to);
                }
            }
        } catch (Exception e) {

        }
    }




    /**
     * Sleeps USBPRINTDELAY (3000 ms). An interrupt ends the wait early, and the return value is
     * always 0.
     */
    int addDelay() {
        try {
            Thread.sleep(USBPRINTDELAY);
        } catch (Exception e) {

        }
        return 0;

    }



    /**
     * An address that has never been recorded reads as not printing.
     */
    boolean getAlreadyPrintingMap(String deviceAdd) {
        // Use getOrDefault to provide a default value (e.g., false) when the key is not found in the map
        return alreadyPrintingMap.getOrDefault(deviceAdd, false);
    }


    public static void addUpdateAlreadyPrintingMap(String printerAddress, boolean isAlreadyPrinting) {
        alreadyPrintingMap.put(printerAddress, isAlreadyPrinting);
    }


}
