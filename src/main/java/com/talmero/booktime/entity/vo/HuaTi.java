/*
 * Holds one topic as a plain bean with no logic or shared state. A parser fills it through
 * setters, in any order. Readers get back only the title, content, agree count, timestamp and
 * author name and icon, since id, roomId, commentNum and authorId have setters but no getters.
 */
package com.talmero.booktime.entity.vo;

/**
 * A chat-room topic (话题) as JsonParser.json2HuaTi reads it; the author fields come from the
 * topic's optional "author" object.
 */
public class HuaTi {

    private int id;
    private int roomId;
    private String title;
    private String content;
    /**
     * Boxed, unlike the other numbers, so getAgree() returns null until set, and unboxing that
     * null into an int throws NullPointerException.
     */
    private Integer agree;
    private int commentNum;
    private long timestamp;
    /**
     * When no author data is set, authorId stays 0 and authorName and authorIcon stay null.
     */
    private int authorId;
    private String authorName;
    private String authorIcon;

    public void setId(int id) {
        this.id = id;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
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

    public Integer getAgree() {
        return agree;
    }

    public void setAgree(Integer agree) {
        this.agree = agree;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }
}
