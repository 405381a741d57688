package com.talmero.booktime.base;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.talmero.booktime.comm.LocalConfig;
import com.talmero.booktime.comm.http.HttpConnectionUtil;
import com.talmero.booktime.comm.localfile.FileCache;

import java.io.File;

/**
 * Downloads the start image the server names (extra "first_img") and records its address and
 * local path in LocalConfig, unless that image is already on the device.
 */
public class ImageDownLoadService extends IntentService {

    public ImageDownLoadService() {
        super("ImageDownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent == null ? null : intent.getStringExtra("first_img");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LocalConfig config = LocalConfig.INSTANCE;
        if (url.equals(config.getStartImgUrl()) && new File(config.getLocalStartImgPath()).isFile()) {
            return;
        }
        File file = new File(new FileCache().getCacheDir(), "start_image");
        try {
            if (HttpConnectionUtil.downloadFile(url, file, null)) {
                config.setStartImageUrl(url);
                config.setLocalStartImagePath(file.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
