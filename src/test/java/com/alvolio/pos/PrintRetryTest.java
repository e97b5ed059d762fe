package com.alvolio.pos;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Kept apart: the failed job stays on the retry queue of this JVM and is printed again later. */
@RunWith(RobolectricTestRunner.class)
public class PrintRetryTest {
    @Test
    public void failedNotificationJobIsAnsweredAsOnlineOrderToReprint() {
        Map<String, Object> arguments = Orders.ticket(Orders.printers(Orders.wifi(1, "127.0.0.9", 1)));
        arguments.put("isFromNotification", "true");

        Dart dart = new Dart();
        Dart.Reply reply = dart.call("printAllTickets", arguments, 30000);

        String json = String.valueOf(reply.value);
        assertTrue(json, json.contains("\"result\":false") && json.contains("\"from\":\"Online Orders\"")
                && json.contains("\"orderNum\":\"5001\"") && json.contains("\"isFromNotification\":true"));
    }
}
