/*
 * Holds one chat line for a multi-type list adapter: getItemType() hands back msgType unchanged,
 * so the layout follows whatever type was stored. icon, title, chatId and chatTime are set but
 * have no getters here.
 */
package com.talmero.booktime.entity.vo.chatroom;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One chat line in a chat room (JsonParser.json2ChatVoList and json2ChatVoSingle). Its item type
 * is the message type the server sends: 1 text, 2 emoji. userId 0 marks a system line.
 */
public class ChatItemVo implements MultiItemEntity {

    private int userId;
    private String name;
    private String icon;
    private int level;
    private String text;
    /**
     * If never set it stays 0, which matches neither type 1 nor type 2.
     */
    private int msgType;
    private String title;
    private String chatId;
    /**
     * The chat time is kept as a string exactly as given; nothing here parses or formats it.
     */
    private String chatTime;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setChatTime(String chatTime) {
        this.chatTime = chatTime;
    }

    @Override
    public int getItemType() {
        return msgType;
    }
}
