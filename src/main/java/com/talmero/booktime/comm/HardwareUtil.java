/*
 * Reads device facts: a persistent random code, the last known location, the screen size in pixels
 * and the brightness. getUniqueCode asks LocalFileUtil for a saved code and writes a new one when
 * none comes back. Because that method is synchronized, two concurrent first calls in one process
 * cannot each create a code. The other methods are stateless reads or writes of system values.
 */
package com.talmero.booktime.comm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.talmero.booktime.comm.localfile.LocalFileUtil;

import java.util.UUID;

/**
 * Facts about the device: its code for the server, its location, its screen.
 */
public class HardwareUtil {

    /**
     * The device's code: made once and kept in the local file "chat_uuid" ({"uuid":...}).
     */
    public static synchronized String getUniqueCode(Context context) {
        String uuid = LocalFileUtil.INSTANCE.getUniqueCode(context);
        if (uuid == null) {
            // The random UUID text is wrapped as {"uuid":"..."} before it is written to the file.
            uuid = UUID.randomUUID().toString();
            LocalFileUtil.INSTANCE.writeFile("chat_uuid", "{\"uuid\":\"" + uuid + "\"}");
        }
        return uuid;
    }

    /**
     * The last known position as {longitude, latitude}, or null without permission or fix.
     */
    public static Double[] getLocation(Context context) {
        // Either the fine or the coarse permission is enough; null is returned only when both are
        // denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            // Only enabled providers are asked, in the manager's order, and the first cached fix
            // wins. No new fix is requested, so the position can be old.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new Double[]{location.getLongitude(), location.getLatitude()};
                }
            }
        } catch (SecurityException e) {
            // Permission can be revoked between the check and the call. The exception is printed
            // and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeigth(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The system screen brightness, 0 to 255. */
    public static int getScreenBrightness(Context context) {
        // 255 is returned when the setting cannot be found.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /** Sets this window's brightness, 0 to 255, leaving the system setting alone. */
    public static void setCurWindowBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The window attribute is a fraction, so 128 becomes about 0.502. The value is passed
        // through without a range check.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
