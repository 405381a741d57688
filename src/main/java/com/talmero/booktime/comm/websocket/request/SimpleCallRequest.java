/*
 * Forwards socket results and timeouts straight to a WebSocketCallBack with no lifecycle check,
 * passing false on timeout; a null callback makes both methods do nothing.
 */
package com.talmero.booktime.comm.websocket.request;

import com.talmero.booktime.comm.websocket.WebSocketCallBack;

public class SimpleCallRequest extends WebSocketRequest {

    private WebSocketCallBack webSocketCallBack;

    public SimpleCallRequest(WebSocketCallBack webSocketCallBack) {
        this.webSocketCallBack = webSocketCallBack;
    }

    @Override
    public void callBack(String result) {
        if (webSocketCallBack != null) {
            webSocketCallBack.onSocketResult(result);
        }
    }

    @Override
    public void sendTimeOut() {
        if (webSocketCallBack != null) {
            webSocketCallBack.onSocketTimeOut(false);
        }
    }
}
