/*
 * Bundles everything one print request needs into a single mutable object: printer setup, cart,
 * order identifiers, payment details, several flags and the Flutter MethodChannel.Result of the
 * pending call. It does no work itself. Whatever handles the job reads the values back either
 * through the public fields or through the accessors, and both reach the same fields. Some flags
 * are Strings and others are booleans, so the two kinds are tested differently. isFromNotification
 * has no accessor and is reached only as a field.
 */
package com.alvolio.pos.model;

import io.flutter.plugin.common.MethodChannel;

public class BluetoothPrintQueueModel {

    /**
     * printerModel and selectedPrinter further down are stored separately, and nothing here keeps
     * the two in step.
     */
    public PrinterModel printerModel;
    public CartModel cartModel;
    public String orderNo;
    public String orderId;
    /**
     * These flags, like isForBitPrinting and isOpenDrawerStr below, are text rather than booleans,
     * so readers compare string content. Null, empty or differently cased values are stored
     * unchanged, and how they are treated depends on the reader.
     */
    public String isAsapStr;
    public String isForMainTicketPrintStr;
    public String isForCategoryPrintStr;
    public PaymentDetailsModel paymentDetailsModel;
    /**
     * Holds the Result of the Flutter call that created this job, so whatever processes the job
     * can answer the Dart caller later through it.
     */
    public MethodChannel.Result methodChannelResult;
    public String isForBitPrinting;
    public String isOpenDrawerStr;
    /**
     * Unlike the String flags, isPaid and the booleans after it are false rather than null when
     * the no-argument constructor is used.
     */
    public boolean isPaid;
    /**
     * Creation time is kept as plain text in whatever format the caller passes.
     */
    public String create_at;
    public boolean isForKitchenPrintWithNoBit;
    public boolean isSelectedLarge;
    /**
     * Explicit null, the same as the default; it stays null unless the full constructor or the
     * setter supplies a printer.
     */
    public PrinterModel.Printer selectedPrinter = null;
    public boolean isFromNotification;

    /**
     * Leaves every reference null and every boolean false, so callers must fill the fields they
     * need afterwards.
     */
    public BluetoothPrintQueueModel() {
    }

    /**
     * Assigns each argument straight to the field of the same name, with no checks and no copies,
     * so the cart and models stay shared with the caller. Several adjacent parameters are Strings,
     * so passing them in the wrong order still compiles and silently swaps flags.
     */
    public BluetoothPrintQueueModel(PrinterModel printerModel, CartModel cartModel, String orderNo, String orderId, String isAsapStr, String isForMainTicketPrintStr, String isForCategoryPrintStr, PaymentDetailsModel paymentDetailsModel, MethodChannel.Result methodChannelResult, String isForBitPrinting, String isOpenDrawerStr, boolean isPaid, String create_at, boolean isForKitchenPrintWithNoBit, boolean isSelectedLarge, PrinterModel.Printer selectedPrinter, boolean isFromNotification) {
        this.printerModel = printerModel;
        this.cartModel = cartModel;
        this.orderNo = orderNo;
        this.orderId = orderId;
        this.isAsapStr = isAsapStr;
        this.isForMainTicketPrintStr = isForMainTicketPrintStr;
        this.isForCategoryPrintStr = isForCategoryPrintStr;
        this.paymentDetailsModel = paymentDetailsModel;
        this.methodChannelResult = methodChannelResult;
        this.isForBitPrinting = isForBitPrinting;
        this.isOpenDrawerStr = isOpenDrawerStr;
        this.isPaid = isPaid;
        this.create_at = create_at;
        this.isForKitchenPrintWithNoBit = isForKitchenPrintWithNoBit;
        this.isSelectedLarge = isSelectedLarge;
        this.selectedPrinter = selectedPrinter;
        this.isFromNotification = isFromNotification;
    }

    public PrinterModel getPrinterModel() {
        return printerModel;
    }

    public void setPrinterModel(PrinterModel printerModel) {
        this.printerModel = printerModel;
    }

    public CartModel getCartModel() {
        return cartModel;
    }

    public void setCartModel(CartModel cartModel) {
        this.cartModel = cartModel;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getIsAsapStr() {
        return isAsapStr;
    }

    public void setIsAsapStr(String isAsapStr) {
        this.isAsapStr = isAsapStr;
    }

    public String getIsForMainTicketPrintStr() {
        return isForMainTicketPrintStr;
    }

    public void setIsForMainTicketPrintStr(String isForMainTicketPrintStr) {
        this.isForMainTicketPrintStr = isForMainTicketPrintStr;
    }

    public String getIsForCategoryPrintStr() {
        return isForCategoryPrintStr;
    }

    public void setIsForCategoryPrintStr(String isForCategoryPrintStr) {
        this.isForCategoryPrintStr = isForCategoryPrintStr;
    }

    public PaymentDetailsModel getPaymentDetailsModel() {
        return paymentDetailsModel;
    }

    public void setPaymentDetailsModel(PaymentDetailsModel paymentDetailsModel) {
        this.paymentDetailsModel = paymentDetailsModel;
    }

    public MethodChannel.Result getMethodChannelResult() {
        return methodChannelResult;
    }

    public void setMethodChannelResult(MethodChannel.Result methodChannelResult) {
        this.methodChannelResult = methodChannelResult;
    }

    public String getIsForBitPrinting() {
        return isForBitPrinting;
    }

    public void setIsForBitPrinting(String isForBitPrinting) {
        this.isForBitPrinting = isForBitPrinting;
    }

    public String getIsOpenDrawerStr() {
        return isOpenDrawerStr;
    }

    public void setIsOpenDrawerStr(String isOpenDrawerStr) {
        this.isOpenDrawerStr = isOpenDrawerStr;
    }

    /**
     * Boolean accessors use the is prefix only for the getter, so isPaid is changed through
     * setPaid and isSelectedLarge through setSelectedLarge.
     */
    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public boolean isForKitchenPrintWithNoBit() {
        return isForKitchenPrintWithNoBit;
    }

    public void setForKitchenPrintWithNoBit(boolean forKitchenPrintWithNoBit) {
        isForKitchenPrintWithNoBit = forKitchenPrintWithNoBit;
    }

    public boolean isSelectedLarge() {
        return isSelectedLarge;
    }

    public void setSelectedLarge(boolean selectedLarge) {
        isSelectedLarge = selectedLarge;
    }

    /**
     * Returns null when no printer was given, so callers must check it before use.
     */
    public PrinterModel.Printer getSelectedPrinter() {
        return selectedPrinter;
    }

    public void setSelectedPrinter(PrinterModel.Printer selectedPrinter) {
        this.selectedPrinter = selectedPrinter;
    }
}
