/*
 * An empty RelativeLayout component: it inflates no layout, initData ignores its JSON, and
 * getStyleId returns the simple class name "MeGuanzhu".
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.widget.RelativeLayout;

import com.talmero.booktime.components.AppComponent;

import org.json.JSONObject;

public class MeGuanzhu extends RelativeLayout implements AppComponent {
    public MeGuanzhu(Context context) {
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
        return MeGuanzhu.class.getSimpleName();
    }
}
