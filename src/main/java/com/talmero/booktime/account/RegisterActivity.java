/*
 * Declares an empty Activity subclass with no behaviour of its own.
 */
package com.talmero.booktime.account;

import android.app.Activity;

public class RegisterActivity extends  Activity{
}
