/*
 * Feeds a ListView with collected books. Each row shows a cover loaded by Picasso, the book name,
 * the author with a "作者：" prefix and the type. The list can be replaced whole or changed one item
 * at a time, and only the single-item methods refresh the view.
 */
package com.talmero.booktime.me.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.entity.vo.me.MyCollectionVo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionItemAdapter extends BaseAdapter {

    private List<MyCollectionVo> collectionList = new ArrayList<>();
    private Context context;

    public MyCollectionItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not notify, so later addItem or remove
     * calls also change the caller's list.
     */
    public void setCollectionList(List<MyCollectionVo> collectionList) {
        this.collectionList = collectionList;
    }

    @Override
    public int getCount() {
        return collectionList.size();
    }

    @Override
    public Object getItem(int position) {
        return collectionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a remove the id of every later item drops by one.
        return position;
    }

    public void remove(@Nullable MyCollectionVo object) {
        // Removes the first element equal to the argument; if none matches, the list is unchanged
        // but the view still refreshes.
        collectionList.remove(object);
        notifyDataSetChanged();
    }

    public void addItem(MyCollectionVo vo) {
        collectionList.add(vo);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyCollectionVo vo = collectionList.get(position);
        ViewHolder viewHolder;
        // A recycled row carries its ViewHolder as the tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_collection, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.my_collection_icon);
            viewHolder.bookName = (TextView) convertView.findViewById(R.id.my_collection_bookname);
            viewHolder.authorName = (TextView) convertView.findViewById(R.id.my_collection_author);
            viewHolder.type = (TextView) convertView.findViewById(R.id.my_collection_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is set again on each call, so a reused row never keeps the previous book's
        // values; a failed cover load shows the default book image.
        Picasso.with(context)
                .load(vo.getIcon())
                .error(R.mipmap.img_book_default)
                .into(viewHolder.icon);
        viewHolder.bookName.setText(vo.getBookName());
        viewHolder.authorName.setText("作者：" + vo.getAuthorName());
        viewHolder.type.setText(vo.getType());

        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView bookName;
        private TextView authorName;
        private TextView type;
    }
}
