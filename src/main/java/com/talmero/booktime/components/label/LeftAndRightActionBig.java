/*
 * Shows a row with a left label and a right image from its layout. When its JSON carries a
 * positive actionType, a tap opens the target activity through JumpUtil. Only "left" is required,
 * "action" is optional, and the label text is always the literal data string.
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
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.AppComponent;

import org.json.JSONObject;

public class LeftAndRightActionBig extends RelativeLayout implements AppComponent {

    private TextView leftTextView;
    private ImageView rightImageView;

    public LeftAndRightActionBig(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_left_and_right_action_big, this);
        leftTextView = (TextView) findViewById(R.id.left_action_label_left_text);
        rightImageView = (ImageView) findViewById(R.id.left_action_label_right_img);
    }

    @Override
    public void initData(JSONObject data) throws Exception {
        JSONObject leftJsonObject = data.getJSONObject("left");
        data.optJSONObject("right");
        // optJSONObject gives null when "action" is absent, and the check below handles that case.
        final JSONObject actionJsonObject = data.optJSONObject("action");
        if (leftJsonObject.getInt("dataType") == 0) {
            leftTextView.setText(leftJsonObject.getString("data"));
        } else {
            leftTextView.setText(leftJsonObject.getString("data"));
        }
        // Integer halving, so 36 gives 18 in the TextView's default sp unit.
        leftTextView.setTextSize(leftJsonObject.getInt("size") / 2);
        if (leftJsonObject.getBoolean("bold")) {
            leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }


        // Without an action object, or with actionType missing or 0 or less, no listener is set
        // and the row does nothing on tap. Unlike ImgLableAndAction, no login check happens before
        // the jump.
        if(actionJsonObject != null && actionJsonObject.optInt("actionType")>0){
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JumpUtil.gotoTargetActivity(getContext(), actionJsonObject.getInt("actionType"), actionJsonObject.getString("targetName"), actionJsonObject.getJSONArray("arg"));
                    } catch (Exception ex) {
                        // A missing targetName or arg throws inside the tap and is only printed.
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public String getStyleId() {
        return "LeftAndRightActionBig";
    }
}
