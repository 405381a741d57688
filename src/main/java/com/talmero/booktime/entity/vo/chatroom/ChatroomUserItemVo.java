package com.talmero.booktime.entity.vo.chatroom;

/**
 * A chat room member as the user card (views.popwindow.CenterInfoPopWindow) shows it: id, name,
 * avatar and whether I follow them (JsonParser.json2FriendChatroomUserItemVo).
 */
public class ChatroomUserItemVo {

    private int userId;
    private String userName;
    private String userImg;
    private boolean guanzhu;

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

    public boolean getGuanzhu() {
        return guanzhu;
    }

    public void setGuanzhu(boolean guanzhu) {
        this.guanzhu = guanzhu;
    }
}
