/*
 * Shows recommended-friend items as rows with an avatar, name, message and an add button that
 * opens the add-friend screen for that user. The adapter holds a list of FriendRequestItemVo that
 * setNewsList replaces and addItem appends to, and only addItem calls notifyDataSetChanged.
 * getView caches child views in a ViewHolder stored as the row tag and rebinds every field on each
 * call.
 */
package com.talmero.booktime.message_v3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.friend.FriendRequestItemVo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FriendTuijianItemAdapter extends BaseAdapter {

	private Context context;
	private List<FriendRequestItemVo> newsList = new ArrayList<>();

	public void setNewsList(List<FriendRequestItemVo> newsList) {
		this.newsList = newsList;
	}

	public FriendTuijianItemAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to whatever list is current, including one passed to setNewsList, and refreshes the
	 * attached list view at once.
	 */
	public void addItem(final FriendRequestItemVo vo) {
		newsList.add(vo);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView img;
		private ImageView imgAround;
		private TextView name;
		private TextView message;
		private Button addBtn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FriendRequestItemVo friendVo = newsList.get(position);
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.item_message_tuijian_friends_v3, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.item_message_tuijian_freinds_icon);
			viewHolder.imgAround = (ImageView) convertView.findViewById(R.id.item_message_tuijian_freinds_icon_around);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_message_tuijian_freinds_name);
			viewHolder.message = (TextView) convertView.findViewById(R.id.item_message_tuijian_freinds_msg);
			viewHolder.addBtn = (Button) convertView.findViewById(R.id.item_message_tuijian_freinds_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Picasso loads the avatar asynchronously into the recycled ImageView and falls back to
		// the default photo when loading fails.
		Picasso.with(context).load(friendVo.getUserImg()).error(R.mipmap.img_photo_default).into(viewHolder.img);
		viewHolder.name.setText(friendVo.getUserName());
		viewHolder.message.setText(friendVo.getMsg());
		// A new listener on every bind ties the click to this row's friendVo rather than to the
		// item the recycled row showed before.
		viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				JumpUtil.gotoAddFriendActivity(context,friendVo.getUserId(), friendVo.getUserName(), friendVo.getUserImg());
			}
		});
		return convertView;
	}
}
