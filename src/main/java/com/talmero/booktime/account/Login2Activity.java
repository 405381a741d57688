/*
 * Collects a nickname and a sex choice and saves them with two chained socket requests. First
 * comes "rename" with the trimmed name, then, only after an "ok" reply, "modifyUserInfo" with key
 * user_sex. The screen returns RESULT_OK and closes only when the second request answers. A failed
 * rename shows the server's result text and leaves the user on the screen. The chosen sex lives in
 * selectMale, which the two image listeners toggle along with their highlighted images.
 */
package com.talmero.booktime.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login2Activity extends AppActivity {

    EditText nameView;
    ImageView maleView;
    ImageView femaleView;
    Button loginButton;
    /**
     * Male is the value sent when neither image is tapped.
     */
    boolean selectMale = true;

    /**
     * Progress flags: renameOK is set after an ok rename reply, and updateSex after any
     * modifyUserInfo reply.
     */
    boolean renameOK = false;

    boolean updateSex = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login2);

        initTitleBar();
        init();
    }

    private void initTitleBar() {
        setTitle("设置");
        getAppTitleBar().hideBackBtn();
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                }
            }
        });
    }


    private void init() {

        this.nameView = (EditText) findViewById(R.id.login2_phoneNumber);
        this.maleView = (ImageView) findViewById(R.id.login2_sex1);
        this.femaleView = (ImageView) findViewById(R.id.login2_sex2);
        this.loginButton = (Button) findViewById(R.id.login2_loginButton);

        this.maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMale = true;
                maleView.setImageResource(R.mipmap.img_male);
                femaleView.setImageResource(R.mipmap.img_female_0);
            }
        });


        this.femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMale = false;
                maleView.setImageResource(R.mipmap.img_male_0);
                femaleView.setImageResource(R.mipmap.img_female);
            }
        });

        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only names are refused before any request is sent.
                if (!validateName()) {
                    Tips.toast("请填写昵称");
                } else {
                    Map<String, Object> params = new HashMap<>();
                    // Uses the same trim as validateName, so leading and trailing spaces are never
                    // sent.
                    params.put("target", nameView.getText().toString().trim());
                    try {
                        sendRequest("rename", params, new WebSocketCallBack() {
                            @Override
                            public void onSocketTimeOut(boolean isOnSending) {
                                dealSocketTimeOut("rename");
                            }

                            @Override
                            public void onSocketResult(String msg) {
                                onRenameSuccess(msg);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void onRenameSuccess(String msg) {

        try {
            JSONObject json = new JSONObject(msg);
            String result = json.optString("result");
            // This match is case-sensitive, unlike the exchange screen. Any other value, including
            // the empty string from a missing key, shows the failure toast, and non-JSON text only
            // logs.
            if (result.equals("ok")) {
                renameOK = true;
                Map<String, Object> params2 = new HashMap<>();
                params2.put("key", "user_sex");
                // The sex is read when the rename reply arrives, so a change made while waiting is
                // the one sent.
                if (selectMale) {
                    params2.put("value", "男");
                } else {
                    params2.put("value", "女");
                }
                try {
                    sendRequest("modifyUserInfo", params2, new WebSocketCallBack() {
                        @Override
                        public void onSocketTimeOut(boolean isOnSending) {
                            // After a timeout here the name is already changed but the screen
                            // stays open, so tapping again repeats the rename.
                            Tips.serverTimeOut("modifyUserInfo");
                        }

                        @Override
                        public void onSocketResult(String msg) {
                            // The reply body is not inspected, so any answer counts as success.
                            updateSex = true;
                            Tips.toast("设置成功");
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                Tips.toast("设置失败:" + result);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when anything remains after trimming leading and trailing whitespace.
     */
    private boolean validateName() {
        return !nameView.getText().toString().trim().equals("");
    }

}
