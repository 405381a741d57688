/*
 * Carries one book's fields as the parser sets them. Only the name, author name and small icon can
 * be read back out; every other field has a setter alone.
 */
package com.talmero.booktime.entity.vo;

/**
 * Book info from the HTTP book API (JsonParser.json2Book and json2SearchBookItemList).
 */
public class Book {

    /**
     * Primitive, so an id that is never set reads as 0 and not as null; collectNum and hot behave
     * the same way.
     */
    private long id;
    private String name;
    private String authorName;
    private int collectNum;
    private String createTime;
    private String description;
    private int hot;
    private String readUrl;
    private String smallIcon;
    private String tag;
    private String tips1;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setReadUrl(String readUrl) {
        this.readUrl = readUrl;
    }

    /**
     * Returned as stored, so it is null when the parser set no icon.
     */
    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTips1(String tips1) {
        this.tips1 = tips1;
    }
}
