package com.alvolio.pos;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.model.BluetoothPrintQueueModel;
import com.alvolio.pos.model.CartModel;
import com.alvolio.pos.model.CategoryModel;
import com.alvolio.pos.model.DailyReportModel;
import com.alvolio.pos.model.DeviceReportModel;
import com.alvolio.pos.model.EmployeeReportAllModel;
import com.alvolio.pos.model.MethodChannelResponseModel;
import com.alvolio.pos.model.MethodChannelStarModel;
import com.alvolio.pos.model.OrderReportModel;
import com.alvolio.pos.model.PaymentDetailsModel;
import com.alvolio.pos.model.PayoutReportModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.model.StarPrinterData;
import com.alvolio.pos.model.UsbModel;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FlutterFragmentActivity {

    /**
     * Pretty printing applies only to the inner printer list JSON; the response envelope is built
     * with a separate plain Gson.
     */
    Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private MainActivity activity;
    public static Context context;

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
     * On API 31 and above this needs BLUETOOTH_CONNECT. Without it, the method only asks for the
     * permission (request code 1) and returns without changing the adapter, so the caller has to
     * call again once the permission is granted. activity must be set first. Every exception is
     * swallowed, so a failed attempt leaves the adapter as it was and gives no signal.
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

            // getDefaultAdapter returns null on devices without Bluetooth, which is why both
            // branches check for null. The adapter is only toggled when its state differs from the
            // request, so repeated calls with the same value do nothing.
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
    }

    private void checkPermissions() {
    }

    public void generateNoteOnSD(Context context, String s, String s1) {
    }

    void runImagePrintThreadCode(int i, String s, Bitmap bitmap) {
    }

    void setFirebaseAnalytycsEevnt(String s) {
    }

    public void simulateKeyPress(int i) {
    }

    /**
     * Shared by the daily, device and payout report runnables, which read it when run() executes
     * rather than when they are built, so a change made between construction and execution shows
     * up on the printout.
     */
    public static String currency = "";

    public static String printerBrandStar = "Star";

    /**
     * Each runnable copies its arguments at construction and hands them to the matching
     * run...ThreadCode method in run(), always passing 1 as the first argument.
     */
    class MultithreadingEstablishConnection implements Runnable {

        private String to;

        public MultithreadingEstablishConnection(String to_) {
            to = to_;
        }

        @Override
        public void run() {
            runEstConnectThreadCode(1, to);
        }
    }

    class MultithreadingDemo implements Runnable {

        private String to;
        private String printer_type;
        PrinterModel.Printer selectedPrinter;
        int paperWidth;
        String deviceNameOrId;

        public MultithreadingDemo(String to_, String printer_type_, int paperWidth_, PrinterModel.Printer selectedPrinter_, String deviceNameOrId_) {
            to = to_;
            printer_type = printer_type_;
            paperWidth = paperWidth_;
            selectedPrinter = selectedPrinter_;
            deviceNameOrId = deviceNameOrId_;
        }

        @Override
        public void run() {
            runDemoPrintThreadCode(1, to, printer_type, paperWidth, selectedPrinter, deviceNameOrId);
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
        BluetoothPrintQueueModel dmm;

        public MultithreadingMain(String to_, CartModel cartModel_, String orderNo_, String orderId_, String isAsapStr_, int printCount_, PaymentDetailsModel paymentDetailsModel_, boolean isOpenDrawer_, MethodChannel.Result methodChannelResult_, String isForBitPrintingStr, String printer_type_, String created_at, int paperWidth_, boolean isSelectedLarge_, boolean isPaid_, boolean isFromNotification_, String isForMainTicketPrintStr_, String isForCategoryPrintStr_, String isOpenDrawerStr, boolean isForKitchenPrintWithNoBit_, PrinterModel.Printer selectedPrinter_, BluetoothPrintQueueModel dmm_) {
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
            dmm = dmm_;
        }

        @Override
        public void run() {
            // Fields are passed in exactly the order the constructor takes them, so reordering one
            // side means reordering the other.
            runMainReceiptThreadCode(1, to, cartModel, orderNo, orderId, isAsapStr, printCount, paymentDetailsModel, isOpenDrawer, methodChannelResult, isForBitPrinting, printer_type, create_at, paperWidth, isSelectedLarge, isPaid, isFromNotification, isForMainTicketPrintStr, isForCategoryPrintStr, isOpenDrawerStr, isForKitchenPrintWithNoBit, selectedPrinter, dmm);
        }
    }

    /**
     * Parameter order differs from MultithreadingMain. Here isPaid follows printer_type, and the
     * kitchen flag and paper width come before isSelectedLarge, so arguments copied from a
     * main-receipt call would land in the wrong fields.
     */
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
        BluetoothPrintQueueModel dmm;

        public MultithreadingCategory(String to_, CartModel cartModel_, ArrayList<CategoryModel.Category> categoryList_, String orderNo_, String orderId_, int printCount_, MethodChannel.Result methodChannelResult_, String isForBitPrintingStr, String isAsapStr_, PaymentDetailsModel paymentDetailsModel_, String printer_type_, boolean isPaid, String create_at, boolean isForKitchenPrintWithNoBit_, int paperWidth_, boolean isSelectedLarge_, boolean isFromNotification_, String isForMainTicketPrintStr_, String isForCategoryPrintStr_, String isOpenDrawerStr, PrinterModel.Printer selectedPrinter_, BluetoothPrintQueueModel dmm_) {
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
            dmm = dmm_;
        }

        @Override
        public void run() {
            runCategoryReceiptThreadCode(1, to, cartModel, categoryList, orderNo, orderId, printCount, methodChannelResult, isForBitPrinting, isAsapStr, paymentDetailsModel, printer_type, isPaid, create_at, isForKitchenPrintWithNoBit, paperWidth, isSelectedLarge, isFromNotification, isForMainTicketPrintStr, isForCategoryPrintStr, isOpenDrawerStr, selectedPrinter, dmm);
        }
    }

    class MultithreadingDailyReport implements Runnable {

        private String to;
        DailyReportModel reportModel;
        String selectedDateFrom;
        String selectedDateTo;
        String type;
        String locationName;
        int paperWidth;

        // the fifth argument is not kept; the shared currency is used instead
        public MultithreadingDailyReport(String to_, DailyReportModel reportModel_, String s1, String selectedDateTo_, String s, String locationName_, String type_, int paperWidth_) {
            to = to_;
            reportModel = reportModel_;
            selectedDateFrom = s1;
            selectedDateTo = selectedDateTo_;
            locationName = locationName_;
            type = type_;
            paperWidth = paperWidth_;
        }

        @Override
        public void run() {
            // Uses the static currency at run time in place of a value captured in the
            // constructor.
            runDailyReportThreadCode(1, to, reportModel, selectedDateFrom, selectedDateTo, MainActivity.currency, locationName, type, paperWidth);
        }
    }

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
        public MultithreadingDeviceReport(String to_, DeviceReportModel reportModel_, String s1, String selectedDateTo_, String s, String locationName_, String type_, String sequencePrefix_, int paperWidth_) {
            to = to_;
            reportModel = reportModel_;
            selectedDateFrom = s1;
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

    class MultithreadingPayoutReport implements Runnable {

        private String to;
        PayoutReportModel orderReportModel;
        String selectedDateFrom;
        String selectedDateTo;
        String locationName;
        String type;
        int paperWidth;

        // the fifth argument is not kept; the shared currency is used instead
        public MultithreadingPayoutReport(String to_, PayoutReportModel reportModel_, String s1, String selectedDateTo_, String s, String locationName_, String type_, int paperWidth_) {
            to = to_;
            orderReportModel = reportModel_;
            selectedDateFrom = s1;
            selectedDateTo = selectedDateTo_;
            locationName = locationName_;
            type = type_;
            paperWidth = paperWidth_;
        }

        @Override
        public void run() {
            runPayoutReportThreadCode(1, to, orderReportModel, selectedDateFrom, selectedDateTo, MainActivity.currency, locationName, type, paperWidth);
        }
    }

    /**
     * Unlike the daily, device and payout reports, this runnable keeps its own currency. Its
     * constructor takes locationName before currency, and the run call passes them in that same
     * order, while the other report constructors put their unused currency argument before
     * locationName.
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

        public MultithreadingOrderReport(String to_, OrderReportModel reportModel_, String s1, String selectedDateTo_, String locationName_, String currency_, String type_, int paperWidth_) {
            to = to_;
            orderReportModel = reportModel_;
            selectedDateFrom = s1;
            selectedDateTo = selectedDateTo_;
            currency = currency_;
            type = type_;
            locationName = locationName_;
            paperWidth = paperWidth_;
        }

        @Override
        public void run() {
            runOrderReportThreadCode(1, to, orderReportModel, selectedDateFrom, selectedDateTo, locationName, currency, type, paperWidth);
        }
    }

    class MultithreadingOpenDrawer implements Runnable {

        private String to;
        private boolean isBle;
        private MethodChannel.Result methodChannelResult;
        private boolean isReturnResult;
        private String printer_type;

        public MultithreadingOpenDrawer(String to_, boolean isBle_, MethodChannel.Result methodChannelResult_, boolean isReturnResult_, String printer_type_) {
            to = to_;
            isBle = isBle_;
            methodChannelResult = methodChannelResult_;
            isReturnResult = isReturnResult_;
            printer_type = printer_type_;
        }

        @Override
        public void run() {
            runOpenDrawer(1, to, isBle, methodChannelResult, isReturnResult, printer_type);
        }
    }

    /**
     * Keeps the currency given to its constructor and takes no location name.
     */
    class MultithreadingEmployeeAllReport implements Runnable {

        private String to;
        EmployeeReportAllModel employeeReportAllModel;
        String selectedDateFrom;
        String selectedDateTo;
        String currency;
        String type;
        int paperWidth;

        public MultithreadingEmployeeAllReport(String to_, EmployeeReportAllModel reportModel_, String s1, String selectedDateTo_, String currency_, String type_, int paperWidth_) {
            to = to_;
            employeeReportAllModel = reportModel_;
            selectedDateFrom = s1;
            selectedDateTo = selectedDateTo_;
            currency = currency_;
            type = type_;
            paperWidth = paperWidth_;
        }

        @Override
        public void run() {
            runEmployeeAllReportThreadCode(1, to, employeeReportAllModel, selectedDateFrom, selectedDateTo, currency, type, paperWidth);
        }
    }

    class MultithreadingBitmapPrint implements Runnable {

        String to;
        Bitmap img;

        public MultithreadingBitmapPrint(String s, Bitmap img_) {
            to = s;
            img = img_;
        }

        @Override
        public void run() {
            runImagePrintThreadCode(1, to, img);
        }
    }




    /**
     * Searches for Star printers of the requested port type off the main thread, then reports what
     * it found to Flutter as JSON through the model's MethodChannel result.
     */
    public class SearchTask extends AsyncTask<MethodChannelStarModel, Void, Void> {

        Context context;
        private List<PortInfo> mPortList;

        SearchTask(Context c) {
            this.context = c;
        }

        /**
         * Starts with a default instance so that the catch block can still log getPrinterType when
         * the first element could not be read.
         */
        MethodChannelStarModel methodChannelStarModel = new MethodChannelStarModel();

        @Override
        protected Void doInBackground(MethodChannelStarModel... methodChannelStarModellist) {
            try {
                // Only the first model is used; any further ones are ignored.
                methodChannelStarModel = methodChannelStarModellist[0];
                writeToLog("Searching star printer1: " + methodChannelStarModel.getPrinterType());

                mPortList = StarIOPort.searchPrinter(methodChannelStarModel.getPrinterType(), MainActivity.this);

            } catch (Exception e) {
                writeToLog("Searching star printer EEE : " + methodChannelStarModel.getPrinterType() + "  " + e.getMessage());
                // Any failure, including a call with no model, leaves an empty list, so
                // onPostExecute still replies instead of failing on a missing list.
                mPortList = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ArrayList<UsbModel.Data> datas = new ArrayList<>();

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
                    // The MAC address is appended in parentheses, so name "X" with address "M"
                    // gives "X(M)". A null address shows up as the text "null".
                    deviceName = deviceName + "(" + mMacAddress + ")";

                    // Always false, and it is sent as the string "false" rather than a boolean.
                    boolean mCashDrawerOpenActiveHigh = false;


                    // Port settings are sent as an empty string, and every entry gets the same
                    // model index.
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
            // Flutter always gets a success, even when the search threw. An empty list therefore
            // means either no printers or a failed search, and the two cannot be told apart from
            // the reply.
            UsbModel usbModel = new UsbModel(datas, printerBrandStar);
            String usbModelJson = gson.toJson(usbModel);

            // The printer list goes in as an already serialized JSON string, so the Flutter side
            // has to decode twice: first the envelope, then the message text.
            MethodChannelResponseModel methodChannelResponseModelSearch = new MethodChannelResponseModel("" + usbModelJson, false, false, "");

            // A plain Gson is used for the envelope, while the inner list came from the pretty
            // printing instance. The inner newlines and indentation end up escaped inside the
            // outer string.
            String methodChannelResponseModelSearchJsonString = new Gson().toJson(methodChannelResponseModelSearch);

            // A MethodChannel result may be answered only once. This is the single reply for the
            // search, and it runs in onPostExecute on the main thread.
            methodChannelStarModel.getMethodChannelResult().success(methodChannelResponseModelSearchJsonString);

        }
    }



}
