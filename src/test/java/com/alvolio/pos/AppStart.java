package com.alvolio.pos;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * The program's start (not a test; surefire's default includes skip it): builds MainActivity as
 * Flutter does, then for each {"method": ..., "arguments": {...}} of the file named by -Dcalls calls
 * printerChannel ({"push": {data}} hands a push message to FcmMessagingService as Firebase would, {"token": ...} a refreshed token), waits for the reply (-Dwait ms, default 20000) and prints it, with every event Java
 * pushed and every invokeMethod it made. A byte[] reply is written to a PNG file and its path printed.
 * With -Dprinter=9100 FakePrinters listen on 127.0.0.1:9100 and 127.0.0.2:9100 and what they received is printed after each call.
 * -Dlog=true prints Android's log. -Dim=ID starts prosody and the config server (ImServers) with the XMPP users
 * impos_ID and kitchen; {"imMessage": body} sends a chat message from kitchen to impos_ID. Another POS device on
 * the LAN is played with {"datagram": {...}} (UDP to 127.0.0.1:8787) and {"line": ...} (a line to 127.0.0.1:8788).
 * -Dbluetooth=MAC pairs a Bluetooth printer and -Dusb=VENDOR:PRODUCT (hex) attaches a USB printer, both in Robolectric's
 * shadows with their permissions granted; what they received is printed after each call like the TCP printers'.
 * Run: mvn -q test -Dtest=AppStart -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {Devices.RecordingUsbConnection.class, Devices.RecordingBluetoothDevice.class})
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class AppStart {
    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls", "start/example-calls.json");
        long wait = Long.getLong("wait", 20000);
        List<Map<String, Object>> calls = new Gson().fromJson(
                new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        Integer printerPort = Integer.getInteger("printer");
        FakePrinter printer = printerPort == null ? null : new FakePrinter(printerPort);
        FakePrinter kitchen = printerPort == null ? null : new FakePrinter("127.0.0.2", printerPort);
        String imDevice = System.getProperty("im");
        ImServers im = imDevice == null ? null : new ImServers("{\"IMHost\":\"" + ImServers.DOMAIN + "\",\"IMResource\":\"pos\"}",
                new String[]{"impos_" + imDevice, "impos_" + imDevice}, new String[]{"kitchen", "kitchenpw"});
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        String bluetoothMac = System.getProperty("bluetooth");
        if (bluetoothMac != null) {
            Devices.bluetoothPrinter(bluetoothMac, "BT printer");
        }
        String usb = System.getProperty("usb");
        if (usb != null) {
            int vendor = Integer.parseInt(usb.split(":")[0], 16);
            Devices.usbPrinter("/dev/bus/usb/001/002", vendor, Integer.parseInt(usb.split(":")[1], 16), vendor == 0x0519 ? "STAR1" : "USB1");
        }
        Dart dart = new Dart();
        int shownEvents = 0;
        int shownInvocations = 0;
        int n = 0;
        for (Map<String, Object> call : calls) {
            n++;
            String method = (String) call.get("method");
            @SuppressWarnings("unchecked")
            Map<String, Object> arguments = (Map<String, Object>) call.get("arguments");
            if (call.get("runFor") != null) {
                dart.runFor(((Number) call.get("runFor")).longValue());
            }
            if (call.get("imMessage") != null) {
                System.out.println(">>> XMPP message from kitchen: " + call.get("imMessage"));
                im.sendAsKitchen("impos_" + imDevice, (String) call.get("imMessage"));
            }
            if (call.get("datagram") != null) {
                String json = new Gson().toJson(call.get("datagram"));
                System.out.println(">>> UDP to 127.0.0.1:8787 " + json);
                byte[] data = json.getBytes(StandardCharsets.UTF_8);
                try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
                    socket.send(new java.net.DatagramPacket(data, data.length, java.net.InetAddress.getLoopbackAddress(), 8787));
                }
            }
            if (call.get("line") != null) {
                String line = call.get("line") instanceof String ? (String) call.get("line") : new Gson().toJson(call.get("line"));
                System.out.println(">>> TCP line to 127.0.0.1:8788 " + (line.length() > 300 ? line.substring(0, 300) + "..." : line));
                try (java.net.Socket socket = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), 8788)) {
                    socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            if (call.get("push") != null) {
                @SuppressWarnings("unchecked")
                Map<String, String> data = (Map<String, String>) call.get("push");
                System.out.println(">>> push " + new Gson().toJson(data));
                org.robolectric.Robolectric.buildService(com.alvolio.pos.services.FcmMessagingService.class).create().get()
                        .onMessageReceived(new com.google.firebase.messaging.RemoteMessage("start", data, null));
            }
            if (call.get("token") != null) {
                System.out.println(">>> token " + call.get("token"));
                org.robolectric.Robolectric.buildService(com.alvolio.pos.services.FcmMessagingService.class).create().get()
                        .onNewToken((String) call.get("token"));
            }
            if (method != null) {
                callAndShow(dart, method, arguments, wait, n);
            }
            dart.runFor(call.get("after") == null ? 500 : ((Number) call.get("after")).longValue());
            for (; shownEvents < dart.events.size(); shownEvents++) {
                Object[] event = dart.events.get(shownEvents);
                System.out.println("  event " + event[0] + ": " + event[1]);
            }
            for (; shownInvocations < dart.invocations().size(); shownInvocations++) {
                Object[] invocation = dart.invocations().get(shownInvocations);
                System.out.println("  invokeMethod " + invocation[1] + ": " + invocation[2]);
            }
            if (n == calls.size() && im != null) {
                im.close();
            }
            for (FakePrinter p : printer == null ? new FakePrinter[0] : new FakePrinter[]{printer, kitchen}) {
                while (!p.connections.isEmpty()) {
                    show("printer " + (p == printer ? "127.0.0.1" : "127.0.0.2") + ":" + printerPort, p.connections.remove(0));
                }
            }
            show("Bluetooth printer " + bluetoothMac, Devices.RecordingBluetoothDevice.WRITTEN);
            show("USB printer " + usb, Devices.RecordingUsbConnection.WRITTEN);
        }
    }

    /** Prints and forgets what a Bluetooth or USB printer received, if anything. */
    private static void show(String printer, java.io.ByteArrayOutputStream written) {
        synchronized (written) {
            if (written.size() > 0) {
                show(printer, written.toByteArray());
                written.reset();
            }
        }
    }

    /** Prints what a printer received, decoded. */
    private static void show(String printer, byte[] received) {
        FakePrinter.Decoded d = FakePrinter.decode(received);
        System.out.println("  " + printer + " got " + received.length + " bytes, "
                + d.rasters + " raster image(s), " + d.cuts + " cut(s), " + d.drawerPulses + " drawer pulse(s), " + d.beeps + " beep(s)"
                + (d.text.isBlank() ? "" : ", text:\n" + d.text.replaceAll("(?m)^", "    | ")));
    }

    private static void callAndShow(Dart dart, String method, Map<String, Object> arguments, long wait, int n) throws Exception {
        String shown = arguments == null ? "{}" : new Gson().toJson(arguments);
        System.out.println(">>> " + method + " " + (shown.length() > 400 ? shown.substring(0, 400) + "..." : shown));
        Dart.Reply reply = dart.call(method, arguments, wait);
        if (reply == null) {
            System.out.println("<<< no reply within " + wait + " ms");
        } else if (reply.value instanceof byte[]) {
            File png = new File("target/start/" + n + "-" + method + ".png");
            png.getParentFile().mkdirs();
            Files.write(png.toPath(), (byte[]) reply.value);
            System.out.println("<<< " + reply.kind + ": PNG " + ((byte[]) reply.value).length + " bytes in " + png.getPath());
        } else {
            System.out.println("<<< " + reply);
        }
    }
}
