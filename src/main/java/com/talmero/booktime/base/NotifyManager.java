/*
 * Enum singleton that fetches the system NotificationManager through BaseApplication when INSTANCE
 * is created.
 */
package com.talmero.booktime.base;

import android.app.NotificationManager;
import android.content.Context;

public enum  NotifyManager {
    INSTANCE;

    private NotificationManager notificationManager;
    private static final String CHANNEL_UPDATE = "update";//升级
    private static final String CHANNEL_DATI = "dati";
    public static final int ID_DOWNLOAD =1;

    /**
     * Runs once, when INSTANCE is first initialized, so BaseApplication.getInstance() must already
     * return the application.
     */
    NotifyManager() {
        notificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public void notifyDownLoad(){
    }

}
