/*
 * Displays system messages, each row showing an optional picture and optional text inside one
 * clickable layout. Empty strings mark absent fields: an empty pic URL hides the image, empty
 * content hides the text, and an empty link leaves the row without a click action. A non-empty
 * link makes a tap call JumpUtil.dynamicJump with the message's type, target id and link. Rows are
 * recycled via a ViewHolder in the view tag.
 */
package com.talmero.booktime.message_v3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.message.SystemMessageVo;

import java.util.ArrayList;
import java.util.List;

public class SystemItemAdapter extends BaseAdapter {
	private Context context;
	private List<SystemMessageVo> systemList = new ArrayList<>();

	public SystemItemAdapter(Context context) {
		this.context = context;
	}

	public void setSystemList(List<SystemMessageVo> systemList) {
		this.systemList = systemList;
	}

	@Override
	public int getCount() {
		return systemList.size();
	}

	@Override
	public Object getItem(int position) {
		return systemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder {
		RelativeLayout defaultMessageLayout;
		ImageView defaultMessageImg;
		TextView defaultMessageText;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final SystemMessageVo vo = systemList.get(position);
		ViewHolder viewHolder ;
		if(view==null){
			view = View.inflate(context,R.layout.item_system_message_v3,null);
			viewHolder = new ViewHolder();
			viewHolder.defaultMessageLayout = (RelativeLayout) view.findViewById(R.id.system_default_layout);
			viewHolder.defaultMessageImg = (ImageView) view.findViewById(R.id.system_default_img);
			viewHolder.defaultMessageText = (TextView) view.findViewById(R.id.system_default_text);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		//先全部设置为不可见
		viewHolder.defaultMessageLayout.setVisibility(View.GONE);
		viewHolder.defaultMessageImg.setVisibility(View.GONE);
		viewHolder.defaultMessageText.setVisibility(View.GONE);
		// The layout itself is always shown; only its image and text depend on the message.
		viewHolder.defaultMessageLayout.setVisibility(View.VISIBLE);
		// Image and text start hidden above, so a recycled row shows only the parts this message
		// has. A message with both fields empty shows an empty layout.
		if(!vo.getPicUrl().equals("")){
			viewHolder.defaultMessageImg.setVisibility(View.VISIBLE);
			ImgUtil.fill(viewHolder.defaultMessageImg,vo.getPicUrl());
		}
		if(!vo.getContext().equals("")){
			viewHolder.defaultMessageText.setVisibility(View.VISIBLE);
			viewHolder.defaultMessageText.setText(vo.getContext());
		}
		if (!vo.getLink().equals("")){
			viewHolder.defaultMessageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses the clicked view's context rather than the adapter's context field.
					JumpUtil.dynamicJump(view.getContext(),vo.getType(),vo.getTargetId(),vo.getLink());
				}
			});
		} else {
			// a recycled row must not keep the previous message's jump
			viewHolder.defaultMessageLayout.setOnClickListener(null);
		}
		return view;
	}
}
