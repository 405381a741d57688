/*
 * Binds the topic screen's mixed list. FloorVo items become FloorView rows and GroupTag items
 * become ListGroupTag section headers. Recycled views of matching type are refilled in place.
 */
package com.talmero.booktime.topic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.ListGroupTag;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.entity.vo.FloorVo;
import com.talmero.booktime.entity.vo.GroupTag;
import com.talmero.booktime.entity.vo.Reply;

import java.util.List;

public class NormalTopicAdapter extends ArrayAdapter<Object> {
    public NormalTopicAdapter(@NonNull Context context, List<Object> data) {
        super(context, 0, data);
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        // Floors are type 0 and tags type 1. Any other object gets -1, which getView neither
        // builds nor binds.
        return obj instanceof FloorVo ? 0 : obj instanceof GroupTag ? 1 : -1;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of types returned above, so ListView keeps a separate recycle
        // pool per type.
        return 2;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        int type = getItemViewType(position);
        // A recycled convertView already has the matching class, because ListView reuses views
        // only within one type.
        if (convertView == null) {
            if (type == 0) {
                convertView = new FloorView(getContext());
            } else if (type == 1) {
                convertView = new ListGroupTag(getContext());
            }
        }
        if (type == 0) {
            FloorView floorView = (FloorView) convertView;
            FloorVo floor = (FloorVo) getItem(position);
            // FloorView's click handlers read this tag, so it is reset on every bind.
            floorView.setTag(R.id.view_tag_vo, floor);
            floorView.setContent(floor.getContent());
            floorView.setCzIcon(floor.getCzIcon());
            floorView.setczName(floor.getCzName());
            floorView.setCzUid(floor.getCzUid());
            floorView.setPraiseCount(floor.getAgree());
            floorView.setReplyCount(floor.getReplyCount());
            int color;
            // The like label's color shows whether the current user already liked this floor.
            if (floor.getHasAgree()){
                color = getContext().getResources().getColor(R.color.main_color);
            }else {
                color = getContext().getResources().getColor(R.color.default_text_color);
            }
            floorView.setAgreeColor(color);
            floorView.setPublishTime(TimeUtil.getTime(floor.getTimestamp()));

            ReplyView replyView;
            // Old replies are removed first, because a recycled FloorView keeps the previous
            // floor's reply views.
            floorView.clearReplys();
            // At most three replies are shown, and a more-replies link is added when there are
            // more. Five replies show three plus the link.
            int size = Math.min(3, floor.getReplyList().size());
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    replyView = new ReplyView(getContext());
                    Reply reply = (Reply) floor.getReplyList().get(i);
                    replyView.setData(reply);
                    // When a reply targets its own author's uid, the target name is passed as
                    // null. intValue compares the numbers, not the Integer objects.
                    if (reply.getCzUid().intValue() == reply.getTargetUid().intValue()) {
                        replyView.setText(reply.getReplyName(), null, reply.getContent());
                    } else {
                        replyView.setText(reply.getReplyName(), reply.getTargetName(), reply.getContent());
                    }
                    floorView.addReplyView(replyView);
                }
                if (floor.getReplyList().size() > 3) {
                    floorView.addMoreBtn();
                }
            }else {
                floorView.setReplysVisbility(View.GONE);
            }

            // The split line is VISIBLE when the next row is a floor, INVISIBLE (keeping its
            // space) before a tag, and GONE on the last row. For floor, floor, tag, the first is
            // visible and the second invisible.
            if (position < getCount() - 1) {
                if (getItemViewType(position + 1) == 0) {
                    floorView.setSplitLineVisibility(View.VISIBLE);
                } else {
                    floorView.setSplitLineVisibility(View.INVISIBLE);
                }
            } else {
                floorView.setSplitLineVisibility(View.GONE);
            }
        } else if (type == 1) {
            ListGroupTag tagView = (ListGroupTag) convertView;
            GroupTag tag = (GroupTag) getItem(position);
            tagView.setTag(tag.getTag());
            tagView.setMoreText(tag.getMoreText());
        }
        return convertView;
    }
}
