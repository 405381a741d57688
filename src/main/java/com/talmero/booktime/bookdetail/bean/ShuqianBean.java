/*
 * Carries one bookmark between the shuqian table and the reader: every column has a setter, so a
 * row can be filled field by field, while id, ext1 and ext2 have no getter and are only written.
 */
package com.talmero.booktime.bookdetail.bean;

/**
 * A bookmark: row of the shuqian table, filled through one setter per column. cIndex is the
 * chapter, pIndex the page in it, time the seconds since 1970.
 */
public class ShuqianBean {

    /**
     * Boxed Integer fields let a column come back as null, which a primitive int could not hold.
     */
    private Integer id;
    private Integer uid;
    private String bid;
    /**
     * Chapter and page index together locate the bookmarked spot; neither is checked against the
     * book here.
     */
    private Integer cIndex;
    private Integer pIndex;
    private String title;
    private String content;
    private Integer time;
    private String ext1;
    private String ext2;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public Integer getCIndex() {
        return cIndex;
    }

    public void setCIndex(Integer cIndex) {
        this.cIndex = cIndex;
    }

    public Integer getPIndex() {
        return pIndex;
    }

    public void setPIndex(Integer pIndex) {
        this.pIndex = pIndex;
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

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }
}
