/*
 * Adapts a list of recommendations to rows with a cover image, "name 推荐", the text and " author 著
 * ". The list starts empty and is replaced wholesale by setTuijianList; getView reuses recycled
 * rows and rebinds each field.
 */
package com.talmero.booktime.shuping;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.entity.vo.Tuijian;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 书评推荐列表的适配器
 *
 */

public class MainShupingAdapter extends BaseAdapter {

    private Context context;
    private List<Tuijian> tuijianList;

    public MainShupingAdapter(Context context) {
        tuijianList = new ArrayList<>();
        this.context = context;

    }

    /**
     * Replaces the reference without notifying the list; MainShuPingFragment calls setAdapter
     * right afterwards, which redraws it.
     */
    public void setTuijianList(List<Tuijian> tuijianList) {
        this.tuijianList = tuijianList;
    }

    @Override
    public int getCount() {
        return tuijianList.size();
    }

    @Override
    public Object getItem(int position) {
        return tuijianList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; its child views are looked up again on
        // every bind.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.layout_shuping_item, null);
        }
        Tuijian tj = tuijianList.get(position);

        ImageView tjPic = (ImageView) convertView.findViewById(R.id.tuijian_pic);
        ImgUtil.fill(tjPic, tj.getPicUrl());

        TextView tjName = (TextView) convertView.findViewById(R.id.tuijian_tjname);
        tjName.setText(tj.getTjName()+" "+"推荐");
        TextView tjText = (TextView) convertView.findViewById(R.id.tuijian_text);
        tjText.setText(tj.getText());
        TextView tjAuthor = (TextView) convertView.findViewById(R.id.tuijian_authorname);
        tjAuthor.setText(" "+tj.getAuthorName()+" 著 ");

        return convertView;
    }
}
