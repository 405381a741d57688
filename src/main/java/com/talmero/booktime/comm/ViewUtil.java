package com.talmero.booktime.comm;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtil {

    /** The index of the child under the touch, or -1 when the touch hits none. */
    public static int findClickedChild(ViewGroup parent, MotionEvent event) {
        Rect rect = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return i;
            }
        }
        return -1;
    }
}
