/*
 * Shows a profile header with an avatar, a name and three counters, each counter with its own tap
 * area. The tap areas are wired in the constructor. Each one opens its own screen when
 * LoginContext reports a login, and the login screen otherwise. initData then fills the name,
 * avatar and counter labels from JSON, and it can make the whole header clickable through an
 * "action" object. The reload and reset methods later replace single values directly, without
 * going back through the JSON rules.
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
import com.talmero.booktime.comm.CircleImageView;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.me.MyCollectionActivity;
import com.talmero.booktime.me.MyFansActivity;
import com.talmero.booktime.me.MyGuanzhuActivity;

import org.json.JSONObject;

public class UserHeaderBackView extends RelativeLayout implements AppComponent {

    private CircleImageView imageView1;
    private ImageView imageView2;
    private TextView leftTextView;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private RelativeLayout click1;
    private RelativeLayout click2;
    private RelativeLayout click3;
    private Context context;

    public UserHeaderBackView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_user_header_back_view,this);
        leftTextView=(TextView)findViewById(R.id.user_head_big_left_text);
        imageView1=(CircleImageView)findViewById(R.id.user_head_big_left_img);
        imageView2=(ImageView)findViewById(R.id.user_head_big_right_img);
        text1 = (TextView)findViewById(R.id.megroup_text1);
        text2 = (TextView)findViewById(R.id.megroup_text2);
        text3 = (TextView)findViewById(R.id.megroup_text3);
        click1=(RelativeLayout)findViewById(R.id.megourp_click1);
        click2=(RelativeLayout)findViewById(R.id.megourp_click2);
        click3=(RelativeLayout)findViewById(R.id.megourp_click3);
        // The three handlers share one pattern. The login state is checked on every tap, not once
        // here, so logging in or out later changes where the same tap goes.
        click1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoginContext.INSTANCE.isLoginState()) {
                    Intent intent = new Intent(context, MyCollectionActivity.class);
                    context.startActivity(intent);
                }else{
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
        click2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoginContext.INSTANCE.isLoginState()) {
                    Intent intent = new Intent(context, MyGuanzhuActivity.class);
                    context.startActivity(intent);
                }else{
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
        click3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoginContext.INSTANCE.isLoginState()) {
                    Intent intent = new Intent(context, MyFansActivity.class);
                    context.startActivity(intent);
                }else{
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
    }

    @Override
    public void initData(JSONObject data) throws Exception {
        JSONObject json1 = data.getJSONObject("left");
        // optJSONObject returns null when "action" is absent, so the action block below checks for
        // null. The required keys use getJSONObject and getInt, which throw and leave the view
        // partly filled.
        JSONObject actionJson = data.optJSONObject("action");
        JSONObject img = data.getJSONObject("img");
        if (json1.getInt("dataType") == 0) {
            leftTextView.setText(json1.getString("data"));
        } else {
            leftTextView.setText(String.valueOf(GlobalValue.getValue(json1.getString("data"))));
        }
        // As elsewhere, the JSON size is halved with integer division, so 30 becomes 15.
        leftTextView.setTextSize(json1.getInt("size")/2);
        if (json1.getBoolean("bold")) {
            leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        if (img.getInt("dataType") == 0) {
            ImgUtil.fill(imageView1,img.getString("data"), R.mipmap.img_photo_default);
        } else {
            String tempImg=String.valueOf(GlobalValue.getValue(img.getString("data")));
            ImgUtil.fill(imageView1,tempImg, R.mipmap.img_photo_default);
        }
        // optInt yields 0 for a missing "actionType", so a header without one, or with a zero or
        // negative value, gets no whole-view click listener from this call.
        if (actionJson!=null&&actionJson.optInt("actionType") > 0) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler catches exceptions because onClick cannot throw checked JSON
                    // errors, and a missing "targetName" or "arg" would raise one at click time.
                    try {
                        if(LoginContext.INSTANCE.isLoginState()) {
                            // The action fields are read when the view is clicked, from the
                            // JSONObject captured here, not parsed up front.
                            JumpUtil.gotoMyInfo(getContext(), actionJson.getInt("actionType"), actionJson.getString("targetName"), actionJson.getJSONArray("arg"));
                        }else{
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        // These lookups come after the name, avatar and action have been applied. A missing label
        // object still throws, but only after those earlier parts are shown.
        JSONObject json2 = data.getJSONObject("label1");
        JSONObject json3 = data.getJSONObject("label2");
        JSONObject json4 = data.getJSONObject("label3");
        String temptext1="";
        if (json2.getInt("dataType") == 0) {
            temptext1=json2.getString("data");
        } else if(json2.getInt("dataType") == 3){
            temptext1=json2.getString("data")+GlobalValue.getValue(json2.getString("data1"));
        }
        else {
            temptext1=(String.valueOf(GlobalValue.getValue(json2.getString("data"))));
        }
        text1.setText(temptext1);
        text1.setTextSize(json2.getInt("size")/2);
        if (json2.getBoolean("bold")) {
            text1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            text1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        String temptext2="";
        if (json3.getInt("dataType") == 0) {
            temptext2=json3.getString("data");
        } else if(json3.getInt("dataType") == 3){
            temptext2=json3.getString("data")+GlobalValue.getValue(json3.getString("data1"));
        }
        else {
            temptext2=(String.valueOf(GlobalValue.getValue(json3.getString("data"))));
        }
        text2.setText(temptext2);
        text2.setTextSize(json3.getInt("size")/2);
        if (json3.getBoolean("bold")) {
            text2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            text2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        String temptext3="";
        if (json4.getInt("dataType") == 0) {
            temptext3=json4.getString("data");
        } else if(json4.getInt("dataType") == 3){
            temptext3=json4.getString("data")+GlobalValue.getValue(json4.getString("data1"));
        }
        else {
            temptext3=(String.valueOf(GlobalValue.getValue(json4.getString("data"))));
        }
        text3.setText(temptext3);
        text3.setTextSize(json4.getInt("size")/2);
        if (json4.getBoolean("bold")) {
            text3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            text3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    @Override
    public String getStyleId() {
        return "UserHeaderBackView";
    }

    public void reloadUserImg(String url){
        ImgUtil.fill(imageView1,url, R.mipmap.img_photo_default);
    }
    /**
     * Differs from reloadUserName only in ignoring a null name, which leaves the current text in
     * place.
     */
    public void resetName(String name){
        if(name!=null)
            leftTextView.setText(name);
    }

    public void reloadUserName(String name){
        leftTextView.setText(name);
    }

    /**
     * This and the two methods below replace the whole label text, so any literal prefix built in
     * initData for dataType 3 is lost unless the caller includes it in num.
     */
    public void reloadCollectNum(String num){
        text1.setText(num);
    }

    public void reloadGuanzhuNum(String num){
        text2.setText(num);
    }

    public void reloadFanNum(String num){
        text3.setText(num);
    }

}
