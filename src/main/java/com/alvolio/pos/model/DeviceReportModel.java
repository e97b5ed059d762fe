/*
 * Holds one device-level sales report as a flat set of text values. It covers order and sale
 * totals split by channel (POS, online, third party), deductions such as coupons, discounts and
 * payouts, tender amounts for card, cash and other payments, and matching counts. Every field is
 * public and also has a getter and setter that read or write that same field, so both paths share
 * one state. Nothing is parsed, computed or checked: each value stays null until something assigns
 * it, and the class does no arithmetic between fields.
 */
package com.alvolio.pos.model;

/**
 * Has only the implicit no-argument constructor, so an instance starts with every field null and
 * is filled afterwards field by field.
 */
public class DeviceReportModel {
    /**
     * Amounts and counts alike are kept as String, so a reader wanting a number must parse it and
     * handle null or non-numeric text itself; a value such as "12.50" reaches the reader as text,
     * not 12.50.
     */
    public String TotalOrder;
    public String TotalNetSale;
    public String TotalGrossSale;
    public String TotalPOSSale;
    public String TotalThirdPartySale;
    /**
     * The _Cnt fields sit beside the field of the same stem, for instance TotalPOSSale_Cnt beside
     * TotalPOSSale; they are set separately and nothing here links their values.
     */
    public String TotalPOSSale_Cnt;
    public String TotalThirdPartySale_Cnt;

    /**
     * Online figures are stored apart from the POS and third-party ones above; no field is the sum
     * of others unless the writer made it so.
     */
    public String TotalOnlineSale;
    public String TotalOnlineSale_Cnt;
    public String TotalPayouts;
    public String TotalCoupon;
    public String TotalDiscount;
    public String TotalServiceFee;
    public String TotalConvenienceCharge;
    public String TotalCashAmt;

    /**
     * Tender amounts are split by kind (card, cash, other) and by in-store or online.
     * TotalCashCollected is its own value and is not computed from TotalCashInStore and
     * TotalCashOnline.
     */
    public String TotalCCInStore;
    public String TotalCCOnline;
    public String TotalCashCollected;
    public String TotalCashInStore;
    public String TotalCashOnline;
    public String TotalOtherInStore;
    public String TotalOtherOnline;
    public String TotalOther_Cnt_Online;

    /**
     * Tip, tax and pre-tax amounts are independent strings that the class never adds together.
     * NetSale2 is a separate field from TotalNetSale, so writing one leaves the other unchanged.
     */
    public String TotalTipAmt;
    public String TotalTaxAmt;
    public String TotalPreTaxAmt;
    public String NetSale2;
    public String TotalCollected;

    /**
     * Card and cash counts per channel follow the same Cnt naming, with the channel after the
     * count marker rather than before it as in TotalPOSSale_Cnt.
     */
    public String TotalCC_Cnt_InStore;
    public String TotalCC_Cnt_Online;
    public String TotalCash_Cnt_InStore;
    public String TotalCash_Cnt_Online;

    /**
     * The combined InStore_Online value is not derived. After setTotalCCInStore("12.50") and
     * setTotalCCOnline("7.50"), getTotalCCInStore_Online() still returns null until "20.00" is set
     * on it directly.
     */
    public String TotalCCInStore_Online;
    public String TotalCC_Cnt_InStore_Online;
    public String TotalCCThirdParty;
    public String TotalCC_Cnt_ThirdParty;
    public String TotalCashThirdParty;
    public String TotalCash_Cnt_ThirdParty;

    /**
     * Accessor names repeat each field's capitalisation and underscores verbatim after get or set,
     * e.g. getTotalPOSSale_Cnt for TotalPOSSale_Cnt, so renaming a field means renaming its pair
     * as well.
     */
    public String getTotalOrder() {
        return TotalOrder;
    }

    /**
     * Setters store the reference as given, with no trimming, format check or null check; passing
     * null returns a field to its initial state.
     */
    public void setTotalOrder(String value) {
        this.TotalOrder = value;
    }

    public String getTotalNetSale() {
        return TotalNetSale;
    }

    public void setTotalNetSale(String value) {
        this.TotalNetSale = value;
    }

    public String getTotalGrossSale() {
        return TotalGrossSale;
    }

    public void setTotalGrossSale(String value) {
        this.TotalGrossSale = value;
    }

    public String getTotalPOSSale() {
        return TotalPOSSale;
    }

    public void setTotalPOSSale(String value) {
        this.TotalPOSSale = value;
    }

    public String getTotalPOSSale_Cnt() {
        return TotalPOSSale_Cnt;
    }

    public void setTotalPOSSale_Cnt(String value) {
        this.TotalPOSSale_Cnt = value;
    }

    public String getTotalOnlineSale() {
        return TotalOnlineSale;
    }

    public void setTotalOnlineSale(String value) {
        this.TotalOnlineSale = value;
    }

    public String getTotalOnlineSale_Cnt() {
        return TotalOnlineSale_Cnt;
    }

    public void setTotalOnlineSale_Cnt(String value) {
        this.TotalOnlineSale_Cnt = value;
    }

    public String getTotalPayouts() {
        return TotalPayouts;
    }

    public void setTotalPayouts(String value) {
        this.TotalPayouts = value;
    }

    public String getTotalCoupon() {
        return TotalCoupon;
    }

    public void setTotalCoupon(String value) {
        this.TotalCoupon = value;
    }

    public String getTotalDiscount() {
        return TotalDiscount;
    }

    public void setTotalDiscount(String value) {
        this.TotalDiscount = value;
    }

    public String getTotalServiceFee() {
        return TotalServiceFee;
    }

    public void setTotalServiceFee(String value) {
        this.TotalServiceFee = value;
    }

    public String getTotalConvenienceCharge() {
        return TotalConvenienceCharge;
    }

    public void setTotalConvenienceCharge(String value) {
        this.TotalConvenienceCharge = value;
    }

    public String getTotalCashAmt() {
        return TotalCashAmt;
    }

    public void setTotalCashAmt(String value) {
        this.TotalCashAmt = value;
    }

    public String getTotalCCInStore() {
        return TotalCCInStore;
    }

    public void setTotalCCInStore(String value) {
        this.TotalCCInStore = value;
    }

    public String getTotalCCInStore_Online() {
        return TotalCCInStore_Online;
    }

    public void setTotalCCInStore_Online(String value) {
        this.TotalCCInStore_Online = value;
    }

    public String getTotalCC_Cnt_InStore() {
        return TotalCC_Cnt_InStore;
    }

    public void setTotalCC_Cnt_InStore(String value) {
        this.TotalCC_Cnt_InStore = value;
    }

    public String getTotalCC_Cnt_InStore_Online() {
        return TotalCC_Cnt_InStore_Online;
    }

    public void setTotalCC_Cnt_InStore_Online(String value) {
        this.TotalCC_Cnt_InStore_Online = value;
    }

    public String getTotalCC_Cnt_Online() {
        return TotalCC_Cnt_Online;
    }

    public void setTotalCC_Cnt_Online(String value) {
        this.TotalCC_Cnt_Online = value;
    }

    public String getTotalCCOnline() {
        return TotalCCOnline;
    }

    public void setTotalCCOnline(String value) {
        this.TotalCCOnline = value;
    }

    public String getTotalCashInStore() {
        return TotalCashInStore;
    }

    public void setTotalCashInStore(String value) {
        this.TotalCashInStore = value;
    }

    public String getTotalCash_Cnt_InStore() {
        return TotalCash_Cnt_InStore;
    }

    public void setTotalCash_Cnt_InStore(String value) {
        this.TotalCash_Cnt_InStore = value;
    }

    public String getTotalCashOnline() {
        return TotalCashOnline;
    }

    public void setTotalCashOnline(String value) {
        this.TotalCashOnline = value;
    }

    public String getTotalCash_Cnt_Online() {
        return TotalCash_Cnt_Online;
    }

    public void setTotalCash_Cnt_Online(String value) {
        this.TotalCash_Cnt_Online = value;
    }

    public String getTotalOtherInStore() {
        return TotalOtherInStore;
    }

    public void setTotalOtherInStore(String value) {
        this.TotalOtherInStore = value;
    }

    public String getTotalOtherOnline() {
        return TotalOtherOnline;
    }

    public void setTotalOtherOnline(String value) {
        this.TotalOtherOnline = value;
    }

    public String getTotalOther_Cnt_Online() {
        return TotalOther_Cnt_Online;
    }

    public void setTotalOther_Cnt_Online(String value) {
        this.TotalOther_Cnt_Online = value;
    }

    public String getTotalTipAmt() {
        return TotalTipAmt;
    }

    public void setTotalTipAmt(String value) {
        this.TotalTipAmt = value;
    }

    public String getTotalTaxAmt() {
        return TotalTaxAmt;
    }

    public void setTotalTaxAmt(String value) {
        this.TotalTaxAmt = value;
    }

    public String getTotalPreTaxAmt() {
        return TotalPreTaxAmt;
    }

    public void setTotalPreTaxAmt(String value) {
        this.TotalPreTaxAmt = value;
    }

    public String getNetSale2() {
        return NetSale2;
    }

    public void setNetSale2(String value) {
        this.NetSale2 = value;
    }

    public String getTotalCashCollected() {
        return TotalCashCollected;
    }

    public void setTotalCashCollected(String value) {
        this.TotalCashCollected = value;
    }

    public String getTotalCollected() {
        return TotalCollected;
    }

    public void setTotalCollected(String value) {
        this.TotalCollected = value;
    }

    public String getTotalThirdPartySale() {
        return TotalThirdPartySale;
    }

    public void setTotalThirdPartySale(String value) {
        this.TotalThirdPartySale = value;
    }

    public String getTotalThirdPartySale_Cnt() {
        return TotalThirdPartySale_Cnt;
    }

    public void setTotalThirdPartySale_Cnt(String value) {
        this.TotalThirdPartySale_Cnt = value;
    }

    /**
     * Third-party card and cash amounts and counts mirror the in-store and online tender groups in
     * form, and each is assigned on its own.
     */
    public String getTotalCCThirdParty() {
        return TotalCCThirdParty;
    }

    public void setTotalCCThirdParty(String value) {
        this.TotalCCThirdParty = value;
    }

    public String getTotalCC_Cnt_ThirdParty() {
        return TotalCC_Cnt_ThirdParty;
    }

    public void setTotalCC_Cnt_ThirdParty(String value) {
        this.TotalCC_Cnt_ThirdParty = value;
    }

    public String getTotalCashThirdParty() {
        return TotalCashThirdParty;
    }

    public void setTotalCashThirdParty(String value) {
        this.TotalCashThirdParty = value;
    }

    public String getTotalCash_Cnt_ThirdParty() {
        return TotalCash_Cnt_ThirdParty;
    }

    public void setTotalCash_Cnt_ThirdParty(String value) {
        this.TotalCash_Cnt_ThirdParty = value;
    }
}
