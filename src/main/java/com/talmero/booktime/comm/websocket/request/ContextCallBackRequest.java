/*
 * Wraps a WebSocketCallBack with an Activity so that results and timeouts reach the callback only
 * while the Activity is non-null and not destroyed. Otherwise they are dropped silently, and
 * nothing is queued for later.
 */
package com.talmero.booktime.comm.websocket.request;

import android.app.Activity;

import com.talmero.booktime.comm.websocket.WebSocketCallBack;

/**
 * 携带Activity上下文的回调，Activity销毁后不再回调
 */
public class ContextCallBackRequest extends WebSocketRequest {

    private Activity activity;
    private WebSocketCallBack webSocketCallBack;


    public ContextCallBackRequest(Activity activity, WebSocketCallBack webSocketCallBack) {
        this.activity = activity;
        this.webSocketCallBack = webSocketCallBack;
    }

    @Override
    public void callBack(String result) {
        if (activity != null && !activity.isDestroyed() && webSocketCallBack != null) {
            webSocketCallBack.onSocketResult(result);
        }
    }

    @Override
    public void sendTimeOut() {
        // As in callBack, the Activity check runs on every call, since the Activity may be
        // destroyed between sending and timing out.
        if (activity != null && !activity.isDestroyed() && webSocketCallBack != null) {
            webSocketCallBack.onSocketTimeOut(false);
        }
    }
}
