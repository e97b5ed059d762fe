/*
 * Holds an order report: report-level totals for counts, gross amounts, tips, charges, tax,
 * subtotal, discounts, coupons and adjustments, plus a labourId, a list of DailyReportModel.Data
 * entries and a list of per-order rows of the nested OrderList type. All values are
 * package-private Strings behind getter and setter pairs that store and return references
 * unchanged. The class computes nothing, so report totals are not derived from the rows and rows
 * are not checked against them. data starts as an empty list, whereas OrderList stays null until
 * set.
 */
package com.alvolio.pos.model;

import java.util.ArrayList;

/**
 * Only the implicit no-argument constructor exists, so every String field starts null.
 */
public class OrderReportModel {
    String OrderCount;
    String GrossCashOrders;
    String GrossCashTip;
    String GrossCCTip;
    String GrossCashOwed;
    String labourId;
    /**
     * Initialised empty, so getData returns a list rather than null until setData replaces it,
     * possibly with null; the entries are only stored here.
     */
    ArrayList<DailyReportModel.Data> data = new ArrayList<>();

    /**
     * Report-wide sums are independent values. With two rows whose Tip is "2.00" and "3.00",
     * GrossTip still holds whatever was last set, not "5.00".
     */
    String GrossTotalAmt;
    String GrossTip;
    String GrossCharge;

    /**
     * OrderTotaltax uses a lower-case t, and its accessors copy that spelling as getOrderTotaltax
     * and setOrderTotaltax.
     */
    String OrderTotaltax;
    String OrderTotalSubTotal;
    String OrderTotalDiscount;
    String OrderTotalCoupon;
    String OrderTotalRestCharge;
    String TotalAdjustment;
    String TotalPaymentDiscount;

    /**
     * The field and its element type share the name OrderList. Inside ArrayList<...> Java reads it
     * as the nested class, while in expressions the name refers to this field. It stays null until
     * setOrderList, so callers iterating getOrderList must allow for null.
     */
    ArrayList<OrderList> OrderList;

    public String getGrossCashOwed() {
        return GrossCashOwed;
    }

    public String getLabourId() {
        return labourId;
    }

    public void setLabourId(String labourId) {
        this.labourId = labourId;
    }

    /**
     * Setter parameters repeat the field names, so this. is needed to write the field instead of
     * reassigning the parameter.
     */
    public void setGrossCashOwed(String GrossCashOwed) {
        this.GrossCashOwed = GrossCashOwed;
    }

    public String getGrossCCTip() {
        return GrossCCTip;
    }

    public void setGrossCCTip(String GrossCCTip) {
        this.GrossCCTip = GrossCCTip;
    }

    public String getGrossCashTip() {
        return GrossCashTip;
    }

    public void setGrossCashTip(String GrossCashTip) {
        this.GrossCashTip = GrossCashTip;
    }

    public String getGrossCashOrders() {
        return GrossCashOrders;
    }

    public void setGrossCashOrders(String GrossCashOrders) {
        this.GrossCashOrders = GrossCashOrders;
    }

    public String getOrderCount() {
        return OrderCount;
    }

    public void setOrderCount(String OrderCount) {
        this.OrderCount = OrderCount;
    }

    public ArrayList<DailyReportModel.Data> getData() {
        return data;
    }

    public void setData(ArrayList<DailyReportModel.Data> data) {
        this.data = data;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this report.
     */
    public ArrayList<OrderList> getOrderList() {
        return OrderList;
    }

    public void setOrderList(ArrayList<OrderList> OrderList) {
        this.OrderList = OrderList;
    }

    public String getGrossTotalAmt() {
        return GrossTotalAmt;
    }

    public void setGrossTotalAmt(String GrossTotalAmt) {
        this.GrossTotalAmt = GrossTotalAmt;
    }

    public String getGrossTip() {
        return GrossTip;
    }

    public void setGrossTip(String GrossTip) {
        this.GrossTip = GrossTip;
    }

    public String getGrossCharge() {
        return GrossCharge;
    }

    public void setGrossCharge(String GrossCharge) {
        this.GrossCharge = GrossCharge;
    }

    public String getOrderTotaltax() {
        return OrderTotaltax;
    }

    public void setOrderTotaltax(String OrderTotaltax) {
        this.OrderTotaltax = OrderTotaltax;
    }

    public String getOrderTotalSubTotal() {
        return OrderTotalSubTotal;
    }

    public void setOrderTotalSubTotal(String OrderTotalSubTotal) {
        this.OrderTotalSubTotal = OrderTotalSubTotal;
    }

    public String getOrderTotalDiscount() {
        return OrderTotalDiscount;
    }

    public void setOrderTotalDiscount(String OrderTotalDiscount) {
        this.OrderTotalDiscount = OrderTotalDiscount;
    }

    public String getOrderTotalCoupon() {
        return OrderTotalCoupon;
    }

    public void setOrderTotalCoupon(String OrderTotalCoupon) {
        this.OrderTotalCoupon = OrderTotalCoupon;
    }

    public String getOrderTotalRestCharge() {
        return OrderTotalRestCharge;
    }

    public void setOrderTotalRestCharge(String OrderTotalRestCharge) {
        this.OrderTotalRestCharge = OrderTotalRestCharge;
    }

    public String getTotalAdjustment() {
        return TotalAdjustment;
    }

    public void setTotalAdjustment(String TotalAdjustment) {
        this.TotalAdjustment = TotalAdjustment;
    }

    public String getTotalPaymentDiscount() {
        return TotalPaymentDiscount;
    }

    public void setTotalPaymentDiscount(String TotalPaymentDiscount) {
        this.TotalPaymentDiscount = TotalPaymentDiscount;
    }

    /**
     * One row per order with its own amounts, tips, tender type and due date, all as unparsed
     * Strings. It is static, so rows can be built without an enclosing report.
     */
    public static class OrderList {

        String OrderId;
        String OrderNumber;
        /**
         * OrderSequence is stored beside OrderId and OrderNumber as separate text; nothing here
         * keeps them consistent or unique across rows.
         */
        String OrderSequence;
        String Status;
        String TotalAmt;
        String Tip;
        String ServiceCharge;
        String PaymentDiscount;
        String Discount;
        String RestServiceCharge;
        String Coupon;
        String EmployeeName;
        /**
         * CcAdjustment is reached through two accessor pairs that differ only in the case of the
         * letter after get or set.
         */
        String CcAdjustment;
        String CashOwed;
        String CCTip;
        String CashTip;
        String CashOrdersTotal;

        String SubtotalAmt;
        String TaxAmt;
        /**
         * DueDate is kept as text with no parsing or format check.
         */
        String DueDate;
        String TenderType;

        /**
         * Same field as getccAdjustment and setccAdjustment below: after setccAdjustment("1.00"),
         * getCcAdjustment() returns "1.00", and the reverse holds too.
         */
        public String getCcAdjustment() {
            return CcAdjustment;
        }

        public void setCcAdjustment(String CcAdjustment) {
            this.CcAdjustment = CcAdjustment;
        }

        public String getEmployeeName() {
            return EmployeeName;
        }

        public void setEmployeeName(String EmployeeName) {
            this.EmployeeName = EmployeeName;
        }

        public String getCashOwed() {
            return CashOwed;
        }

        public void setCashOwed(String CashOwed) {
            this.CashOwed = CashOwed;
        }

        public String getCCTip() {
            return CCTip;
        }

        public void setCCTip(String CCTip) {
            this.CCTip = CCTip;
        }

        public String getCashTip() {
            return CashTip;
        }

        public void setCashTip(String CashTip) {
            this.CashTip = CashTip;
        }

        public String getCashOrdersTotal() {
            return CashOrdersTotal;
        }

        public void setCashOrdersTotal(String CashOrdersTotal) {
            this.CashOrdersTotal = CashOrdersTotal;
        }

        public String getOrderId() {
            return OrderId;
        }

        public void setOrderId(String OrderId) {
            this.OrderId = OrderId;
        }

        public String getOrderNumber() {
            return OrderNumber;
        }

        public void setOrderNumber(String OrderNumber) {
            this.OrderNumber = OrderNumber;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public String getTotalAmt() {
            return TotalAmt;
        }

        public void setTotalAmt(String TotalAmt) {
            this.TotalAmt = TotalAmt;
        }

        public String getTip() {
            return Tip;
        }

        public void setTip(String Tip) {
            this.Tip = Tip;
        }

        public String getServiceCharge() {
            return ServiceCharge;
        }

        public void setServiceCharge(String ServiceCharge) {
            this.ServiceCharge = ServiceCharge;
        }

        public String getOrderSequence() {
            return OrderSequence;
        }

        public void setOrderSequence(String OrderSequence) {
            this.OrderSequence = OrderSequence;
        }

        /**
         * Lower-case twin of getCcAdjustment. If the field is renamed, both pairs must keep
         * pointing at CcAdjustment.
         */
        public String getccAdjustment() {
            return CcAdjustment;
        }

        public void setccAdjustment(String ccAdjustment) {
            this.CcAdjustment = ccAdjustment;
        }

        public String getPaymentDiscount() {
            return PaymentDiscount;
        }

        public void setPaymentDiscount(String PaymentDiscount) {
            this.PaymentDiscount = PaymentDiscount;
        }

        public String getDiscount() {
            return Discount;
        }

        public void setDiscount(String Discount) {
            this.Discount = Discount;
        }

        public String getRestServiceCharge() {
            return RestServiceCharge;
        }

        public void setRestServiceCharge(String RestServiceCharge) {
            this.RestServiceCharge = RestServiceCharge;
        }

        public String getCoupon() {
            return Coupon;
        }

        public void setCoupon(String Coupon) {
            this.Coupon = Coupon;
        }

        public String getDueDate() {
            return DueDate;
        }

        public void setDueDate(String DueDate) {
            this.DueDate = DueDate;
        }

        /**
         * TenderType is stored as given, and no value is checked against a fixed set.
         */
        public String getTenderType() {
            return TenderType;
        }

        public void setTenderType(String TenderType) {
            this.TenderType = TenderType;
        }

        public String getSubtotalAmt() {
            return SubtotalAmt;
        }

        public void setSubtotalAmt(String SubtotalAmt) {
            this.SubtotalAmt = SubtotalAmt;
        }

        public String getTaxAmt() {
            return TaxAmt;
        }

        public void setTaxAmt(String TaxAmt) {
            this.TaxAmt = TaxAmt;
        }
    }
}
