package com.alvolio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Devices.RecordingUsbConnection.class, Devices.RecordingBluetoothDevice.class})
public class TestPrintTest {
    private FakePrinter printer;
    private Dart dart;

    @Before
    public void start() throws Exception {
        printer = new FakePrinter(9100);
        dart = new Dart();
    }

    @After
    public void stop() throws Exception {
        printer.close();
    }

    private void testPrint(String address, String type, String brand, String starJson) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("mac", address);
        arguments.put("currency", "$");
        arguments.put("printer_type", type);
        arguments.put("brand", brand);
        arguments.put("starModelStr", starJson);
        arguments.put("locationName", "Main Street Diner");
        arguments.put("deviceNameOrId", "Front counter");
        arguments.put("printerJson", Orders.GSON.toJson(Orders.printer(1, address, 1, type, brand, starJson)));
        Dart.Reply reply = dart.call("printTestReceiptWithMac", arguments, 300);
        assertEquals(null, reply);
    }

    @Test
    public void wifiTestPageNamesTheDevice() {
        testPrint("127.0.0.1", "WiFi", "Generic", "");

        assertTrue(dart.runUntil(() -> printer.text().contains("Front counter"), 10000));
        assertTrue(printer.text().contains("TEST PRINT"));
        String rates = dart.call("getPrintingRates", Collections.emptyMap(), 5000).value.toString();
        assertTrue(rates, rates.contains("\"mac\":\"127.0.0.1\"") && rates.contains("\"total_success\":1"));
    }

    @Test
    public void bluetoothTestPage() {
        Devices.bluetoothPrinter("00:11:22:33:44:55", "BT printer");

        testPrint("00:11:22:33:44:55", "Bluetooth", "Generic", "");

        assertTrue(dart.runUntil(() -> Devices.printedText(Devices.RecordingBluetoothDevice.WRITTEN).contains("Front counter"), 10000));
    }

    @Test
    public void usbTestPage() {
        Devices.usbPrinter("/dev/bus/usb/001/002", 0x0416, 0x5011, "USB123");

        testPrint("VID:0x0416,PID:0x5011", "USB", "Generic", "");

        assertTrue(dart.runUntil(() -> Devices.printedText(Devices.RecordingUsbConnection.WRITTEN).contains("Front counter"), 10000));
    }

    @Test
    public void starTestPageIsARaster() {
        testPrint("127.0.0.1", "WiFi", "Star", Orders.star("TCP:127.0.0.1"));

        assertTrue(dart.runUntil(() -> FakePrinter.decode(printer.all()).rasters == 1, 10000));
    }

    @Test
    public void printerThatDoesNotAnswerCountsAsFailure() {
        testPrint("127.0.0.9", "WiFi", "Generic", "");

        assertTrue(dart.runUntil(() -> String.valueOf(dart.call("getPrintingRates", Collections.emptyMap(), 1000).value).contains("\"total_failed\":1"), 20000));
    }
}
