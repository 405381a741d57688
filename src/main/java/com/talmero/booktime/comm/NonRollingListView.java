package com.talmero.booktime.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is always as tall as all its rows, so it does not scroll by itself and can sit
 * inside a ScrollView (the search history lists).
 */
public class NonRollingListView extends ListView {

    public NonRollingListView(Context context) {
        super(context);
    }

    public NonRollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
