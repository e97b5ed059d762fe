/*
 * Appends timestamped lines to a per-day text file in the public Documents directory of external
 * storage. Each write builds the file name from the current day, opens the file in append mode,
 * writes the date-time, a space-colon-space separator and the message on one line, then closes the
 * file. Every failure, including unmounted storage, is dropped silently, so logging never throws
 * to its caller.
 */
package com.alvolio.pos;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogsHelper {
    public static void writeStringToFileInDoccumentsFolder(String error) {
        try {
            String logFileName = "iMenu_POS_LOGS_.txt";

                try {
                    // The day, month and four-digit year are joined by underscores; if the date
                    // text comes back empty, the name matches the fallback set just above.
                    logFileName = "iMenu_POS_LOGS_" + getCurrentDateForLogs() + ".txt";
                } catch (Exception e) {
                }


            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                File logFile = new File(root, logFileName);

                try {
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }
                    // Append mode keeps earlier lines, and try-with-resources closes the writer
                    // even if a write fails.
                    try (FileWriter fileWriter = new FileWriter(logFile, true)) {
                        fileWriter.append(getCurrentDateTime() + " : " +error);
                        fileWriter.append("\n");
                    }
                } catch (IOException e) {
                }

            }
        } catch (Exception ex) {
        }
    }

    public static String getCurrentDateTime() {
        try {
            // A new formatter is built on each call, using the device's default locale and time
            // zone, so no SimpleDateFormat instance is shared between threads.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            return dateFormat.format(new Date(timestamp.getTime()));
        } catch (Exception ex) {
        }
        // An empty result makes the log line start with the separator itself.
        return "";
    }

    public static String getCurrentDateForLogs() {
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            return dateFormat.format(new Date(timestamp.getTime()));
        } catch (Exception ex) {
        }
        return "";
    }
}
