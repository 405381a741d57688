/*
 * Renders a contact list in which each LinkmanItemVo is either a letter group header or a contact.
 * A non-null char group marks a header: the icon is hidden and the name text gets wrap-content
 * layout parameters with 10dp top and bottom margins. Contact rows show the icon and name and get
 * back the layout parameters saved when the row was inflated.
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
import com.talmero.booktime.comm.HardwareUtil;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.entity.vo.friend.LinkmanItemVo;

import java.util.ArrayList;
import java.util.List;

public class LinkmanItemAdapter extends BaseAdapter {
	private Context context;
	private List<LinkmanItemVo> linkmanList = new ArrayList<>();

	public LinkmanItemAdapter(Context context) {
		this.context = context;
	}

	public void setLinkmanList(List<LinkmanItemVo> linkmanList) {
		this.linkmanList = linkmanList;
	}

	@Override
	public int getCount() {
		return linkmanList.size();
	}

	@Override
	public Object getItem(int i) {
		return linkmanList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class ViewHolder {
		private ImageView imgView;
		private TextView nameView;
		private TextView dividerView;
		private ViewGroup.LayoutParams nameParams;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final LinkmanItemVo linkmanItemVo = linkmanList.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			view = View.inflate(context, R.layout.item_linkman_v3, null);
			viewHolder = new ViewHolder();
			viewHolder.imgView = (ImageView) view.findViewById(R.id.item_linkman_icon);
			viewHolder.nameView = (TextView) view.findViewById(R.id.item_linkman_name);
			// Saved once per inflated row because header binding replaces the name's layout
			// parameters. Restoring them lets a recycled header row be reused for a contact
			// without keeping the header's margins.
			viewHolder.nameParams = viewHolder.nameView.getLayoutParams();
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// A header and a contact can share a recycled row, so both branches set visibility, text
		// and layout parameters.
		if (linkmanItemVo.getCharGroup()!=null){
			viewHolder.imgView.setVisibility(View.GONE);
			viewHolder.nameView.setText(linkmanItemVo.getCharGroup());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// dip2px converts the 10dp margins to pixels for this device, so the gap scales with
			// screen density.
			lp.setMargins(0, HardwareUtil.dip2px(context, 10), 0, HardwareUtil.dip2px(context, 10));
			viewHolder.nameView.setLayoutParams(lp);
		}else{
			viewHolder.imgView.setVisibility(View.VISIBLE);
			ImgUtil.fill(viewHolder.imgView, linkmanItemVo.getUserImg());
			viewHolder.nameView.setText(linkmanItemVo.getUserName());
			viewHolder.nameView.setLayoutParams(viewHolder.nameParams);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		}
		return view;
	}
}
