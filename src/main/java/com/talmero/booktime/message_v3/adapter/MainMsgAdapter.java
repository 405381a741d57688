package com.talmero.booktime.message_v3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.entity.vo.message.MessageSortVo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation overview list. Each row shows one conversation's avatar, name, last update time and
 * text, and an unread badge.
 */
public class MainMsgAdapter extends BaseAdapter {

    private Context context;
    private List<MessageSortVo> msgList = new ArrayList<>();

    public MainMsgAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored as given. The view is not refreshed here.
     */
    public void setMsgList(List<MessageSortVo> msgList) {
        this.msgList = msgList;
    }


    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int index) {
        return msgList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    private class ViewHolder {
        ImageView msgLogo;
        TextView msgName;
        TextView msgTime;
        TextView msgText;
        RelativeLayout redpointLayout;
        TextView redpoinText;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        MessageSortVo msg = msgList.get(index);
        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_msg_item, null);
            viewHolder = new ViewHolder();
            viewHolder.msgLogo = (ImageView) view.findViewById(R.id.msg_item_logo);
            viewHolder.msgName = (TextView) view.findViewById(R.id.msg_item_sender);
            viewHolder.msgTime = (TextView) view.findViewById(R.id.msg_item_time);
            viewHolder.msgText = (TextView) view.findViewById(R.id.msg_item_text);
            viewHolder.redpointLayout = (RelativeLayout) view.findViewById(R.id.msg_item_layout);
            viewHolder.redpoinText = (TextView) view.findViewById(R.id.msg_item__text);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Skipped for a null or empty URL, because Picasso rejects an empty path; the default photo
        // shows instead.
        if (!TextUtils.isEmpty(msg.getShowImg())) {
            // noFade shows the image at once without a crossfade. The default photo is shown if
            // loading fails.
            Picasso.with(context).load(msg.getShowImg()).noFade().error(R.mipmap.img_photo_default).into(viewHolder.msgLogo);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.msgLogo);
            viewHolder.msgLogo.setImageResource(R.mipmap.img_photo_default);
        }
        viewHolder.msgName.setText(msg.getWhoName());
        viewHolder.msgTime.setText(TimeUtil.timeFormat(msg.getUpdateTime()));
        viewHolder.msgText.setText(msg.getUpdateText());
        // Unread count is newIndex minus readIndex. For example, new 12 and read 9 give a badge of
        // "3". Zero or negative hides the badge.
        if (msg.getNewIndex() - msg.getReadIndex() > 0) {
            viewHolder.redpointLayout.setVisibility(View.VISIBLE);
            // Appending "" makes a String, so setText takes text rather than treating the number
            // as a resource id.
            viewHolder.redpoinText.setText(msg.getNewIndex() - msg.getReadIndex() + "");
        } else {
            viewHolder.redpointLayout.setVisibility(View.GONE);
        }
        return view;
    }
}
