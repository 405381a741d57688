/*
 * Adds no behaviour to DynamicLabelBaseAdapter; the constructor only passes the context to it.
 */
package com.talmero.booktime.me.adapter;

import android.content.Context;

import com.talmero.booktime.comm.DynamicLabelBaseAdapter;

/**
 * 我的页面的 列表条目适配器
 */

public class MainMeItemAdapter extends DynamicLabelBaseAdapter {
    public MainMeItemAdapter(Context context){
        super(context);
    }
}
