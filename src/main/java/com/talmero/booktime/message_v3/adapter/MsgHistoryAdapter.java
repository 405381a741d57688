/*
 * Lists a conversation's message history as rows of sender name, send time and text. The adapter
 * is built with the friend's display name and shows that name for every message not sent by the
 * current user. The current user's own messages are labelled with GlobalValue "user_name". Rows
 * are recycled through a ViewHolder kept in the view tag.
 */
package com.talmero.booktime.message_v3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.message.MessageVo;

import java.util.ArrayList;
import java.util.List;

public class MsgHistoryAdapter extends BaseAdapter {

	private Context context;
	String friendName;

	public MsgHistoryAdapter(Context context, String friendName) {
		this.context = context;
		this.friendName = friendName;
	}

	private List<MessageVo> msgList = new ArrayList<>();

	public void setMsgList(List<MessageVo> msgList) {
		this.msgList = msgList;
	}

	public List<MessageVo> getMsgList() {
		return msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int i) {
		return msgList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class ViewHolder {
		TextView name;
		TextView time;
		TextView text;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final MessageVo msgVo = msgList.get(i);
		ViewHolder viewHolder;
		if (view == null) {
			view = View.inflate(context, R.layout.item_msg_history_v3, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.msg_history_item_name);
			viewHolder.time = (TextView) view.findViewById(R.id.msg_history_item_time);
			viewHolder.text = (TextView) view.findViewById(R.id.msg_history_item_text);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		//是自己发的
		if (msgVo.getSender()== MyConfig.INSTANCE.getUserId()){
			viewHolder.name.setText(GlobalValue.getValue("user_name"));
		}else{
			viewHolder.name.setText(friendName);
		}
		// The send time is shown exactly as getSendTime returns it, with no formatting in this
		// adapter.
		viewHolder.time.setText(msgVo.getSendTime());
		viewHolder.text.setText(msgVo.getText());
		return view;
	}
}
