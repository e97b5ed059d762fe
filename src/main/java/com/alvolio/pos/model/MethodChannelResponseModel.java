/*
 * Bundles the outcome reported for a method-channel call: a title, an optional message, a success
 * flag, a bit-printing flag and a source string, plus an order number and a notification flag.
 * Four constructors fill progressively more fields, and everything not passed keeps its default.
 */
package com.alvolio.pos.model;

public class MethodChannelResponseModel {
    String title;
    String message;
    boolean result;
    boolean isForBitPrinting;
    String from;
    /**
     * orderNum starts as "" and isFromNotification as false; within this class only the
     * seven-argument constructor assigns them, and no accessor here reads them.
     */
    String orderNum = "";
    boolean isFromNotification = false;

    /**
     * Leaves title, message and from null, result and isForBitPrinting false, orderNum empty and
     * isFromNotification false.
     */
    public MethodChannelResponseModel() {
    }

    /**
     * message stays null with this form; the five- or seven-argument constructor or setMessage
     * supplies it.
     */
    public MethodChannelResponseModel(String title, boolean result, boolean isForBitPrinting, String from) {
        this.title = title;
        this.result = result;
        this.isForBitPrinting = isForBitPrinting;
        this.from = from;
    }

    public MethodChannelResponseModel(String title, boolean result, boolean isForBitPrinting, String from, String message) {
        this.title = title;
        this.result = result;
        this.isForBitPrinting = isForBitPrinting;
        this.from = from;
        this.message = message;
    }

    public MethodChannelResponseModel(String title, boolean result, boolean isForBitPrinting, String from, String message, String orderNum, boolean isFromNotification) {
        this.title = title;
        this.result = result;
        this.isForBitPrinting = isForBitPrinting;
        this.from = from;
        this.message = message;
        this.orderNum = orderNum;
        this.isFromNotification = isFromNotification;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isForBitPrinting() {
        return isForBitPrinting;
    }

    /**
     * The parameter name differs from the field, so the plain assignment writes the field without
     * needing this.
     */
    public void setForBitPrinting(boolean forBitPrinting) {
        isForBitPrinting = forBitPrinting;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

}
