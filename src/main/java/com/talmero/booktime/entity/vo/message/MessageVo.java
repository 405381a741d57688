/*
 * Wraps one private message for a two-layout chat list. getItemType() compares the sender with the
 * signed-in user id from MyConfig at the moment it is called. receiver, senderName and isRead are
 * set but not read back here.
 */
package com.talmero.booktime.entity.vo.message;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talmero.booktime.comm.MyConfig;

/**
 * A private message as the chat screens show it (Message.toVo). Its item type is 1 for a message
 * I sent and 2 for one from the friend.
 */
public class MessageVo implements MultiItemEntity {

    private Integer serverId;
    private Integer sender;
    private Integer receiver;
    private String senderName;
    private String senderImg;
    /**
     * The send time is kept as a preformatted string.
     */
    private String sendTime;
    private Integer isRead;
    private String text;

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

    public void setReceiver(Integer receiver) {
        this.receiver = receiver;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public void setSenderImg(String senderImg) {
        this.senderImg = senderImg;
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

    @Override
    public int getItemType() {
        // For example, with user 12 signed in, sender 12 gives type 1 (sent) and sender 7 gives
        // type 2. The result follows whoever is signed in when the list asks, not when the message
        // was built.
        return sender == MyConfig.INSTANCE.getUserId() ? 1 : 2;
    }
}
