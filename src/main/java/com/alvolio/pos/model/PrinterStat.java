/*
 * Records one printer's mac, starJson and isStar flag with its success and failure counts. All
 * fields are package-private, are assigned in the constructor, and have no accessors.
 */
package com.alvolio.pos.model;

public class PrinterStat {
    String mac;
    String starJson;
    boolean isStar;
    int total_success;

    public PrinterStat(String mac, String starJson, boolean isStar, int total_success, int total_failed) {
        this.mac = mac;
        this.starJson = starJson;
        this.isStar = isStar;
        this.total_success = total_success;
        this.total_failed = total_failed;
    }

    int total_failed;
}
