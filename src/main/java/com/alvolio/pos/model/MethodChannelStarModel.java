/*
 * Pairs a printer type string with the Flutter MethodChannel.Result that is to receive the reply,
 * so the two travel together until the outcome is known.
 */
package com.alvolio.pos.model;

import io.flutter.plugin.common.MethodChannel;

public class MethodChannelStarModel {
    String printerType;
    MethodChannel.Result methodChannelResult;

    /**
     * Leaves both fields null, so the result must be set before anything replies through
     * getMethodChannelResult.
     */
    public MethodChannelStarModel() {
    }

    public MethodChannelStarModel(String printerType, MethodChannel.Result methodChannelResult) {
        this.printerType = printerType;
        this.methodChannelResult = methodChannelResult;
    }

    public String getPrinterType() {
        return printerType;
    }

    public void setPrinterType(String printerType) {
        this.printerType = printerType;
    }

    public MethodChannel.Result getMethodChannelResult() {
        return methodChannelResult;
    }

    public void setMethodChannelResult(MethodChannel.Result methodChannelResult) {
        this.methodChannelResult = methodChannelResult;
    }
}
