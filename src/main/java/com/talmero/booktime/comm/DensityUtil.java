package com.talmero.booktime.comm;

import android.content.Context;

/**
 * dp to pixel conversion for the context's screen.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
