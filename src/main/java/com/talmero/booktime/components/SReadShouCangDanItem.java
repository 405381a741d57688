/*
 * Shows one saved book list on the reading screen: a cover taken from the list's first entry, its
 * name, book count, collector count and a published tag. It is filled from a ShuDan object rather
 * than JSON. It keeps that object for getShuDan and lets callers override the tag's visibility
 * afterwards. The views are bound by init, which runs only in the single-argument constructor.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.entity.vo.ShuDan;
import com.talmero.booktime.entity.vo.ShuDanItem;

import org.json.JSONObject;

/**
 * 描述: 阅读中收藏单的Item
 */

public class SReadShouCangDanItem extends FrameLayout implements AppComponent{
    public static final String STYLE_ID = "s.read_shoucang_dan_item";
    /**
     * The list last passed to initData(ShuDan); null before that.
     */
    private ShuDan sd;
    private ImageView icon;
    private TextView name;
    private TextView numBooks;
    private TextView numCollect;
    private View publish;

    public SReadShouCangDanItem(@NonNull Context context) {
        super(context);
        init();
    }

    public SReadShouCangDanItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SReadShouCangDanItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SReadShouCangDanItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.s_read_shoucang_dan_item, this);
        icon = (ImageView) findViewById(R.id.icon);
        name = (TextView) findViewById(R.id.book_name);
        numBooks = (TextView) findViewById(R.id.num_books);
        numCollect = (TextView) findViewById(R.id.num_collect);
        publish = findViewById(R.id.publish_tag);
    }

    @Override
    public void initData(JSONObject data) throws Exception {

    }

    /**
     * The texts read "N books in total" and "N people collected it"; the cover URL comes from the
     * first ShuDanItem of the list.
     */
    public void initData(ShuDan shuDan) {
        sd =shuDan;
        numBooks.setText("共"+shuDan.getBookCount()+"本书");
        name.setText(shuDan.getName());

        numCollect.setText(shuDan.getCollectConut()+"人收藏");
        String img = ((ShuDanItem) shuDan.getSDList().get(0)).getImg();
        ImgUtil.fill(icon, img);

        // This only ever hides the tag: a published list leaves the current visibility as it is,
        // so a view hidden earlier stays hidden unless setPublishTagVisibility is called.
        if(!shuDan.getPublish()) {
            publish.setVisibility(View.GONE);
        }
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and overrides whatever initData decided.
     */
    public void setPublishTagVisibility(int visibility) {
        publish.setVisibility(visibility);
    }

    public ShuDan getShuDan(){ return sd;}

    @Override
    public String getStyleId() {
        return STYLE_ID;
    }
}
