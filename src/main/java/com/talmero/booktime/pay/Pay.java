/*
 * Payment flow contract: start a payment, receive its outcome, cancel pending work.
 */
package com.talmero.booktime.pay;

public interface Pay {
    void pay();
    void setPayResultListener(PayResultCallback payResultListener);
    void cancel();
}
