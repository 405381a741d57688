package com.talmero.booktime.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Dark rounded label that the reader shows while the catalog progress is dragged: the chapter
 * title and how far through the book it is. Hidden until showTip.
 */
public class TipView extends TextView {

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xcc000000);
        background.setCornerRadius(6 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setEllipsize(TextUtils.TruncateAt.END);
        int pad = (int) (10 * density);
        setPadding(pad, pad, pad, pad);
        setVisibility(GONE);
    }

    public void showTip(String title, String percent) {
        setText(title + "  " + percent);
        setVisibility(VISIBLE);
    }

    public void hideTip() {
        setVisibility(GONE);
    }
}
