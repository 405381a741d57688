/*
 * Plain data holder for one entry of a message list: the counterpart in whoId, whoName and
 * showImg, an unRead value, the latest update as updateDistance, updateTime and updateText, and
 * the readIndex and newIndex values. It has no logic, and each field is read or written only
 * through its getter and setter.
 */
package com.talmero.booktime.entity.vo.message;

public class MessageSortVo {

    private Integer id;

    private Integer whoId;

    private String whoName;

    private String showImg;

    /**
     * Every numeric field is a boxed Integer that starts as null, so unboxing an unset one, for
     * example int n = getUnRead(), throws NullPointerException.
     */
    private Integer unRead;

    private Integer updateDistance;

    /**
     * updateTime is held as a ready-made String while updateDistance is an Integer, and nothing
     * here converts one into the other.
     */
    private String updateTime;

    private String updateText;

    private Integer readIndex;

    private Integer newIndex;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getWhoId() {
        return whoId;
    }

    public void setWhoId(Integer whoId) {
        this.whoId = whoId;
    }

    public String getWhoName() {
        return whoName;
    }

    public void setWhoName(String whoName) {
        this.whoName = whoName;
    }

    public String getShowImg() {
        return showImg;
    }

    public void setShowImg(String showImg) {
        this.showImg = showImg;
    }

    public Integer getUnRead() {
        return unRead;
    }

    public void setUnRead(Integer unRead) {
        this.unRead = unRead;
    }

    public Integer getUpdateDistance() {
        return updateDistance;
    }

    public void setUpdateDistance(Integer updateDistance) {
        this.updateDistance = updateDistance;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }


    public Integer getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(Integer readIndex) {
        this.readIndex = readIndex;
    }

    public Integer getNewIndex() {
        return newIndex;
    }

    public void setNewIndex(Integer newIndex) {
        this.newIndex = newIndex;
    }
}
