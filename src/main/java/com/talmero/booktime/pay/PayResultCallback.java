/*
 * Receives a payment's outcome: success with no data, or failure with a message.
 */
package com.talmero.booktime.pay;

public interface PayResultCallback {
    void onPaySucccess();
    void onPayError(String message);
}
