/*
 * Row view that shows a title and an image described by JSON, and runs an action on tap when the
 * JSON gives one. Each constructor inflates the layout and caches its two child views, so initData
 * can be called straight after construction.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgMapping;
import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.action.Action;
import com.talmero.booktime.comm.action.ActionFactory;

import org.json.JSONObject;

/**
 * 标题加图片加文本
 */

public class STitleImgText extends RelativeLayout implements AppComponent {
    public static final String ID = "s.title_img_text";
    private ImageView mImg;
    private TextView mTitle;

    public STitleImgText(Context context) {
        super(context);
        init();
    }

    public STitleImgText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public STitleImgText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates into this view itself, so the layout's children become direct children and
     * findViewById can find them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.s_title_img_text, this);
        mImg = (ImageView) findViewById(R.id.img);
        mTitle = (TextView) findViewById(R.id.title);
    }

    @Override
    public void initData(JSONObject value) throws Exception {
        mTitle.setText(value.getString("text"));
        // The keys text, rightImg and action must all be present, because getString throws when a
        // key is missing. An image name that maps to null leaves the image the layout already
        // defines.
        Integer imgRes = ImgMapping.getImg(value.getString("rightImg"));
        if (imgRes!=null) {
            mImg.setImageResource(imgRes);
        }

        final String strAction = value.getString("action");
        if (!StringUtil.isEmpty(strAction)) {
            setOnClickListener(new OnClickListener() {
                // The action is built once, when the listener is created, and reused on every
                // click. If the factory returns null, taps are swallowed and nothing happens.
                Action action = ActionFactory.createAction(strAction);
                @Override
                public void onClick(View v) {
                    if (action!=null) {
                        action.execute(v);
                    }
                }
            });
        }

    }

    @Override
    public String getStyleId() {
        return ID;
    }

}
