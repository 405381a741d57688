/*
 * Adds nothing to DynamicLabelBaseAdapter beyond a constructor that passes the context up, so all
 * label behavior comes from the base class.
 */
package com.talmero.booktime.chatroom_v3.adapter;

import android.content.Context;

import com.talmero.booktime.comm.DynamicLabelBaseAdapter;

/**
 * 以标签的形式显示用户管理权限
 */

public class ChatroomManageItemAdapter extends DynamicLabelBaseAdapter {
    public ChatroomManageItemAdapter(Context context) {
        super(context);
    }
}
