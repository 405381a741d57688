package com.talmero.booktime.base;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.talmero.booktime.comm.NetUtils;
import com.talmero.booktime.comm.methods.SQLUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: reachable from anywhere through getInstance(), it tracks the live activities
 * and holds the background executor. At start it opens the local database and follows the
 * network state.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    private final ActivityLifecycleHelper activityHelper = new ActivityLifecycleHelper();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(activityHelper);
        SQLUtil.init(this);
        NetUtils.getInstance().updateNetState();
        registerReceiver(new MyBroadCastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public ActivityLifecycleHelper getActivityHelper() {
        return activityHelper;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Closes every screen that is still open.
     */
    public void exitApp() {
        activityHelper.finishAll();
    }
}
