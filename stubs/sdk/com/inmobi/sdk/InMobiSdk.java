// Stand-in for the InMobi ads SDK entry point (com.inmobi.sdk): no ad service is present, so
// there is nothing to set up.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {

    public enum LogLevel {
        DEBUG
    }

    public static void init(Context context, String accountId) {
    }

    public static void setLogLevel(LogLevel level) {
    }
}
