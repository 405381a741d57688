/*
 * Inflates the loading and no-results layouts as detached views, with no parent.
 */
package com.talmero.booktime.views;

import android.content.Context;
import android.view.View;

import com.talmero.booktime.R;

public class LoadView {
    public static View createLoadingView(Context ctx ){
        return View.inflate(ctx, R.layout.loadview_loading, null);
    }

    public static View createSearchNothingView(Context ctx ){
        return View.inflate(ctx, R.layout.loadview_search_nothing, null);
    }
}
