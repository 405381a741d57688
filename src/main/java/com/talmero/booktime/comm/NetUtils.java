package com.talmero.booktime.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talmero.booktime.base.BaseApplication;

/**
 * The device's network state: kept by updateNetState (the application at start, the
 * connectivity receiver on each change), or asked afresh through isConnected.
 */
public class NetUtils {

    private static NetUtils instance;
    private boolean netAvailable;

    public static synchronized NetUtils getInstance() {
        if (instance == null) {
            instance = new NetUtils();
            instance.updateNetState();
        }
        return instance;
    }

    /** Reads the current state from the system. */
    public void updateNetState() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        netAvailable = info != null && info.isConnected();
    }

    /** The state last read. */
    public boolean isNetAvailable() {
        return netAvailable;
    }

    /** Reads the state afresh and returns it. */
    public boolean isConnected() {
        updateNetState();
        return netAvailable;
    }
}
