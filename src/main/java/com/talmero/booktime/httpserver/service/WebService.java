/*
 * Runs a local HTTP server as a started Android service. On creation it sets the web root to a
 * "res" folder inside the file cache directory and starts a listener thread on it. On destruction
 * it stops that thread from a separate thread.
 */
package com.talmero.booktime.httpserver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.talmero.booktime.comm.localfile.FileCache;
import com.talmero.booktime.httpserver.http.RequestListenerThread;
import com.talmero.booktime.httpserver.utils.Constant;

/**
 * web服务
 */
public class WebService extends Service {

    private RequestListenerThread thread;

    @Override
    public void onCreate() {
        super.onCreate();

        String savePath = new FileCache().getCacheDir().getPath();
        String resPath = savePath + "/res";

        // Stored in the shared config before the listener is built, and the listener receives this
        // same path.
        Constant.Config.webRoot = resPath;

        thread = new RequestListenerThread(Constant.Config.webRoot);
        thread.setDaemon(false);
        thread.start();
        Log.d("WebService", "onCreate: WEB服务启动");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener's destroy call runs on a new thread, so it is not run on the thread that
        // calls onDestroy.
        new Thread(){
            @Override
            public void run() {
                if (thread!=null) {
                    thread.destroy();
                }
                Log.d("WebService", "onCreate: WEB服务关闭");
            }
        }.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
