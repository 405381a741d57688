/*
 * Shows the installed version name. When the host info fetched over the websocket reports a newer
 * remote version, the check row becomes a green update prompt that opens the update dialog when
 * tapped. checkUpdate runs once in onCreate and sets needUpdate, which the click handler reads;
 * while it stays false the row ignores taps.
 */
package com.talmero.booktime.me.adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.SplashActivity;
import com.talmero.booktime.base.update.UpdateDialogFragment;
import com.talmero.booktime.bookdetail.readbook.ScreenUtils;
import com.talmero.booktime.comm.APKVersionCodeUtil;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.websocket.WebSocketUtil;

public class AboutAppActivity extends AppActivity {

    @BindView(R.id.about_name)
    TextView aboutName;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;
    @BindView(R.id.tv_check)
    TextView tvCheck;
    UpdateDialogFragment updateDialogFragment;
    boolean needUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding must come before the text setup below, because the annotated TextView fields are
        // null until then.
        ButterKnife.bind(this);
        initTitleBar();
        String version = APKVersionCodeUtil.getVerName(getActivityContext());
        tvVersionName.setText(version);
        checkUpdate();

    }

    @Override
    public void initData() {
        super.initData();

    }

    private void initTitleBar() {
        setTitle("关于APP");
        getAppTitleBar().showBackBtn();
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;

                }
            }
        });
    }

    private void checkUpdate() {
        // If any level of the host info is missing, the row stays unchanged and needUpdate stays
        // false.
        if (WebSocketUtil.hostInfo != null && WebSocketUtil.hostInfo.getAndroid() != null && WebSocketUtil.hostInfo.getAndroid().getUpdate() != null) {
            SplashActivity.HostInfo.AndroidBean.UpdateBean updateBean = WebSocketUtil.hostInfo.getAndroid().getUpdate();
            int currentVernoCode = APKVersionCodeUtil.getVersionCode(getActivityContext());
            // This compares integer version codes, not names: installed 12 against remote 13
            // prompts, while 13 against 13 does not.
            if (currentVernoCode < updateBean.getRemoteVer()) {
                needUpdate = true;
                String newVersion = updateBean.getVerName();
                tvCheck.setText(newVersion + "版本更新");
                tvCheck.setTextColor(getResources().getColor(R.color.shu_green));
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_about_more);
                tvCheck.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                // Puts the arrow drawable at the right end of the text, 8 dp away, converted to
                // pixels for this screen.
                tvCheck.setCompoundDrawablePadding(ScreenUtils.dpToPx(8));
            }
        }
    }

    @OnClick(R.id.ll_update)
    public void onViewClicked() {
        if (needUpdate) {
            // The dialog is created once and reused on later taps, each time shown under the
            // "update" tag.
            if (updateDialogFragment == null) {
                updateDialogFragment = UpdateDialogFragment.newInstance();
            }
            updateDialogFragment.show(getSupportFragmentManager(), "update");
        }
    }
}
