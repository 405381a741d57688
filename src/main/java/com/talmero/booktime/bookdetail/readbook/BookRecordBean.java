package com.talmero.booktime.bookdetail.readbook;

/**
 * Where reading of a book stopped: the chapter and the page offset in it.
 */
public class BookRecordBean {

    private final long bookId;
    private final int chapter;
    private final int offset;

    public BookRecordBean(long bookId, int chapter, int offset) {
        this.bookId = bookId;
        this.chapter = chapter;
        this.offset = offset;
    }
}
