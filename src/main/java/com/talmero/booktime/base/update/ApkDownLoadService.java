package com.talmero.booktime.base.update;

import android.app.IntentService;
import android.content.Intent;

import com.talmero.booktime.comm.APKVersionCodeUtil;
import com.talmero.booktime.comm.http.HttpConnectionUtil;
import com.talmero.booktime.comm.websocket.WebSocketUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads the new version's apk named in the host info to the install path, posting
 * DownLoadProgress: state 0 with the percentage while loading, 1 on failure, 2 when done.
 */
public class ApkDownLoadService extends IntentService {

    public ApkDownLoadService() {
        super("ApkDownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean done = false;
        try {
            String url = WebSocketUtil.hostInfo.getAndroid().getUpdate().getUrl();
            File file = APKVersionCodeUtil.getInstallApkPath(this);
            done = file != null && HttpConnectionUtil.downloadFile(url, file, new HttpConnectionUtil.OnProgressListener() {
                @Override
                public void onProgress(int percent) {
                    EventBus.getDefault().post(new DownLoadProgress(0, percent));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new DownLoadProgress(done ? 2 : 1, done ? 100 : 0));
    }
}
