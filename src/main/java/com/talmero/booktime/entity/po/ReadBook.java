package com.talmero.booktime.entity.po;

/**
 * Row of the readbook table: one stored chapter. ext1 holds the chapter id, content the
 * subscribed text and ext2 the preview text. needSubscribe is no column; it tells
 * SQLUtil.insertOrUpdateBookChapter which of the two text columns to write.
 */
public class ReadBook {

    private Integer id;

    private String bid;

    private Integer chapter;

    private String content;

    private String ext1;

    private String ext2;

    private boolean needSubscribe;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setChapter(Integer chapter) {
        this.chapter = chapter;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public boolean isNeedSubscribe() {
        return needSubscribe;
    }

    public void setNeedSubscribe(boolean needSubscribe) {
        this.needSubscribe = needSubscribe;
    }
}
