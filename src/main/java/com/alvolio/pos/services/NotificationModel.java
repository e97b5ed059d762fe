/*
 * Holds an order number, an alert type and a restId as strings, all three set together by the
 * constructor and changeable afterwards through setters.
 */
package com.alvolio.pos.services;

public class NotificationModel {

    /**
     * The empty-string defaults are always overwritten by the only constructor, so passing null
     * leaves the field null.
     */
    String orderNumber = "";
    String alertType = "";
    String restId = "";

    public NotificationModel(String orderNumber, String alertType,String restId) {
        this.orderNumber = orderNumber;
        this.alertType = alertType;
        this.restId = restId;
    }

    public String getRestId() {
        return restId;
    }

    public void setRestId(String restId) {
        this.restId = restId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }
}
