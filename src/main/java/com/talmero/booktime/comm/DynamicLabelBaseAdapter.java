package com.talmero.booktime.comm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.talmero.booktime.components.AppComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the template screens (me, settings, my info, topics, chat room admin): every
 * row is one AppComponent, which is itself the row's view. The list given to setLabelList is kept,
 * so the screen can change it and call notifyDataSetChanged.
 */
public class DynamicLabelBaseAdapter extends BaseAdapter {

    private List<AppComponent> labelList = new ArrayList<>();

    /** The components carry their own context; this one is not needed. */
    public DynamicLabelBaseAdapter(Context context) {
    }

    public void setLabelList(List<AppComponent> labelList) {
        this.labelList = labelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return labelList.size();
    }

    @Override
    public AppComponent getItem(int position) {
        return labelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Each row has its own view, so none is handed back for reuse. */
    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return (View) labelList.get(position);
    }
}
