/*
 * Holds one shared timer that clears EscPosPrinterHelper.isAlreadyInProgress 6000 ms after the
 * latest startTimer call, and stopTimer cancels that pending reset.
 */
package com.alvolio.pos.printing.escposprint;

import java.util.Timer;
import java.util.TimerTask;

public class TimmerHelper {
    /**
     * Only one reset is ever pending: startTimer cancels the old timer, which restarts the 6000 ms
     * countdown.
     */
    private static Timer timer;
    public static void startTimer() {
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

    /**
     * Reads the flag of EscPosPrinterHelper, not the flag of the test-print helper.
     */
    public static boolean isPrintingOn() {
        return EscPosPrinterHelper.isAlreadyInProgress;
    }

}
