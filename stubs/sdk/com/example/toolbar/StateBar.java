// Stand-in for the toolbar library's StateBar: the status bar's height, colour and full-screen modes.
package com.example.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StateBar {

    /** Height of the status bar in pixels (25dp where the system does not say). */
    public static int getStateBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    /** Hides the status bar; the content reaches the top of the screen. */
    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setColor(window, Color.TRANSPARENT);
    }

    /**
     * Shows a transparent status bar over the content again; lightMode gives it dark icons for a
     * light page.
     */
    public static void cancelFullScreenWithLightMode(Activity activity, boolean lightMode) {
        Window window = activity.getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (lightMode && Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        setColor(window, Color.TRANSPARENT);
    }

    /** A white status bar with dark icons, or back to the theme's status bar colour. */
    public static void setStateBarColorWhite(Activity activity, boolean white) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 23) {
            flags = white ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        int color = Color.WHITE;
        if (!white) {
            TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.statusBarColor});
            color = a.getColor(0, Color.BLACK);
            a.recycle();
        }
        setColor(window, color);
    }

    private static void setColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
