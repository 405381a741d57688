package com.talmero.booktime.components.label;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.talmero.booktime.R;
import com.talmero.booktime.components.AppComponent;

import org.json.JSONObject;

/**
 * The 10dp grey gap the template screens put between two groups of rows.
 */
public class LabelDivider extends View implements AppComponent {

    public LabelDivider(Context context) {
        super(context);
        setMinimumHeight((int) (10 * getResources().getDisplayMetrics().density));
        setBackgroundColor(ContextCompat.getColor(context, R.color.shu_gray));
    }

    /** The gap shows no data; the screens build it with null. */
    @Override
    public void initData(JSONObject json) throws Exception {
    }

    @Override
    public String getStyleId() {
        return LabelDivider.class.getSimpleName();
    }
}
