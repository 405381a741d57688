/*
 * Shows a chat room card inflated from book_detail_chat_room_v4, with an icon, the room name, the
 * current topic and how many users are chatting. Every constructor inflates the layout and finds
 * the four child views before any setter can run.
 */
package com.talmero.booktime.bookdetail;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;

public class ChatRoomViewV4 extends RelativeLayout {

    private ImageView icon;
    private TextView chatRoomName;
    private TextView curTopic;
    private TextView curUsers;
    /**
     * Only stored and returned by the accessors; the view itself never reads it, and it stays 0
     * until setChatroomId is called.
     */
    private int chatroomId;

    public ChatRoomViewV4(Context context) {
        super(context);
        init();
    }

    public ChatRoomViewV4(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatRoomViewV4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChatRoomViewV4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.book_detail_chat_room_v4, this);

        icon = findViewById(R.id.icon);
        chatRoomName = findViewById(R.id.chatroom_name);
        curTopic = findViewById(R.id.cur_topic);
        curUsers = findViewById(R.id.cur_chating_users);
    }

    public void setIcon(String url) {
        ImgUtil.fill(icon, url);
    }

    public void setChatRoomName(String name) {
        chatRoomName.setText(name);
    }

    public void setCurTopic(String text) {
        curTopic.setText(text);
    }

    public void setCurUsers(int onlineNum) {
        // Appends a fixed suffix to the count, so 12 becomes "12人正在聊天"; zero and negative numbers
        // are shown unchanged.
        curUsers.setText(onlineNum + "人正在聊天");
    }

    public int getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(int chatroomId) {
        this.chatroomId = chatroomId;
    }

}
