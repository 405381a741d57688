/*
 * Builds a two-label row from a JSON spec. The "left" label is required and the "right" label is
 * filled only when present. Each side takes its text either literally (dataType 0) or by key from
 * GlobalValue, then gets a font size and a bold flag. When the left text reads the about label,
 * tapping the row opens the about screen through JumpUtil.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;

import org.json.JSONObject;

public class LeftAndRightLabelBig extends RelativeLayout implements AppComponent {
    private TextView leftTextView;
    private TextView rightTextView;

    public LeftAndRightLabelBig(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_left_and_right_label_big, this);
        leftTextView = (TextView)findViewById(R.id.left_right_label_left_text);
        rightTextView = (TextView)findViewById(R.id.left_right_label_right_text);
    }

    @Override
    public void initData(JSONObject json) throws Exception {
        JSONObject left = json.getJSONObject("left");
        // optJSONObject returns null when "right" is absent, so the right view keeps its layout
        // defaults. "left" is read with getJSONObject, so a missing "left" throws JSONException
        // out of initData.
        JSONObject right = json.optJSONObject("right");
        if (left.getInt("dataType")==0){
            this.leftTextView.setText(left.getString("data"));
        }
        else {
            this.leftTextView.setText(String.valueOf(GlobalValue.getValue(left.getString("data"))));
        }
        // The spec size is halved with integer division before being used as sp: 28 gives 14, and
        // 29 also gives 14.
        this.leftTextView.setTextSize(left.getInt("size")/2);
        if (left.getBoolean("bold")){
            this.leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        else {
            this.leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        if (right!=null){
            if (right.getInt("dataType")==0){
                this.rightTextView.setText(right.getString("data"));
            }
            else {
                this.rightTextView.setText(String.valueOf(GlobalValue.getValue(right.getString("data"))));
            }
            this.rightTextView.setTextSize(right.getInt("size")/2);
            if (right.getBoolean("bold")){
                this.rightTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            else {
                this.rightTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        // The check runs on the final displayed text, so it matches whether that text came
        // literally or through GlobalValue. The comparison ignores case, so "关于app" matches as
        // well.
        if (this.leftTextView.getText().toString().equalsIgnoreCase("关于APP")){
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpUtil.gotoAbout(view.getContext());
                }
            });
        }

    }

    @Override
    public String getStyleId() {
        return LeftAndRightLabelBig.class.getSimpleName();
    }
}
