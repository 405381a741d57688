/*
 * Fills a UserSpHolder from a list row and binds one FloorVo into it. createHolder looks up each
 * child view once and stores the holder on the row under R.id.view_holder, so it must run before
 * bindHolder for that row. bindHolder sets author, text, counts, time, stars and follow state, and
 * makes the avatar open the author's profile.
 */
package com.talmero.booktime.comm;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.FloorVo;
import com.talmero.booktime.shuping.UserSpHolder;

public class HolderUtil {
	/**
	 * create ViewHolder

	 */
	public static void createHolder(
	
			View convertView, UserSpHolder holder) {
		holder.icon = (ImageView) convertView
				.findViewById(R.id.icon);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.content = (TextView) convertView.findViewById(R.id.content);
		holder.tag = (TextView) convertView.findViewById(R.id.tag);
		holder.praiseNum = (TextView) convertView.findViewById(R.id.praise_num);
		holder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.follow = (TextView) convertView.findViewById(R.id.follow);
		holder.stars=(StarView)convertView.findViewById(R.id.stars);
		// Stored as a keyed tag so the holder can be fetched from a reused row without repeating
		// the lookups.
		convertView.setTag(R.id.view_holder, holder);
	}

	public static void bindHolder(Context context,int postion, UserSpHolder holder, FloorVo  vo
	) {
		
		
		ImgUtil.fill(holder.icon, vo.getCzIcon());
		holder.name.setText(vo.getCzName());
		// The tag view shows only when content has 140 or more characters; null or shorter content
		// hides it.
		if (vo.getContent() != null&&vo.getContent().length()>=140) {
			holder.tag.setVisibility(View.VISIBLE);
		} else {
			holder.tag.setVisibility(View.GONE);
		}
		holder.content.setText(vo.getContent());
		
		// The title is hidden when it is null or empty.
		if (vo.getTitle() != null && vo.getTitle().length() != 0) {
			holder.title.setText(vo.getTitle());
			holder.title.setVisibility(View.VISIBLE);
		} else {
			holder.title.setVisibility(View.GONE);
		}
		holder.commentNum.setText(vo.getCommentNum() + "回复");
		holder.praiseNum.setText(vo.getAgree() + "赞");
holder.time.setText(TimeUtil.getTime(vo.getTimestamp()));
		holder.stars.setStar(vo.getScore());
		
		// The praise count color depends on whether the current user has already agreed.
		if (vo.getHasAgree()) {
			holder.praiseNum.setTextColor(
					context.getResources().getColor(R.color.color_ffb64a));
		} else {
			holder.praiseNum.setTextColor(
					context.getResources().getColor(R.color.color_7c7c7a));
			
		}
		
		
		// Held in a final local so the click listener captures this row's author uid.
		final int uid  =vo.getCzUid();
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpUtil.goUserInfoActivity(v.getContext(),uid,0);
			}
		});
		// Follow is hidden when the stored user_id string equals the uid as text, e.g. "42"
		// against 42. Otherwise it shows 已关注 or +关注 according to getHasGhuanzhuCZ.
		String selfUid = GlobalValue.getValue("user_id");
		if(selfUid.equals(""+uid)){
			holder.follow.setVisibility(View.GONE);
		}else{
			holder.follow.setVisibility(View.VISIBLE);
			if (vo.getHasGhuanzhuCZ()){
				holder.follow.setText("已关注");
			}else{
				holder.follow.setText("+关注");
			}
		}
		
		
		
	}
	
}
