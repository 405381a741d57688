/*
 * Lists "like me" notifications, each showing who liked something and the liked content. Tapping
 * the first layout opens the liker's profile by uid, and tapping the content text opens the
 * comment screen for the source id. Rows are reused through a ViewHolder in the view tag, and
 * setLikeMeList swaps the list by reference without notifying.
 */
package com.talmero.booktime.message_v3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.message.LikeMeItemVo;

import java.util.ArrayList;
import java.util.List;

public class LikeMeItemAdapter extends BaseAdapter {
	private Context context;
	private List<LikeMeItemVo> likeMeList = new ArrayList<>();

	public LikeMeItemAdapter(Context context) {
		this.context = context;
	}

	public void setLikeMeList(List<LikeMeItemVo> likeMeList) {
		this.likeMeList = likeMeList;
	}

	@Override
	public int getCount() {
		return likeMeList.size();
	}

	@Override
	public Object getItem(int i) {
		return likeMeList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class ViewHolder {
		TextView whoView;
		RelativeLayout layou1;
		RelativeLayout layou2;
		TextView sourceView;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final LikeMeItemVo vo = likeMeList.get(position);
		ViewHolder viewHolder;
		if (view==null){
			view = View.inflate(context, R.layout.item_likeme_v3,null);
			viewHolder = new ViewHolder();
			viewHolder.whoView = (TextView)view.findViewById(R.id.likeme_who1);
			viewHolder.sourceView = (TextView)view.findViewById(R.id.likeme_source);
			viewHolder.layou1 = (RelativeLayout)view.findViewById(R.id.likeme_layout_1);
			viewHolder.layou2 = (RelativeLayout)view.findViewById(R.id.likeme_layout_2);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		// The name is prefixed with "@", so a name "Ann" displays as "@Ann".
		viewHolder.whoView.setText("@"+vo.getWhoName());
		viewHolder.sourceView.setText(vo.getSourceContent());
		// Both listeners are reassigned on every bind so they capture the current vo; otherwise a
		// recycled row would keep the ids of the item it showed before.
		viewHolder.layou1.setOnClickListener(new View.OnClickListener() {
			             @Override
			             public void onClick(View view) {
				             JumpUtil.goUserInfoActivity(context,vo.getWhoUid());
			             }
		             });
		viewHolder.sourceView.setOnClickListener(new View.OnClickListener() {
			             @Override
			             public void onClick(View view) {
				             JumpUtil.goCommentActivity(context, vo.getSourceId());
			             }
		             });
		return view;
	}
}
