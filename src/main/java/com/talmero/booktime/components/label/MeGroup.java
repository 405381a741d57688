/*
 * Shows three labelled cells, each a tappable area that opens its own activity. init inflates the
 * layout and wires the three click handlers, so taps work even before initData runs. initData then
 * fills text1 to text3 from the required "label1" to "label3" objects. Each label picks its text
 * by dataType and applies a halved font size and a bold flag.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.me.MyCollectionActivity;
import com.talmero.booktime.me.MyFansActivity;
import com.talmero.booktime.me.MyGuanzhuActivity;

import org.json.JSONObject;

public class MeGroup extends RelativeLayout implements AppComponent {
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private RelativeLayout click1;
    private RelativeLayout click2;
    private RelativeLayout click3;

    /**
     * Stored from the constructor and used to start all three activities.
     */
    Context context;

    public MeGroup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_me_group, this);
        text1 = (TextView) findViewById(R.id.megroup_text1);
        text2 = (TextView) findViewById(R.id.megroup_text2);
        text3 = (TextView) findViewById(R.id.megroup_text3);
        click1 = (RelativeLayout) findViewById(R.id.megourp_click1);
        click2 = (RelativeLayout) findViewById(R.id.megourp_click2);
        click3 = (RelativeLayout) findViewById(R.id.megourp_click3);

        // Each handler builds an explicit Intent for one activity class and starts it from the
        // stored context. click1 to click3 map in order to MyCollectionActivity, MyGuanzhuActivity
        // and MyFansActivity.
        click1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyCollectionActivity.class);
                context.startActivity(intent);
            }
        });

        click2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyGuanzhuActivity.class);
                context.startActivity(intent);
            }
        });

        click3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyFansActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void initData(JSONObject json) throws Exception {

        // All three objects are required; a missing one throws JSONException before any text is
        // set.
        JSONObject label1 = json.getJSONObject("label1");
        JSONObject label2 = json.getJSONObject("label2");
        JSONObject label3 = json.getJSONObject("label3");
        String data1 = null;
        String data2 = null;
        String data3 = null;
        // dataType 0 uses "data" as literal text. dataType 3 appends the GlobalValue of the key in
        // "data1" to the literal "data", so data "Fans " with a stored 12 gives "Fans 12". Any
        // other dataType shows the GlobalValue of "data".
        if (label1.getInt("dataType") == 0) {
            data1 = label1.getString("data");
        } else if (label1.getInt("dataType") == 3) {
            data1 = label1.getString("data") + GlobalValue.getValue(label1.getString("data1"));
        } else {
            data1 = String.valueOf(GlobalValue.getValue(label1.getString("data")));
        }
        this.text1.setText(data1);
        // The size is halved with integer division: 25 gives 12 sp.
        this.text1.setTextSize(label1.getInt("size") / 2);
        if (label1.getBoolean("bold")) {
            this.text1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            this.text1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // Uses the same three-way choice as label1.
        if (label2.getInt("dataType") == 0) {
            data2 = label2.getString("data");
        } else if (label2.getInt("dataType") == 3) {
            data2 = label2.getString("data") + GlobalValue.getValue(label2.getString("data1"));
        } else {
            data2 = String.valueOf(GlobalValue.getValue(label2.getString("data")));
        }
        this.text2.setText(data2);
        this.text2.setTextSize(label2.getInt("size") / 2);
        if (label2.getBoolean("bold")) {
            this.text2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            this.text2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // Same choice again for label3. The blocks run one after another, so an error in label3
        // leaves text1 and text2 already set.
        if (label3.getInt("dataType") == 0) {
            data3 = label3.getString("data");
        } else if (label3.getInt("dataType") == 3) {
            data3 = label3.getString("data") + GlobalValue.getValue(label3.getString("data1"));
        } else {
            data3 = String.valueOf(GlobalValue.getValue(label3.getString("data")));
        }
        this.text3.setText(data3);
        this.text3.setTextSize(label3.getInt("size") / 2);
        if (label3.getBoolean("bold")) {
            this.text3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            this.text3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }


    }

    @Override
    public String getStyleId() {
        return MeGroup.class.getSimpleName();
    }

}
