/*
 * Plays a second POS device on loopback against the app's LAN service. Datagrams announce the peer
 * or its printers, and newline-terminated lines deliver print jobs. The app's answers are read
 * from the local_pos_devices event lists, from Flutter invocations and from a FakePrinter on port
 * 9100. Each test gets a fresh Dart whose device is named Front counter, and the LAN manager is
 * stopped afterwards. latest() reads only the newest pushed device list, so assertions poll it
 * through runUntil rather than read it once.
 */
package com.alvolio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Another POS device is played here on loopback: datagrams to 127.0.0.1:8787 and lines to 127.0.0.1:8788. */
@RunWith(RobolectricTestRunner.class)
public class LanTest {
    /**
     * Device id of the played peer; every map built by fromPeer carries it.
     */
    private static final String PEER = "zzzz-peer";
    private static final String DEVICES = "local_pos_devices";
    private FakePrinter printer;
    private Dart dart;

    @Before
    public void start() throws Exception {
        printer = new FakePrinter(9100);
        dart = new Dart();
        // This name is later expected as pos_device_name in the datagrams this device sends.
        dart.call("set_pos_device_name", Map.of("device_name", "Front counter"), 2000);
        // Gives the LAN service time to start before the test sends anything.
        dart.runFor(3500);
    }

    @After
    public void stop() throws Exception {
        printer.close();
        // manager can be null, in which case there is nothing to stop.
        if (dart.activity.manager != null) {
            dart.activity.manager.stop();
        }
    }

    /**
     * Each message is sent as one datagram holding its Gson JSON in UTF-8, from a throwaway
     * socket.
     */
    private static void sendDatagram(Map<String, Object> message) throws Exception {
        byte[] data = Orders.GSON.toJson(message).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 8787));
        }
    }

    /**
     * Returns a mutable map so that a test can add fields, as the printer hello does with
     * printerModel.
     */
    private static Map<String, Object> fromPeer(String type) {
        Map<String, Object> message = new HashMap<>();
        message.put("type", type);
        message.put("deviceId", PEER);
        message.put("pos_device_name", "Bar");
        message.put("ip", "127.0.0.1");
        return message;
    }

    /**
     * Sends one JSON message per connection, ended by a newline, and then closes the socket.
     */
    private static void sendLine(Map<String, Object> message) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8788)) {
            OutputStream out = socket.getOutputStream();
            out.write((Orders.GSON.toJson(message) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** The device entry named deviceId in the latest list pushed on local_pos_devices, or null. */
    private JsonObject latest(String deviceId) {
        List<String> lists = dart.events(DEVICES);
        if (lists.isEmpty()) {
            return null;
        }
        // Only the newest list counts; older lists are ignored even if they contained the device.
        for (JsonElement device : JsonParser.parseString(lists.get(lists.size() - 1)).getAsJsonArray()) {
            // Because && binds before ||, a null deviceId skips the id match and picks the entry
            // whose isSelf is true.
            if (device.getAsJsonObject().get("deviceId").getAsString().equals(deviceId)
                    || deviceId == null && device.getAsJsonObject().get("isSelf").getAsBoolean()) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void peerAppearsOnlineThenGoesOfflineWhenItStops() throws Exception {
        sendDatagram(fromPeer("ALIVE"));

        // One ALIVE is enough to list the peer as online, under the name it sent as
        // pos_device_name.
        assertTrue(dart.runUntil(() -> latest(PEER) != null && latest(PEER).get("isOnline").getAsBoolean(), 5000));
        assertEquals("Bar", latest(PEER).get("pos_name").getAsString());
        // No further ALIVE is sent, so the entry must turn offline within 15 s.
        assertTrue(dart.runUntil(() -> !latest(PEER).get("isOnline").getAsBoolean(), 15000));
    }

    @Test
    public void datagramThatIsNotJsonIsSkipped() throws Exception {
        // A malformed datagram goes first, then a valid ALIVE. The peer appearing shows that the
        // receiver kept running.
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = "not json".getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 8787));
        }
        dart.runFor(300);

        sendDatagram(fromPeer("ALIVE"));

        assertTrue(dart.runUntil(() -> latest(PEER) != null, 5000));
    }

    @Test
    public void forcedMasterFollowsSetThisDeviceMaster() throws Exception {
        sendDatagram(fromPeer("ALIVE"));
        dart.runUntil(() -> latest(PEER) != null, 5000);

        // Forcing the peer as master is answered with "true". A fresh ALIVE is then sent so the
        // peer's entry is refreshed.
        assertEquals("true", String.valueOf(dart.call("set_this_device_master", Map.of("d", PEER), 3000).value));
        sendDatagram(fromPeer("ALIVE"));
        // The peer is master and this device, found through isSelf, is not.
        assertTrue(dart.runUntil(() -> latest(PEER).get("isMaster").getAsBoolean() && !latest(null).get("isMaster").getAsBoolean(), 5000));

        // With d empty the roles are expected to swap back: this device becomes master and the
        // peer does not.
        assertEquals("true", String.valueOf(dart.call("set_this_device_master", Map.of("d", ""), 3000).value));
        assertTrue(dart.runUntil(() -> latest(null).get("isMaster").getAsBoolean() && !latest(PEER).get("isMaster").getAsBoolean(), 5000));
    }

    @Test
    public void peersPrintersReachFlutter() throws Exception {
        Map<String, Object> hello = fromPeer("PRINTER_MODEL_HELLO");
        // printerModel is itself a JSON string, so the printer list is encoded twice.
        hello.put("printerModel", Orders.GSON.toJson(List.of(Orders.wifi(7, "192.0.2.7", 1))));

        sendDatagram(hello);

        assertTrue(dart.runUntil(() -> !dart.invocations().isEmpty(), 5000));
        // As read here, index 1 of an invocation is the method name and index 2 its JSON argument.
        Object[] invocation = dart.invocations().get(0);
        assertEquals("onRemotePrintersUpdated", invocation[1]);
        JsonArray printers = JsonParser.parseString((String) invocation[2]).getAsJsonArray();
        assertEquals("192.0.2.7", printers.get(0).getAsJsonObject().get("address").getAsString());
    }

    @Test
    public void printersAreSentToOtherDevices() throws Exception {
        // The app receives datagrams on port 8787, so its manager is stopped before this test
        // binds that port to play the receiving peer.
        dart.activity.manager.stop();
        dart.runFor(300);
        try (DatagramSocket peer = new DatagramSocket(8787, InetAddress.getLoopbackAddress())) {
            // receive gives up after 5 s instead of blocking the test forever.
            peer.setSoTimeout(5000);

            dart.call("updatePrintersToOtherDevices", Map.of("printerListStr", Orders.printers(Orders.wifi(1, "127.0.0.1", 1)), "isInitial", "false"), 300);

            // 65535 bytes fits any UDP datagram.
            DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
            peer.receive(packet);
            JsonObject message = JsonParser.parseString(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals("PRINTER_MODEL_UPDATE", message.get("type").getAsString());
            assertEquals("Front counter", message.get("pos_device_name").getAsString());
            assertTrue(message.get("printerModel").getAsString().contains("127.0.0.1"));
        }
    }

    @Test
    public void receiptJobPrintsAndIsListedUnderThisDevice() throws Exception {
        // Copied from Orders.ticket only to reuse its payment_details string.
        Map<String, Object> job = new HashMap<>(Orders.ticket(null));
        Map<String, Object> queued = new HashMap<>();
        // cartModel and paymentDetailsModel go in as parsed JSON, so the payload nests objects
        // rather than strings.
        queued.put("cartModel", JsonParser.parseString(Orders.cart()));
        queued.put("orderNo", "A-12");
        queued.put("orderId", "5001");
        queued.put("isAsapStr", "false");
        queued.put("isForMainTicketPrintStr", "true");
        queued.put("isForCategoryPrintStr", "true");
        queued.put("paymentDetailsModel", JsonParser.parseString((String) job.get("payment_details")));
        queued.put("isForBitPrinting", "false");
        queued.put("isOpenDrawerStr", "false");
        queued.put("isPaid", true);
        queued.put("create_at", "03/05/2024 02:07 PM");
        queued.put("selectedPrinter", Orders.wifi(1, "127.0.0.1", 1));

        // The job travels as a JSON string in payload, next to its type and order number.
        sendLine(Map.of("type", "Receipt", "orderNo", "A-12", "payload", Orders.GSON.toJson(queued)));

        // Lemonade is one of the two items of Orders.cart, so its appearance shows that the
        // receipt reached the printer.
        assertTrue(dart.runUntil(() -> printer.text().contains("Lemonade"), 20000));
        // The job must also be listed in this device's orders.
        assertTrue(dart.runUntil(() -> latest(null) != null && latest(null).get("orders").toString().contains("A-12"), 5000));
    }

    @Test
    public void testJobPrintsTheTestPageFromMaster() throws Exception {
        Map<String, Object> test = new HashMap<>();
        // For this WiFi printer, mac carries the printer's IP address.
        test.put("mac", "127.0.0.1");
        test.put("printer_type", "WiFi");
        test.put("brand", "Generic");
        test.put("starModelStr", "");
        test.put("locationName", "Main Street Diner");
        test.put("printerJson", Orders.GSON.toJson(Orders.wifi(1, "127.0.0.1", 1)));
        test.put("deviceNameOrId", "Bar");

        sendLine(Map.of("type", "Test", "payload", Orders.GSON.toJson(test)));

        // The test page names the sender followed by (From Master).
        assertTrue(dart.runUntil(() -> printer.text().contains("Bar (From Master)"), 15000));
    }

    @Test
    public void lineThatIsNotJsonIsIgnored() throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8788)) {
            socket.getOutputStream().write("not json\n".getBytes(StandardCharsets.UTF_8));
        }
        dart.runFor(1500);

        // A bad line prints nothing and adds no job to this device's count.
        assertTrue(printer.connections.isEmpty());
        assertEquals(0, latest(null).get("jobCount").getAsInt());
    }
}
