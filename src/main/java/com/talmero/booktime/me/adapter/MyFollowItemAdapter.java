/*
 * Feeds a ListView with followed users. Each row shows an avatar loaded by Picasso, the user name
 * and a fixed "已关注" label. setFollowList swaps the whole list without a refresh, while addItem
 * appends one user and refreshes.
 */
package com.talmero.booktime.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.entity.vo.me.FollowVo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyFollowItemAdapter extends BaseAdapter {

    private List<FollowVo> followList = new ArrayList<>();
    private Context context;

    public MyFollowItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given list itself and does not notify, so the view updates only after
     * notifyDataSetChanged, and later addItem calls append to the caller's list.
     */
    public void setFollowList(List<FollowVo> followList) {
        this.followList = followList;
    }

    @Override
    public int getCount() {
        return followList.size();
    }

    @Override
    public Object getItem(int position) {
        return followList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay stable only while items are appended.
        return position;
    }

    public void addItem(FollowVo vo) {
        followList.add(vo);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowVo vo = followList.get(position);
        ViewHolder viewHolder;
        // A recycled row carries its ViewHolder as the tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_follow, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.my_follow_icon);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.my_follow_name);
            viewHolder.followed = (TextView) convertView.findViewById(R.id.my_follow_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A failed avatar load falls back to the default photo.
        Picasso.with(context)
                .load(vo.getUserImg())
                .error(R.mipmap.img_photo_default)
                .into(viewHolder.icon);
        viewHolder.userName.setText(vo.getUserName());
        viewHolder.followed.setText("已关注");

        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView userName;
        private TextView followed;
    }
}
