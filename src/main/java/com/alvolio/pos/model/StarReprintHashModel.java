/*
 * Bundles every input of one print job (the order, payment, category list, paper width and printer
 * flags) with a try counter and the Flutter MethodChannel.Result to answer, all as public mutable
 * fields. Its one constructor copies all twenty arguments as given. It keeps references to the
 * cart, payment model, list and result rather than copies of them.
 */
package com.alvolio.pos.model;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

public class StarReprintHashModel {
    public int keyId;
    public String starJson;
            /**
             * Public and never checked here, so any limit on retries lies with whatever code
             * updates it.
             */
            public int tryCount;

    public  String to;
    public CartModel cartModel;
    public String orderNo;
    public String orderId;
    public String isAsapStr;
    public int printCount;
    public PaymentDetailsModel paymentDetailsModel;
    public boolean isOpenDrawer;
    /**
     * Flutter expects each Result to be answered once, so whichever code finishes this job should
     * reply through it only one time.
     */
    public MethodChannel.Result methodChannelResult;
    public String isForBitPrinting;
    public String printer_type;
    public String create_at;
    public int paperWidth;
    public boolean isSelectedLarge;
    public boolean isPaid;
    public ArrayList<CategoryModel.Category> categoryList;
    public boolean isForKitchenPrintWithNoBit;

    public StarReprintHashModel(int keyId, String starJson, int tryCount, String to, CartModel cartModel, String orderNo, String orderId, String isAsapStr, int printCount, PaymentDetailsModel paymentDetailsModel, boolean isOpenDrawer, MethodChannel.Result methodChannelResult, String isForBitPrinting, String printer_type, String create_at, int paperWidth, boolean isSelectedLarge, boolean isPaid, ArrayList<CategoryModel.Category> categoryList, boolean isForKitchenPrintWithNoBit) {
        this.keyId = keyId;
        this.starJson = starJson;
        this.tryCount = tryCount;
        this.to = to;
        this.cartModel = cartModel;
        this.orderNo = orderNo;
        this.orderId = orderId;
        this.isAsapStr = isAsapStr;
        this.printCount = printCount;
        this.paymentDetailsModel = paymentDetailsModel;
        this.isOpenDrawer = isOpenDrawer;
        this.methodChannelResult = methodChannelResult;
        this.isForBitPrinting = isForBitPrinting;
        this.printer_type = printer_type;
        this.create_at = create_at;
        this.paperWidth = paperWidth;
        this.isSelectedLarge = isSelectedLarge;
        this.isPaid = isPaid;
        this.categoryList = categoryList;
        this.isForKitchenPrintWithNoBit = isForKitchenPrintWithNoBit;
    }
}
