/*
 * Pairs a request sequence number, -1 until set, with the Android Handler that made the request;
 * WebSocketManager.send stores these in sendMap keyed by that number.
 */
package com.talmero.booktime.comm.websocket.entity;

import android.os.Handler;

public class MessageReq {

    private int seq = -1;

    private Handler handler;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
