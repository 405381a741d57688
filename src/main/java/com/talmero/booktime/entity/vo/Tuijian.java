/*
 * Carries one recommended book as a plain bean: setters fill it, and getters expose the book id
 * and name, blurb text, author, recommender and picture URL. id can be set but not read back.
 */
package com.talmero.booktime.entity.vo;

/**
 * A recommended book on the review page (JsonParser.json2TuijianList).
 */
public class Tuijian {

    private Integer id;
    /**
     * Boxed like id, so getBookId() returns null until set; unboxing that null into an int throws
     * NullPointerException.
     */
    private Integer bookId;
    private String bookName;
    private String text;
    private String authorName;
    //推荐人
    private String tjName;
    private String picUrl;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getTjName() {
        return tjName;
    }

    public void setTjName(String tjName) {
        this.tjName = tjName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
