/*
 * Holds one friend request or recommendation as a plain bean whose setters and getters pass values
 * through unchanged.
 */
package com.talmero.booktime.entity.vo.friend;

/**
 * A friend request or a recommended friend. requestType: 0 waiting, 1 refused, 2 accepted.
 */
public class FriendRequestItemVo {

    private int userId;
    private String userName;
    private String userImg;
    private String msg;
    /**
     * Defaults to 0, the waiting state, when never set; the setter checks nothing, so values
     * outside 0 to 2 are stored as given.
     */
    private int requestType;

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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
}
