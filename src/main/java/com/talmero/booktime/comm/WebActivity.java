/*
 * Shows a web page in a MerchantWebView whose address and options come from the launching Intent,
 * with a loading animation until the page reports full progress. When injection is on, a WebNative
 * bridge is exposed to page scripts; its requests are forwarded through sendRequest, and each
 * reply is sent back to the page under the request's id. The page loads only when the network is
 * available, and teardown empties and destroys the web view.
 */
package com.talmero.booktime.comm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.game.WebNative;

import java.util.Map;

import org.json.JSONObject;

/**
 *            H5 web通用界面
 *
 */
public class WebActivity extends AppActivity {

    private MerchantWebView webView;

    private String url;

    /**
     * Read from the Intent extra cache, default true; false disables the WebView cache and forces
     * a unique URL.
     */
    private boolean cache = true;

    /**
     * Read from the Intent extra inject, default true; false loads the page without the script
     * bridge.
     */
    private boolean inject = true;

    private WebNative webNative = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the settings below because the url and the cache and inject flags are read
        // here.
        processIntent();
        setContentView(R.layout.activity_webview);
        webView = (MerchantWebView) findViewById(R.id.webView);
        WebSettings webSetting = webView.getSettings();
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        // Starts at 25 percent scale, and the wide viewport and built-in zoom controls let the
        // user zoom in from there.
        webView.setInitialScale(25);
        webSetting.setUseWideViewPort(true);

        getAppTitleBar().setTitle("");
        if (!cache) {
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Appends the current milliseconds to make the URL unique: a URL that already holds ?
            // gets & before the number, and any other gets ?.
            url = url + (url != null && url.contains("?") ? "&" : "?") + System.currentTimeMillis();
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means loading finished, so the animation started in onCreate is
                // stopped.
                if (newProgress == 100) {
                    stopLoadingAnim();
                }
            }
        });

        if (inject) {
            webNative = new WebNative(this, webView);
            webNative.setOnNativeInvokeListener(listener);
            // The same bridge object is exposed under two script names, so pages may call either
            // one.
            webView.addJavascriptInterface(webNative, "NativeAppJump");
            webView.addJavascriptInterface(webNative, "Native");
        }
        startLoadingAnim();
        initData();
    }

    @Override
    public void initData() {
        super.initData();
        // Without network the page is not loaded, and the no-connection view is shown instead.
        if (NetUtils.getInstance().isNetAvailable()) {
            webView.loadUrl(url);
            showNoConnectionView(false);
        } else {
            showNoConnectionView(true);
        }
    }

    private void processIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        cache = intent.getBooleanExtra("cache", true);
        inject = intent.getBooleanExtra("inject", true);
    }

    @JavascriptInterface
    public void postMessage(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String id = json.optString("id");
            String action = json.optString("url");
            // A non-numeric id makes parseInt throw; the exception is caught and no screen is
            // opened.
            JumpUtil.goWebTopicActivity(this, action, 2, Integer.parseInt(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {

        // All views are removed from the window's decor view before finishing, detaching the web
        // view from the layout.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();

        super.finish();
    }

    WebNative.OnNativeInvokeListener listener = new WebNative.OnNativeInvokeListener() {
        @Override
        public void postNoIntercept(final int id, final String cmd, final Map<String, Object> map) {
            // The command and map go out through sendRequest, while the id is held in the callback
            // so the reply can be matched to the script call.
            sendRequest(cmd, map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isConnectSuccess) {
                    Tips.serverTimeOut(cmd);
                }

                @Override
                public void onSocketResult(String result) {
                    System.err.println("js---->evaluateJavascript,start");
                    // The result goes back to the page under the same id the page used for the
                    // request.
                    webNative.sendToWeb(id, result);
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The page is replaced with blank content and both script names are removed before
            // destroy; then both references are cleared so nothing keeps the destroyed view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.setOnWebViewListener(null);
            webView.removeJavascriptInterface("NativeAppJump");
            webView.removeJavascriptInterface("Native");
            webView.clearHistory();
            webView.destroy();
            webNative = null;
            webView = null;
        }
        super.onDestroy();

    }
}
