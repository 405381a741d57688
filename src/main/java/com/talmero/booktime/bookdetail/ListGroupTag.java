/*
 * Header for a grouped list: a title label with an optional "more" button, inflated from
 * book_detail_group_tag. The one- and two-argument constructors run init, which finds the label,
 * the button and the button's text. Callers then set the title, the button text and a click
 * listener.
 */
package com.talmero.booktime.bookdetail;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;

public class ListGroupTag extends LinearLayout{
    private TextView tag;
    private LinearLayout moreBtn;
    private TextView moreText;

    public ListGroupTag(Context context) {
        super(context);

        init();
    }

    public ListGroupTag(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ListGroupTag(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ListGroupTag(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
      View view =  LayoutInflater.from(getContext()).inflate(R.layout.book_detail_group_tag, this);

      tag = (TextView) view.findViewById(R.id.group_tag);
      moreBtn = (LinearLayout) view.findViewById(R.id.more_btn);
      moreText = (TextView) view.findViewById(R.id.more_text);
    }

    public void setMoreBtnClickListener(OnClickListener listener) {
        moreBtn.setOnClickListener(listener);
    }

    public void setTag(CharSequence tag) {
        this.tag.setText(tag);
    }

    /**
     * Only non-null, non-empty text updates the label and makes the button visible; null or empty
     * input leaves both the text and the visibility as they were.
     */
    public void setMoreText(CharSequence text) {
        if (text != null && text.length() > 0) {
            this.moreText.setText(text);
            moreBtn.setVisibility(VISIBLE);
        }
    }
}
