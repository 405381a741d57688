/*
 * Holds the fields of one conversion record that TencentGDTUtil.getGDT fills and signs, with
 * nothing beyond getters and setters. appType starts as ANDROID, encVer as 1.0 and value as 0, and
 * every other field is null until set.
 */
package com.talmero.booktime.comm.qdt;

public class TencentGDT {
    /**
     * encStr holds the lowercase MD5 computed from appType, clickId, clientIp, convTime and muId,
     * so changing any of those after getGDT signs the record leaves encStr out of date.
     */
    private String muId, clickId, appType = "ANDROID", convTime, clientIp, encStr, convType, encVer = "1.0";
    /**
     * These are boxed Integers, so advertiserId and appId read back as null if never set, while
     * value reads back as 0.
     */
    private Integer advertiserId, appId, value = 0;

    public String getMuId() {
        return muId;
    }

    public void setMuId(String muId) {
        this.muId = muId;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getConvTime() {
        return convTime;
    }

    public void setConvTime(String convTime) {
        this.convTime = convTime;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getEncStr() {
        return encStr;
    }

    public void setEncStr(String encStr) {
        this.encStr = encStr;
    }

    public String getEncVer() {
        return encVer;
    }

    public void setEncVer(String encVer) {
        this.encVer = encVer;
    }

    public Integer getAdvertiserId() {
        return advertiserId;
    }

    public void setAdvertiserId(Integer advertiserId) {
        this.advertiserId = advertiserId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getConvType() {
        return convType;
    }

    public void setConvType(String convType) {
        this.convType = convType;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }
}
