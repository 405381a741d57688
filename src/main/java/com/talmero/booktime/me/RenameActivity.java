/*
 * Lets the user edit their nickname. The old name comes from the launching intent's "oldName"
 * extra and fills the edit box. The title-bar save button checks the text, and only a name that
 * passes reaches save(), which sends it over the websocket as a "rename" request under the key
 * "target". On an "ok" reply the activity returns result code 104 and closes; any other reply text
 * is shown to the user as a toast.
 */
package com.talmero.booktime.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.sensitive.SensitivewordFilter;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameActivity extends AppActivity {

    private Context context;
    private EditText nameView;
    private String oldName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_rename);
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent; initView runs after this, so the box
        // shows whatever was passed.
        oldName = intent.getStringExtra("oldName");
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        setTitle("设置昵称");
        getAppTitleBar().showBackBtn();
        ImageView iv_save = new ImageView(this);
        iv_save.setImageResource(R.mipmap.save);
        getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, iv_save);
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    case R.id.title_bar_btn_save:
                        // An empty box makes the tap do nothing, with no toast. The checks run in
                        // order, so text that is both sensitive and contains a space only shows
                        // the sensitive-word toast.
                        if(!nameView.getText().toString().equals("")){
                            String content = nameView.getText().toString();
                            SensitivewordFilter filter = SensitivewordFilter.getInstance();
                            if(filter.isContaintSensitiveWord(content,1)){
                                Tips.toast("含有非法字符");
                            }else if(content.length()<1){
                                Tips.toast("昵称长度至少一个字符");
                            }else if(content.contains(" ")){
                                Tips.toast("昵称不能包含空格");
                            }else{
                                view.setClickable(false);
                                save();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * 初始化页面视图
     */
    private void initView() {
        nameView = (EditText) findViewById(R.id.rename_edit);
        nameView.setText(oldName);
    }

    /**
     * 修改昵称
     */
    private void save() {
        Map<String, Object> params = new HashMap<>();
        // The text is read again here rather than passed in, so it is whatever the box holds when
        // save runs.
        params.put("target",nameView.getText().toString());
        try {
            sendRequest("rename", params, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isNoConnect) {
                    // A timeout leaves the screen open and hands the request name to the shared
                    // timeout routine.
                    dealSocketTimeOut("rename");
                }

                @Override
                public void onSocketResult(String json) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // optString returns an empty string when "result" is missing, which falls
                        // to the else branch and toasts empty text.
                        String result = obj.optString("result");
                        if(result.equals("ok")){
                            Tips.toast("设置成功");
                            // The caller gets code 104 with an empty intent, so no name is carried
                            // back.
                            setResult(104, new Intent());
                            finish();
                        }else{
                            Tips.toast(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Tips.toast("设置失败");
                    }
                }
            });
        } catch (Exception ex) {
            // This catches failures thrown while sending; JSON errors in the reply are handled
            // inside the callback.
            Tips.toast("设置失败");
        } finally {
            // This runs as soon as sendRequest returns or throws. The title bar hands right-button
            // touches to its listener only while the button itself is not clickable.
            getAppTitleBar().setRightBtnClickable(R.id.title_bar_btn_save,false);
        }
    }


}
