/*
 * Runs a background worker that checks Star printers one at a time through
 * Communication.retrieveStatus and reports each result to Flutter. The worker takes printers from
 * checkStarQueueQ, starts a status request, then waits up to 5 s for a token on doneStarQ.
 * checkStarPrinterStatus stores the printer, try count and port settings in static fields before
 * each request. The shared callback reads those fields to report or retry, so only one check can
 * be in flight at a time, and only the worker's wait keeps checks apart.
 */
package com.alvolio.pos.printing.PrinterChecker;

import android.content.Context;

import com.google.gson.Gson;
import com.alvolio.pos.LogsHelper;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.PrinterCheckerModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.model.StarPrinterData;
import com.alvolio.pos.printing.Communication;
import com.alvolio.pos.printing.PrinterSettings;
import com.alvolio.pos.printing.escposprint.EscPosPrinterHelper;
import com.starmicronics.stario.StarPrinterStatus;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class PrinterCheckerStarHelper {
    public static LinkedBlockingDeque<PrinterModel.Printer> checkStarQueueQ = new LinkedBlockingDeque<>();
    public static LinkedBlockingDeque<String> doneStarQ = new LinkedBlockingDeque<>();
    /**
     * Clears both queues and starts the worker thread; the context is kept in contextPC so the
     * callback can use it for retries.
     */
    public static void startCheckingStarPrinterQueue(Context context) {

        doneStarQ.clear();
        checkStarQueueQ.clear();
        contextPC = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while (true) {
                    try {

                        PrinterModel.Printer printer = checkStarQueueQ.take();
                        if (printer != null) {
                            doneStarQ.clear();
                            // Skipped while a print job is running; no token follows, so the
                            // worker waits the full 5 s.
                            if (!EscPosPrinterHelper.isAlreadyInProgress) {
                                checkStarPrinterStatus(printer, "", contextPC, 1);
                            }
                            // Retries run inside the callback, so up to four status requests can
                            // share this 5 s window; a token that arrives later is cleared when
                            // the next printer is taken.
                            doneStarQ.poll(5000, TimeUnit.MILLISECONDS);
                            Thread.sleep(200);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }
    public static Context contextPC = null;
    /**
     * The printer being checked; the callback reports against it, so it must be set before
     * retrieveStatus is called.
     */
    public static PrinterModel.Printer checkedPrinter = null;
    public static StarPrinterData startprinter = null;
    public static String startsettingStr;
    /**
     * Attempt number of the request in flight, starting at 1. It is compared with
     * printerStarConnectionRetryCount (4), so a status showing a fault is retried until attempt 4
     * reports it.
     */
    public static int startCurrentTryCount = 0;
    private static int printerStarConnectionRetryCount = 4;
    /**
     * Receives the status for the current request. A status with a fault flag is retried, or
     * reported as "false" on the last attempt. A null or empty status is reported as "Printer is
     * offline." with no retry. An exception inside is logged, and the callback returns without a
     * token.
     */
    public static Communication.StatusCallback mStatusCallbackStarPrinter = new Communication.StatusCallback() {
        @Override
        public void onStatus(StarPrinterStatus status) {

            try {
                if (status != null && status.rawLength != 0) {
                    String connectionError = "";
                    // Cover open outranks paper empty, which outranks near empty, and any of them
                    // replaces offline; offline is reported only when none of the others is set.
                    if (status.offline) {
                        connectionError = "Printer is offline";
                    }
                    if (status.coverOpen) {
                        connectionError = "Printer cover is open";
                    } else if (status.receiptPaperEmpty) {
                        connectionError = "Printer is out of paper";
                    } else if (status.receiptPaperNearEmptyInner || status.receiptPaperNearEmptyOuter) {
                        connectionError = "Printer is near out of paper.";
                    }
                    if (connectionError.isEmpty()) {
                        MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(checkedPrinter.id, checkedPrinter.address, checkedPrinter.is_master, checkedPrinter.categoriesJson,
                                checkedPrinter.type, checkedPrinter.printCount, checkedPrinter.isOpenDrawer, checkedPrinter.paperType,
                                checkedPrinter.printerBrand, checkedPrinter.starJson, "true",connectionError));
                        try {
                            doneStarQ.put("checkSuccess");
                        } catch (Exception a) {
                        }
                        return;
                    } else {
                        if (startCurrentTryCount < printerStarConnectionRetryCount) {
                            checkStarPrinterStatus(checkedPrinter, startsettingStr, contextPC, (startCurrentTryCount+1));
                            return;
                        } else {
                            MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(checkedPrinter.id, checkedPrinter.address, checkedPrinter.is_master, checkedPrinter.categoriesJson,
                                    checkedPrinter.type, checkedPrinter.printCount, checkedPrinter.isOpenDrawer, checkedPrinter.paperType,
                                    checkedPrinter.printerBrand, checkedPrinter.starJson, "false",connectionError));
                            try {
                                doneStarQ.put("checkError");
                            } catch (Exception a) {
                            }
                            return;
                        }
                    }
                }
                // Reached when the status is null or has no raw bytes; it then falls through to
                // the "checkError" token below.
                MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(checkedPrinter.id, checkedPrinter.address, checkedPrinter.is_master, checkedPrinter.categoriesJson,
                        checkedPrinter.type, checkedPrinter.printCount, checkedPrinter.isOpenDrawer, checkedPrinter.paperType,
                        checkedPrinter.printerBrand, checkedPrinter.starJson, "false","Printer is offline."));

            } catch (Exception e) {
                LogsHelper.writeStringToFileInDoccumentsFolder("PrinterCheckerStarHelper EXCEPTION 2: " + e.getStackTrace().toString());
                return;
            }

            try {
                doneStarQ.put("checkError");
            } catch (Exception a) {
            }

        }
    };

    /**
     * Parses starJson into StarPrinterData and stores it, together with the printer, try count and
     * settings, in the static fields the callback reads. It then builds PrinterSettings and
     * requests the status with a 5000 ms timeout. A null parse result returns without a token, and
     * an unreadable paper size falls back to MainActivity.paperWidthNormal.
     */
    public static void checkStarPrinterStatus(PrinterModel.Printer newprinter, String settingStr, Context context, int currentTryCount) {
        try {
            StarPrinterData printer;
            Gson gson = new Gson();
            String json = newprinter.starJson;
            printer = gson.fromJson(json, StarPrinterData.class);
            if (printer == null) {
                return;
            }
            // Stored only after parsing succeeds, so a failed parse leaves the previous printer's
            // fields in place.
            checkedPrinter = newprinter;
            startCurrentTryCount = currentTryCount;
            startprinter = printer;
            startsettingStr = settingStr;
            int paperSize;
            try {
                paperSize = Integer.parseInt(printer.getmPaperSize());
            } catch (Exception e) {
                paperSize = MainActivity.paperWidthNormal;
            }
            PrinterSettings printerSettingsStar = new PrinterSettings(0, "", "", "", "", false, MainActivity.paperWidthNormal);
            printerSettingsStar.setmPortName(printer.getmPortName());
            printerSettingsStar.setmPortSettings(settingStr);
            printerSettingsStar.setmMacAddress(printer.getmMacAddress());
            printerSettingsStar.setmModelIndex(2);
            printerSettingsStar.setmPaperSize(paperSize);
            printerSettingsStar.setmCashDrawerOpenActiveHigh(false);
            printerSettingsStar.setmModelName(printer.getmModelName());
            Communication.retrieveStatus(context, printerSettingsStar.getPortName(), printerSettingsStar.getPortSettings(), 5000, context, mStatusCallbackStarPrinter);

        } catch (Exception e) {
            // Exceptions are only logged and no token is put, so the worker waits out its 5 s.
            LogsHelper.writeStringToFileInDoccumentsFolder("PrinterCheckerStarHelper EXCEPTION 1: " + e.getStackTrace().toString());
        }
    }

}
