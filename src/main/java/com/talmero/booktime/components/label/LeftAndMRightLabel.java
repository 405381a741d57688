/*
 * Shows a plain two-column row, with a label on the left and a value on the right, and has no tap
 * action. initData needs both the "left" and "right" objects and styles each from its size and
 * bold fields.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.components.AppComponent;

import org.json.JSONObject;

public class LeftAndMRightLabel extends RelativeLayout implements AppComponent {

    private TextView leftTextView;
    private TextView rightTextView;

    public LeftAndMRightLabel(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_left_and_mright_label_big, this);
        leftTextView = (TextView) findViewById(R.id.left_right_label_left_text);
        rightTextView = (TextView) findViewById(R.id.left_right_label_right_text);
    }

    @Override
    public void initData(JSONObject data) throws Exception {
        JSONObject leftJsonObject = data.getJSONObject("left");
        // getJSONObject throws JSONException when "right" is missing, so unlike rows that treat it
        // as optional, this one fails the whole initData.
        JSONObject rightJsonObject = data.getJSONObject("right");
        // Both branches set the data string as it is, so dataType does not change the text here,
        // unlike rows that look the value up in GlobalValue.
        if (leftJsonObject.getInt("dataType") == 0) {
            leftTextView.setText(leftJsonObject.getString("data"));
        } else {
            leftTextView.setText(leftJsonObject.getString("data"));
        }
        // Integer halving: a size of 32 gives 16 and 33 also gives 16, in the TextView's default
        // sp unit.
        leftTextView.setTextSize(leftJsonObject.getInt("size") / 2);
        if (leftJsonObject.getBoolean("bold")) {
            leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }


        if (rightJsonObject.getInt("dataType") == 0) {
            rightTextView.setText(rightJsonObject.getString("data"));
        } else {
            rightTextView.setText(rightJsonObject.getString("data"));
        }
        rightTextView.setTextSize(rightJsonObject.getInt("size") / 2);
        if (rightJsonObject.getBoolean("bold")) {
            rightTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            rightTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    @Override
    public String getStyleId() {
        return "LeftAndMRightLabel";
    }
}
