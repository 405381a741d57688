/*
 * Tile for one related book, showing its cover and name from book_detail_related_book. The one-
 * and two-argument constructors run init, which inflates the layout into this LinearLayout and
 * finds the two child views the setters write to.
 */
package com.talmero.booktime.bookdetail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;

public class RelatedBook extends LinearLayout{
    private ImageView bookIcon;
    private TextView bookName;

    public RelatedBook(Context context) {
        super(context);
        init();
    }

    public RelatedBook(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RelatedBook(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RelatedBook(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.book_detail_related_book, this);

        bookIcon = (ImageView) findViewById(R.id.icon);
        bookName = (TextView) findViewById(R.id.book_name);
    }

    public void setBookName(CharSequence name) {
        bookName.setText(name);
    }

    /**
     * Hands the address to ImgUtil.fill as given; this view keeps no copy of it.
     */
    public void setBookIcon(String imgAddress) {
        ImgUtil.fill(bookIcon, imgAddress);
    }
}
