/*
 * Holds one friend's columns in plain fields. Every boxed Integer field stays null for any column
 * the filler does not set, so code comparing needsInfo or lv must check for null first.
 */
package com.talmero.booktime.entity.po;

/**
 * Row of the friends table. SQLiteDao.queryData fills it through one setter per column, with
 * Integer for the integer columns.
 */
public class Friend {

    private Integer id;

    private Integer userId;

    //1: 等待从服务器补全名字和头像
    private Integer needsInfo;

    private String userName;

    private String userImg;

    private Integer lv;

    private Integer ext1;

    private String ext2;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Returns the boxed value, so unboxing it straight into an int throws when the column was
     * null.
     */
    public Integer getNeedsInfo() {
        return needsInfo;
    }

    public void setNeedsInfo(Integer needsInfo) {
        this.needsInfo = needsInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public Integer getLv() {
        return lv;
    }

    public void setLv(Integer lv) {
        this.lv = lv;
    }

    /**
     * ext1 and ext2 have setters only, so the filler can store those columns but nothing in this
     * class reads them back.
     */
    public void setExt1(Integer ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }
}
