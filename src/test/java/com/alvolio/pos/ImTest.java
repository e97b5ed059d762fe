/*
 * Drives the app's IM start-up through Dart calls against one shared set of local servers and
 * checks the state events, the saved config and the forwarded order events. It also checks that
 * log lines whose upload failed are resent later. ImServers is started once before all tests and
 * closed after them, so both IM tests log in against the same servers. The log test runs its own
 * HTTP server on an ephemeral port and points the app at it through the imenu preferences.
 */
package com.alvolio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import com.alvolio.pos.services.OrderUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** XMPP against prosody on 127.0.0.1:5222 and the config fetch against a server on 127.0.0.1:443 (ImServers). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ImTest {
    /**
     * Channel whose events are the forwarded order messages. The first test expects exactly one
     * entry here after the kitchen sends two bodies.
     */
    private static final String IM_EVENTS = "com.alvolio.pos/events_im_server";
    /**
     * Channel that carries the IM connection states, which reached() searches.
     */
    private static final String STATES = "com.alvolio.pos/events_printer_warnings_checker";
    private static ImServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        // The JSON string holds the settings the config fetch returns, including MasterPIN 1234,
        // which the first test reads back from preferences. The first pair matches the IMusername
        // and IMpassword saved by testStartIm, and sendAsKitchen later names impos_42 as the
        // recipient.
        servers = new ImServers("{\"IMHost\":\"" + ImServers.DOMAIN + "\",\"IMResource\":\"pos\",\"MasterPIN\":\"1234\"}",
                new String[]{"impos_42", "impos_42"}, new String[]{"kitchen", "kitchenpw"});
    }

    @AfterClass
    public static void stopServers() {
        servers.close();
    }

    /**
     * True once any event on the states channel contains the exact fragment
     * "IMServerConnectionData":"<state>". This is what lets the first test check Connected after
     * it has already waited for Authenticated.
     */
    private static boolean reached(Dart dart, String state) {
        return dart.events(STATES).stream().anyMatch(e -> e.contains("\"IMServerConnectionData\":\"" + state + "\""));
    }

    @Test
    public void startIMServiceFetchesTheConfigLogsInAndForwardsOrderMessages() throws Exception {
        Dart dart = new Dart();

        dart.call("startIMService", Map.of("deviceId", "42", "isRegistered", "true"), 300);

        assertTrue(dart.runUntil(() -> reached(dart, "Authenticated"), 40000));
        assertTrue(reached(dart, "Connected"));
        // The fetched MasterPIN must have been saved in the imenu preferences.
        assertEquals("1234", RuntimeEnvironment.getApplication().getSharedPreferences("imenu", Context.MODE_PRIVATE).getString("MasterPIN", ""));
        dart.runFor(5500);
        // The first body is not JSON and the second is an order alert. Only the second is expected
        // to produce an event.
        servers.sendAsKitchen("impos_42", "not json", "{\"alertType\":\"1\",\"Massage\":\"Order 21\\n New Order\",\"restId\":\"77\"}");

        assertTrue(dart.runUntil(() -> !dart.events(IM_EVENTS).isEmpty(), 10000));
        // Extra time so that a second, unwanted event would show up before the count is checked.
        dart.runFor(500);
        assertEquals(1, dart.events(IM_EVENTS).size());
        // The Massage text "Order 21\n New Order" is cut at its newline, giving orderNumber "Order
        // 21". alertType and restId pass through unchanged.
        assertEquals("{\"orderNumber\":\"Order 21\",\"alertType\":\"1\",\"restId\":\"77\"}", dart.events(IM_EVENTS).get(0));
    }

    @Test
    public void testStartImStartsTheServiceWithTheSavedLogin() {
        // Saves a login directly instead of fetching config, so test_start_im must reach
        // Authenticated from the preferences alone.
        RuntimeEnvironment.getApplication().getSharedPreferences("imenu", Context.MODE_PRIVATE).edit()
                .putString("IMHost", ImServers.DOMAIN).putString("IMResource", "pos")
                .putString("IMusername", "impos_42").putString("IMpassword", "impos_42").commit();
        Dart dart = new Dart();

        dart.call("test_start_im", Map.of(), 300);

        assertTrue(dart.runUntil(() -> reached(dart, "Authenticated"), 40000));
    }

    @Test
    public void logLinesOfFailedUploadsAreSentOnceWithTheNextUpload() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logServer.createContext("/log", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The first two uploads get 500 and the third gets 200. Lines from uploads 1 and 2
            // therefore have to be carried into upload 3.
            exchange.sendResponseHeaders(bodies.size() < 3 ? 500 : 200, -1);
            exchange.close();
        });
        logServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("imenu", Context.MODE_PRIVATE).edit().putString("doLog", "1")
                    .putString("LogToServerURL", "http://127.0.0.1:" + logServer.getAddress().getPort() + "/log").commit();
            for (int upload = 1; upload <= 3; upload++) {
                for (int line = 0; line < 10; line++) {
                    OrderUtil.logToServer("line " + upload + "." + line, app);
                }
                final int sent = upload;
                long end = System.currentTimeMillis() + 5000;
                // Waits up to 5 s for this round's body to arrive; one body is expected per round.
                while (bodies.size() < sent && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
                Thread.sleep(300); // the uploader reads the answer
            }

            String last = bodies.get(2);
            assertEquals(last, 30, last.split("-line ", -1).length - 1);
            assertTrue(last, last.contains("-line 1.0\n") && last.contains("-line 3.9\n"));
        } finally {
            // Stopped with no delay, even when an assertion has failed.
            logServer.stop(0);
        }
    }
}
