/*
 * Top bar view filled from JSON: a title plus left and right icons looked up by name. The layout
 * is inflated and its three views are cached at construction, so initData can run at once.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgMapping;

import org.json.JSONObject;

/**
 * 顶部标题栏
 */
public class STitleTop extends RelativeLayout implements AppComponent {
    public static final String STYLE_ID = "s.title_top";
    private ImageView mLeftImg;
    private ImageView mRightImg;
    private TextView mTitle;

    public STitleTop(Context context) {
        super(context);
        init();
    }

    public STitleTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public STitleTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Must run before initData, which uses the cached views.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.s_title_top, this);
        mLeftImg = (ImageView) findViewById(R.id.img_back);
        mRightImg = (ImageView) findViewById(R.id.img_friend);
        mTitle = (TextView) findViewById(R.id.text_title);
    }

    @Override
    public void initData(JSONObject data) throws Exception {
        // The keys leftImg, rightImg and text must all exist, or getString throws before the later
        // views are set. An icon name that maps to null keeps the layout's own image.
        Integer leftImgRes = ImgMapping.getImg(data.getString("leftImg"));
        if (leftImgRes != null) {
            mLeftImg.setImageResource(leftImgRes);
        }
        Integer rightImgRes = ImgMapping.getImg(data.getString("rightImg"));
        if (rightImgRes != null) {
            mRightImg.setImageResource(rightImgRes);
        }
        mTitle.setText(data.getString("text"));
    }

    @Override
    public String getStyleId() {
        return STYLE_ID;
    }
}
