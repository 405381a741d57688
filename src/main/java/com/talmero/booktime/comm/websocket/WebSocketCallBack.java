/*
 * Callback receiving a websocket request's result data or its timeout.
 */
package com.talmero.booktime.comm.websocket;

/**
 * 描    述： websocket返回回调
 */

public interface WebSocketCallBack {

    void onSocketResult(String data);

    void onSocketTimeOut(boolean cantLogin);

}
