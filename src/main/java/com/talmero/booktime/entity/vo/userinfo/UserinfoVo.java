/*
 * Holds another user's profile as a plain bean: every field has a setter and a getter that pass
 * values through unchanged, with no checks or derived values.
 */
package com.talmero.booktime.entity.vo.userinfo;

/**
 * Another user's profile (JsonParser.json2OtherUser, json2FollowUser). meGuanzhu tells whether I
 * follow them; guanzhudu is their fan count.
 */
public class UserinfoVo {

    /**
     * userId and guanzhudu are ints, so a profile that was never filled reads 0 for both.
     */
    private int userId;
    private String userName;
    private String userImg;
    /**
     * dongtai, from and remark are strings that stay null until set.
     */
    private String dongtai;
    private int guanzhudu;
    /**
     * Defaults to false, so an unset profile reads as not followed by me.
     */
    private boolean meGuanzhu;
    private String from;
    private String remark;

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

    public String getDongtai() {
        return dongtai;
    }

    public void setDongtai(String dongtai) {
        this.dongtai = dongtai;
    }

    public int getGuanzhudu() {
        return guanzhudu;
    }

    public void setGuanzhudu(int guanzhudu) {
        this.guanzhudu = guanzhudu;
    }

    public boolean getMeGuanzhu() {
        return meGuanzhu;
    }

    public void setMeGuanzhu(boolean meGuanzhu) {
        this.meGuanzhu = meGuanzhu;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
