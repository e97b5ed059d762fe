package com.alvolio.pos;
import android.content.Context;
import android.graphics.Bitmap;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.alvolio.pos.model.DailyReportModel;
import com.alvolio.pos.model.DeviceReportModel;
import com.alvolio.pos.model.EmployeeReportAllModel;
import com.alvolio.pos.model.OrderReportModel;
import com.alvolio.pos.model.PayoutReportModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.printing.PrinterStar;
import com.alvolio.pos.printing.escposprint.ESCPosReceiptHelper;
import com.alvolio.pos.printing.escposprint.EscPosPrinterHelperPrintReports;
import com.alvolio.pos.printing.posreports.OrderReportBitmap;
import com.sun.jna.Pointer;

import io.flutter.embedding.android.FlutterFragmentActivity;
import java.util.ArrayList;

/**
 * Flutter host activity that also sends report jobs to the configured printers. Star printers go
 * through PrinterStar; all others get ESC/POS text built by ESCPosReceiptHelper.
 */
public class MainActivity extends FlutterFragmentActivity {

    /**
     * Static and shared by the nested runnables, the worker threads and the PrinterStar calls
     * below.
     */
    public static Context context;
    /**
     * Width in dots used when a printer's paper type is unknown or cannot be read; equals the
     * width for paper type 1.
     */
    public static int paperWidthDefault=576;
    public static String printerBrandStar="Star";
    private MainActivity activity;
    /**
     * Maps the printer's paper type to a width in dots. Type 0 or 1 gives 576 and type 2 gives
     * 377. Any other value, or an exception such as a null printer, falls back to
     * paperWidthDefault.
     */
    int getPaperWidth(PrinterModel.Printer pos){
        int paperWidth=paperWidthDefault;
        try {
            int paper_type=pos.getPaperType();
            // 0 means no paper type set; treat it as 80mm (type 1)
            if (paper_type==0){
                paper_type=1;
            }
            if (paper_type==1){
                paperWidth=576;
            }else if(paper_type==2){
                paperWidth=377;
            }
        }catch (Exception e){

        }
        return paperWidth;
    }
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
                // The brand must equal "Star" exactly, case included. A null or any other brand
                // takes the ESC/POS path.
                if (printerBrand.equals(printerBrandStar)){
                    isStar=true;
                }
            }
            // Only printers whose is_master is exactly 1 print reports; all others are skipped.
            if (isMaster){
                if (!isStar){
                    // Non-Star printers print on a new thread, so this method returns before the
                    // job is built or sent. Each master printer gets its own thread.
                    Thread thread=new Thread(new MultithreadingDailyReport(printer_address,reportModel,dateFrom,dateTo,currency,locationName,connection_type,paperWidth));
                    thread.start();
                }else{
                    // Star printers are handed to PrinterStar directly on the caller's thread,
                    // together with their stored Star JSON.
                    new PrinterStar(MainActivity.context,activity).runDailyReportStar(printerJson,printer_address,reportModel,dateFrom,dateTo,currency,locationName,connection_type,paperWidth);
                }
            }

        }
    }
    /**
     * myCurrency is passed through separately from currencyName; only the device report carries
     * both.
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
                    // The order-report runnable takes locationName before currencyName, unlike the
                    // other report runnables; keep this argument order when editing.
                    Thread thread=new Thread(new MultithreadingOrderReport(printer_address,reportModel,dateFrom,dateTo,locationName,currencyName,connection_type,paperWidth));
                    thread.start();
                }else{
                    new PrinterStar(MainActivity.context,activity).runOrderReportStar(printerJson,printer_address,reportModel,dateFrom,dateTo,locationName,currencyName,connection_type,paperWidth);
                }
            }

        }
    }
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
     * Holds the arguments of one daily-report job so they can be used later on a background
     * thread. One instance is made per master printer.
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
     * Builds the receipt on the worker thread, then sends it from a second new thread, so the
     * content is complete before that thread starts. The other run...ThreadCode methods follow the
     * same two steps.
     */
    void runDailyReportThreadCode(int isLabel, String to, DailyReportModel reportModel, String dateFrom, String dateTo, String currencyName, String locationName,String type,int paperWidth) {
        ESCPosReceiptHelper escPosReceiptHelperForPrintDocument =new ESCPosReceiptHelper();
        StringBuilder content=escPosReceiptHelperForPrintDocument.buildDailyReportReceipt(reportModel,dateFrom,dateTo,currencyName,locationName,paperWidth);

        // Passes the static MainActivity.context that all print paths share.
        Thread thread = new Thread(new EscPosPrinterHelperPrintReports(to, type, context, content));
        thread.start();
    }
    void runDeviceReportThreadCode(int isLabel, String to, DeviceReportModel reportModel, String dateFrom, String dateTo, String currencyName, String locationName,String type,String currency,int paperWidth) {
        ESCPosReceiptHelper escPosReceiptHelperForPrintDocument =new ESCPosReceiptHelper();
        StringBuilder content=escPosReceiptHelperForPrintDocument.buildDeviceReportReceipt(reportModel,dateFrom,dateTo,currencyName,locationName,currency,paperWidth);
        Thread thread = new Thread(new EscPosPrinterHelperPrintReports(to, type, context, content));
        thread.start();

    }
    void runPayoutReportThreadCode(int isLabel, String to, PayoutReportModel reportModel, String dateFrom, String dateTo, String currencyName, String locationName,String type,int paperWidth) {
        ESCPosReceiptHelper escPosReceiptHelperForPrintDocument =new ESCPosReceiptHelper();
        StringBuilder content=escPosReceiptHelperForPrintDocument.buildPayoutReportReceipt(reportModel,dateFrom,dateTo,currencyName,locationName,paperWidth);

        Thread thread = new Thread(new EscPosPrinterHelperPrintReports(to, type, context, content));
        thread.start();
    }
    void runOrderReportThreadCode(int isLabel, String to, OrderReportModel reportModel, String dateFrom, String dateTo,  String locationName,String currencyName,String type,int paperWidth) {
        ESCPosReceiptHelper escPosReceiptHelperForPrintDocument =new ESCPosReceiptHelper();
        StringBuilder content=escPosReceiptHelperForPrintDocument.buildOrderReportReceipt(reportModel,dateFrom,dateTo,locationName,currencyName,type,paperWidth);

        Thread thread = new Thread(new EscPosPrinterHelperPrintReports(to, type, context, content));
        thread.start();
    }
    void runEmployeeAllReportThreadCode(int isLabel, String to, EmployeeReportAllModel employeeReportAllModel, String dateFrom, String dateTo, String currencyName,String type,int paperWidth) {
        ESCPosReceiptHelper escPosReceiptHelperForPrintDocument =new ESCPosReceiptHelper();
        StringBuilder content=escPosReceiptHelperForPrintDocument.buildEmployeeShiftReport(employeeReportAllModel,dateFrom,dateTo,currencyName,paperWidth);

        Thread thread = new Thread(new EscPosPrinterHelperPrintReports(to, type, context, content));
        thread.start();
    }


    /**
     * Prints one row in three columns. The name goes at the current left position, the quantity
     * starts at the middle of the page, and the total starts 30 dots from the right edge. For a
     * 576-dot page these positions are 288 and 546.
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
     * Prints the order report as a single raster image over an AutoReplyPrint port that is already
     * open. It then feeds, cuts, beeps and closes the port.
     */
    private void printOrderReportPointerNew(Pointer Printer,OrderReportModel reportModel, String selectedDateFrom, String selectedDateTo, String currency, String locationName,int pageWidth) {
        String dash = "";
        // One space per 12 dots of width: 48 for a 576-dot page and 31 for a 377-dot page.
        int dashCount=pageWidth/12;
        for (int j=0;j<dashCount;j++){
            dash+=" ";
        }
        // The reset comes first so that the multibyte mode and encoding set next are not cleared
        // by it.
        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(Printer);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(Printer);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(Printer, 1);

        AutoReplyPrint.INSTANCE.CP_Label_BackPaperToPrintPosition(Printer);

        // The bitmap is always drawn 576 dots wide, whatever pageWidth is; the raster call below
        // rescales it to the page width.
        Bitmap bitmap = OrderReportBitmap.create("","to",reportModel,selectedDateFrom,selectedDateTo,currency,locationName,"USB",576);
        // A missing or zero-sized bitmap would make the height ratio meaningless, so the method
        // returns before any paper is fed or cut.
        if (bitmap==null||bitmap.getWidth()==0||bitmap.getHeight()==0) return;
        // scale the image to the page width, keeping its aspect ratio
        AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap( Printer, pageWidth, (int)(pageWidth*((double)bitmap.getHeight()/bitmap.getWidth())), bitmap, 2, 0);

        AutoReplyPrint.INSTANCE.CP_Label_FeedPaperToTearPosition(Printer);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(Printer, "  ");

        // Feeds 5 + 2 + 2 = 9 lines in total before the full cut.
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(Printer, 5);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(Printer, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(Printer, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(Printer);

        playBeep(Printer);

        // The result of turning bold off only decides whether closing the port is guarded; the
        // port is closed on both paths.
        boolean isBoldOff=AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold( Printer, 0 );

        // Waits up to 30000 ms for the printer to report the job result, so the port is not closed
        // while data is still being printed.
        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult( Printer, 30000 );
        if (isBoldOff) {
            AutoReplyPrint.INSTANCE.CP_Port_Close(Printer);
        }else{
            // Any exception thrown while closing the port is discarded here.
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(Printer);
            }catch (Exception e){

            }
        }
    }

}
