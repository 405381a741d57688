/*
 * Hosts a full-window web page and bridges it to native features. onCreate reads launch options
 * from the intent, builds the web view with a JavaScript object named "app", then either loads the
 * page at once or first runs a background update task whose handler loads it when the download
 * finishes. Calls from the page arrive through the listener, which forwards requests to the socket
 * layer and posts UI work to the main thread. Server pushes reach the page through a handler
 * registered in onResume. File-chooser requests open an image picker, and onActivityResult hands
 * the file back to whichever pending callback is set.
 */
package com.talmero.booktime.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.sharesdk.framework.PlatformActionListener;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.comm.GameUpdateTask;
import com.talmero.booktime.comm.IWebHandler;
import com.talmero.booktime.comm.MerchantWebView;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.methods.ShareUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.game.WebNative;
import com.example.toolbar.StateBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 系统h5容器
 *
 */

public class CommWebActivity extends AppActivity implements IWebHandler {

    private MerchantWebView webView = null;
    private WebNative webNative = null;
    private String url;
    private String title;
    private String injectData;
    private boolean useCache;
    private boolean showNegative;
    /**
     * Stays true until the first real page load; after that, loadUrl with the same url only
     * re-runs initData instead of reloading.
     */
    private boolean firstLoad = true;
    private boolean showLoading = false;
    /**
     * Created once in onResume and registered under PUSH_GAME; onDestroy removes the pool entry
     * only if it still points to this handler, so a handler put there by another screen is kept.
     */
    private Handler gamePushHandler = null;
    private static final String TAG = CommWebActivity.class.getName();
    private boolean needUpdate = false;
    private String updateId = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before super.onCreate, because showNegative decides whether the title feature
        // is dropped, and requestWindowFeature has to be called before any content is set.
        processIntent();
        if(!showNegative){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        if(showNegative){
            getAppTitleBar().setTitle(title);
        }else {
            getAppTitleBar().setVisibility(View.GONE);
        }
        setContentView();
        // Assigned only after setContentView, since webNative is created there.
        webNative.setOnNativeInvokeListener(listener);

        if(needUpdate){
            // Built on the main thread, so messages posted by the update thread are handled on the
            // main thread. Progress is logged as arg1 - 1 of arg2, e.g. arg1 = 3 and arg2 = 5 logs
            // "2/5". Only MESSAGE_OVER_DOWNLOAD starts loading; on MESSAGE_ERR a toast is shown
            // and the page is never loaded.
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case GameUpdateTask.MESSAGE_START_DOWNLOAD:
                            Log.d(TAG, "handleMessage:正在更新" + (msg.arg1 - 1) + "/" + msg.arg2);
                            break;
                        case GameUpdateTask.MESSAGE_OVER_DOWNLOAD:
                            Log.d(TAG, "handleMessage: 更新完成，即将进入游戏");
                            if (webView != null)
                                startLoading();
                            break;
                        case GameUpdateTask.MESSAGE_ERR:
                            Log.d(TAG, "handleMessage: 更新失败");
                            Tips.toast("更新失败");
                            break;
                        default:
                            break;
                    }
                }
            };
            // The update address is the host's template with "$updateId" replaced, so needUpdate
            // requires a non-null updateId; String.replace throws NullPointerException on a null
            // replacement.
            GameUpdateTask task = new GameUpdateTask(this, updateId, WebSocketUtil.hostInfo.getGameUpdate().replace("$updateId" ,updateId));
            task.setHandler(handler);
            new Thread(task).start();
        }else {
            startLoading();
        }
    }

    /**
     * The loading animation started here is stopped when the page calls onLoadFinish through the
     * listener.
     */
    private void startLoading() {
        if(showLoading)
            super.startLoadingAnim();
        loadUrl(url, injectData);
    }

    /**
     * Defaults when an extra is absent: cache false, negative true, showLoading false, needUpdate
     * false.
     */
    private void processIntent(){
        Intent intent = this.getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        injectData = intent.getStringExtra("data");
        useCache = intent.getBooleanExtra("cache", false);
        showNegative = intent.getBooleanExtra("negative", true);
        showLoading = intent.getBooleanExtra("showLoading", false);

        needUpdate = intent.getBooleanExtra("needUpdate", false);
        updateId = intent.getStringExtra("updateId");

    }

    private void setContentView(){
        webView = new MerchantWebView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        setContentView(webView);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setInitialScale(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes of application cache, stored in the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Mixed content mode only exists from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The same useCache flag also makes loadUrl map the address to a local one, so cached and
        // local loading switch together.
        if(useCache)
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        else
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webNative = new WebNative(this, webView);
        // Scripts in the page reach webNative as window.app.
        webView.addJavascriptInterface(webNative, "app");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 may be reported more than once, so initData can run again; the
                // check skips it if the callback arrives after the activity is destroyed.
                if (newProgress == 100) {
                    if (webNative != null && !isDestroyed()) {
                        webNative.initData();
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                webNative.toast(message);
                result.confirm();
                return true;
            }

            //上传图片
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Single-Uri callback used by older WebView versions; it is stored so
                // onActivityResult can deliver the picked file later.
                uploadMessage = uploadMsg;
                getImage();
            }

            // Returning true claims the request, so the callback must later receive a value or
            // null, which onActivityResult does.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                getImage();
                return true;
            }
        });
    }

    /**
     * At most one of these is expected to be pending; onActivityResult prefers the array form and
     * clears whichever it answers.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Handlers that touch the UI are posted with runOnUiThread, so calls from the page need not
     * arrive on the main thread.
     */
    WebNative.OnNativeInvokeListener listener = new WebNative.OnNativeInvokeListener() {
        @Override
        public void postNoIntercept(int id, String cmd, Map<String, Object> data) {
            // The reply is passed back with the page's id so the page can match it to its request;
            // on timeout only a tip is shown and the page gets nothing for that id.
            sendRequest(cmd, data, new WebSocketCallBack(){

                @Override
                public void onSocketTimeOut(boolean retry) {
                    Tips.serverTimeOut(cmd);
                }
                @Override
                public void onSocketResult(String result) {
                    System.err.println("js---->evaluateJavascript,start");
                    webNative.sendToWeb(id, result);
                }
            });
        }

        @Override
        public void closeWindow() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closing goes through onBackPressed, the same path as the back key.
                    onBackPressed();
                }
            });
        }

        @Override
        public void share(final int platform, final String title, final String text
                , final String url, final String imgPath, final int contentCode
                , final int code, final PlatformActionListener listener) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The share result code is only logged, not returned to the page.
                    Log.e("share_res", ShareUtil.shareCode(getActivityContext(), title, text, url,
                            imgPath, contentCode, platform, code, listener)+"");
                }
            });
        }

        @Override
        public void onLoadFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLoadingAnim();
                }
            });
        }

        @Override
        public void setStateBarColorWhite(final boolean white) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StateBar.setStateBarColorWhite(getActivityContext(),white);
                }
            });
        }

        @Override
        public void toast(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tips.toast(message);
                }
            });
        }
    };
    /**
     * Marks the picker result so onActivityResult can tell it from other results.
     */
    private static final int REQUEST_CODE_CHOOSE = 188;
    /**
     * 从图库选择一张图片
     */
    private void getImage(){
        // One image, camera allowed and compression on; onActivityResult reads the compressed
        // path, so compress(true) is required.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .compress(true)
                .isCamera(true)
                .forResult(REQUEST_CODE_CHOOSE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if(selectList != null && selectList.size()>0){
                LocalMedia media = selectList.get(0);
                Uri result = Uri.fromFile(new File(media.getCompressPath()));
                if (uploadMessageAboveL != null) {
                    Uri[] results = new Uri[]{result};
                    uploadMessageAboveL.onReceiveValue(results);
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }else {
                //处理没有选择图片的时候
                if (uploadMessageAboveL != null) {
                    // An empty selection, such as a cancelled picker, still delivers null so the
                    // WebView can accept a new chooser request.
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        Handler handler = WebSocketUtil.getInstance().getPushHandlerPool().get(WebSocketUtil.PUSH_GAME);
        if(gamePushHandler == handler){
            WebSocketUtil.getInstance().getPushHandlerPool().remove(WebSocketUtil.PUSH_GAME);
        }
        gamePushHandler = null;
        if(webView != null){
            // An empty document replaces the current page before the view is destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.setOnWebViewListener(null);
            webView.removeJavascriptInterface("app");
            webView.destroy();
            // The listener is detached before close so webNative cannot call back into this
            // activity.
            webNative.setOnNativeInvokeListener(null);
            webNative.close();

            webNative = null;
            webView  = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRemove() {

    }

    @Override
    public void loadUrl(String url, String injectData) {
        webNative.setData(injectData);
        // Example: the first call with url A loads A; a later call with A only pushes the new data
        // via initData; a call with B loads B. firstLoad short-circuits the check, so equals is
        // skipped on the first call.
        if(!firstLoad && url.equals(this.url)){
            webNative.initData();
        }else{
            // With useCache the address is mapped to a local file url; otherwise it is loaded as
            // given.
            String urlLocal = useCache ? LocalFileUtil.INSTANCE.toLocalUrl(url) : url;
            webView.loadUrl(urlLocal);
            firstLoad = false;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is reused across resumes, but it is put back on every resume so this screen
        // reclaims PUSH_GAME if another screen replaced it.
        if(gamePushHandler == null){
            gamePushHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The pushed text is placed into the script as is, so it must be a valid
                    // JavaScript expression such as a JSON object.
                    String json = msg.getData().getString("serverJson");
                    Log.d("H5GameActivity", "接收到服务器推送：" + json);
                    if (webView != null)
                        webView.evaluateJavascript("Net.onReceiveFromNative(" + json + ")", null);
                }
            };
        }
        WebSocketUtil.getInstance().getPushHandlerPool().put(WebSocketUtil.PUSH_GAME, gamePushHandler);
    }
}
