/*
 * Plain DynamicLabelBaseAdapter subclass that SettingActivity uses to show its template-built
 * rows.
 */
package com.talmero.booktime.me.adapter;

import android.content.Context;

import com.talmero.booktime.comm.DynamicLabelBaseAdapter;

public class MyInfoAdapter extends DynamicLabelBaseAdapter {

    public MyInfoAdapter(Context context) {
        super(context);
    }
}
