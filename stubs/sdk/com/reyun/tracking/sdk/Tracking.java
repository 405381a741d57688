// Stand-in for Reyun's tracking SDK (com.reyun.tracking.sdk): no tracking service is present, so
// the reported logins and payments go nowhere.
package com.reyun.tracking.sdk;

public class Tracking {

    public static void setLoginSuccessBusiness(String accountId) {
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType,
                                  float currencyAmount) {
    }
}
