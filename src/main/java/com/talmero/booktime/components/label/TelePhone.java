/*
 * Builds a two-label row with a required "left" label and an optional "right" label. Each label
 * takes literal text for dataType 0 or a GlobalValue lookup otherwise, plus a halved font size and
 * a bold flag. After filling the labels, it attaches a click listener to the whole row.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;

import org.json.JSONObject;

public class TelePhone extends RelativeLayout implements AppComponent {
    private TextView leftTextView;
    private TextView rightTextView;

    public TelePhone(Context context) {
        super(context);
        init();
    }

    private void init(){
        // Reuses the dynamic_label_left_and_right_label_big layout and its view ids.
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_left_and_right_label_big, this);
        leftTextView = (TextView)findViewById(R.id.left_right_label_left_text);
        rightTextView = (TextView)findViewById(R.id.left_right_label_right_text);
    }

    @Override
    public void initData(JSONObject json) throws Exception {
        JSONObject left = json.getJSONObject("left");
        // optJSONObject gives null when "right" is missing, and the right view is then left
        // untouched.
        JSONObject right = json.optJSONObject("right");
        if (left.getInt("dataType")==0){
            this.leftTextView.setText(left.getString("data"));
        }
        else {
            this.leftTextView.setText(String.valueOf(GlobalValue.getValue(left.getString("data"))));
        }
        // A size of 34 becomes 17 sp through integer division.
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
        // Registering a listener makes the row clickable, whatever the spec contains.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


    }

    @Override
    public String getStyleId() {
        return TelePhone.class.getSimpleName();
    }
}
