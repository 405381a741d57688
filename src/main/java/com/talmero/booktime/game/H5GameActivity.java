/*
 * Hosts a web game page in a WebView and bridges it to the app's WebSocket connection. onCreate
 * sets up the view and exposes this activity to page script as "app". It registers gamePushHandler
 * in WebSocketUtil's push pool under PUSH_GAME, requests getWzLogin, and loads the page only once
 * that reply's uid, time and sign arrive. Script calls post with a request id: most commands go
 * out through sendRequest and their replies return to the page by that id, while loadDataFinished
 * is handled on the device. onDestroy removes the pool entry and the script interface and tears
 * down the view.
 */
package com.talmero.booktime.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.MerchantWebView;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class H5GameActivity extends AppActivity {
    private MerchantWebView webView;
    private String url;
    private boolean cache;

    /**
     * Receives server pushes routed through the push pool. The "serverJson" string is pasted
     * unquoted into a script call, so it must be a valid script expression such as a JSON object.
     * Pushes that arrive after onDestroy has nulled webView are dropped.
     */
    private Handler gamePushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = msg.getData().getString("serverJson");
            Log.d("H5GameActivity","接收到服务器推送："+str);
            if (webView != null) {
                webView.evaluateJavascript("Net.onReceiveFromNative(" + str + ")", null);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the view setup below, because that setup reads url and cache.
        processIntent();

        getAppTitleBar().setTitle("抢大神");

        setContentView(R.layout.activity_webview);
        webView = (MerchantWebView) findViewById(R.id.webView);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setInitialScale(25);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Without caching, a time query parameter gives each load a distinct URL. The separator is
        // & when url already has a query, so page?a=1 becomes page?a=1&time=..., and ? otherwise.
        if (!cache) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            url = url + (url != null && url.contains("?") ? "&" : "?") + "time=" + System.currentTimeMillis();
        }
        webView.addJavascriptInterface(this, "app");
        // The entry stays in the shared pool until onDestroy removes the same PUSH_GAME key.
        WebSocketUtil.getPushHandlerPool().put(WebSocketUtil.PUSH_GAME, gamePushHandler);

        try {

            // The page is loaded only inside this reply; on a timeout nothing is loaded, and
            // dealSocketTimeOut receives the command name.
            sendRequest("getWzLogin", new HashMap<String, Object>(), new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isLongConnEstablished) {
                    dealSocketTimeOut("getWzLogin");
                }
                @Override
                public void onSocketResult(String jsonStr) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        System.err.println(jsonObject.toString());
                        long time = jsonObject.optLong("time");
                        int uid = jsonObject.optInt("uid");
                        String sign = jsonObject.optString("sign");
                        // optLong and optInt yield 0, and optString an empty string, for a field
                        // missing from the reply, and those values still go into the query.
                        String fullUrl = url + "?loginType=7&uid=" + uid + "&time=" + time + "&sign=" + sign;
                        webView.loadUrl(fullUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processIntent() {
        url = getIntent().getStringExtra("url");
        cache = getIntent().getBooleanExtra("cache", false);
        cache=true;
    }

    /**
     * Called from page script as app.post, on a WebView background thread rather than the UI
     * thread. The id is echoed back so the script can match each reply to its request. If str does
     * not parse as a JSON object, the exception is printed and no reply is sent.
     */
    @JavascriptInterface
    public void post(final int id, final String cmd, final String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            final Map<String, Object> args = WebSocketUtil.jsonToMap(jsonObject);

            // An intercepted command never reaches the server.
            if (needIntercept(cmd)) {
                this.intercept(cmd, args);
            } else {

                sendRequest(cmd, args, new WebSocketCallBack() {
                    @Override
                    public void onSocketTimeOut(boolean isLongConnEstablished) {
                        dealSocketTimeOut(cmd);

                    }
                    @Override
                    public void onSocketResult(String jsonStr) {
                        System.err.println("js---->evaluateJavascript,start");

                        // The reply text is inlined without quotes, so the script receives it as a
                        // parsed object rather than as a string.
                        webView.evaluateJavascript("window.net.onBackFromNative(" + id + "," + jsonStr + ")", null);

                        System.err.println("js---->evaluateJavascript,over");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loadDataFinished is the only command handled locally, and needIntercept and intercept must
     * name the same commands.
     */
    private boolean needIntercept(String cmd) {
        return "loadDataFinished".equals(cmd);
    }
    private void intercept(String cmd, Map<String, Object> args) {
        if ("loadDataFinished".equals(cmd)) {
            // post runs off the UI thread, so the loading animation is stopped through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLoadingAnim();
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        WebSocketUtil.getInstance();
        // Removing the PUSH_GAME entry first keeps the pool from handing later pushes to this
        // finishing activity.
        WebSocketUtil.getPushHandlerPool().remove(WebSocketUtil.PUSH_GAME);
        gamePushHandler=null;
        if (webView != null) {
            // Removing the interface and loading a blank page first stops the old page and cuts
            // its access to this activity before the view is destroyed.
            webView.removeJavascriptInterface("app");
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
