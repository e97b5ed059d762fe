package com.alvolio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Kept apart: the failed job stays on the retry queue of this JVM and is printed again later. */
@RunWith(RobolectricTestRunner.class)
public class PrintRetryTest {
    @Test
    public void failedNotificationJobIsAnsweredAsOnlineOrderToReprint() {
        Map<String, Object> arguments = Orders.ticket(Orders.printers(Orders.wifi(1, "127.0.0.9", 1)));
        // Marks the job as coming from a notification. The reply echoes this with from Online
        // Orders, and orderNum carries the orderId 5001.
        arguments.put("isFromNotification", "true");

        Dart dart = new Dart();
        Dart.Reply reply = dart.call("printAllTickets", arguments, 30000);

        String json = String.valueOf(reply.value);
        assertTrue(json, json.contains("\"result\":false") && json.contains("\"from\":\"Online Orders\"")
                && json.contains("\"orderNum\":\"5001\"") && json.contains("\"isFromNotification\":true"));
    }

    @Test
    public void starReceiptWhoseCopiesFailIsRetriedOnceAtATime() throws Exception {
        Map<String, Object> master = Orders.printer(1, "127.0.0.9", 1, "WiFi", "Star", Orders.star("TCP:127.0.0.9"));
        // Two copies of a Star receipt, sent to an unreachable printer.
        master.put("printCount", 2);

        Dart dart = new Dart();
        Dart.Reply reply = dart.call("printAllTickets", Orders.ticket(Orders.printers(master)), 40000);
        // Leaves 6 s after the reply for the retries to run.
        dart.runFor(6000);

        assertTrue(String.valueOf(reply), reply != null && reply.value.toString().contains("\"result\":false"));
        // The file name carries the date from LogsHelper, so this is the log written on the day
        // the test runs.
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "iMenu_POS_LOGS_" + LogsHelper.getCurrentDateForLogs() + ".txt").toPath()));
        // Three reprint attempts and a single Not Printed Star line are expected; the double space
        // is part of the logged text.
        assertEquals(log, 3, log.split("Trying from  Star Reprint", -1).length - 1);
        assertEquals(log, 1, log.split("Not Printed Star", -1).length - 1);
    }
}
