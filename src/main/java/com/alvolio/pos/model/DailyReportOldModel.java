/*
 * Holds one daily sales report as a flat set of String values, each with a plain getter and
 * setter. No total is computed, checked or parsed here. Amounts, counts and combined figures such
 * as TotalCollected arrive already formed from whatever fills the object, and any arithmetic
 * requires the caller to parse the text first. Every field is public, so code may read or write it
 * directly and skip the accessors; both routes see the same value. A new instance holds null in
 * every field until one is set.
 */
package com.alvolio.pos.model;

public class DailyReportOldModel {

    /**
     * Field names start with a capital letter and several contain underscores, and the accessor
     * names repeat those spellings. Renaming a field therefore means renaming its getter and
     * setter by hand.
     */
    public String TotalConvenienceCharge;
    /**
     * Fields with _Cnt in the name are Strings like the rest, so a value such as 12 is stored as
     * the text 12 and must be parsed before it can be added or compared.
     */
    public String TotalOther_Cnt_Online;
    /**
     * Nothing ties an amount to the _Cnt field beside it. Setting one leaves the other untouched,
     * so both must be set together to stay consistent.
     */
    public String TotalThirdPartySale;
    public String TotalThirdPartySale_Cnt;
    public String TotalCCThirdParty;
    public String TotalCC_Cnt_ThirdParty;
    public String TotalCashThirdParty;
    public String TotalCash_Cnt_ThirdParty;
    public String TotalOrder;
    /**
     * TotalNetSale, TotalGrossSale and NetSale2 are independent fields, and the class never
     * derives one from another or checks that they agree.
     */
    public String TotalNetSale;
    public String TotalGrossSale;
    public String TotalPOSSale;
    public String TotalPOSSale_Cnt;
    public String TotalOnlineSale;
    public String TotalOnlineSale_Cnt;
    /**
     * Payouts, coupons and discounts are plain text too, and no sign is enforced, so how a
     * negative or positive figure is treated rests with whoever reads it.
     */
    public String TotalPayouts;
    public String TotalCoupon;
    public String TotalDiscount;
    public String TotalServiceFee;
    /**
     * TotalCashAmt stands apart from the InStore, Online and ThirdParty cash fields, and no code
     * here sums those into it.
     */
    public String TotalCashAmt;
    public String TotalCCInStore;
    /**
     * Fields that join two channel names, such as TotalCCInStore_Online, are separate values, not
     * computed from the matching InStore and Online fields.
     */
    public String TotalCCInStore_Online;
    public String TotalCC_Cnt_InStore;
    public String TotalCC_Cnt_InStore_Online;
    public String TotalCC_Cnt_Online;
    public String TotalCCOnline;
    public String TotalCashInStore;
    public String TotalCash_Cnt_InStore;
    public String TotalCashOnline;
    public String TotalCash_Cnt_Online;
    public String TotalOtherInStore;
    public String TotalOtherOnline;
    /**
     * Tip, tax and pre-tax totals sit side by side with no check that they add up to any sale
     * figure.
     */
    public String TotalTipAmt;
    public String TotalTaxAmt;
    public String TotalPreTaxAmt;
    public String NetSale2;
    /**
     * TotalCashCollected and TotalCollected are stored figures, not sums of the fields above.
     */
    public String TotalCashCollected;
    public String TotalCollected;
    /**
     * TotalAdjustment_Online is the only field with no getter or setter, so it can be reached only
     * through direct field access.
     */
    public String TotalAdjustment_Online;

    /**
     * Getters return the stored String exactly as set, which is null until assigned, so callers
     * that parse it need a null check first.
     */
    public String getTotalConvenienceCharge() {
        return TotalConvenienceCharge;
    }

    /**
     * The parameter name differs from the field only in its first letter, which is why the
     * assignment needs no this prefix. Giving the parameter the field's exact name would turn the
     * line into a self-assignment that leaves the field unchanged.
     */
    public void setTotalConvenienceCharge(String totalConvenienceCharge) {
        TotalConvenienceCharge = totalConvenienceCharge;
    }

    public String getTotalOther_Cnt_Online() {
        return TotalOther_Cnt_Online;
    }

    public void setTotalOther_Cnt_Online(String totalOther_Cnt_Online) {
        TotalOther_Cnt_Online = totalOther_Cnt_Online;
    }

    public String getTotalThirdPartySale() {
        return TotalThirdPartySale;
    }

    public void setTotalThirdPartySale(String totalThirdPartySale) {
        TotalThirdPartySale = totalThirdPartySale;
    }

    public String getTotalThirdPartySale_Cnt() {
        return TotalThirdPartySale_Cnt;
    }

    public void setTotalThirdPartySale_Cnt(String totalThirdPartySale_Cnt) {
        TotalThirdPartySale_Cnt = totalThirdPartySale_Cnt;
    }

    public String getTotalCCThirdParty() {
        return TotalCCThirdParty;
    }

    public void setTotalCCThirdParty(String totalCCThirdParty) {
        TotalCCThirdParty = totalCCThirdParty;
    }

    public String getTotalCC_Cnt_ThirdParty() {
        return TotalCC_Cnt_ThirdParty;
    }

    public void setTotalCC_Cnt_ThirdParty(String totalCC_Cnt_ThirdParty) {
        TotalCC_Cnt_ThirdParty = totalCC_Cnt_ThirdParty;
    }

    public String getTotalCashThirdParty() {
        return TotalCashThirdParty;
    }

    public void setTotalCashThirdParty(String totalCashThirdParty) {
        TotalCashThirdParty = totalCashThirdParty;
    }

    public String getTotalCash_Cnt_ThirdParty() {
        return TotalCash_Cnt_ThirdParty;
    }

    public void setTotalCash_Cnt_ThirdParty(String totalCash_Cnt_ThirdParty) {
        TotalCash_Cnt_ThirdParty = totalCash_Cnt_ThirdParty;
    }

    public String getTotalOrder() {
        return TotalOrder;
    }

    public void setTotalOrder(String totalOrder) {
        TotalOrder = totalOrder;
    }

    public String getTotalNetSale() {
        return TotalNetSale;
    }

    /**
     * Setters do no trimming or validation, so a value such as 12.50, an empty string or abc is
     * stored just the same.
     */
    public void setTotalNetSale(String totalNetSale) {
        TotalNetSale = totalNetSale;
    }

    public String getTotalGrossSale() {
        return TotalGrossSale;
    }

    public void setTotalGrossSale(String totalGrossSale) {
        TotalGrossSale = totalGrossSale;
    }

    public String getTotalPOSSale() {
        return TotalPOSSale;
    }

    public void setTotalPOSSale(String totalPOSSale) {
        TotalPOSSale = totalPOSSale;
    }

    public String getTotalPOSSale_Cnt() {
        return TotalPOSSale_Cnt;
    }

    public void setTotalPOSSale_Cnt(String totalPOSSale_Cnt) {
        TotalPOSSale_Cnt = totalPOSSale_Cnt;
    }

    public String getTotalOnlineSale() {
        return TotalOnlineSale;
    }

    public void setTotalOnlineSale(String totalOnlineSale) {
        TotalOnlineSale = totalOnlineSale;
    }

    public String getTotalOnlineSale_Cnt() {
        return TotalOnlineSale_Cnt;
    }

    public void setTotalOnlineSale_Cnt(String totalOnlineSale_Cnt) {
        TotalOnlineSale_Cnt = totalOnlineSale_Cnt;
    }

    public String getTotalPayouts() {
        return TotalPayouts;
    }

    public void setTotalPayouts(String totalPayouts) {
        TotalPayouts = totalPayouts;
    }

    public String getTotalCoupon() {
        return TotalCoupon;
    }

    public void setTotalCoupon(String totalCoupon) {
        TotalCoupon = totalCoupon;
    }

    public String getTotalDiscount() {
        return TotalDiscount;
    }

    public void setTotalDiscount(String totalDiscount) {
        TotalDiscount = totalDiscount;
    }

    public String getTotalServiceFee() {
        return TotalServiceFee;
    }

    public void setTotalServiceFee(String totalServiceFee) {
        TotalServiceFee = totalServiceFee;
    }

    public String getTotalCashAmt() {
        return TotalCashAmt;
    }

    public void setTotalCashAmt(String totalCashAmt) {
        TotalCashAmt = totalCashAmt;
    }

    public String getTotalCCInStore() {
        return TotalCCInStore;
    }

    public void setTotalCCInStore(String totalCCInStore) {
        TotalCCInStore = totalCCInStore;
    }

    public String getTotalCCInStore_Online() {
        return TotalCCInStore_Online;
    }

    public void setTotalCCInStore_Online(String totalCCInStore_Online) {
        TotalCCInStore_Online = totalCCInStore_Online;
    }

    public String getTotalCC_Cnt_InStore() {
        return TotalCC_Cnt_InStore;
    }

    public void setTotalCC_Cnt_InStore(String totalCC_Cnt_InStore) {
        TotalCC_Cnt_InStore = totalCC_Cnt_InStore;
    }

    public String getTotalCC_Cnt_InStore_Online() {
        return TotalCC_Cnt_InStore_Online;
    }

    public void setTotalCC_Cnt_InStore_Online(String totalCC_Cnt_InStore_Online) {
        TotalCC_Cnt_InStore_Online = totalCC_Cnt_InStore_Online;
    }

    public String getTotalCC_Cnt_Online() {
        return TotalCC_Cnt_Online;
    }

    public void setTotalCC_Cnt_Online(String totalCC_Cnt_Online) {
        TotalCC_Cnt_Online = totalCC_Cnt_Online;
    }

    public String getTotalCCOnline() {
        return TotalCCOnline;
    }

    public void setTotalCCOnline(String totalCCOnline) {
        TotalCCOnline = totalCCOnline;
    }

    public String getTotalCashInStore() {
        return TotalCashInStore;
    }

    public void setTotalCashInStore(String totalCashInStore) {
        TotalCashInStore = totalCashInStore;
    }

    public String getTotalCash_Cnt_InStore() {
        return TotalCash_Cnt_InStore;
    }

    public void setTotalCash_Cnt_InStore(String totalCash_Cnt_InStore) {
        TotalCash_Cnt_InStore = totalCash_Cnt_InStore;
    }

    public String getTotalCashOnline() {
        return TotalCashOnline;
    }

    public void setTotalCashOnline(String totalCashOnline) {
        TotalCashOnline = totalCashOnline;
    }

    public String getTotalCash_Cnt_Online() {
        return TotalCash_Cnt_Online;
    }

    public void setTotalCash_Cnt_Online(String totalCash_Cnt_Online) {
        TotalCash_Cnt_Online = totalCash_Cnt_Online;
    }

    public String getTotalOtherInStore() {
        return TotalOtherInStore;
    }

    public void setTotalOtherInStore(String totalOtherInStore) {
        TotalOtherInStore = totalOtherInStore;
    }

    public String getTotalOtherOnline() {
        return TotalOtherOnline;
    }

    public void setTotalOtherOnline(String totalOtherOnline) {
        TotalOtherOnline = totalOtherOnline;
    }

    public String getTotalTipAmt() {
        return TotalTipAmt;
    }

    public void setTotalTipAmt(String totalTipAmt) {
        TotalTipAmt = totalTipAmt;
    }

    public String getTotalTaxAmt() {
        return TotalTaxAmt;
    }

    public void setTotalTaxAmt(String totalTaxAmt) {
        TotalTaxAmt = totalTaxAmt;
    }

    public String getTotalPreTaxAmt() {
        return TotalPreTaxAmt;
    }

    public void setTotalPreTaxAmt(String totalPreTaxAmt) {
        TotalPreTaxAmt = totalPreTaxAmt;
    }

    public String getNetSale2() {
        return NetSale2;
    }

    public void setNetSale2(String netSale2) {
        NetSale2 = netSale2;
    }

    public String getTotalCashCollected() {
        return TotalCashCollected;
    }

    public void setTotalCashCollected(String totalCashCollected) {
        TotalCashCollected = totalCashCollected;
    }

    public String getTotalCollected() {
        return TotalCollected;
    }

    /**
     * Accessor pairs follow the field declarations in the same order through to this last pair,
     * which helps keep the two lists matched when a field is added.
     */
    public void setTotalCollected(String totalCollected) {
        TotalCollected = totalCollected;
    }
}
