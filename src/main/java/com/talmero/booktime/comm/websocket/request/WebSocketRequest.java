/*
 * Abstract base for a pending socket request that holds the command, parameters, sequence number,
 * send time in whole seconds, timeout and remaining resend count. Result and timeout delivery are
 * left to subclasses through callBack and sendTimeOut.
 */
package com.talmero.booktime.comm.websocket.request;

import java.util.Map;

public abstract class WebSocketRequest {

    /**
     * 默认超时时间 单位/秒
     */
    private static final int SECONDS_TIMEOUT = 5;

    /**
     * 如果超时，重发次数
     */
    private static final int TIMES_RESEND = 1;

    /**
     * 不设置超时时间，一直等待返回
     */
    private static final int NO_TIMEOUT = -1;


    /**
     * 请求命令
     */
    private String cmd;

    /**
     * 发送时间,单位秒
     */
    private int sendTime;

    /**
     * socket请求序号
     */
    private int seq;

    /**
     * 超时时间
     */
    private int timeOut = SECONDS_TIMEOUT;

    /**
     * 剩余发送次数，超时重发
     */
    private int reSendTimes = TIMES_RESEND;

    private Map<String, Object> valueMap;

    public void setTimeOut(int seconds) {
        timeOut = seconds;
    }

    /**
     * Compares whole seconds: sent at second 100 with timeout 5, this turns true from second 105.
     * A timeout of 0 or -1 never expires, and noteSendTime must run first, since a sendTime of 0
     * reads as long overdue.
     */
    public boolean isTimeOut() {
        return timeOut != NO_TIMEOUT
                && timeOut > 0
                && (System.currentTimeMillis() / 1000 - sendTime) >= timeOut;
    }

    public void noteSendTime() {
        sendTime = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Starts from TIMES_RESEND, so one call leaves 0; there is no lower bound, so further calls go
     * negative.
     */
    public void reduceReSendTime() {
        --reSendTimes;
    }


    public abstract void callBack(String result);

    public abstract void sendTimeOut();

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public Map<String, Object> getValueMap() {
        return valueMap;
    }

    public void setValueMap(Map<String, Object> valueMap) {
        this.valueMap = valueMap;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
