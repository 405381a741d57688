/*
 * An empty RelativeLayout component: it inflates no layout, initData ignores its JSON, and
 * getStyleId returns the simple class name "MeBook".
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.widget.RelativeLayout;

import com.talmero.booktime.components.AppComponent;

import org.json.JSONObject;

public class MeBook extends RelativeLayout implements AppComponent {

    public MeBook(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    @Override
    public void initData(JSONObject json) throws Exception {

    }

    @Override
    public String getStyleId() {
        return MeBook.class.getSimpleName();
    }

}
