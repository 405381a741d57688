/*
 * Bridges JavaScript running in an IWebView to native Android code. Pages call post with a numeric
 * id, a command name and a JSON argument string. post checks the name against a fixed list and
 * either handles it locally in intercept or turns the JSON into a map and forwards it to the
 * OnNativeInvokeListener. Replies go back through sendToWeb as Net.onBackFromNative(id, payload),
 * so the id pairs each answer with its request. Context and view are held weakly, setData must
 * come before initData, and after close the fields are null, so no other method may be called.
 */
package com.talmero.booktime.game;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.talmero.booktime.account.WalletActivity;
import com.talmero.booktime.comm.IWebView;
import com.talmero.booktime.comm.NotificationUtil;
import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.TargetActivityMapping;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.localfile.FileCache;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.value.GlobalValue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebNative {

    /**
     * Key-value store behind the youhu.savedata and youhu.getdata commands. It stays null if its
     * constructor throws; those commands then fail inside their own catch blocks and close throws.
     */
    private MemoryMgr memoryMgr = null;

    /**
     * Makes initData inject the current data only once; setData clears it again.
     */
    private boolean hasInit = false;
    /**
     * JSON text spliced unchanged into an init(...) call, so it must be a valid JavaScript
     * expression.
     */
    private String data;
    private OnNativeInvokeListener listener;

    // (弱引用)
    private WeakReference<Context> context;
    /**
     * Held weakly so the activity and view can be collected while the page still holds this
     * bridge; each get() may return null once they are gone.
     */
    private WeakReference<IWebView> webView;

    /**
     * Wraps both arguments in weak references and builds the store; a failure creating MemoryMgr
     * is only printed, which leaves memoryMgr null.
     */
    public WebNative(Context context, IWebView webView) {
        this.context = new WeakReference<>(context);
        this.webView = new WeakReference<>(webView);
        try {
            this.memoryMgr = new MemoryMgr();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoked from page script on a WebView binder thread, not the main thread; forwards to the
     * listener and does nothing when none is set.
     */
    @JavascriptInterface
    public void closeWindow() {
        if (listener != null) {
            listener.closeWindow();
        }
    }

    @JavascriptInterface
    public void share(String platform, String code) {

    }

    /**
     * Must run at most once: it dereferences memoryMgr before nulling every field, so a second
     * call, or any later bridge call that uses a field, throws NullPointerException.
     */
    public void close() {
        memoryMgr.clear();
        memoryMgr = null;
        webView = null;
        context = null;
        listener = null;
    }


    /**
     * Shows a notice and asks the listener to close the window. It then opens the purse screen 100
     * ms later through the view's postDelayed, so the jump is queued after the close request.
     */
    @JavascriptInterface
    public void openPurse() {
        Tips.toast("即将关闭网页，打开钱包");
        closeWindow();
        webView.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                JumpUtil.goPurseActivity(context.get());
            }
        }, 100);
    }

    /**
     * Also toasts the flag as text. true calls toggleSoftInput, which hides the keyboard if it is
     * already shown; false hides it using the web view's window token.
     */
    @JavascriptInterface
    public void showKeybord(boolean show) {
        Tips.toast(show+"");
        InputMethodManager imm = (InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(webView.get().getWindowToken(),0);
        }

    }

    @JavascriptInterface
    public void toast(String msg) {
        Tips.toast(msg);
    }

    /**
     * Runs init(data) in the page once per setData and skips when data is null. hasInit is set
     * only after evaluateJavascript returns, so an exception leaves it false and a later call
     * tries again.
     */
    public void initData() {
        if (data != null && !hasInit) {
            try {
                webView.get().evaluateJavascript("init(" + data + ")" , null);
                hasInit = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Storing new data clears hasInit, so the next initData injects it even if earlier data was
     * already sent.
     */
    public void setData(String data) {
        this.data = data;
        hasInit = false;
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        this.listener = listener;
    }


    /**
     * Every failure, including bad JSON for a forwarded command, is printed and swallowed, so the
     * page gets no reply. Example: post(7, "toast", "{\"msg\":\"hi\"}") is handled locally, while
     * post(8, "book.list", "{}") reaches the listener with an empty map.
     */
    @JavascriptInterface
    public void post(final int id, String cmd, String argStr) {
        try {
            if (needIntercept(cmd)) {
                //需要拦截，由本地处理
                intercept(id,cmd,argStr);
            } else {
                JSONObject json  = new JSONObject(argStr);

                Map<String, Object> map = WebSocketUtil.jsonToMap(json);
                postNoIntercept(id,cmd,map);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Without a listener the command is dropped silently and the page receives no answer.
     */
    private void postNoIntercept(int id, String cmd, Map<String, Object> map) throws Exception {
        if (listener != null) {
            listener.postNoIntercept(id,cmd, map);
        }

    }

    /**
     * Builds the script by concatenation. For example, sendToWeb(3, "{\"set\":true}") runs
     * Net.onBackFromNative(3,{"set":true}), so the payload must already be a JavaScript literal.
     * Callers post to the view thread first, because evaluateJavascript must run there.
     */
    public void sendToWeb(int id, String payload) {
        webView.get().evaluateJavascript("Net.onBackFromNative(" + id + "," + payload + ")" , null);
        System.err.println("js---->evaluateJavascript,over");
    }


    /**
     * Posted to the view's queue so the file read and the script run on the view's thread after
     * the work already queued there. The manifest comes from res/test/manifest.json under the
     * cache directory. A missing file or read error leaves content null, and then nothing is sent.
     */
    @JavascriptInterface
    public void loaded() {
        //加载本地，才进行下边
        //等待webView加载完。  才能执行js
        webView.get().post(new Runnable() {
            @Override
            public void run() {
                String content = null;

                BufferedInputStream inputStream = null;
                String cacheDir = new FileCache().getCacheDir().getPath();
                //从缓存目录读取 manifest
                String path = cacheDir + "/res/test/manifest.json";
                File file = new File(path);
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(file));
                    // A zero-byte file gives an empty array; read then returns 0 rather than -1,
                    // so content becomes an empty string and window.init() runs with no argument.
                    // The bytes are decoded with the platform default charset.
                    int contentLength = (int) file.length();
                    byte[] bytes = new byte[contentLength];
                    //读取
                    if (inputStream.read(bytes) != -1) {
                        content = new String(bytes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


                if (content != null) {
                    webView.get().evaluateJavascript("window.init(" + content + ")" , null);


                }

            }
        });

    }





    /**
     * Names handled natively, matched exactly and case-sensitively; all other names go to the
     * listener. A name added here without a matching case in intercept is accepted and then does
     * nothing.
     */
    private final String[] interceptOrder = new String[]{
            "loadDataFinished",
            "Native.share",
            "Native.closeWindow",
            "copyCode",
            "changeBatteryState",
            "getSetting", "openSetting",
            "openCardQuan",
            "openQianBao",
            "openMappingControlller",
            "selectTicket",
            "toast",
            "getAppMd5",
            "youhu.savedata",
            "youhu.getdata",
    };

    /**
     * Wraps the array as a list and searches it linearly on every call. A null cmd matches no
     * entry and returns false.
     */
    public boolean needIntercept(String cmd) {

        return Arrays.asList(interceptOrder).contains(cmd);
    }

    /**
     * argStr is parsed once. If parsing fails, args and json stay null. Cases that read them
     * outside their own try then throw, and the exception escapes to post's catch.
     */
    public void intercept(final int id, final String cmd, String argStr) {
        Map<String, Object> args = null;
        JSONObject json = null;
        try {
            json = new JSONObject(argStr);
            args = WebSocketUtil.jsonToMap(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Because this runs on a binder thread, each reply is posted to the view before sendToWeb
        // is called.
        switch (cmd) {
            case "selectTicket":
                selectTicket(args);
                break;
            case "loadDataFinished":
                if (listener != null) {
                    listener.onLoadFinish();
                }
                break;
            case "Native.share":
                openShare(id, args);
                break;
            case "Native.closeWindow":
                //网页主动关闭  = 文本点击返回消息
                if (listener != null) {
                    listener.closeWindow();
                }
                break;
            // Copies args "code" through String.valueOf, so a missing code is copied as the text
            // "null"; the listener then shows the success message.
            case "copyCode":
                if (context != null && context.get() != null) {
                    try {
                        String c = (String) args.get("code");//复制的文本
                        ClipboardManager cmb = (ClipboardManager) context.get()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(String.valueOf(c));
                        if (listener != null) {
                            listener.toast("复制成功");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // A present result must be a Boolean, or the cast throws and escapes to post.
            case "changeBatteryState":
                if (args.containsKey("result")) {
                    boolean res = (boolean) args.get("result");
                    if (listener != null) {
                        listener.setStateBarColorWhite(res);
                    }
                }
                break;
            // Replies with {"set":true} or {"set":false}, depending on whether app notifications
            // are enabled.
            case "getSetting":
                if (context.get() != null) {
                    //检查通知是否开启
                    boolean opened = NotificationUtil.isNotificationEnabled(context.get());
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("set", opened);
                        webView.get().post(new Runnable() {
                            @Override
                            public void run() {
                                sendToWeb(id, jsonObject.toString());
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "openSetting":
                if (context.get() != null) {
                    NotificationUtil.gotoOpenNotification(context.get());
                }
                break;
            // A ClassNotFoundException from the jump is printed, and the page gets no reply.
            case "openCardQuan":
                if (context != null && context.get() != null) {
                    try {
                        JumpUtil.gotoTargetActivity(context.get(), 2, "openCardQuan", null);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "openQianBao":
                if (context != null && context.get() != null) {
                    Context innerContext = context.get();
                    Intent intent = new Intent(innerContext, WalletActivity.class);
                    innerContext.startActivity(intent);
                }
                break;
            // ReadDetailViewController is special-cased. Other controller names are mapped to
            // class names by TargetActivityMapping and started with NEW_TASK and
            // EXCLUDE_FROM_RECENTS. A missing mapping, an unknown class or a null name throws, and
            // the exception is printed below.
            case "openMappingControlller":
                if (context != null && context.get() != null) {
                    Context innerContext = context.get();

                    try {
                            String controllerName = (String) args.get("controllerName");
                            switch (controllerName) {
                                case "ReadDetailViewController":
                                {
                                    //{controllerName: "ReadDetailViewController", arg: { bookId: xxx,   }}
                                    HashMap<String, Object> hashMap = (HashMap<String, Object>) args.get("arg");
                                    if (hashMap != null && hashMap.containsKey("bookId")) {
                                        Number bookId = (Number) hashMap.get("bookId");
                                        JumpUtil.goBookDetailActivity(context.get(), bookId.longValue());
                                    }
                                }
                                    break;
                                default:
                                    String target = TargetActivityMapping.getTarget(controllerName);
                                    Class cls = Class.forName(target);
                                    Intent intent = new Intent(innerContext, cls);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    innerContext.startActivity(intent);
                                    break;

                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "toast":
                if (listener != null) {
                    listener.toast((String) args.get("msg"));
                }
                break;

            // Signs the page's msg: the result is the MD5 of msg followed by the key. When
            // GlobalValue gives an empty key, the fixed constant is used instead. A missing msg
            // makes toString throw, and the exception escapes to post.
            case "getAppMd5":
                String key = GlobalValue.getValue("MD5Key");
                if (StringUtil.isEmpty(key)) {
                    key = "MD5_KEY_PLACEHOLDER";
                }
                String msg = json.opt("msg").toString();
                String md5 = StringUtil.md5(msg+key);
                final JSONObject result = new JSONObject();
                try {
                    result.put("result", md5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webView.get().post(new Runnable() {
                    @Override
                    public void run() {

                        sendToWeb(id, result.toString());
                    }
                });
                break;

            // The value is stored as text through toString, so 5 is saved as "5". A missing value
            // throws inside the try, so nothing is saved and no reply is sent. Success replies
            // {"msg":"sucess"} with exactly that spelling.
            case "youhu.savedata":
                //参数 {key: xxxxxx, value: xxxxx}
                try {
                    memoryMgr.setValue(json.optString("key"), json.opt("value").toString());
                    webView.get().post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("msg", "sucess");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sendToWeb(id, json.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // optString turns a missing key into an empty string. If no value is stored, put with
            // null adds no entry, so the reply is {}.
            case "youhu.getdata":
                //参数 {key:xxxxx}
                //优互读取
                try {
                    String key1 = json.optString("key");
                    final String data = memoryMgr.getValue(key1);
                    webView.get().post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("msg", data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sendToWeb(id, json.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs only when platformCode and code are present; contentCode is read too and must be
     * present as an integer. Each callback echoes code with state 1 on completion and state 0 on
     * error or cancel, through sendToWeb.
     */
    private void openShare(final int id, Map<String, Object> args) {

        if (args != null && args.containsKey("platformCode") && args.containsKey("code")) {

            // The int casts need Integer values; any other Number type throws ClassCastException,
            // and the exception escapes to post.
            int platform = (int) args.get("platformCode");
            final int code = (int) args.get("code");
            final int contentCode = (int) args.get("contentCode");
            String title = (String) args.get("title");
            String text = (String) args.get("textStr");
            String url = (String) args.get("urlPath");
            String imgPath = (String) args.get("imageStr");
            if (listener != null) {
                listener.share(platform, title, text, url, imgPath, contentCode, code, new PlatformActionListener() {
                    public void onComplete(Platform p, int i, HashMap<String, Object> hashMap) {
                        //上报给web
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state", 1);
                            jsonObject.put("code", code);
                            sendToWeb(id, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onError(Platform p, int i, Throwable throwable) {
                        //上报给web
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state", 0);
                            jsonObject.put("code", code);
                            sendToWeb(id, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onCancel(Platform p, int i) {
                        //上报给web
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state", 0);
                            jsonObject.put("code", code);
                            sendToWeb(id, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts the raw argument map on the default EventBus for any subscriber of that type, then
     * finishes the host, which must be an Activity for the cast to succeed.
     */
    private void selectTicket(Map<String, Object> args) {
        EventBus.getDefault().post(args);
        if (context.get() != null) {
            ((Activity) context.get()).finish();
        }
    }

    /**
     * Base class whose methods all do nothing, so the host overrides only the callbacks it needs.
     */
    public static class OnNativeInvokeListener {
        /**
         * 分享
         *
         * @param platform
         * @param title
         * @param text
         * @param url
         * @param imgPath
         * @param contentCode
         * @param code
         * @param listener
         */
        public void share(int platform, String title, String text, String url, String imgPath, int contentCode, int code, PlatformActionListener listener) {
        }

        /**
         * 网页加载成功
         */
        public void onLoadFinish() {

        }

        /**
         * 设置状态栏颜色是否为白色
         *
         * @param white
         */
        public void setStateBarColorWhite(boolean white) {

        }

        /**
         * 显示消息
         *
         * @param str
         */
        public void toast(String str) {
        }

        public void closeWindow() {
        }

        /**
         * Receives every command outside interceptOrder, with its JSON arguments already converted
         * to a map.
         */
        public void postNoIntercept(int id, String cmd, Map<String, Object> map) {
        }
    }


}
