/*
 * Holds two public constants: an account string and a numeric placement ID.
 */
package com.talmero.booktime.base.adv;

public class InMobiAccount {
    public static final String ACCOUNT = "YOUR_INMOBI_ACCOUNT_ID";
    public static final long PLACEMENT_ID = 0L;
}
