/*
 * Placeholder for an empty comment list: a LinearLayout that inflates layout_empty_comment into
 * itself. The Context constructor, used when the view is built in code, inflates that layout,
 * while the constructors that take attributes only pass their arguments on to LinearLayout.
 */
package com.talmero.booktime.bookdetail;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.talmero.booktime.R;

public class EmptyCommentView extends LinearLayout {
    public EmptyCommentView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_comment, this);
    }

    public EmptyCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmptyCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
