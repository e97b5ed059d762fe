package com.alvolio.pos.printing.escposprint;

import com.alvolio.pos.MainActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Same 6-second fallback as TimmerHelper, but it also marks the printer "to" as no longer
 * printing.
 */
public class TimmerHelper2 {
    private static final HashMap<String, Timer> timers = new HashMap<>();

    /**
     * Each printer has its own timer, so starting it for one printer leaves the pending reset for
     * another in place.
     */
    public static void startTimer(String to) {
        // Stop this printer's existing timer
        Timer timer = timers.remove(to);
        if (timer != null) {
            timer.cancel();
        }
        // Start a new timer
        timer = new Timer();
        timers.put(to, timer);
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
        // Stop the existing timers
        for (Timer timer : timers.values()) {
            timer.cancel();
        }
        timers.clear();
    }

    public static boolean isPrintingOn() {
        return EscPosPrinterHelper.isAlreadyInProgress;
    }

}
