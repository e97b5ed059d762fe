package com.alvolio.pos;
import android.graphics.Bitmap;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.alvolio.pos.model.DailyReportModel;
import com.alvolio.pos.model.EmployeeReportAllModel;
import com.alvolio.pos.printing.posreports.DailyReportBitmap;
import com.sun.jna.Pointer;

import io.flutter.embedding.android.FlutterFragmentActivity;
import java.util.ArrayList;

public class MainActivity extends FlutterFragmentActivity {
    public static String currency = "";
    public static boolean showPoundGBP = true;

    /**
     * Prints one block per named employee with one line per day, then cuts, beeps and closes the
     * port.
     */
    private void printEmployeeAllReportPointer(final Pointer h, EmployeeReportAllModel employeeReportAllModel, String startDate, String endDate, String currency, int widthPx) {
        String strLine = "";

        ArrayList<EmployeeReportAllModel.Report> reports = new ArrayList<>();
        ArrayList<EmployeeReportAllModel.Employees> employees = new ArrayList<>();
        // Null lists fall back to empty ones, so only the header, feeds and cut are printed.
        if(employeeReportAllModel.getReport()!=null){
            reports = employeeReportAllModel.getReport();
        }
        if(employeeReportAllModel.getEmployees()!=null){
            employees = employeeReportAllModel.getEmployees();
        }
        /*Line*/
        for(int i = 0; i < widthPx / 12; i++){
            // One dash per 12 px of width, e.g. 576 px gives 48 dashes.
            strLine = strLine + "-";
        }

        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(h);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(h);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(h, 1);

        // Uses the currency parameter, not the static field. The character set and codepage change
        // only for "£" while showPoundGBP is set.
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
                        String h3 = "00:00:00";
                        // Any exception, such as a null data list or a null labour id, stops the
                        // scan and keeps the hours found so far.
                        try {
                            ArrayList<EmployeeReportAllModel.Report.Data> data = new ArrayList<>();
                            data = report.getData();
                            // If several entries match the employee, the last one with non-empty
                            // hours wins.
                            for (int positionL = 0; positionL < data.size(); positionL++) {
                                if (data.get(positionL).getLabourId().equals(employee.getLabourId())) {
                                    if(data.get(positionL).getHrsMin()!=null && !data.get(positionL).getHrsMin().equals("")) {
                                        h3 = data.get(positionL).getHrsMin();
                                    }
                                }
                            }
                        }catch (Exception e){}
                        // A day with no matching hours, or an exact zero, is printed as "-".
                        if(h3.equals("00:00:00")){
                            h3 = "-";
                        }
                        /*Printing*/
                        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(h, 0, 0);
                        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 0);
                        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(h, title + " :  " + h3);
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
        // Only this boolean result decides whether the close is wrapped in try. Both branches
        // close the port.
        boolean b = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 0);
        // Waits for the print result, timeout 30000, before the port is closed.
        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(h, 30000);
        if(b){
            AutoReplyPrint.INSTANCE.CP_Port_Close(h);
        }else{
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(h);
            }catch ( Exception e){}
        }
    }

    private void printDailyReportPointer(final Pointer h, DailyReportModel dailyReportModel, String startDate,  String endDate, String currency, String deviceType, int widthPx) {
        String page = "";
        for(int i = 0; i < widthPx / 12; i++){
            page = page + " ";
        }

        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(h);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(h);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(h, 1);
        // Moves the paper back to the print position before the raster image is sent.
        AutoReplyPrint.INSTANCE.CP_Label_BackPaperToPrintPosition(h);
        // Uses the static currency field, not the parameter, and always renders at 576 px.
        Bitmap bitmap = DailyReportBitmap.create("", "to", dailyReportModel, startDate, endDate, MainActivity.currency, deviceType, "USB", 576);
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Guards the division below. With a null or zero-sized bitmap nothing further runs
            // here, including the cut, the beep and the port close.
            if (bitmapWidth != 0 && bitmapHeight != 0) {
                // Scales the fixed 576-wide bitmap to widthPx and keeps its aspect ratio, e.g.
                // 576x1200 at widthPx 384 gives 800 rows.
                int previewHeightPx = (int) (widthPx * ((double) bitmapHeight / (double) bitmapWidth));
                AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(h, widthPx, previewHeightPx, bitmap, 2, 0);
                AutoReplyPrint.INSTANCE.CP_Label_FeedPaperToTearPosition(h);
                AutoReplyPrint.INSTANCE.CP_Pos_PrintText(h, "  ");
                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 5);
                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 2);

                AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 2);
                AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(h);
                playBeep(h);
                boolean b = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 0);
                AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(h, 30000);
                if(b){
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
}
