/*
 * Stored record of one conversation in a message list: the other party's id and name, a display
 * image, the latest update text, time and distance, and two indexes that mark how far the user has
 * read and where the newest message is. toVo turns it into a MessageSortVo for display. It copies
 * the fields across and derives an unread count from the two indexes. needsInfo stays on this
 * record only.
 */
package com.talmero.booktime.entity.po;

import com.talmero.booktime.entity.vo.message.MessageSortVo;

public class MessageSort {

    private Integer id;

    //会话对象ID
    private Integer whoId;

    //会话对象名称
    private String whoName;

    //显示图像
    private String showImg;

    //更新距离
    private Integer updateDistance;

    //更新时间
    private String updateTime;

    //更新文字
    private String updateText;

    //需要详情
    private Integer needsInfo;

    //读取到的index
    private Integer readIndex;

    //最新的index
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

    public Integer getNeedsInfo() {
        return needsInfo;
    }

    public void setNeedsInfo(Integer needsInfo) {
        this.needsInfo = needsInfo;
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

    /**
     * Builds a new view object on each call. Every field except needsInfo is carried over
     * unchanged.
     */
    public MessageSortVo toVo(){
        MessageSortVo vo=new MessageSortVo();
        vo.setId(this.id);
        vo.setShowImg(this.showImg);
        // Unread count is newIndex minus readIndex, e.g. 12 and 9 give 3. Both must be non-null,
        // because unboxing a null Integer throws NullPointerException.
        vo.setUnRead(this.newIndex-this.readIndex);
        vo.setUpdateDistance(this.updateDistance);
        vo.setUpdateText(this.updateText);
        vo.setUpdateTime(this.updateTime);
        vo.setWhoId(this.whoId);
        vo.setWhoName(this.whoName);
        // Both indexes are passed on as well as their difference, so the view object can recompute
        // or update the count.
        vo.setReadIndex(this.readIndex);
        vo.setNewIndex(this.newIndex);

        return vo;
    }
}
