package com.alvolio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;

import com.alvolio.pos.services.newim.NewIMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The NewIM server's fixed host name reaches this test's server on 127.0.0.1:6223 through -Djdk.net.hosts.file. */
@RunWith(RobolectricTestRunner.class)
public class NewImTest {
    @Test
    public void startIMServiceRunsNewImInForegroundAndLogsIn() throws Exception {
        AtomicReference<String> login = new AtomicReference<>();
        // Listens on loopback only, with a backlog of 5; the socket closes when the try block
        // ends.
        try (ServerSocket server = new ServerSocket(6223, 5, InetAddress.getLoopbackAddress())) {
            Thread serve = new Thread(() -> {
                try (Socket client = server.accept()) {
                    InputStream in = client.getInputStream();
                    ByteArrayOutputStream frame = new ByteArrayOutputStream();
                    // Reads byte by byte until the frame terminator '!' or the end of the stream.
                    for (int b; (b = in.read()) >= 0; ) {
                        frame.write(b);
                        if (b == '!') {
                            break;
                        }
                    }
                    login.set(frame.toString(StandardCharsets.UTF_8));
                    // Two frames, an OK reply and a PING, each running from ^ to !.
                    client.getOutputStream().write("^0101|1|OK|!^0202|2|PING|!".getBytes(StandardCharsets.UTF_8));
                    // Keeps the connection open so the client can read the reply before the socket
                    // closes.
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
            });
            serve.start();
            Dart dart = new Dart();

            dart.call("startIMService", Map.of("deviceId", "42", "isRegistered", "true"), 300);

            assertTrue(dart.runUntil(() -> login.get() != null, 10000));
            // Expected frame: code 0101, a 36-character id of hex digits and hyphens, then
            // IMPOS_42 three times. deviceId 42 becomes IMPOS_42.
            assertTrue(login.get(), login.get().matches("\\^0101\\|[0-9a-f-]{36}\\|IMPOS_42\\|IMPOS_42\\|IMPOS_42\\|!"));
            Service newIm = dart.services.stream().filter(s -> s instanceof NewIMService).findFirst().orElse(null);
            assertNotNull(newIm);
            assertNotNull(shadowOf(newIm).getLastForegroundNotification());
            // The username is stored in lower case, as impos_42.
            assertEquals("impos_42", RuntimeEnvironment.getApplication().getSharedPreferences("imenu", Context.MODE_PRIVATE).getString("IMusername", ""));
        }
    }

    @Test
    public void savedDeviceIdGivesTheSameLoginIdAfterARestart() {
        // With only new_im_device_id saved, constructing Dart is enough for DEVICE_ID to read
        // IMPOS_42, the same id the first test logs in with.
        RuntimeEnvironment.getApplication().getSharedPreferences("imenu", Context.MODE_PRIVATE).edit().putString("new_im_device_id", "42").commit();

        new Dart();

        assertEquals("IMPOS_42", MainActivity.DEVICE_ID);
    }
}
