/*
 * Checks how push messages and analytics calls reach the Flutter side. push builds a
 * FcmMessagingService through Robolectric and hands it a RemoteMessage; the tests then wait on the
 * Dart for events on the IM event channel and inspect started activities, the latest wake lock and
 * the service's log tag.
 */
package com.alvolio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvolio.pos.services.FcmMessagingService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private static final String IM_EVENTS = "com.alvolio.pos/events_im_server";

    /** Hands a push to the service as Firebase does. */
    private static void push(Map<String, String> data) {
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage("firebase", data, null));
    }

    @Test
    public void pushReachesFlutterWithoutTheNewOrderSuffix() {
        Dart dart = new Dart();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // alertType 1 is the quiet case: the text before the line break becomes orderNumber and no
        // activity is started.
        push(Map.of("alertType", "1", "message", "Order 12\n New Order", "restId", "77"));

        assertTrue(dart.runUntil(() -> !dart.events(IM_EVENTS).isEmpty(), 3000));
        assertEquals("{\"orderNumber\":\"Order 12\",\"alertType\":\"1\",\"restId\":\"77\"}", dart.events(IM_EVENTS).get(0));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void urgentPushBringsTheAppToFrontAndWakesTheDevice() {
        Dart dart = new Dart();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // alertType 2 starts MainActivity and holds a wake lock before push returns; the event
        // itself is given a longer wait.
        push(Map.of("alertType", "2", "message", "Order 13\n New Order", "restId", "77"));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(dart.runUntil(() -> !dart.events(IM_EVENTS).isEmpty(), 10000));
        assertTrue(dart.events(IM_EVENTS).get(0).contains("\"orderNumber\":\"Order 13\""));
    }

    @Test
    public void pushWithoutAlertTypeSendsNothing() {
        Dart dart = new Dart();

        push(Map.of("message", "hello"));

        // Waits a fixed time, since runUntil cannot wait for something not to happen.
        dart.runFor(1500);
        assertTrue(dart.events(IM_EVENTS).isEmpty());
    }

    @Test
    public void refreshedTokenIsLoggedThenTheFetchedOne() {
        Dart dart = new Dart();

        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken("token-abc-123");

        dart.runFor(100);
        List<String> logged = ShadowLog.getLogsForTag("MyFirebaseMsgService").stream().map(log -> log.msg).collect(Collectors.toList());
        // The token given to onNewToken is logged first; the second line shows the follow-up fetch
        // of the current token fails here.
        assertEquals(List.of("refreshed token: token-abc-123", "Fetching FCM registration token failed"), logged);
    }

    @Test
    public void tagEventLogsTheEventAndIsNotAnsweredNotImplemented() {
        Dart dart = new Dart();

        // Expects null rather than a reply of kind notImplemented, while both the named event and
        // SELECT_CONTENT are logged.
        Dart.Reply reply = dart.call("Tag_Event", Map.of("eventName", "order_printed"), 1000);

        assertEquals(null, reply);
        assertTrue(FirebaseAnalytics.loggedEvents.contains("order_printed"));
        assertTrue(FirebaseAnalytics.loggedEvents.contains("SELECT_CONTENT"));
    }
}
