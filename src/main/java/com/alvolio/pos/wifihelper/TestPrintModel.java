/*
 * Mutable holder of seven string fields describing a printer for a test print; the constructor
 * fills them all at once, and each field is public and also has a getter and setter, so a value
 * can be read or changed either way.
 */
package com.alvolio.pos.wifihelper;

public class TestPrintModel {
    public  String mac;
    public  String printer_type;
    public  String brand;
    public  String starModelStr;
    public  String locationName;
    /**
     * Kept as raw text; nothing here parses it or checks it against the other fields.
     */
    public  String printerJson;
    public  String deviceNameOrId;

    /**
     * Arguments go to the fields of the same name in the order given; none are checked, so null or
     * empty values are stored as passed.
     */
    public TestPrintModel(String mac, String printer_type, String brand, String starModelStr, String locationName, String printerJson, String deviceNameOrId) {
        this.mac = mac;
        this.printer_type = printer_type;
        this.brand = brand;
        this.starModelStr = starModelStr;
        this.locationName = locationName;
        this.printerJson = printerJson;
        this.deviceNameOrId = deviceNameOrId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPrinter_type() {
        return printer_type;
    }

    public void setPrinter_type(String printer_type) {
        this.printer_type = printer_type;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getStarModelStr() {
        return starModelStr;
    }

    public void setStarModelStr(String starModelStr) {
        this.starModelStr = starModelStr;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getPrinterJson() {
        return printerJson;
    }

    public void setPrinterJson(String printerJson) {
        this.printerJson = printerJson;
    }

    public String getDeviceNameOrId() {
        return deviceNameOrId;
    }

    public void setDeviceNameOrId(String deviceNameOrId) {
        this.deviceNameOrId = deviceNameOrId;
    }
}
