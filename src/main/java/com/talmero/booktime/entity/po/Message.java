/*
 * Holds one message as read from its table and turns it into a MessageVo. toVo copies eight
 * fields: server id, sender, receiver, sender name and image, send time, read flag and text. It
 * leaves out id, groupId and senderDistance, so those stay on this row object only. Each call
 * builds a new view object, so a screen can change its copy without touching the row.
 */
package com.talmero.booktime.entity.po;

import com.talmero.booktime.entity.vo.message.MessageVo;

/**
 * Row of the messages table: one private message. SQLiteDao.queryData fills it through one
 * setter per column; toVo builds the view object the chat screens show.
 */
public class Message {

    /**
     * Separate from serverId, and toVo does not carry it, so a MessageVo cannot be matched back to
     * its row by this value.
     */
    private Integer id;

    private Integer groupId;

    //服务器上的消息ID
    private Integer serverId;

    private Integer sender;

    private Integer receiver;

    private String senderName;

    private String senderImg;

    /**
     * Set by the filler but read by nothing here, toVo included.
     */
    private Integer senderDistance;

    private String sendTime;

    private Integer isRead;

    private String text;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public Integer getSender() {
        return sender;
    }

    public void setSender(Integer sender) {
        this.sender = sender;
    }

    public Integer getReceiver() {
        return receiver;
    }

    public void setReceiver(Integer receiver) {
        this.receiver = receiver;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderImg(String senderImg) {
        this.senderImg = senderImg;
    }

    public void setSenderDistance(Integer senderDistance) {
        this.senderDistance = senderDistance;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The new object shares only Strings and Integers with this row, and both are immutable, so
     * later setter calls on either object do not reach the other.
     */
    public MessageVo toVo() {
        MessageVo vo = new MessageVo();
        vo.setServerId(this.serverId);
        vo.setSender(this.sender);
        vo.setReceiver(this.receiver);
        vo.setSenderName(this.senderName);
        vo.setSenderImg(this.senderImg);
        vo.setSendTime(this.sendTime);
        vo.setIsRead(this.isRead);
        vo.setText(this.text);
        return vo;
    }
}
