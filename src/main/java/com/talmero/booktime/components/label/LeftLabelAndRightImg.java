/*
 * Shows a styled left label from "left" beside an image view. The required "img" object is
 * resolved through the same literal-or-GlobalValue choice as the label, and then a fixed mipmap
 * icon is set on the image view.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;

import org.json.JSONObject;

public class LeftLabelAndRightImg extends RelativeLayout implements AppComponent {
    private TextView leftTextView;
    private ImageView imageView;

    public LeftLabelAndRightImg(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_and_right_img, this);
        leftTextView = (TextView)findViewById(R.id.label_and_img_left_text);
        imageView = (ImageView)findViewById(R.id.label_and_img_right_img);
    }

    @Override
    public void initData(JSONObject json) throws Exception {
        JSONObject left = json.getJSONObject("left");
        // Both objects are required: getJSONObject throws JSONException if "left" or "img" is
        // missing, and the exception propagates out of initData.
        JSONObject right = json.getJSONObject("img");
        if (left.getInt("dataType")==0){
            this.leftTextView.setText(left.getString("data"));
        }
        else {
            this.leftTextView.setText(String.valueOf(GlobalValue.getValue(left.getString("data"))));
        }
        // The size is halved with integer division: 30 becomes 15 sp and 31 also becomes 15 sp.
        this.leftTextView.setTextSize(left.getInt("size")/2);
        if (left.getBoolean("bold")){
            this.leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        else {
            this.leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        String img =null;
        // "dataType" and "data" are still read here, so an "img" object lacking either one fails
        // initData even though the icon shown is fixed.
        if (right.getInt("dataType")==0){
            img = right.getString("data");
        }
        else {
            img = String.valueOf(GlobalValue.getValue(right.getString("data")));
        }

        // The resolved image value is not used; a fixed icon is always shown
        this.imageView.setImageResource(R.mipmap.tag_top);
    }

    @Override
    public String getStyleId() {
        return LeftLabelAndRightImg.class.getSimpleName();
    }
}
