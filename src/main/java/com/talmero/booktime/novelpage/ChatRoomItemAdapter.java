/*
 * Shows ChatRoomItem rows with the layout resource given to the constructor, reading items from
 * its own list instead of ArrayAdapter's storage. setData must be called before the adapter is
 * asked for its count or views, and addAll appends to that same list. Tapping a row opens the chat
 * room screen through an implicit intent that carries the room id and name.
 */
package com.talmero.booktime.novelpage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talmero.booktime.R;

import java.util.Collection;
import java.util.List;

public class ChatRoomItemAdapter extends ArrayAdapter<ChatRoomItem> {
    private List<ChatRoomItem> data;
    private int resId;
    public ChatRoomItemAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
        resId = resource;
    }
    public void setData(List<ChatRoomItem> data){
        // Keeps the caller's list itself, so later changes to it show up in getCount and getView.
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row view is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(getContext()).inflate(resId,parent,false);
        final ChatRoomItem item = data.get(position);
        TextView tvChatRoomName = view.findViewById(R.id.tv_chat_room_name);
        tvChatRoomName.setText(item.getChatRoomName());

        TextView sumPeople = view.findViewById(R.id.sum_people);
        // Concatenating with "" passes a String, since TextView.setText(int) would look the number
        // up as a string resource.
        sumPeople.setText(""+item.getSumPeople());

        // Copied into finals so the click listener keeps this row's values.
        final int crId = item.getChatRoomId();
        final  String crName = item.getChatRoomName();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.sinyeegame.chatapp.chatroom.ChatRoomActivity");
                intent.putExtra("chatRoomId",crId);
                intent.putExtra("chatRoomName",crName);
                v.getContext().startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public void addAll(@NonNull Collection<? extends ChatRoomItem> collection) {
        data.addAll(collection);
    }
}
