/*
 * Collects a name and description for a book list, either new or being edited, and passes them on
 * to the next step. The "type" extra picks the mode: "edit" fills the fields from the ShuDan
 * stored under "shudan" in the "bundle" extra, and any other value starts with empty fields. The
 * title bar's next button checks the input and then starts the "ActivityShuDanDetails" action,
 * carrying the text and the mode.
 */
package com.talmero.booktime.shudan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.sensitive.SensitivewordFilter;
import com.talmero.booktime.entity.vo.ShuDan;

/**
 * 创建书单或者编辑书单
 */

public class CrateShuDanActivity extends AppActivity {
    private EditText shuDanName;
    private EditText shuDanDesc;

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_shu_dan);
        shuDanName = (EditText) findViewById(R.id.shu_dan_name);
        shuDanDesc = (EditText) findViewById(R.id.shu_dan_desc);
        getAppTitleBar().showBackBtn();
        String type = getIntent().getStringExtra("type");
        if ("edit".equalsIgnoreCase(type)) {
            onEditShuDan();
        } else {
            onCreateShuDan();
        }
        addTitleBarBtn();
        shuDanName.requestFocus();
        // Together with the focus request above, this opens the keyboard on the name field as the
        // screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 编辑一个书单
     */
    protected void onEditShuDan() {
        getAppTitleBar().setTitle("编辑书单");
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // In edit mode the caller must supply this ShuDan inside the "bundle" extra.
        ShuDan shuDan = (ShuDan) bundle.getSerializable("shudan");
        shuDanName.setText(shuDan.getName());
        shuDanDesc.setText(shuDan.getDesc());
    }

    /**
     * 创建一个书单
     */
    protected void onCreateShuDan() {
        getAppTitleBar().setTitle("创建书单");
    }

    /**
     * 产生一个跳转到下一个阶段的Intent
     *
     * @return
     */
    private Intent createIntent() {
        String type = getIntent().getStringExtra("type");
        // An implicit intent addressed by action string, so the target is whatever activity
        // declares this action.
        Intent intent = new Intent("ActivityShuDanDetails");
        Bundle bundle;
        if ("edit".equalsIgnoreCase(type)) {
            // The incoming bundle is reused, so the original ShuDan under "shudan" travels on
            // alongside the edited name and description.
            bundle = getIntent().getBundleExtra("bundle");
            intent.putExtra("type", "edit");
        } else {
            bundle = new Bundle();
            intent.putExtra("type", "create");
        }
        bundle.putCharSequence("shu_dan_name", shuDanName.getText());
        bundle.putCharSequence("shu_dan_desc", shuDanDesc.getText());
        intent.putExtra("bundle", bundle);
        return intent;
    }

    private void addTitleBarBtn() {
        TextView tv = new TextView(this);
        tv.setText("下一步");
        tv.setTextColor(getResources().getColor(R.color.black));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_main_tab_bar));
        // The id given here is the one the click switch below matches to run the next step.
        getAppTitleBar().addRightBtn(R.id.title_bar_btn_next_text, tv);

        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    case R.id.title_bar_btn_next_text:
                        String text = shuDanName.getText().toString();
                        String desc = shuDanDesc.getText().toString();
                        // Only the name is required; an empty description passes.
                        if (text.length() == 0) {
                            Tips.toast("请输入书单名");
                            return;
                        }
                        SensitivewordFilter filter = SensitivewordFilter.getInstance();
                        // Name and description are both checked with the same filter, and a match
                        // in either one blocks the next step.
                        if (filter.isContaintSensitiveWord(text, 1) ||
                                filter.isContaintSensitiveWord(desc, 1)) {
                            Tips.toast("含有非法字符");
                            return;
                        }
                        // The button is disabled before the next activity starts, so further taps
                        // cannot launch it again.
                        view.setClickable(false);
                        view.getContext().startActivity(createIntent());
                        break;
                }
            }
        });
    }
}
