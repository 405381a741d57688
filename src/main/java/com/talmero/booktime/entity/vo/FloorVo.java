/*
 * Carries one thread entry with its owner's icon, name and uid, its counts and flags, and a list
 * of replies, and passes between screens as one serialized object. getReplyNum and getReplyCount
 * both return replyNum, so the two names always agree; commentNum is a separate count. For the
 * object to serialize, the Reply items in replyList must be serializable too.
 */
package com.talmero.booktime.entity.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One floor of a comment thread: a review or comment with its owner (cz) and its first replies
 * (JsonParser.json2FloorVo). It travels as the "floor" extra, so it is Serializable.
 */
public class FloorVo implements Serializable {

    /**
     * Boxed, like czUid and agree, so each is null until set and throws if unboxed into an int
     * before then.
     */
    private Integer id;
    private String title;
    private String content;
    private String czIcon;
    private String czName;
    private Integer czUid;
    private Integer agree;
    private boolean hasAgree;
    private int commentNum;
    private int replyNum;
    private long timestamp;
    //书评打分，由调用方从 scoreList 填入
    private int score;
    //是否已关注楼主
    private boolean hasGhuanzhuCZ;
    /**
     * getReplyList hands out this same list and not a copy, so changes made through it change the
     * floor. The list is null until setReplyList runs.
     */
    private List<Reply> replyList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCzIcon() {
        return czIcon;
    }

    public void setCzIcon(String czIcon) {
        this.czIcon = czIcon;
    }

    public String getCzName() {
        return czName;
    }

    public void setCzName(String czName) {
        this.czName = czName;
    }

    public Integer getCzUid() {
        return czUid;
    }

    public void setCzUid(Integer czUid) {
        this.czUid = czUid;
    }

    public Integer getAgree() {
        return agree;
    }

    public void setAgree(Integer agree) {
        this.agree = agree;
    }

    public boolean getHasAgree() {
        return hasAgree;
    }

    public void setHasAgree(boolean hasAgree) {
        this.hasAgree = hasAgree;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    /**
     * The topic screens read the reply total under this name; it is the replyNum the parser sets.
     */
    public int getReplyCount() {
        return replyNum;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getScore() {
        return score;
    }

    /**
     * When no caller fills it the score stays 0, so a floor that was never given a score reads the
     * same as one scored 0.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public boolean getHasGhuanzhuCZ() {
        return hasGhuanzhuCZ;
    }

    public void setHasGhuanzhuCZ(boolean hasGhuanzhuCZ) {
        this.hasGhuanzhuCZ = hasGhuanzhuCZ;
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<Reply> replyList) {
        this.replyList = replyList;
    }
}
