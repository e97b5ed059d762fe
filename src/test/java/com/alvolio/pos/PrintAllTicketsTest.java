package com.alvolio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The shadows record the bytes written to USB and Bluetooth printers so the USB and Bluetooth test
 * can read them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Devices.RecordingUsbConnection.class, Devices.RecordingBluetoothDevice.class})
public class PrintAllTicketsTest {
    private FakePrinter master;
    private FakePrinter kitchen;
    private FakePrinter otherKitchen;
    private Dart dart;

    @Before
    public void start() throws Exception {
        // The same port on three loopback addresses, so the printer maps are told apart by address
        // alone.
        master = new FakePrinter("127.0.0.1", 9100);
        kitchen = new FakePrinter("127.0.0.2", 9100);
        otherKitchen = new FakePrinter("127.0.0.3", 9100);
        dart = new Dart();
    }

    @After
    public void stop() throws Exception {
        master.close();
        kitchen.close();
        otherKitchen.close();
    }

    @Test
    public void masterPrintsTheReceiptAndOnlyMatchingKitchensPrintTickets() {
        // Printer 1 is the master, printer 2 takes category 3 (Burger), and printer 3 takes
        // category 9, which no item has.
        Dart.Reply reply = dart.call("printAllTickets", Orders.ticket(Orders.printers(
                Orders.wifi(1, "127.0.0.1", 1), Orders.wifi(2, "127.0.0.2", 0, 3), Orders.wifi(3, "127.0.0.3", 0, 9))), 40000);

        assertEquals("success", reply.kind);
        assertTrue(reply.value.toString(), reply.value.toString().contains("\"result\":true"));
        // Printing can finish after the reply, so the test waits for both connections.
        dart.runUntil(() -> master.connections.size() >= 1 && kitchen.connections.size() >= 1, 5000);
        String receipt = master.text();
        // $7.50 is two Lemonades at 3.75, $18.50 is the subtotal and $19.98 the total of
        // Orders.cart.
        for (String line : new String[]{"Main Street Diner", "Burger", "-Cheese", "Lemonade", "$7.50", "Sub Total", "$18.50", "$19.98", "Server Name: Ann"}) {
            assertTrue(line + " in\n" + receipt, receipt.contains(line));
        }
        String ticket = kitchen.text();
        assertTrue(ticket, ticket.contains("Burger"));
        // Lemonade is in category 4, so it stays off the category 3 ticket.
        assertFalse(ticket, ticket.contains("Lemonade"));
        // No item is in category 9, so that printer is never contacted.
        assertTrue(otherKitchen.connections.isEmpty());
    }

    @Test
    public void usbMasterAndBluetoothKitchenPrint() {
        // The registered vendor and product ids match the VID and PID in the USB printer's
        // address.
        Devices.usbPrinter("/dev/bus/usb/001/002", 0x0416, 0x5011, "USB123");
        Devices.bluetoothPrinter("00:11:22:33:44:55", "BT printer");

        Dart.Reply reply = dart.call("printAllTickets", Orders.ticket(Orders.printers(
                Orders.printer(1, "VID:0x0416,PID:0x5011", 1, "USB", "Generic", ""),
                Orders.printer(2, "00:11:22:33:44:55", 0, "Bluetooth", "Generic", "", 3))), 60000);

        assertTrue(String.valueOf(reply), reply.value.toString().contains("\"result\":true"));
        // The USB master prints the receipt with the total, and the Bluetooth kitchen prints the
        // ticket with order id 5001.
        assertTrue(Devices.printedText(Devices.RecordingUsbConnection.WRITTEN).contains("$19.98"));
        assertTrue(Devices.printedText(Devices.RecordingBluetoothDevice.WRITTEN).contains("5001"));
    }

    @Test
    public void bitPrintingLeavesTheMasterOutOfTheCountAndAnswersAfterTheKitchen() {
        Map<String, Object> arguments = Orders.ticket(Orders.printers(Orders.wifi(1, "127.0.0.1", 1), Orders.wifi(2, "127.0.0.2", 0, 3)));
        // Bit printing with no main ticket: only kitchen printers are used, and the reply carries
        // isForBitPrinting true.
        arguments.put("isForBitPrinting", "true");
        arguments.put("isForMainTicketPrint", "false");

        Dart.Reply reply = dart.call("printAllTickets", arguments, 40000);

        assertTrue(String.valueOf(reply), reply.value.toString().contains("\"result\":true") && reply.value.toString().contains("\"isForBitPrinting\":true"));
        // Only 1 s is allowed because the reply is expected to come after the kitchen print.
        assertTrue(dart.runUntil(() -> kitchen.text().contains("Burger"), 1000));
        // The master is never contacted.
        assertTrue(master.connections.isEmpty());
    }

    @Test
    public void starMasterPrintsTheReceiptAsARasterAndCountsIt() {
        Dart.Reply reply = dart.call("printAllTickets", Orders.ticket(Orders.printers(
                Orders.printer(1, "127.0.0.1", 1, "WiFi", "Star", Orders.star("TCP:127.0.0.1")))), 30000);

        assertTrue(String.valueOf(reply), reply.value.toString().contains("\"result\":true"));
        // A Star receipt is sent as one raster image followed by one cut.
        FakePrinter.Decoded printed = FakePrinter.decode(master.all());
        assertEquals(1, printed.rasters);
        assertEquals(1, printed.cuts);
        String rates = dart.call("getPrintingRates", Collections.emptyMap(), 5000).value.toString();
        // The counts are keyed by the mMacAddress from the Star settings, with isStar true.
        assertTrue(rates, rates.contains("\"mac\":\"00:11:62:AA:BB:CC\"") && rates.contains("\"isStar\":true") && rates.contains("\"total_success\":1"));
    }

    @Test
    public void printerThatDoesNotAnswerIsReportedFalseAndCountedAsFailure() {
        Dart.Reply reply = dart.call("printAllTickets", Orders.ticket(Orders.printers(Orders.wifi(1, "127.0.0.9", 1))), 30000);

        assertTrue(String.valueOf(reply), reply.value.toString().contains("\"result\":false"));
        // Rates are read repeatedly because the failure may be counted after the reply. For this
        // WiFi printer the address stands as mac.
        assertTrue(dart.runUntil(() -> {
            String rates = dart.call("getPrintingRates", Collections.emptyMap(), 5000).value.toString();
            return rates.contains("\"mac\":\"127.0.0.9\"") && rates.contains("\"total_failed\":1");
        }, 10000));
    }

    @Test
    public void emptyServerNameIsPrintedAsNoServerLine() {
        Map<String, Object> arguments = Orders.ticket(Orders.printers(Orders.wifi(1, "127.0.0.1", 1)));
        // An empty server name must leave out the whole Server Name line.
        arguments.put("serverName", "");

        dart.call("printAllTickets", arguments, 30000);

        dart.runUntil(() -> !master.connections.isEmpty(), 5000);
        assertTrue(master.text().contains("Burger"));
        assertFalse(master.text().contains("Server Name"));
    }

    @Test
    public void receiptPreviewIsAPngOfTheReceipt() {
        // No printers are given; the reply value is the receipt rendered as PNG bytes.
        Dart.Reply reply = dart.call("getImageTestReceiptForStar", Orders.ticket(Orders.printers()), 20000);

        byte[] png = (byte[]) reply.value;
        // 0x89 followed by 'P' starts the PNG signature. Bytes 16 to 19 hold the big-endian image
        // width from the IHDR chunk, here 576.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        assertEquals(576, java.nio.ByteBuffer.wrap(png, 16, 4).getInt());
    }

    /** The test order with the given fields changed; fields mapped to null are left out. */
    @SuppressWarnings("unchecked")
    private static String cartWith(Map<String, Object> fields, String itemField, Object itemValue) {
        // Parsing into a Map and back lets fields be changed by key. Gson leaves map entries with
        // a null value out of its output, which is how fields mapped to null are dropped.
        Map<String, Object> cart = Orders.GSON.fromJson(Orders.cart(), Map.class);
        cart.putAll(fields);
        // Item 0 is the Burger.
        Map<String, Object> burger = ((List<Map<String, Object>>) cart.get("itemList")).get(0);
        // A null value removes the field from the Burger.
        if (itemValue == null) {
            burger.remove(itemField);
        } else {
            burger.put(itemField, itemValue);
        }
        return Orders.GSON.toJson(cart);
    }

    @Test
    public void percentDiscountPrintsTheDiscountAndAnOrderWithoutNotesPrints() {
        Map<String, Object> arguments = Orders.ticket(Orders.printers(Orders.wifi(1, "127.0.0.1", 1)));
        // A 10% discount on 18.50 is 1.85; a service charge of 2.0 is also added to the order.
        Map<String, Object> fields = new java.util.HashMap<>(Map.of("discountPercentage", 10.0, "discountAmt", 1.85, "restServiceCharge", 2.0));
        // specialInstr is dropped from the order, and the Burger's note is set to empty below.
        fields.put("specialInstr", null);
        arguments.put("cartModel", cartWith(fields, "specialInstrItem", ""));

        Dart.Reply reply = dart.call("printAllTickets", arguments, 30000);

        assertTrue(String.valueOf(reply), reply.value.toString().contains("\"result\":true"));
        dart.runUntil(() -> !master.connections.isEmpty(), 5000);
        String receipt = master.text();
        // (?s) lets .* cross lines, and 1.85 must follow Pre Tax Discount on the same line.
        assertTrue(receipt, receipt.matches("(?s).*Pre Tax Discount[^\\n]*1\\.85.*"));
    }

    @Test
    public void receiptAndTicketThatCannotBeBuiltAreAnsweredAsNotPrinted() {
        Map<String, Object> arguments = Orders.ticket(Orders.printers(Orders.wifi(1, "127.0.0.1", 1), Orders.wifi(2, "127.0.0.2", 0, 3)));
        // Removing POSModList from the Burger leaves an order that cannot be built, which the
        // reply reports as false.
        arguments.put("cartModel", cartWith(Map.of(), "POSModList", null));

        Dart.Reply reply = dart.call("printAllTickets", arguments, 30000);

        assertTrue(String.valueOf(reply), reply != null && reply.value.toString().contains("\"result\":false"));
    }

    @Test
    public void starReceiptAndTicketWrapANoteWithALongWord() {
        Map<String, Object> arguments = Orders.ticket(Orders.printers(
                Orders.printer(1, "127.0.0.1", 1, "WiFi", "Star", Orders.star("TCP:127.0.0.1")),
                Orders.printer(2, "127.0.0.2", 0, "WiFi", "Star", Orders.star("TCP:127.0.0.2"), 3)));
        // The note contains a long hyphenated word that has to be wrapped on both the Star receipt
        // and the Star ticket.
        arguments.put("cartModel", cartWith(Map.of(), "specialInstrItem", "Please no-onions-no-garlic-no-pepper-no-salt-at-all"));

        Dart.Reply reply = dart.call("printAllTickets", arguments, 30000);

        assertTrue(String.valueOf(reply), reply != null && reply.value.toString().contains("\"result\":true"));
        // Each Star printer gets exactly one raster.
        assertTrue(dart.runUntil(() -> FakePrinter.decode(master.all()).rasters == 1 && FakePrinter.decode(kitchen.all()).rasters == 1, 5000));
    }

    @Test
    public void starKitchenBitPrintIsAnsweredAsABitPrint() {
        // A WiFi master and a Star kitchen printer for category 3, with bit printing only.
        Map<String, Object> arguments = Orders.ticket(Orders.printers(Orders.wifi(1, "127.0.0.1", 1),
                Orders.printer(2, "127.0.0.2", 0, "WiFi", "Star", Orders.star("TCP:127.0.0.2"), 3)));
        arguments.put("isForBitPrinting", "true");
        arguments.put("isForMainTicketPrint", "false");

        Dart.Reply reply = dart.call("printAllTickets", arguments, 30000);

        assertTrue(String.valueOf(reply), reply.value.toString().contains("\"result\":true") && reply.value.toString().contains("\"isForBitPrinting\":true"));
    }
}
