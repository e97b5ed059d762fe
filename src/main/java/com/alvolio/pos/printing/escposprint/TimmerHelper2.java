package com.alvolio.pos.printing.escposprint;

import com.alvolio.pos.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Same 6-second fallback as TimmerHelper, but it also marks the printer "to" as no longer
 * printing.
 */
public class TimmerHelper2 {
    private static Timer timer;

    /**
     * The single static timer is shared by all printers, so starting it for one printer cancels
     * the pending reset for another.
     */
    public static void startTimer(String to) {
        // Stop any existing timer
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Start a new timer
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                MainActivity.addUpdateAlreadyPrintingMap(to, false);
                //Reset Printing flag status
                EscPosPrinterHelper.isAlreadyInProgress = false;
            }
        }, 6000);

    }

    public static void stopTimer() {
        // Stop the existing timer
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static boolean isPrintingOn() {
        return EscPosPrinterHelper.isAlreadyInProgress;
    }

}
