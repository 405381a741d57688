/*
 * Serializable list item for one book: its id, cover image, book and author names, and a
 * recommendation reason, each with a getter and setter.
 */
package com.talmero.booktime.entity.vo;

import java.io.Serializable;

public class ShuDanItem implements Serializable {

    private String Img;
    private String bookName;
    private String authorName;
    private String name;
    private String comment;
    private String author;
    private Long bookId;

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    /**
     * Starts as "", so the getter returns an empty string rather than null until a value is set.
     */
    private String recommndReason="";

    public String getRecommndReason() {
        return recommndReason;
    }

    public void setRecommndReason(String recommndReason) {
        this.recommndReason = recommndReason;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        // Writes the capitalized Img field, which getImg reads back.
        Img = img;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
}
