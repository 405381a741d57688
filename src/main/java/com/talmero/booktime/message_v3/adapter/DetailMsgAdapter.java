/*
 * Binds MessageVo items to chat rows in which each message appears on one of two sides of the same
 * layout. getView reuses rows through a ViewHolder kept in the view tag, reads the current user's
 * uid from LocalFileUtil on each call and compares it with the sender to pick the side. Own
 * messages show the GlobalValue "user_icon" avatar; others show the sender's image, which opens
 * that user's profile on tap.
 */
package com.talmero.booktime.message_v3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.message.MessageVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailMsgAdapter extends BaseAdapter {

	private Context context;

	public DetailMsgAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Starts empty so getCount is 0 before setMsgList is called, and setMsgList swaps the
	 * reference without copying or notifying.
	 */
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
		ImageView msgLogo1;
		ImageView msgLogo1Around;
		TextView msgText1;
		ImageView msgLogo2;
		ImageView msgLogo2Around;
		TextView msgText2;
	}


	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final MessageVo msg = msgList.get(i);
		ViewHolder viewHolder;
		// Inflates the row and caches its six child views only when no recycled row is passed in.
		if (view == null) {
			view = View.inflate(context, R.layout.item_msg_detail_v3, null);
			viewHolder = new ViewHolder();
			viewHolder.msgLogo1 = (ImageView) view.findViewById(R.id.msg_detail_item_img1);
			viewHolder.msgLogo1Around = (ImageView) view.findViewById(R.id.msg_detail_item_img1_around);
			viewHolder.msgText1 = (TextView) view.findViewById(R.id.msg_detail_item_text1);
			viewHolder.msgLogo2 = (ImageView) view.findViewById(R.id.msg_detail_item_img2);
			viewHolder.msgLogo2Around = (ImageView) view.findViewById(R.id.msg_detail_item_img2_around);
			viewHolder.msgText2 = (TextView) view.findViewById(R.id.msg_detail_item_text2);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		JSONObject userInfo = LocalFileUtil.INSTANCE.getUserInfo();
		// Stays -1 when "uid" cannot be read as an int, and then every message whose sender is not
		// -1 is drawn on the other party's side.
		int uid = -1;
		try {
			uid = userInfo.getInt("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//先全部设置为不可见
		viewHolder.msgLogo1.setVisibility(View.GONE);
		viewHolder.msgLogo1Around.setVisibility(View.GONE);
		viewHolder.msgText1.setVisibility(View.GONE);
		viewHolder.msgLogo2.setVisibility(View.GONE);
		viewHolder.msgLogo2Around.setVisibility(View.GONE);
		viewHolder.msgText2.setVisibility(View.GONE);
		// Own messages use the second set of views, and everyone else's use the first.
		if (uid==msg.getSender()){
			//是自己发的
			viewHolder.msgLogo2.setVisibility(View.VISIBLE);
			viewHolder.msgLogo2Around.setVisibility(View.VISIBLE);
			viewHolder.msgText2.setVisibility(View.VISIBLE);
			ImgUtil.fill(viewHolder.msgLogo2, GlobalValue.getValue("user_icon").toString());
			viewHolder.msgText2.setText(msg.getText());
		}else{
			//是对方发的
			viewHolder.msgLogo1.setVisibility(View.VISIBLE);
			viewHolder.msgLogo1Around.setVisibility(View.VISIBLE);
			viewHolder.msgText1.setVisibility(View.VISIBLE);
			ImgUtil.fill(viewHolder.msgLogo1, msg.getSenderImg());
			viewHolder.msgText1.setText(msg.getText());
			// Reassigned on each bind so the tap opens this row's sender, not the sender a
			// recycled row showed before.
			viewHolder.msgLogo1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					JumpUtil.goUserInfoActivity(context, msg.getSender(),JumpUtil.INFO_FROM_WHERE_MESSAGEDETAIL);
				}
			});

		}
		return view;
	}
}
