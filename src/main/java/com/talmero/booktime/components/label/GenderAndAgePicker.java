/*
 * Shows one profile row, either a birthday or a gender, and lets the user change it through a
 * picker that also sends the new value to the server with RequestUtil.updateUserInfo. Both pickers
 * are built at construction, and initData fills the left label and the right value. A tap opens
 * the date picker when the left text is "生日" and the gender picker otherwise. Each picker's
 * handler writes the chosen value into the right text view, so that text is where the next tap
 * starts from.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.methods.RequestUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.views.datepicker.CustomDatePicker;
import com.talmero.booktime.views.datepicker.SexPicker;

import org.json.JSONObject;

public class GenderAndAgePicker extends RelativeLayout implements AppComponent {

    private TextView leftTextView;
    private TextView rightTextView;
    private CustomDatePicker datePicker;
    private SexPicker sexPicker;
    private Context context;

    public GenderAndAgePicker(Context context) {
        super(context);
        // Must be assigned before init(), because the pickers created there are given this
        // context.
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_left_and_right_label_big, this);
        leftTextView = (TextView) findViewById(R.id.left_right_label_left_text);
        rightTextView = (TextView) findViewById(R.id.left_right_label_right_text);
        initDatePicker();
        initSexPicker();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(leftTextView!=null && leftTextView.getText().toString().equals("生日")){
                    String time = rightTextView.getText().toString();
                    // An empty or "保密" value has no date to start from, so the picker opens on
                    // today's date.
                    if(time.equals("") || time.equals("保密")){
                        datePicker.show(TimeUtil.getNowTime("yyyy-MM-dd"));
                    }else {
                        datePicker.show(time);
                    }
                }else {
                    String sex = rightTextView.getText().toString();
                    if(sex.equals("") || sex.equals("保密")){
                        // With no usable value the gender picker starts on "男".
                        sexPicker.show("男");
                    }else {
                        sexPicker.show(sex);
                    }
                }
            }
        });
    }

    @Override
    public void initData(JSONObject data) throws Exception {
        JSONObject leftJsonObject = data.getJSONObject("left");
        JSONObject rightJsonObject = data.optJSONObject("right");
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
        if(rightJsonObject!=null){
            String sex;
            if (rightJsonObject.getInt("dataType") == 0) {
                sex = rightJsonObject.getString("data");
            } else {
                sex = String.valueOf(GlobalValue.getValue(rightJsonObject.getString("data")));
            }

            // This check reads the left text set above, so the left side must be filled first; on
            // a "性别" row, "1" or "男" becomes "男" and any other value except "保密" becomes "女", for
            // example "2" shows "女".
            if(leftTextView != null && leftTextView.getText().toString().equals("性别") && !sex.equals("保密")){
                if(sex.equals("1") || sex.equals("男") ){
                    sex = "男";
                }else {
                    sex = "女";
                }
            }

            rightTextView.setText(sex);
            rightTextView.setTextSize(rightJsonObject.getInt("size") / 2);
            if (rightJsonObject.getBoolean("bold")) {
                rightTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                rightTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

    }

    @Override
    public String getStyleId() {
        return "GenderAndAgePicker";
    }

    private void initDatePicker() {
        try {
            // The upper bound of the date range is taken once here, so it stays at the time the
            // row was built.
            String now = TimeUtil.getNowTime("yyyy-MM-dd HH:mm");
            datePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
                @Override
                public void handle(String time) {
                    // The picker returns date and time, for example "1990-05-12 00:00", and only
                    // the part before the space, "1990-05-12", is shown and sent.
                    String date = time.split(" ")[0];
                    rightTextView.setText(date);
                    // The gender argument is null here, while the gender handler below passes null
                    // for the date instead.
                    RequestUtil.updateUserInfo(context,null,date);
                }
            }, "1970-01-01 00:00", now);
            datePicker.showSpecificTime(false);
            datePicker.setIsLoop(false);
        } catch (Exception e) {
            // A failure is only printed, and datePicker stays null.
            e.printStackTrace();
        }
    }

    private void initSexPicker() {
        try {
            sexPicker = new SexPicker(context, new SexPicker.ResultHandler() {
                @Override
                public void handle(String sex) {
                    rightTextView.setText(sex);
                    // "男" is sent as 1 and any other choice as 2.
                    RequestUtil.updateUserInfo(context, sex.equals("男") ? 1 : 2,null);
                }
            });
            sexPicker.setIsLoop(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
