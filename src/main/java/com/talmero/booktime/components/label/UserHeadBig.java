/*
 * Shows a user name and avatar row built from JSON, with an optional tap action. initData sets the
 * label from "left" and loads "img" into the first image view through ImgUtil.fill. It attaches a
 * click handler only when an "action" object has a positive actionType. reloadUserImg and
 * reloadUserName let callers update the avatar and name later without another JSON spec.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;

import org.json.JSONObject;

public class UserHeadBig extends RelativeLayout implements AppComponent {
    private TextView leftTextView;
    private ImageView imageView1;
    private ImageView imageView2;
    private Context context;

    public UserHeadBig(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_user_head_big, this);
        leftTextView = (TextView) findViewById(R.id.user_head_big_left_text);
        imageView1 = (ImageView) findViewById(R.id.user_head_big_left_img);
        imageView2 = (ImageView) findViewById(R.id.user_head_big_right_img);
    }

    @Override
    public void initData(JSONObject json) throws Exception {
        JSONObject left = json.getJSONObject("left");
        // Optional, and final so the click handler can read it later; optJSONObject yields null
        // when it is absent.
        final JSONObject action = json.optJSONObject("action");
        JSONObject img = json.getJSONObject("img");
        if (left.getInt("dataType") == 0) {
            this.leftTextView.setText(left.getString("data"));
        } else {
            this.leftTextView.setText(String.valueOf(GlobalValue.getValue(left.getString("data"))));
        }
        this.leftTextView.setTextSize(left.getInt("size") / 2);
        if (left.getBoolean("bold")) {
            this.leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            this.leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // img_photo_default is passed as the extra argument on both paths here and in
        // reloadUserImg.
        if (img.getInt("dataType") == 0) {
            ImgUtil.fill(imageView1, img.getString("data"), R.mipmap.img_photo_default);
        } else {
            ImgUtil.fill(imageView1, String.valueOf(GlobalValue.getValue(img.getString("data"))), R.mipmap.img_photo_default);
        }

        // optInt returns 0 for a missing or non-numeric actionType, so only a value of 1 or more
        // installs the handler.
        if (action != null && action.optInt("actionType") > 0) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Read at tap time: a missing "targetName" or "arg" throws here, the
                        // exception is printed, and the tap has no effect.
                        JumpUtil.gotoMyInfo(getContext(), action.getInt("actionType"), action.getString("targetName"), action.getJSONArray("arg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public String getStyleId() {
        return UserHeadBig.class.getSimpleName();
    }

    /**
     * Uses the same target view and extra argument as initData.
     */
    public void reloadUserImg(String userImg) {
        ImgUtil.fill(imageView1, userImg, R.mipmap.img_photo_default);
    }

    public void reloadUserName(String username) {
        leftTextView.setText(username);
    }
}
