/*
 * Holds one followed user as a plain bean whose id, name and image can be set and read back.
 */
package com.talmero.booktime.entity.vo.me;

/**
 * A user I follow, in my follow list.
 */
public class FollowVo {

    private int userId;
    private String userName;
    private String userImg;
    /**
     * Can be set but has no getter in this class, so it is not read from here.
     */
    private boolean follow;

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

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
