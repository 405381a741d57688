/*
 * Displays a book's cover, title, author and a number in a header view built from a layout, and
 * shows or hides a divider under it. Only the one-argument constructor runs init(), which inflates
 * the layout and looks up the child views that each setter writes to.
 */
package com.talmero.booktime.shuping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;

public class ShuPingHeader extends RelativeLayout {

    private ImageView bookIcon;
    private TextView bookName;
    private TextView authorName;
    private TextView numHot;
    private View splitLine;

    public ShuPingHeader(Context context) {
        super(context);
        // Inflates the header layout into this view and binds the child references, so the setters
        // can be called right after construction.
        init();
    }

    public ShuPingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShuPingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.shu_ping_header_v3, this);
        bookIcon = (ImageView) findViewById(R.id.icon);
        bookName = (TextView) findViewById(R.id.book_name);
        authorName = (TextView) findViewById(R.id.author_name);
        numHot = (TextView) findViewById(R.id.num_hot);
        splitLine = findViewById(R.id.split_line);
    }

    public void setBookName(CharSequence bookName){
        this.bookName.setText(bookName);
    }

    /**
     * Writes the given text into the author field, whatever the parameter is named.
     */
    public void setAuthorName(CharSequence bookName){
        this.authorName.setText(bookName);
    }

    public void setNumHot(int num){
        // The int is turned into a string first, because TextView.setText(int) would read it as a
        // string resource id.
        this.numHot.setText(""+num);
    }

    public void setBookIcon(String imgAddress){
        ImgUtil.fill(this.bookIcon,imgAddress);
    }

    public void setSplitLineVisibility(int visibility){
        splitLine.setVisibility(visibility);
    }


}
