package com.talmero.booktime.entity.vo.friend;

/**
 * A row of the contact list: a friend with the pinyin key it is sorted by. A row whose charGroup
 * is non-null is a letter heading; nothing builds such rows yet, so charGroup stays null.
 */
public class LinkmanItemVo {

    private String sortKey;
    private int userId;
    private String userName;
    private String userImg;
    private String charGroup;

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public String getCharGroup() {
        return charGroup;
    }
}
