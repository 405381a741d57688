package com.talmero.booktime.bookdetail.readbook;

import android.app.Activity;
import android.graphics.Color;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of the reader's window (0..255, the system's scale) and the eye-care overlay.
 */
public class BrightnessUtils {

    /**
     * Colour of the eye-care overlay laid over the page: a warm amber, {@code percent} per cent
     * opaque.
     */
    public static int getColor(int percent) {
        int alpha = Math.max(0, Math.min(100, percent)) * 255 / 100;
        return Color.argb(alpha, 240, 190, 90);
    }

    /** Sets the brightness of this activity's window only; the system setting is left alone. */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /** The system's screen brightness, 0..255 (125 when it cannot be read). */
    public static int getScreenBrightness(Activity activity) {
        try {
            return Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 125;
        }
    }
}
