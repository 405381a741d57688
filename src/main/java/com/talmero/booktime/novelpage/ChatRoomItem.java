/*
 * Holds one chat room's name, id, host, announcement and member count for the novel page list.
 * getItemType reports CHAT_ROOM_ITEM, which RecylerViewAdapter uses to pick the chat room layout
 * and ChatRoomItemHolder.
 */
package com.talmero.booktime.novelpage;

import com.talmero.booktime.comm.RecyclerViewItem;

public class ChatRoomItem implements RecyclerViewItem{
    private String announcement;
    private int chatRoomId;
    private String chatRoomName;
    private String hostName;
    private int sumPeople;
    /**
     * Must stay equal to RecylerViewAdapter.CHAT_ROOM_ITEM, because the adapter casts the item to
     * ChatRoomItem whenever it built a ChatRoomItemHolder for that type.
     */
    @Override
    public int getItemType(){
        return RecylerViewAdapter.CHAT_ROOM_ITEM;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getChatRoomName() {
        return chatRoomName;
    }

    public void setChatRoomName(String chatRoomName) {
        this.chatRoomName = chatRoomName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public int getSumPeople() {
        return sumPeople;
    }

    public void setSumPeople(int sumPeople) {
        this.sumPeople = sumPeople;
    }
}
