package com.talmero.booktime;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talmero.booktime.account.UserLoginService;
import com.talmero.booktime.account.event.UserNetworkLogin;
import com.talmero.booktime.comm.LocalConfig;
import com.talmero.booktime.comm.localfile.LocalFileUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动页. Shows the start image ImageDownLoadService keeps, starts UserLoginService (host info,
 * connect, guest or stored login) and opens MainActivity as soon as the service posts
 * UserNetworkLogin. A user with a stored account gets MainActivity after MAX_WAIT when it does not
 * (no network), and MainActivity then catches the later login itself; a new user waits for the
 * sign-in, since the app's requests need a stored account.
 */
public class SplashActivity extends AppCompatActivity {

    private static final long MAX_WAIT = 3000;

    private final Handler handler = new Handler();
    private boolean mainStarted;

    private final Runnable goMain = new Runnable() {
        @Override
        public void run() {
            if (!mainStarted) {
                mainStarted = true;
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        String imagePath = LocalConfig.INSTANCE.getLocalStartImgPath();
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
            ((ImageView) findViewById(R.id.splash_image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        EventBus.getDefault().register(this);
        startService(new Intent(getApplicationContext(), UserLoginService.class));
        if (LocalFileUtil.INSTANCE.getUserInfo() != null) {
            handler.postDelayed(goMain, MAX_WAIT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkLogin(UserNetworkLogin login) {
        goMain.run();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(goMain);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The host file (hostwork.txt) UserLoginService reads with Gson: server host, web addresses,
     * resource and JS versions and the Android update.
     */
    public static class HostInfo {
        private String host;
        private String gameweb;
        private String AESKey;
        private String readBookUrl;
        private String chapterAllUrl;
        private String bookShare;
        private String getAndroidOrderUrl;
        private String getAlipaySign;
        private String gameUpdate;
        private int zipver;
        private String dtzip;
        private int jsver;
        private String jsadd;
        private AndroidBean android;

        public String getHost() {
            return host;
        }

        /** The community page, MainActivity's fourth tab. */
        public String getGameweb() {
            return gameweb;
        }

        public String getAESKey() {
            return AESKey;
        }

        public String getReadBookUrl() {
            return readBookUrl;
        }

        public String getChapterAllUrl() {
            return chapterAllUrl;
        }

        public String getBookShare() {
            return bookShare;
        }

        public String getGetAndroidOrderUrl() {
            return getAndroidOrderUrl;
        }

        public String getGetAlipaySign() {
            return getAlipaySign;
        }

        /** Game update info address; "$updateId" stands for the game. */
        public String getGameUpdate() {
            return gameUpdate;
        }

        /** Latest resource zip version; the patches are dtzip + version + ".zip". */
        public int getZipver() {
            return zipver;
        }

        public String getDtzip() {
            return dtzip;
        }

        public int getJsver() {
            return jsver;
        }

        public String getJsadd() {
            return jsadd;
        }

        public AndroidBean getAndroid() {
            return android;
        }

        public static class AndroidBean {
            private UpdateBean update;

            public UpdateBean getUpdate() {
                return update;
            }

            /**
             * The newest app version (remoteVer) and the oldest one still allowed (minVer), as
             * version codes; notice "ones" offers an optional update only once.
             */
            public static class UpdateBean {
                private int remoteVer;
                private int minVer;
                private String notice;
                private String updateMsg;
                private String verName;
                private String url;

                public int getRemoteVer() {
                    return remoteVer;
                }

                public int getMinVer() {
                    return minVer;
                }

                public String getNotice() {
                    return notice;
                }

                public String getUpdateMsg() {
                    return updateMsg;
                }

                public String getVerName() {
                    return verName;
                }

                /** Where the update apk is downloaded from. */
                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
