package com.alvolio.pos;

/**
 * The payment terminal's response kept with an order. Only the result code is read: a code
 * containing "000" means the card payment was approved.
 */
public class PaymentResponsetBridgePay {
    public String resultCode;
}
