/*
 * Header row for the detail screen: it inflates a layout with the book's cover, name, author,
 * types, a count and a clickable book area, then exposes setters the activity calls once the book
 * info arrives. Views are bound in initView.
 */
package com.talmero.booktime.readbook;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;

public class DaShenTuiShuHeaderView extends LinearLayout {

    private ImageView bookIcon;
    private TextView bookName;
    private TextView bookType;
    private TextView praiseNum;
    private TextView authorName;
    private View btnShang;
    private View btnPraise;
    private View bookLayout;

    @RequiresApi(api = 21)
    public DaShenTuiShuHeaderView(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DaShenTuiShuHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DaShenTuiShuHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The activity builds the header through this constructor, which also inflates and binds the
     * child views.
     */
    public DaShenTuiShuHeaderView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflates with this view as the parent, so the layout's views become children of this
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.dashen_tuishu_detail_header, this);

        bookIcon = (ImageView) findViewById(R.id.icon);
        authorName = (TextView) findViewById(R.id.author_name);
        bookName = (TextView) findViewById(R.id.book_name);
        bookType = (TextView) findViewById(R.id.book_type);
        btnShang = findViewById(R.id.btn_shang);
        btnPraise = findViewById(R.id.btn_praise);
        praiseNum = (TextView) findViewById(R.id.praise_num);
        bookLayout = findViewById(R.id.ll_book);
    }

    public void setBookIcon(String imgAddress) {
        // The cover image is filled from the given address by ImgUtil.
        ImgUtil.fill(bookIcon, imgAddress);
    }

    public void setAuthorName(CharSequence authorNameString) {
        authorName.setText(authorNameString);
    }

    public void setBookName(CharSequence bookNameString) {
        bookName.setText(bookNameString);
    }

    public void setPraiseNum(int praiseNumNum) {
        // The count is placed inside a fixed label text.
        praiseNum.setText("共有" + praiseNumNum + "人赞同");
    }

    /**
     * Joins the two types with a space. (A, B) gives "A B", (A, null) gives "A " with a trailing
     * space, (null, B) gives "B", and both null gives an empty text.
     */
    public void setBookType(String type1, String type2) {
        StringBuilder builder = new StringBuilder();
        if (type1 != null) {
            builder.append(type1).append(" ");
        }

        if (type2 != null) {
            builder.append(type2);
        }

        bookType.setText(builder.toString());
    }

    /**
     * Only the book area reacts to clicks; the activity uses this to open the book detail.
     */
    public void setBookLayoutClickListener(OnClickListener listener) {
        bookLayout.setOnClickListener(listener);
    }
}
