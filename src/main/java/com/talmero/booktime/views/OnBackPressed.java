/*
 * Declares one callback, onBaclkpressed, which returns a boolean to its caller.
 */
package com.talmero.booktime.views;

public interface OnBackPressed {

    boolean onBaclkpressed();
}
