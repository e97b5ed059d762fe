/*
 * Renders a shift report of hours per employee per day into a Star printer bitmap job. create
 * crosses two lists from EmployeeReportAllModel. For each employee with a name, it prints the name
 * as a heading, then one line per report day, looking up that employee's hours in the day's data
 * by labour id. createRasterData wraps the resulting bitmap in a print document with a partial
 * cut.
 */
package com.alvolio.pos.printing.posreports;

import android.graphics.Bitmap;
import android.text.Layout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.EmployeeReportAllModel;
import com.alvolio.pos.printing.PrinterFunctions;
import com.alvolio.pos.printing.StarPrintingDataModel;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.util.ArrayList;

public class EmployeeAllReportBitmap {

    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();


    /**
     * The emulation selects the printer command set. The bitmap comes from create with the
     * remaining arguments and is followed by a partial cut with feed.
     */
    public static byte[] createRasterData(
            String storeName,
            String storeAddress,
            EmployeeReportAllModel model,
            String fromDateTime,
            String toDateTime,
            String currency,
            String texts,
            int paperSize,
            StarIoExt.Emulation emulation
    )    {



        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();

        Bitmap bitmap = EmployeeAllReportBitmap.create(
                storeName,
                storeAddress,
                model,
                fromDateTime,
                toDateTime,
                currency,
                texts,
                paperSize
        );
        builder.appendBitmap(bitmap, false);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();

        return builder.getCommands();
    }

    public static Bitmap create(
            String storeName,
            String storeAddress,
            EmployeeReportAllModel model,
            String from,
            String to,
            String currency,
            String texts,
            int paperSize
    )   {
        ArrayList<StarPrintingDataModel> markDownList = new ArrayList<>();

        // A null model throws at getReport, and the catch jumps straight to rendering, so the
        // bitmap then has no rows at all.
        try {
            ArrayList<EmployeeReportAllModel.Report> reportArray = new ArrayList<>();
            ArrayList<EmployeeReportAllModel.Employees>  employeesArray = new ArrayList<>();
            // Null lists are replaced by empty ones, so a missing report or employee list only
            // skips its loop.
            if(model.getReport()!=null)
            {
                reportArray = model.getReport();
            }
            if(model.getEmployees()!=null)
            {
                employeesArray = model.getEmployees();
            }

            markDownList.add(new StarPrintingDataModel("Shift Report", Layout.Alignment.ALIGN_CENTER, PrinterFunctions.titleTextSize, true, false,false, true));
            markDownList.add(new StarPrintingDataModel("From: "+from, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, false, false,false, true));
            markDownList.add(new StarPrintingDataModel("To  : "+to, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, false, false,false, true));

            markDownList.add(PrinterFunctions.emptyLine());

            /* get employees first */
            for(int i=0;i<employeesArray.size();i++)
            {
                EmployeeReportAllModel.Employees employees = null;
                // Null employees and employees without a name are skipped entirely, with no
                // heading, no day lines and no dashed line.
                if(employeesArray.get(i)!=null) {
                    employees = employeesArray.get(i);
                    if(employees.getName()!=null) {
                        String name = employees.getName();
                        markDownList.add(new StarPrintingDataModel(name, Layout.Alignment.ALIGN_CENTER, PrinterFunctions.titleTextSize, true, false, false, true));

                        /* now get all of reports */
                        for (int j = 0; j < reportArray.size(); j++) {
                            EmployeeReportAllModel.Report report = null;

                            if (reportArray.get(j) != null) {
                                report = reportArray.get(j);

                                // Days whose day string is null are left out for all employees.
                                if(report.getDay()!=null) {
                                    String day = report.getDay();

                                    /* now search day in data */
                                    String hrs = "00:00:00";

                                    try{
                                        ArrayList<EmployeeReportAllModel.Report.Data> datas = new  ArrayList<>();
                                        datas = report.getData();

                                        // A null data list stops the search for this day; an
                                        // entry that is null or has no labour id is passed over.
                                        try {
                                            // The loop does not stop at the first match, so when
                                            // several entries share the labour id, the last one
                                            // with a non-empty HrsMin wins. If the employee's own
                                            // labour id is null, equals throws on the first
                                            // non-null entry, and that day prints "-".
                                            for (int k = 0; k < datas.size(); k++) {
                                                if (datas.get(k) != null && employees.getLabourId().equals(datas.get(k).getLabourId()))
                                                {
                                                    if(datas.get(k).getHrsMin()!=null &&
                                                            !datas.get(k).getHrsMin().equals("")
                                                    )
                                                    {
                                                        hrs = datas.get(k).getHrsMin();
                                                    }

                                                }
                                            }
                                        }catch (Exception e){

                                        }


                                    }catch (Exception e){

                                    }

                                    // Example: with day "Mon", no matching entry or a match of
                                    // "00:00:00" prints "Mon :  -", while a match of "02:30:00"
                                    // prints "Mon :  02:30:00".
                                    if(hrs.equals("00:00:00"))
                                    {
                                        hrs = "-";
                                    }

                                    markDownList.add(new StarPrintingDataModel(day +" :  "+hrs, Layout.Alignment.ALIGN_NORMAL, PrinterFunctions.normalTextSize, false, false,false, true));

                                }

                            }

                        }

                        // One dashed line follows each named employee, after all of that
                        // employee's day lines.
                        markDownList.add(PrinterFunctions.dashedLine());
                    }
                }
            }


        } catch (Exception e) {
        }


        // Convert Markdown Text to Bitmap
        int size = 384;
        // The width is 384 unless paperSize equals MainActivity.paperWidthNormal, in which case
        // that value is used as the width.
        if(paperSize==MainActivity.paperWidthNormal)
        {
            size = MainActivity.paperWidthNormal;
        }
        return PrinterFunctions.createBitmapFromText(markDownList, size);
    }

}
