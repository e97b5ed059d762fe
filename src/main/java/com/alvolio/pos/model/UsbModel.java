package com.alvolio.pos.model;

import java.util.ArrayList;

/**
 * A list of printers found on USB, Bluetooth or the network, sent to Flutter as JSON with the
 * brand they were searched for.
 */
public class UsbModel {
    ArrayList<Data> data;
    String brand;

    public UsbModel(ArrayList<Data> data, String brand) {
        this.data = data;
        this.brand = brand;
    }

    public static class Data {
        String name;
        StarPrinterData starPrinterData;

        public Data(String name, StarPrinterData starPrinterData) {
            this.name = name;
            this.starPrinterData = starPrinterData;
        }
    }
}
