/*
 * Shows a row with an image chosen through a local mapping, a name line and a notice line, filled
 * from JSON by initData. The image view gets a touch listener that claims the initial press, so it
 * keeps receiving the rest of the gesture, while move and up events are reported as unhandled.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgMapping;
import com.talmero.booktime.comm.action.MenuAction;

import org.json.JSONObject;

public class SItemRelative extends RelativeLayout implements AppComponent {

    /**
     * Style key returned by getStyleId.
     */
    public static final String ID = "s.item_relative";

    private ImageView mImg;
    private TextView mChatRoomName;
    private TextView mNotice;

    public SItemRelative(Context context) {
        super(context);
        init();
    }

    public SItemRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SItemRelative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.s_item_relative, this);
        mImg = (ImageView) findViewById(R.id.img);
        mChatRoomName = (TextView) findViewById(R.id.text);
        mNotice = (TextView) findViewById(R.id.chat_room_notice);
    }


    @Override
    public void initData(JSONObject data) throws Exception {
        // ImgMapping turns the "img" string into a drawable resource id; when it returns null the
        // image view keeps its current picture.
        Integer integer = ImgMapping.getImg(data.getString("img"));
        if (integer != null) {
            mImg.setImageResource(integer);
        }
        // getString throws a JSONException when "text1" or "text2" is missing, after the image may
        // already have been changed.
        mChatRoomName.setText(data.getString("text1"));
        mNotice.setText(data.getString("text2"));
        new MenuAction();
        findViewById(R.id.img).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN makes this listener receive the rest of the
                // gesture; returning false for MOVE and UP passes those events on to the view's
                // own handling.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:// 如果是按下事件,下面的分发事件被执行
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public String getStyleId() {
        return ID;
    }
}
