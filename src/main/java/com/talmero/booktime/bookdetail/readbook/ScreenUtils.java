/*
 * Converts dp and sp to whole pixels using the system display metrics, and reads the status bar
 * height from the platform's own dimension resource.
 */
package com.talmero.booktime.bookdetail.readbook;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversion and the status bar height for the device's screen.
 */
public class ScreenUtils {

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel, so at density 1.5 a value of 3 dp (4.5 px) becomes 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static int spToPx(int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
