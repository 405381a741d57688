/*
 * Shows a mixed list of group titles, user reviews, recommended books and spacer lines in one
 * ListView, choosing each row's type from the exact class of its item. getView inflates a layout
 * and its holder only when no recycled view is given, then rebinds by type. Follow taps are
 * forwarded through a weakly held IGuanzhuControl set with setGzControl, which must be set before
 * a follow button is tapped.
 */
package com.talmero.booktime.shuping;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.DensityUtil;
import com.talmero.booktime.comm.HolderUtil;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.StarView;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.FloorVo;
import com.talmero.booktime.entity.vo.GroupTag;
import com.talmero.booktime.entity.vo.LineVo;
import com.talmero.booktime.entity.vo.Tuishu;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 *
 * 书评列表、大神推荐列表的Adapter
 *
 *
 */

public class ShuPingAdapterV4 extends ArrayAdapter<Object> {

    /**
     * Held weakly so the adapter does not keep its controller alive.
     */
    private WeakReference<IGuanzhuControl> gzControl = null;

    public void setGzControl(IGuanzhuControl gzControl) {
        this.gzControl = new WeakReference<IGuanzhuControl>(gzControl);
    }

    public static final int TYPE_DASHEN = 1;//Tuishu
    public static final int TYPE_USER = 2; // FloorVo
    public static final int TYPE_GROUP_TITLE = 3; // GroupTag
    public static final int TYPE_LINE = 4; // LineVo

    public ShuPingAdapterV4(@NonNull Context context, List<Object> dataList) {
        super(context, 0, dataList);
    }

    /**
     * Compares exact classes, so a subclass of any of these types falls to -1. Types 1 to 4 stay
     * below getViewTypeCount's 5, so ListView only hands back recycled views of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        Object ob = getItem(position);
        Class c = ob.getClass();
        int i;
        if (c == GroupTag.class) {
            i = TYPE_GROUP_TITLE;
        } else if (c == Tuishu.class) {
            i = TYPE_DASHEN;
        } else if (c == FloorVo.class) {
            i = TYPE_USER;
        } else if (c == LineVo.class) {
            i = TYPE_LINE;
        } else {
            i = -1;
        }
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_GROUP_TITLE: {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_group_title_shu_ping, null);
                    GroupTitleHolder h = new GroupTitleHolder();
                    h.tag = (ImageView) convertView.findViewById(R.id.tag);
                    h.title = (TextView) convertView.findViewById(R.id.title);
                    h.line = convertView.findViewById(R.id.split_line);
                    convertView.setTag(R.id.view_holder, h);
                }
                break;

                case TYPE_USER: {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shuping_user, null);
                    UserSpHolder h = new UserSpHolder();
                    // The holder is filled by HolderUtil; the bind step below expects to find it
                    // under R.id.view_holder.
                    HolderUtil.createHolder(convertView, h);
                }
                break;

                case TYPE_DASHEN: {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shuping_dashen, null);
                    DashenSpHolder h = new DashenSpHolder();
                    h.icon = (ImageView) convertView.findViewById(R.id.icon);
                    h.name = (TextView) convertView.findViewById(R.id.name);
                    h.title = (TextView) convertView.findViewById(R.id.title);
                    h.content = (TextView) convertView.findViewById(R.id.content);
                    h.stars = (StarView) convertView.findViewById(R.id.stars);
                    convertView.setTag(R.id.view_holder, h);
                }
                break;

                case TYPE_LINE: {
                    // A spacer line is a bare TextView with no holder; its color and height are
                    // set on every bind.
                    TextView txt = new TextView(getContext());
                    convertView = txt;
                }
                break;

            }

        }

        switch (type) {

            case TYPE_GROUP_TITLE: {
                GroupTitleHolder h = (GroupTitleHolder) convertView.getTag(R.id.view_holder);
                GroupTag item = (GroupTag) getItem(position);
                h.title.setText(item.getTag());
                // The "大神推荐" group gets one icon and every other group gets the other.
                if ("大神推荐".equals(item.getTag())) {
                    h.tag.setImageResource(R.mipmap.img_del_y);
                } else {
                    h.tag.setImageResource(R.mipmap.img_del_g);
                }
            }
            break;

            case TYPE_USER: {
                UserSpHolder h = (UserSpHolder) convertView.getTag(R.id.view_holder);
                final FloorVo floor = (FloorVo) getItem(position);
                HolderUtil.bindHolder(getContext(), position, h, floor);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a review opens its detail screen by floor id.
                        JumpUtil.goShupingDetailActivity(v.getContext(), floor.getId());
                    }
                });

                // The follow state is captured at bind time and its opposite is sent, so the row
                // must be rebound after a change for the next tap to toggle back.
                final boolean hasGuanzhu = floor.getHasGhuanzhuCZ();
                final int uid = floor.getCzUid();
                h.follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gzControl.get().guanzhu(position, uid, !hasGuanzhu);
                    }
                });
            }
            break;

            case TYPE_DASHEN: {
                DashenSpHolder h = (DashenSpHolder) convertView.getTag(R.id.view_holder);
                Tuishu item = (Tuishu) getItem(position);

                // Failures while loading the recommender's icon are caught and printed, so the
                // rest of the row is still bound.
                try {
                    ImgUtil.fill(h.icon, ImgUtil.getDashenIconUrl(item.getTjName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                h.name.setText(item.getTjName());
                h.title.setText(item.getTitle());
                h.content.setText(item.getTjContent());

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tips.toast("点击大神推书");
                    }
                });
            }
            break;

            case TYPE_LINE: {
                TextView txt = (TextView) convertView;
                LineVo item = (LineVo) getItem(position);

                txt.setBackgroundColor(getContext().getResources().getColor(R.color.color_eeeeee));
                // Line type 1 is a 10dp band; any other type is a 1-pixel line.
                if (item.getType() == 1) {
                    txt.setHeight(DensityUtil.dip2px(getContext(), 10));
                } else {
                    txt.setHeight(1);
                }
            }
            break;

        }
        return convertView;
    }
}
