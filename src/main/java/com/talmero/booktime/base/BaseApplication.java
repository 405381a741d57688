package com.talmero.booktime.base;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: reachable from anywhere through getInstance(), it tracks the live activities
 * and holds the background executor.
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
