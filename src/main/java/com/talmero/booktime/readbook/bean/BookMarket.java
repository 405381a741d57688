/*
 * Describes one row of the book-market screen, which is either a section header or a content row,
 * tagged with an int type that the multi-item adapter reads through getItemType. Two static tables
 * map a section's styleId to its header type and to its content type.
 * BookMarketBean.getBookMarketList uses these tables to build a flat list of rows, filling book
 * for single-book rows, bookList for horizontal book strips and urlList for image strips.
 */
package com.talmero.booktime.readbook.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.HashMap;
import java.util.List;

public class BookMarket implements MultiItemEntity {

    /**
     * Types 1 to 4 are header variants and types 5 to 8 are content variants; the two ranges do
     * not overlap, so headers and content rows can share one adapter list.
     */
    public static final int TYPE_TITLE_WITH_MORE = 1;
    public static final int TYPE_TITLE_WITH_FREE = 2;
    public static final int TYPE_TITLE_WITH_CHANGE = 3;
    public static final int TYPE_TITLE_WITH_NONE = 4;

    public static final int TYPE_LIST_HOR_BOOK = 5;
    public static final int TYPE_LIST_HOR_IMAGE = 6;
    public static final int TYPE_BOOK_MENU = 7;
    public static final int TYPE_BOOK = 8;

    /**
     * Holds the section's styleId, so every row of a section carries the same key even when the
     * row types differ.
     */
    private String key;
    private String title;
    private int type;

    /**
     * The parser sets this only on header rows, from the section's endTime when the JSON has that
     * key; otherwise it stays 0.
     */
    private long freeTime;

    private List<BookMarketBean.BookModleBean.BookBeanList.BookBean> bookList;
    private BookMarketBean.BookModleBean.BookBeanList.BookBean book;

    /**
     * Both tables use the same nine styleId keys; for example "freeTime" maps to header type 2 and
     * content type 5, and "guessLike" maps to header type 4 and content type 7. They are filled
     * once in the static block and only read afterwards.
     */
    private static final HashMap<String, Integer> contentMap = new HashMap<>();
    private static final HashMap<String, Integer> titleMap = new HashMap<>();

    static {
        titleMap.put("bestBook", TYPE_TITLE_WITH_MORE);
        titleMap.put("choice", TYPE_TITLE_WITH_MORE);
        titleMap.put("freeTime", TYPE_TITLE_WITH_FREE);
        titleMap.put("subject", TYPE_TITLE_WITH_MORE);
        titleMap.put("newBook", TYPE_TITLE_WITH_MORE);
        titleMap.put("completedBook", TYPE_TITLE_WITH_MORE);
        titleMap.put("newUpdate", TYPE_TITLE_WITH_MORE);
        titleMap.put("friendRead", TYPE_TITLE_WITH_CHANGE);
        titleMap.put("guessLike", TYPE_TITLE_WITH_NONE);

        contentMap.put("bestBook", TYPE_LIST_HOR_BOOK);
        contentMap.put("choice", TYPE_LIST_HOR_BOOK);
        contentMap.put("freeTime", TYPE_LIST_HOR_BOOK);
        contentMap.put("subject", TYPE_LIST_HOR_IMAGE);
        contentMap.put("newBook", TYPE_LIST_HOR_BOOK);
        contentMap.put("completedBook", TYPE_LIST_HOR_BOOK);
        contentMap.put("newUpdate", TYPE_BOOK);
        contentMap.put("friendRead", TYPE_BOOK_MENU);
        contentMap.put("guessLike", TYPE_BOOK_MENU);
    }

    /**
     * Used for header rows and for image-strip rows, whose payload is attached afterwards through
     * setUrlList.
     */
    public BookMarket(String key, String title, int type) {
        super();
        this.key = key;
        this.title = title;
        this.type = type;
    }

    public BookMarket(String key, String title, int type, BookMarketBean.BookModleBean.BookBeanList.BookBean book) {
        this.key = key;
        this.title = title;
        this.type = type;
        this.book = book;
    }

    public BookMarket(String key, String title, int type, List<BookMarketBean.BookModleBean.BookBeanList.BookBean> bookList) {
        this.key = key;
        this.title = title;
        this.type = type;
        this.bookList = bookList;
    }

    /**
     * The Integer from the map is unboxed into an int, so a styleId outside the nine keys yields
     * null and throws NullPointerException rather than returning a default.
     */
    public static int getContentType(String styleId) {
        return contentMap.get(styleId);
    }

    /**
     * Same lookup as getContentType but against the header table, with the same
     * NullPointerException on an unknown styleId.
     */
    public static int getTitleType(String styleId) {
        return titleMap.get(styleId);
    }

    public BookMarketBean.BookModleBean.BookBeanList.BookBean getBook() {
        return book;
    }

    public List<BookMarketBean.BookModleBean.BookBeanList.BookBean> getBookList() {
        return bookList;
    }

    /**
     * Returns the same value as getType; this is the value MultiItemEntity exposes as the row's
     * item type.
     */
    @Override
    public int getItemType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setBook(BookMarketBean.BookModleBean.BookBeanList.BookBean book) {
        this.book = book;
    }

    public void setBookList(List<BookMarketBean.BookModleBean.BookBeanList.BookBean> bookList) {
        this.bookList = bookList;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The parser fills this only for TYPE_LIST_HOR_IMAGE rows; book and bookList stay null on
     * those rows.
     */
    private List<BookMarketBean.SubjectModelBean.SubjectList.SubjectBean> urlList;

    public List<BookMarketBean.SubjectModelBean.SubjectList.SubjectBean> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<BookMarketBean.SubjectModelBean.SubjectList.SubjectBean> urlList) {
        this.urlList = urlList;
    }

    public long getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(long freeTime) {
        this.freeTime = freeTime;
    }
}
