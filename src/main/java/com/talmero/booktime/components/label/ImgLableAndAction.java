/*
 * Shows a menu row with a left icon, a text label and an optional red dot. On tap it opens the
 * target activity named in its "action" JSON, or the login screen when the user is not logged in.
 * initData sets the dot from ReadPoingHelper, the label from "left" and the left image from "img"
 * through ImgUtil.fill, and adds the click listener only when actionType is positive.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.ReadPoingHelper;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;

import org.json.JSONObject;

public class ImgLableAndAction extends RelativeLayout implements AppComponent {

    private ImageView imageView1;
    private ImageView imageView2;
    private TextView leftTextView;
    private View redPoint;

    public ImgLableAndAction(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_img_label_and_action, this);
        leftTextView = (TextView) findViewById(R.id.img_label_action_text);
        imageView1 = (ImageView) findViewById(R.id.img_label_action_left_img);
        imageView2 = (ImageView) findViewById(R.id.img_label_action_right_img);
        redPoint = findViewById(R.id.redpoint);
    }

    @Override
    public void initData(JSONObject data) throws Exception {
        JSONObject leftJsonObject = data.getJSONObject("left");
        final JSONObject actionJsonObject = data.getJSONObject("action");
        JSONObject imgJsonObject = data.getJSONObject("img");

        // The dot needs both a "code" field and a positive answer from ReadPoingHelper; otherwise
        // it is INVISIBLE, which hides it but keeps its space in the layout.
        if(data.has("code") && ReadPoingHelper.hasRedPoint(data.getInt("code"))){
            redPoint.setVisibility(VISIBLE);
        }else {
            redPoint.setVisibility(INVISIBLE);
        }
        if (leftJsonObject.getInt("dataType") == 0) {
            leftTextView.setText(leftJsonObject.getString("data"));
        } else {
            leftTextView.setText(String.valueOf(GlobalValue.getValue(leftJsonObject.getString("data"))));
        }
        leftTextView.setTextSize(leftJsonObject.getInt("size") / 2);
        if (leftJsonObject.getBoolean("bold")) {
            leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        String localImg;
        // As with the label, dataType 0 uses data as the image value itself, and any other value
        // looks it up in GlobalValue.
        if (imgJsonObject.getInt("dataType") == 0) {
            localImg = imgJsonObject.getString("data");
        } else {
            localImg = String.valueOf(GlobalValue.getValue(imgJsonObject.getString("data")));
        }
        // Only the left image is filled; the right image keeps what the layout gives it.
        ImgUtil.fill(imageView1,localImg);

        // optInt returns 0 for a missing or non-numeric actionType, so such rows get no click
        // listener.
        if (actionJsonObject.optInt("actionType") > 0) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Login state is checked at tap time, not when the row is built, so
                        // logging in later changes what the same row does.
                        if(LoginContext.INSTANCE.isLoginState()){
                            JumpUtil.gotoTargetActivity(getContext(), actionJsonObject.getInt("actionType"), actionJsonObject.getString("targetName"), actionJsonObject.getJSONArray("arg"));
                        }else {
                            getContext().startActivity(new Intent(getContext(),LoginActivity.class));

                        }
                    } catch (Exception ex) {
                        // A missing targetName or arg is only printed, so the tap then does
                        // nothing.
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public String getStyleId() {
        return "ImgLableAndAction";
    }
}
