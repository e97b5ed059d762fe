/*
 * Tests drive the app's printer code through Dart, which starts MainActivity under Robolectric,
 * against a FakePrinter that listens on port 9100 and records the bytes it receives. The tests
 * cover cash drawers, Star printer search over the network and Bluetooth, USB listing and
 * permission, printer warnings on an event channel, and printing statistics. Most calls go through
 * call, which waits up to 20 s for the reply. The bytes a printer received are checked with
 * FakePrinter.decode. The USB shadow keeps the app's permission request so a test can answer it
 * later.
 */
package com.alvolio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Config puts PermissionAskingUsbManager in place of Robolectric's own UsbManager shadow for every
 * test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintersAndDrawerTest.PermissionAskingUsbManager.class)
public class PrintersAndDrawerTest {
    /**
     * A new FakePrinter and a new app are made before each test, so no connections or events carry
     * over from an earlier test.
     */
    private FakePrinter printer;
    private Dart dart;

    /** Keeps the permission request the app makes, as the system would before answering it. */
    @Implements(UsbManager.class)
    public static class PermissionAskingUsbManager extends ShadowUsbManager {
        /**
         * Static, so a test can read what the shadow instance stored; it holds the most recent
         * request.
         */
        static PendingIntent asked;

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            // The intent is only stored; the app gets no answer until a test sends it.
            asked = pi;
        }
    }

    @Before
    public void start() throws Exception {
        printer = new FakePrinter(9100);
        dart = new Dart();
    }

    @After
    public void stop() throws Exception {
        printer.close();
    }

    /**
     * Gives null only when no reply came within 20 s. A reply whose value is null becomes the text
     * "null", so the assertNull checks below mean the method never answered.
     */
    private String call(String method, Map<String, Object> arguments) {
        Dart.Reply reply = dart.call(method, arguments, 20000);
        return reply == null ? null : String.valueOf(reply.value);
    }

    @Test
    public void genericDrawerPulsesBothPinsAndAnswers() {
        String reply = call("openDrawerAll", Map.of("mac", "127.0.0.1", "type", "WiFi", "printerBrand", "Generic", "starJson", ""));

        assertTrue(reply, reply.contains("\"result\":true"));
        dart.runUntil(() -> !printer.connections.isEmpty(), 3000);
        assertEquals(2, FakePrinter.decode(printer.all()).drawerPulses);
    }

    @Test
    public void drawerOnPrinterThatDoesNotAnswerGetsTheFailureReply() {
        String reply = call("openDrawerBleWithWifiIp", Map.of("ip_address", "127.0.0.9"));

        assertTrue(reply, reply.contains("\"title\":\"1\"") && reply.contains("\"result\":false"));
    }

    @Test
    public void starDrawerPulses() {
        // The pulse is counted as soon as the reply arrives, without waiting, so this test expects
        // the Star bytes to be written before the app answers.
        String reply = call("openDrawerAll", Map.of("mac", "", "type", "WiFi", "printerBrand", "Star", "starJson", Orders.star("TCP:127.0.0.1")));

        assertTrue(reply, reply.contains("\"result\":true"));
        assertEquals(1, FakePrinter.decode(printer.all()).drawerPulses);
    }

    @Test
    public void wifiMasterDrawersOpenOnlyWhenBothFlagsAsk() {
        String printers = Orders.printers(Orders.wifi(1, "127.0.0.1", 1), Orders.wifi(2, "127.0.0.2", 0));

        assertNull(call("openDrawerWifiUpdated", Map.of("printerListStr", printers, "isForMainTicketPrint", "true", "isOpenDrawer", "false")));
        String reply = call("openDrawerWifiUpdated", Map.of("printerListStr", printers, "isForMainTicketPrint", "true", "isOpenDrawer", "true"));

        assertTrue(reply, reply.contains("\"result\":true"));
        dart.runUntil(() -> !printer.connections.isEmpty(), 3000);
        assertEquals(2, FakePrinter.decode(printer.all()).drawerPulses);
    }

    @Test
    public void starSearchListsNetworkAndBluetoothPrinters() throws Exception {
        Devices.bluetoothPrinter("00:11:22:33:44:55", "Star BT");
        try (DatagramSocket starPrinter = new DatagramSocket(22222, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try {
                    DatagramPacket query = new DatagramPacket(new byte[64], 64);
                    starPrinter.receive(query);
                    byte[] reply = "TSP143IIILAN|00:11:62:AA:BB:CC".getBytes(StandardCharsets.US_ASCII);
                    starPrinter.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            answer.start();

            String network = call("getStarBleWifiDevices", Map.of("brand", "Star", "type", "TCP:"));

            assertTrue(network, network.contains("TSP143IIILAN(00:11:62:AA:BB:CC)") && network.contains("TCP:127.0.0.1"));
        }
        // Runs after the UDP socket is closed. The paired device from the start of the test must
        // be listed as "BT:" plus its MAC.
        String bluetooth = call("getStarBleWifiDevices", Map.of("brand", "Star", "type", "BT:"));
        assertTrue(bluetooth, bluetooth.contains("BT:00:11:22:33:44:55"));
    }

    @Test
    public void usbListsGenericPrintersWithoutStarOnesAndStarOnesForStar() {
        // Vendor 0x0519 is the one AppStart names STAR1 too. The Generic list must show the 0x0416
        // device by VID and PID and leave out 0x0519, while the Star list shows only USB:STAR1.
        Devices.usbPrinter("/dev/bus/usb/001/002", 0x0416, 0x5011, "GEN1");
        Devices.usbPrinter("/dev/bus/usb/001/003", 0x0519, 0x0003, "STAR1");

        String generic = call("getUsbPortDevicesSecondTime", Map.of("brand", "Generic", "printerListStr", Orders.printers()));
        String star = call("getUsbPortDevicesSecondTime", Map.of("brand", "Star", "printerListStr", Orders.printers()));

        assertTrue(generic, generic.contains("VID:0x0416,PID:0x5011"));
        assertFalse(generic, generic.contains("0x0519"));
        assertTrue(star, star.contains("USB:STAR1") && !star.contains("GEN1"));
    }

    @Test
    public void usbPermissionAnswerReachesTheAppsReceiver() throws Exception {
        UsbDevice device = Devices.usbPrinter("/dev/bus/usb/001/002", 0x0416, 0x5011, "GEN1");
        // With the permission revoked, the app must ask for it. Sending the stored intent with
        // EXTRA_PERMISSION_GRANTED false acts as the user refusing. runFor(200) lets the receiver
        // run on the main looper and show its toast.
        org.robolectric.Shadows.shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE))
                .revokePermission(device, RuntimeEnvironment.getApplication().getPackageName());

        call("getUsbPortDevices", Map.of("brand", "Generic", "printerListStr", Orders.printers()));
        dart.runUntil(() -> PermissionAskingUsbManager.asked != null, 5000);
        PermissionAskingUsbManager.asked.send(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        dart.runFor(200);

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Permission denied for device"));
    }

    @Test
    public void warningsReportHealthyAndFaultyPrinters() {
        printer.status[3] = 0x60;
        String printers = Orders.printers(Orders.wifi(1, "127.0.0.1", 1), Orders.wifi(2, "127.0.0.9", 0),
                Orders.printer(3, "127.0.0.1", 0, "WiFi", "Star", Orders.star("TCP:127.0.0.1")));

        // The method never replies, so call spends its full 20 s. The results arrive as one event
        // per printer on the warnings channel, which is then given up to another 20 s.
        assertNull(call("refreshPrinterWarnings", Map.of("printerListStr", printers)));

        String channel = "com.alvolio.pos/events_printer_warnings_checker";
        assertTrue(dart.runUntil(() -> dart.events(channel).size() >= 3, 20000));
        List<String> warnings = dart.events(channel);
        assertTrue(warnings.toString(), warnings.stream().anyMatch(w -> w.contains("\"id\":1") && w.contains("\"isSuccess\":\"false\"") && w.contains("Printer is out of paper")));
        assertTrue(warnings.toString(), warnings.stream().anyMatch(w -> w.contains("\"id\":2") && w.contains("Printer connection error")));
        assertTrue(warnings.toString(), warnings.stream().anyMatch(w -> w.contains("\"id\":3") && w.contains("\"isSuccess\":\"false\"") && w.contains("Printer is out of paper")));
    }

    @Test
    public void healthyPrinterHasNoWarning() {
        // One healthy printer must give isSuccess "true". The test also expects exactly one
        // connection to reach the fake printer within 3 s.
        call("refreshPrinterWarnings", Map.of("printerListStr", Orders.printers(Orders.wifi(1, "127.0.0.1", 1))));

        String channel = "com.alvolio.pos/events_printer_warnings_checker";
        assertTrue(dart.runUntil(() -> !dart.events(channel).isEmpty(), 10000));
        assertTrue(dart.events(channel).get(0), dart.events(channel).get(0).contains("\"isSuccess\":\"true\""));
        assertTrue("the checked port is closed", dart.runUntil(() -> printer.connections.size() == 1, 3000));
    }

    @Test
    public void statisticsAreHalvedOnANewDayAndResetPerPrinter() {
        // Seeds counts of 40 successes and 3 failures with a last reset date in the past. The new
        // day halves them: 40/2 = 20 and, in integer division, 3/2 = 1.
        SharedPreferences stats = RuntimeEnvironment.getApplication().getSharedPreferences("printer_stats", Context.MODE_PRIVATE);
        stats.edit().putInt("printer_127.0.0.1_success", 40).putInt("printer_127.0.0.1_fail", 3)
                .putString("printer_127.0.0.1_starJson", "").putBoolean("printer_127.0.0.1_isStar", false)
                .putString("last_reset_date", "2000-01-01").commit();

        String rates = call("getPrintingRates", Collections.emptyMap());
        assertTrue(rates, rates.contains("\"total_success\":20") && rates.contains("\"total_failed\":1"));

        // Resetting by the printer's MAC answers "true" and removes its counts, so the rates
        // become "[]".
        assertEquals("true", call("resetPrinterStats", Map.of("printerJson", Orders.GSON.toJson(Orders.wifi(1, "127.0.0.1", 1)))));
        assertEquals("[]", call("getPrintingRates", Collections.emptyMap()));
        // Calls dart.call directly because the error reply's value is "code message". An empty MAC
        // must give the code INVALID_MAC.
        Dart.Reply invalid = dart.call("resetPrinterStats", Map.of("printerJson", Orders.GSON.toJson(Orders.wifi(1, "", 1))), 5000);
        assertTrue(String.valueOf(invalid), invalid.value.toString().startsWith("INVALID_MAC"));
    }
}
