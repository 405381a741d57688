/*
 * Finds the four TextViews of a chat room row once, so RecylerViewAdapter can fill name, host,
 * announcement and member count without searching the view again on each bind.
 */
package com.talmero.booktime.novelpage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talmero.booktime.R;

public class ChatRoomItemHolder extends RecyclerView.ViewHolder{

    public TextView tvChatRoomName;
    public TextView tvHostName;
    public TextView  tvAnnouncement;
    public TextView tvSumPeople;
    public ChatRoomItemHolder(View itemView) {
        super(itemView);
        tvChatRoomName = itemView.findViewById(R.id.text);
        tvHostName = itemView.findViewById(R.id.chat_room_host_name);
        tvAnnouncement = itemView.findViewById(R.id.chat_room_announcement);
        tvSumPeople = itemView.findViewById(R.id.sum_people);
    }
}
