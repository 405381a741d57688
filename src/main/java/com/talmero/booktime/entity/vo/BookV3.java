/*
 * Holds a book's details, its chat rooms and, once loaded, its chapter list, and moves between
 * screens and into storage as one object. Being Serializable reaches into its fields. rooms holds
 * RoomsBean, which is Serializable too. The BookChapterV2 items in list must also serialize for a
 * book to travel once its catalog is attached.
 */
package com.talmero.booktime.entity.vo;

import com.talmero.booktime.bookdetail.bean.BookChapterBean;

import java.io.Serializable;
import java.util.List;

/**
 * A book as the server describes it (JsonParser.json2BookV3). It travels as the reader's
 * "bookv3" extra and is kept with Gson as the book to continue reading, so it and its rooms are
 * Serializable. list holds the chapter catalog once the reader has loaded it.
 */
public class BookV3 implements Serializable {

    private long id;
    private String bookName;
    private String authorName;
    private String img;
    private String tag1;
    private String tag2;
    private String introduce;
    private String readURL;
    private int collectNum;
    //null: 服务器没有给出收藏状态
    private Boolean hasCollect;
    private double score;
    /**
     * Set apart from score, and it has no getter here.
     */
    private boolean hasScore;
    private String updated;
    private String lastChapter;
    private String bid;
    /**
     * Set apart from nSerialState, with no check that the two agree; only nSerialState can be read
     * back.
     */
    private boolean serial;
    //0 未知, 1 连载, 2 完结
    private int nSerialState;
    private String chapterURL;
    private String readbookURL;
    /**
     * Null until setRooms runs.
     */
    private List<RoomsBean> rooms;
    /**
     * Null until setList is called, so code that reads chapters must handle a book whose catalog
     * was never loaded.
     */
    private List<BookChapterBean.BookChapterV2> list;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setReadURL(String readURL) {
        this.readURL = readURL;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    /**
     * Check for null before testing it: an if on the unset value unboxes null and throws.
     */
    public Boolean getHasCollect() {
        return hasCollect;
    }

    /**
     * Takes a primitive, so once any value has been set, this setter can no longer put the field
     * back to null.
     */
    public void setHasCollect(boolean hasCollect) {
        this.hasCollect = hasCollect;
    }

    /**
     * Since hasScore cannot be read here, a caller of this method cannot tell an unset 0.0 from a
     * score of 0.0 the server gave.
     */
    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setHasScore(boolean hasScore) {
        this.hasScore = hasScore;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    /**
     * A book the parser gave no state reads as 0, the same as the unknown state.
     */
    public int getnSerialState() {
        return nSerialState;
    }

    public void setnSerialState(int nSerialState) {
        this.nSerialState = nSerialState;
    }

    public void setChapterURL(String chapterURL) {
        this.chapterURL = chapterURL;
    }

    public void setReadbookURL(String readbookURL) {
        this.readbookURL = readbookURL;
    }

    /**
     * Hands out the stored list itself, so a caller that changes it changes the book's rooms.
     */
    public List<RoomsBean> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomsBean> rooms) {
        this.rooms = rooms;
    }

    public List<BookChapterBean.BookChapterV2> getList() {
        return list;
    }

    public void setList(List<BookChapterBean.BookChapterV2> list) {
        this.list = list;
    }

    /**
     * A chat room of the book, read with Gson from the "rooms" array: keys id and name.
     */
    public static class RoomsBean implements Serializable {
        /**
         * Primitive, so a room whose JSON lacks an id reads as 0 after Gson fills it.
         */
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
