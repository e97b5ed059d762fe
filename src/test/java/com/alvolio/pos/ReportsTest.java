package com.alvolio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private static final Gson GSON = new Gson();
    private FakePrinter master;
    private FakePrinter notMaster;
    private Dart dart;

    @Before
    public void start() throws Exception {
        master = new FakePrinter("127.0.0.1", 9100);
        notMaster = new FakePrinter("127.0.0.2", 9100);
        dart = new Dart();
    }

    @After
    public void stop() throws Exception {
        master.close();
        notMaster.close();
    }

    /** Prints a report on a master and a non-master printer; returns what the master printed. */
    private String report(String method, Object model, String printerListStr) {
        return report(method, model, printerListStr, "$");
    }

    private String report(String method, Object model, String printerListStr, String currency) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("reportModel", GSON.toJson(model));
        arguments.put("selectedDateFrom", "2024-03-01");
        arguments.put("selectedDateTo", "2024-03-05");
        arguments.put("printerListStr", printerListStr);
        arguments.put("currency", currency);
        arguments.put("locationName", "Main Street Diner");
        arguments.put("labourId", "7");
        arguments.put("sequencePrefix", "POS1");

        Dart.Reply reply = dart.call(method, arguments, 20000);

        assertEquals(String.valueOf(reply), "success", reply.kind);
        byte[] png = (byte[]) reply.value;
        assertEquals('P', png[1]);
        dart.runUntil(() -> !master.connections.isEmpty(), 10000);
        assertTrue(notMaster.connections.isEmpty());
        return master.text();
    }

    private String report(String method, Object model) {
        return report(method, model, Orders.printers(Orders.wifi(1, "127.0.0.1", 1), Orders.wifi(2, "127.0.0.2", 0)));
    }

    private static Map<String, Object> tables() {
        return Map.of("tables", List.of(Map.of("fields", List.of("Burger", "2", "20.00")), Map.of("fields", List.of("Lemonade", "4", "10.00"))));
    }

    @Test
    public void orderReport() {
        String printed = report("printOrderReport", Map.of("GrossTotalAmt", "30.00", "data", List.of(tables()), "OrderList", List.of()));

        assertTrue(printed, printed.contains("Main Street Diner") && printed.contains("Lemonade") && printed.contains("10.00"));
    }

    @Test
    public void payoutReport() {
        String printed = report("printPayoutReport", Map.of("PayoutsList", List.of(
                Map.of("Amount", "12.50", "Description", "Supplies", "CreatedOn", "2024-03-05 10:00"),
                Map.of("Amount", "4.00", "Description", "Ice", "CreatedOn", "2024-03-04 09:00"))));

        assertTrue(printed, printed.contains("Supplies ($12.50)") && printed.contains("Total: $16.50"));
    }

    @Test
    public void poundPayoutsAreSummedUnderGbp() {
        String printed = report("printPayoutReport", Map.of("PayoutsList", List.of(
                Map.of("Amount", "£12.50", "Description", "Supplies", "CreatedOn", "2024-03-05 10:00"),
                Map.of("Amount", "£4.00", "Description", "Ice", "CreatedOn", "2024-03-04 09:00"))),
                Orders.printers(Orders.wifi(1, "127.0.0.1", 1), Orders.wifi(2, "127.0.0.2", 0)), "£");

        assertTrue(printed, printed.contains("Supplies (GBP12.50)") && printed.contains("Total: GBP16.50"));
    }

    @Test
    public void dailyReport() {
        String printed = report("printDailyReport", Map.of("data", List.of(tables())));

        assertTrue(printed, printed.contains("DAILY REPORT") && printed.contains("Burger") && printed.contains("20.00"));
    }

    @Test
    public void deviceReport() {
        String printed = report("printDeviceReport", Map.of("TotalOrder", "3", "TotalNetSale", "27.60", "TotalPOSSale", "27.60",
                "TotalPOSSale_Cnt", "3", "TotalCoupon", "1.50", "TotalDiscount", "0.50", "TotalCollected", "30.00"));

        assertTrue(printed, printed.contains("Device (#POS1) Report") && printed.contains("$2.00") && printed.contains("$30.00"));
    }

    @Test
    public void employeeReport() {
        String printed = report("printEmployeeAllReport", Map.of(
                "Employees", List.of(Map.of("Name", "Ann", "LabourId", "7"), Map.of("Name", "Bob", "LabourId", "8")),
                "Report", List.of(Map.of("Day", "Mon", "Data", List.of(Map.of("LabourId", "7", "HrsMin", "08:00:00"), Map.of("LabourId", "8", "HrsMin", "04:30:00"))))));

        assertTrue(printed, printed.contains("Ann") && printed.contains("Mon : 04:30:00"));
    }

    @Test
    public void malformedReportIsAnsweredWithAnErrorAndTheAppGoesOn() {
        Dart.Reply reply = dart.call("printPayoutReport", Map.of("reportModel", "not json", "printerListStr", Orders.printers(Orders.wifi(1, "127.0.0.1", 1))), 5000);

        assertEquals(String.valueOf(reply), "error", reply.kind);
        assertEquals("success", dart.call("getPrintingRates", Map.of(), 5000).kind);
        assertTrue(master.connections.isEmpty());
    }

    @Test
    public void starMasterPrintsTheDeviceReportAsARaster() {
        report("printDeviceReport", Map.of("TotalOrder", "3", "TotalCoupon", "0", "TotalDiscount", "0"),
                Orders.printers(Orders.printer(1, "127.0.0.1", 1, "WiFi", "Star", Orders.star("TCP:127.0.0.1")), Orders.wifi(2, "127.0.0.2", 0)));

        assertEquals(1, FakePrinter.decode(master.all()).rasters);
    }
}
