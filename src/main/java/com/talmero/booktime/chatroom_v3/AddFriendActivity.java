/*
 * Shows the target user's avatar and name, taken from the launching intent, and lets the current
 * user send that user a friend request with an attached message, a remark and a reminder flag.
 * onCreate reads the intent extras first, then builds the title bar and binds the views. The
 * title-bar listener reads the views only when a button is clicked, so it works even though
 * initTitleBar runs before initView. Pressing save checks both texts with the sensitive-word
 * filter and, if they pass, hands them to RequestUtil.sendFriendRequest.
 */
package com.talmero.booktime.chatroom_v3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.methods.RequestUtil;
import com.talmero.booktime.comm.sensitive.SensitivewordFilter;

// 好友申请页面
public class AddFriendActivity extends AppActivity {

    private Context context;
    private Integer targetId;
    private String targetName;
    private String targetIcon;
    private ImageView iconView;
    private TextView nameView;
    private EditText remarkView;
    private EditText attachView;
    private CheckBox tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_addfriend_v3);
        // If the targetId extra is missing, getIntExtra returns 0, and that 0 is later sent as the
        // request's target.
        targetId = this.getIntent().getIntExtra("targetId", 0); //请求添加好友用户Id
        targetName = this.getIntent().getStringExtra("targetName"); //请求添加好友用户Name
        targetIcon = this.getIntent().getStringExtra("targetIcon"); //请求添加好友用户头像地址
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        setTitle("好友申请");
        getAppTitleBar().showBackBtn();
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.mipmap.save);
        getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, iv);
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                String attach;
                String remark;
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    case R.id.title_bar_btn_save: //发送好友请求 入参：targetId,attach(附加),remark(备注),isRemind
                        attach = attachView.getText().toString();
                        remark = remarkView.getText().toString();
                        // Empty fields are replaced with "无" before the filter check, so neither
                        // the filter nor the request ever gets an empty string; a blank remark,
                        // for example, is sent as "无".
                        if (attach.equals("")) attach = "无";
                        if (remark.equals("")) remark = "无";
                        SensitivewordFilter filter = SensitivewordFilter.getInstance();
                        if (filter.isContaintSensitiveWord(attach, 1)
                                || filter.isContaintSensitiveWord(remark, 1)) {
                            Tips.toast("含有非法字符");
                        } else {
                            // The save button is made unclickable only on the sending path, so
                            // repeated taps cannot send duplicate requests. When the filter
                            // rejects the text, the button stays clickable and the user can edit
                            // and try again.
                            view.setClickable(false);
                            RequestUtil.sendFriendRequest(AddFriendActivity.this, targetId, attach, remark, tipView.isChecked());
                        }
                        break;
                }
            }
        });
    }

    private void initView() {
        iconView = (ImageView) findViewById(R.id.addfriend_icon);
        nameView = (TextView) findViewById(R.id.addfriend_username);
        remarkView = (EditText) findViewById(R.id.addfriend_remark2);
        attachView = (EditText) findViewById(R.id.addfriend_attach2);
        tipView = (CheckBox) findViewById(R.id.addfriend_tips);
        // targetIcon and targetName come from intent extras read in onCreate, so this method must
        // run after onCreate has set them.
        ImgUtil.fill(iconView, targetIcon);
        nameView.setText(targetName);
    }
}
