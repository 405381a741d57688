/*
 * Holds one reply as a plain bean with no logic: a parser sets the fields, and getters give back
 * the content, time, names and uids. id, replyIcon, targetIcon and czName have setters only, so
 * they can be stored but not read back from this class.
 */
package com.talmero.booktime.entity.vo;

import java.io.Serializable;

/**
 * A reply inside a floor (JsonParser.json2Reply): who replied (reply*), to whom (target*), and
 * the floor it belongs to (commentId, with the floor owner cz*). Serializable because it travels
 * inside a FloorVo extra.
 */
public class Reply implements Serializable {

    /**
     * id, targetUid and czUid are boxed Integers that stay null until set, while replyUid and
     * commentId are ints that default to 0.
     */
    private Integer id;
    private String content;
    private long time;
    private String replyIcon;
    private String replyName;
    private int replyUid;
    private String targetIcon;
    private String targetName;
    /**
     * getTargetUid() and getCzUid() return Integer, so compare them with equals(); == compares
     * references and can be false for equal ids outside the small cached range.
     */
    private Integer targetUid;
    private Integer czUid;
    private String czName;
    /**
     * The floor's comment id; a reply with no setCommentId call reports 0.
     */
    private int commentId;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setReplyIcon(String replyIcon) {
        this.replyIcon = replyIcon;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public void setTargetIcon(String targetIcon) {
        this.targetIcon = targetIcon;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public Integer getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(Integer targetUid) {
        this.targetUid = targetUid;
    }

    public Integer getCzUid() {
        return czUid;
    }

    public void setCzUid(Integer czUid) {
        this.czUid = czUid;
    }

    public void setCzName(String czName) {
        this.czName = czName;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }
}
