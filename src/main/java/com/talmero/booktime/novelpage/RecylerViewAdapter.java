/*
 * Drives a RecyclerView that mixes a novel header and chat room rows in one list of
 * RecyclerViewItem. Each item's getItemType becomes its view type. onCreateViewHolder maps that
 * type to a layout and holder, and onBindViewHolder fills the holder by casting the item at the
 * same position. setData must supply the list before the RecyclerView asks for a count, and
 * addChatRoomItems appends to that list.
 */
package com.talmero.booktime.novelpage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.RecyclerViewItem;

import java.util.List;

public class RecylerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Type codes returned by getItemType: NovelBaseInfo gives 1 and ChatRoomItem gives 2.
     */
    public static final int BASE_INFO = 1;
    public static final int CHAT_ROOM_ITEM = 2;
    private List<RecyclerViewItem> data;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType==CHAT_ROOM_ITEM){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.normal_novel_item,parent,false);
            holder = new ChatRoomItemHolder(view);

        }else if(viewType==BASE_INFO){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.normal_novel_base_info,parent,false);
            holder = new NovelBaseInfoHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class stands in for the item type, so each cast holds only while an item's
        // getItemType matches the holder built for it.
        if (holder instanceof NovelBaseInfoHolder){
            NovelBaseInfoHolder infoHolder = (NovelBaseInfoHolder)holder;
            NovelBaseInfo info = (NovelBaseInfo) data.get(position);
            infoHolder.tvNovelName.setText(info.getNovelName());
            infoHolder.tvAuthorName.setText(info.getAuthorName());
            infoHolder.tvIntroduce.setText(info.getIntroduce());
            ImgUtil.fill(infoHolder.ivSmallIcon,info.getSmallIcon());
        }else if(holder instanceof ChatRoomItemHolder){
            ChatRoomItemHolder itemHolder = (ChatRoomItemHolder) holder;
            final ChatRoomItem item = (ChatRoomItem)data.get(position);
            itemHolder.tvChatRoomName.setText(item.getChatRoomName());
            itemHolder.tvHostName.setText(item.getHostName());
            itemHolder.tvAnnouncement.setText(item.getAnnouncement());
            // The count becomes a String so setText does not treat it as a resource id.
            itemHolder.tvSumPeople.setText(""+item.getSumPeople());
            // Set again on every bind, so a recycled holder opens the room of the item it now
            // shows.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("com.sinyeegame.chatapp.chatroom.ChatRoomActivity");
                    intent.putExtra("chatRoomId",item.getChatRoomId());
                    intent.putExtra("chatRoomName",item.getChatRoomName());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    public void addChatRoomItems(List<ChatRoomItem> list){
        // Adds to the same list object passed to setData, so the caller's list grows too.
        data.addAll(list);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getItemType();
    }

    public void setData(List<RecyclerViewItem> data) {
        this.data = data;
    }
}
