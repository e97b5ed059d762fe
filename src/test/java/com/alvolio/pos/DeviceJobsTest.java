/*
 * Drives device-level jobs through a Dart built on a Robolectric activity: each test calls one
 * method by name with an argument map and a number, then checks the reply's value or kind and the
 * effect left in Robolectric's shadows, such as key events, permission requests, the Bluetooth
 * adapter, started intents, files and logs. Every test creates its own Dart first. The os.arch
 * property and the default uncaught-exception handler belong to the whole JVM, so the two tests
 * that change them restore the earlier values in finally blocks.
 */
package com.alvolio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    @Test
    public void hitKeyBoardPressesKeyCodeSevenInTheActivity() {
        Dart dart = new Dart();
        List<String> keys = new ArrayList<>();
        View view = new View(dart.activity);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Records each key as its code plus down or up; add returns true, so the listener also
        // consumes the event. Code 7 is KeyEvent.KEYCODE_0, so the expected list is one press and
        // one release of that key.
        view.setOnKeyListener((v, keyCode, event) -> keys.add(keyCode + (event.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up")));
        dart.activity.setContentView(view);
        // Runs the main looper's pending work after setContentView so the view is in place before
        // focus is asked for; without focus there would be no target for the key events.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(view.requestFocus());

        dart.call("hitKeyBoard", Collections.emptyMap(), 300);

        assertEquals(Arrays.asList("7 down", "7 up"), keys);
    }

    @Test
    public void startAsksForTheMissingPermissions() {
        Dart dart = new Dart();

        // Only the latest permission request is recorded, so all three permissions must have been
        // asked for in one request made while the Dart was created.
        List<String> asked = Arrays.asList(shadowOf(dart.activity).getLastRequestedPermission().requestedPermissions);

        assertTrue(asked.toString(), asked.containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS)));
    }

    @Test
    public void turnOffBluetoothFollowsTheFunctionOnceAllowed() {
        Dart dart = new Dart();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        // Without BLUETOOTH_CONNECT the reply still carries result true, yet the adapter stays on
        // and the permission is requested instead; after the grant, off and on really switch the
        // adapter.
        String reply = String.valueOf(dart.call("turnOffBluetooth", Map.of("function", "off"), 3000).value);
        assertTrue(reply, reply.contains("\"result\":true"));
        assertTrue(adapter.isEnabled());
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(dart.activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        dart.call("turnOffBluetooth", Map.of("function", "off"), 3000);
        assertFalse(adapter.isEnabled());
        dart.call("turnOffBluetooth", Map.of("function", "on"), 3000);
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void unknownSourcesAnswerAndRedirectOnlyWhenNotAllowed() {
        Dart dart = new Dart();
        // Drops any activity started while the Dart was set up, so each null check below sees only
        // what this test's calls started.
        shadowOf(dart.activity).clearNextStartedActivities();
        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        String allowed = String.valueOf(dart.call("checkUnknownSourcePermissionAndRedirect", Collections.emptyMap(), 3000).value);
        assertTrue(allowed, allowed.contains("\"result\":true"));
        assertNull(shadowOf(dart.activity).getNextStartedActivity());

        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // With installs not allowed, the plain check only answers false and starts nothing; only
        // the redirect variant opens the unknown-sources settings screen.
        String plain = String.valueOf(dart.call("checkUnknownSourcePermission", Collections.emptyMap(), 3000).value);
        assertTrue(plain, plain.contains("\"result\":false"));
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
        dart.call("checkUnknownSourcePermissionAndRedirect", Collections.emptyMap(), 3000);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(dart.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cpuArchitectureNamesArmAndX86Abis() {
        Dart dart = new Dart();
        // Switching os.arch between the two calls gets both answers from one Dart; the saved value
        // is put back even if an assertion fails.
        String arch = System.getProperty("os.arch");
        try {
            System.setProperty("os.arch", "aarch64");
            String arm = String.valueOf(dart.call("getCPUArchitecture", Collections.emptyMap(), 3000).value);
            System.setProperty("os.arch", "x86_64");
            String x86 = String.valueOf(dart.call("getCPUArchitecture", Collections.emptyMap(), 3000).value);

            assertTrue(arm, arm.contains("\"title\":\"arm64-v8a\"") && arm.contains("\"from\":\"15\""));
            assertTrue(x86, x86.contains("\"title\":\"x86_64\""));
        } finally {
            System.setProperty("os.arch", arch);
        }
    }

    @Test
    public void clearCacheClearsTheAppsUserData() {
        Dart dart = new Dart();

        dart.call("clearCache", Collections.emptyMap(), 300);

        assertTrue(shadowOf((ActivityManager) dart.activity.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    @Test
    public void deleteImApkEmptiesTheExternalFilesFolder() throws Exception {
        Dart dart = new Dart();
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/com.alvolio.pos/files");
        new File(files, "updates").mkdirs();
        Files.write(new File(files, "updates/im.apk").toPath(), new byte[]{1, 2, 3});

        dart.call("deleteImApkFromDownloads", Map.of("imPOS", "im.apk"), 300);

        // The folder itself must survive while everything in it, the updates subfolder included,
        // is gone, although only im.apk was named.
        assertTrue(files.isDirectory());
        assertEquals(0, files.list().length);
    }

    @Test
    public void logTextIsAppendedToTodaysFileInDocuments() throws Exception {
        Dart dart = new Dart();

        dart.call("writeStringToFileInDoccumentsFolder", Map.of("data", "first line"), 300);
        dart.call("writeStringToFileInDoccumentsFolder", Map.of("data", "second line"), 300);

        // The name carries today's date from LogsHelper, so both writes land in one file; the
        // order check shows the second write is appended, and the contains check shows each line
        // gets text before " : ".
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "iMenu_POS_LOGS_" + LogsHelper.getCurrentDateForLogs() + ".txt");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.indexOf("first line") < text.indexOf("second line") && text.contains(" : second line"));
    }

    @Test
    public void connectionCheckAndRefreshGiveTheirFixedRepliesAndUnknownMethodsAreNotImplemented() {
        Dart dart = new Dart();

        // printersConnectionCheck answers an empty string and refreshConnection answers result
        // true for the same printer list; an unknown method name comes back with kind
        // notImplemented rather than a value.
        assertEquals("", dart.call("printersConnectionCheck", Map.of("printerListStr", Orders.printers()), 3000).value);
        String refresh = String.valueOf(dart.call("refreshConnection", Map.of("printerListStr", Orders.printers()), 3000).value);
        assertTrue(refresh, refresh.contains("\"result\":true"));
        assertEquals("notImplemented", dart.call("noSuchMethod", Collections.emptyMap(), 3000).kind);
    }

    @Test
    public void usbReceiverLogsAttachAndDetach() {
        // Only the Dart's creation comes before the broadcasts, so whatever logs them under the
        // UsbPermissions tag must be in place by then.
        new Dart();
        Context app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UsbPermissions")) {
            logged.add(item.msg);
        }
        assertTrue(logged.toString(), logged.contains("RECEIVED ACTION: " + UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertTrue(logged.toString(), logged.contains("RECEIVED ACTION: " + UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    @Test
    public void uncaughtExceptionIsLoggedThenHandedToTheHandlerBefore() {
        List<Throwable> handled = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This recording handler is installed before the Dart is created, so it is the one the
        // Dart finds in place.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handled.add(e));
        try {
            new Dart();
            RuntimeException crash = new IllegalStateException("crash");

            // Calls whatever default handler is current after the Dart's creation; the assertion
            // shows the crash reaches the earlier handler exactly once, unchanged.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(List.of(crash), handled);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
