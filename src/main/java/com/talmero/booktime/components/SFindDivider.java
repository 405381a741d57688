package com.talmero.booktime.components;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.talmero.booktime.R;

import org.json.JSONObject;

/**
 * The row of the find feed between the newest topics and those seen before. The feed sets its
 * click listener to fetch newer topics.
 */
public class SFindDivider extends TextView implements AppComponent {

    public static final String STYLE_ID = "s.find_divider";

    public SFindDivider(Context context) {
        this(context, null);
    }

    public SFindDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextSize(13);
        setTextColor(ContextCompat.getColor(context, R.color.main_color));
        setBackgroundColor(ContextCompat.getColor(context, R.color.shu_gray));
        setText("上次看到这里，点击刷新");
    }

    /** The divider shows no data; the feed builds it with null. */
    @Override
    public void initData(JSONObject data) throws Exception {
    }

    @Override
    public String getStyleId() {
        return STYLE_ID;
    }
}
