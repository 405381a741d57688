/*
 * Holds one bookshelf row as a plain bean. The id, cover, title, author and category are stored as
 * their own fields beside the BookV3, which getBookV3() hands back for opening the book.
 */
package com.talmero.booktime.entity.vo.me;

import com.talmero.booktime.entity.vo.BookV3;

/**
 * A book on my bookshelf: the row's texts plus the whole book, which opens the reader.
 */
public class MyCollectionVo {

    private long id;
    /**
     * These row texts are separate from bookV3 and not read from it, so a caller must set both to
     * match; getBookV3() returns null until set.
     */
    private String icon;
    private String bookName;
    private String authorName;
    //类别
    private String type;
    private BookV3 bookV3;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BookV3 getBookV3() {
        return bookV3;
    }

    public void setBookV3(BookV3 bookV3) {
        this.bookV3 = bookV3;
    }
}
