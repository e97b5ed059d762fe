/*
 * Background print task over a list of jobs. For each job it builds an EscPosPrinter from the
 * connection and size, prints and cuts every text, then disconnects. The first failure ends the
 * loop with a FINISH code, and onPostExecute passes the last job reached to the callback.
 */
package com.alvolio.pos.printing.escposprint;

import android.os.AsyncTask;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

/**
 * Prints each job's texts in the background, then reports on the main thread through
 * OnPrintFinished: onSuccess once every job printed, onError with the first failure's code.
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Integer, Integer> {
    /**
     * Result codes passed to onError; only FINISH_SUCCESS leads to onSuccess.
     */
    public final static int FINISH_SUCCESS = 1;
    public final static int FINISH_NO_PRINTER = 2;
    public final static int FINISH_PRINTER_DISCONNECTED = 3;
    public final static int FINISH_PARSER_ERROR = 4;

    private final OnPrintFinished onPrintFinished;
    /**
     * Set to each job before it is checked, so after a failure it is the failing job (possibly
     * null), and after success it is the final job.
     */
    private AsyncEscPosPrinter lastPrinter;

    public AsyncEscPosPrint(OnPrintFinished onPrintFinished) {
        this.onPrintFinished = onPrintFinished;
    }

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printersData) {
        // An empty job list counts as no printer rather than as success.
        if (printersData.length == 0) {
            return FINISH_NO_PRINTER;
        }
        for (AsyncEscPosPrinter printerData : printersData) {
            lastPrinter = printerData;
            if (printerData == null || printerData.getPrinterConnection() == null) {
                return FINISH_NO_PRINTER;
            }
            try {
                EscPosPrinter printer = new EscPosPrinter(printerData.getPrinterConnection(), printerData.getPrinterDpi(), printerData.getPrinterWidthMM(), printerData.getPrinterNbrCharactersPerLine());
                for (String text : printerData.getTextsToPrint()) {
                    printer.printFormattedTextAndCut(text);
                }
                printer.disconnectPrinter();
            } catch (EscPosConnectionException e) {
                printerData.getPrinterConnection().disconnect();
                return FINISH_PRINTER_DISCONNECTED;
            } catch (Exception e) {
                printerData.getPrinterConnection().disconnect();
                return FINISH_PARSER_ERROR;
            }
        }
        return FINISH_SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (onPrintFinished == null) {
            return;
        }
        // result is an Integer, unboxed here for the comparison with the int constant.
        if (result == FINISH_SUCCESS) {
            onPrintFinished.onSuccess(lastPrinter);
        } else {
            onPrintFinished.onError(lastPrinter, result);
        }
    }

    public static abstract class OnPrintFinished {
        public abstract void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException);

        public abstract void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter);
    }
}
