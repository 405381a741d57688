/*
 * Shows an app-update prompt built from the update info in WebSocketUtil.hostInfo, comparing the
 * installed version code with the minimum version to decide whether the update is forced. A forced
 * update hides the ignore link and turns the back key into a jump to the home screen instead of
 * closing the dialog. Tapping the OK button either installs an APK already at the install path or
 * starts ApkDownLoadService. While the view exists, the fragment listens on EventBus for
 * DownLoadProgress events to drive the progress bar and swap the progress layout back for the
 * buttons.
 */
package com.talmero.booktime.base.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.SplashActivity;
import com.talmero.booktime.comm.APKVersionCodeUtil;
import com.talmero.booktime.comm.LocalConfig;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.WebSocketUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView mContentTextView;
    private TextView mTitleTextView;
    private TextView mUpdateOkButton;
    private Activity mActivity;

    private String updateMsg;
    private ProgressBar mNumberProgressBar;
    private int remoteVersion;
    private TextView mIgnore;
    /*强制更新*/
    private boolean isConstraint;
    private LinearLayout layoutBt;
    private TextView tvProgress;
    private LinearLayout layoutProgress;
    private View divider;
    /**
     * Static, so it is shared by every instance: set true in onCreate and cleared in
     * onDestroyView, it tracks whichever dialog last went through those steps.
     */
    public static boolean isShow = false;
    public static UpdateDialogFragment newInstance() {
        UpdateDialogFragment newInstance = new UpdateDialogFragment();
        return newInstance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShow=true;
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.UpdateAppDialog);
        mActivity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Outside taps never dismiss the dialog, for both forced and optional updates.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isHandle = false;
                // In forced mode the back key is consumed and the home screen is launched, so the
                // dialog stays up; otherwise false is returned and the dialog's default back
                // handling applies.
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    if (isConstraint) {
                        isHandle = true;
                        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
                    }
                }
                return isHandle;
            }
        });
        Window dialogWindow = getDialog().getWindow();
        //位置
        dialogWindow.setGravity(Gravity.CENTER);
        //高度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        // The window takes 80% of the screen height, for example 1920 px gives 1536 px.
        lp.height = (int) (d.heightPixels * 0.8f);
        dialogWindow.setAttributes(lp);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initData writes text and listeners into them.
        initView(view);
        initData();
        // Registering only after the views are bound means a progress event never reaches null
        // view fields.
        EventBus.getDefault().register(this);
    }

    private void initView(View view) {
        mContentTextView = (TextView) view.findViewById(R.id.tv_update_info);
        mTitleTextView = (TextView) view.findViewById(R.id.tv_title);
        mUpdateOkButton = (TextView) view.findViewById(R.id.btn_ok);
        mNumberProgressBar = (ProgressBar) view.findViewById(R.id.npb);
        mIgnore = (TextView) view.findViewById(R.id.tv_ignore);
        layoutBt = (LinearLayout) view.findViewById(R.id.layout_bt);
        layoutProgress = (LinearLayout) view.findViewById(R.id.layout_progress);
        tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        divider = view.findViewById(R.id.di);
    }

    private void initData() {
        // Assumes hostInfo and its android and update parts are already loaded and non-null.
        SplashActivity.HostInfo.AndroidBean.UpdateBean updateBean = WebSocketUtil.hostInfo.getAndroid().getUpdate();
        updateMsg = updateBean.getUpdateMsg();
        remoteVersion = updateBean.getRemoteVer();
        int currentVersion = APKVersionCodeUtil.getVersionCode(mActivity);
        // Strictly lower means forced: installed 5 with minimum 6 is forced, while installed 6
        // with minimum 6 is optional.
        if (currentVersion < updateBean.getMinVer()) {
            isConstraint = true;
        } else {
            isConstraint = false;
            getDialog().setCanceledOnTouchOutside(false);
        }
        mContentTextView.setText(updateMsg);
        mTitleTextView.setText("升级新版本 "+ updateBean.getVerName());
        // The ignore link is only ever made visible here; in forced mode it keeps its layout
        // state.
        if (!isConstraint) {
            mIgnore.setVisibility(View.VISIBLE);
        }
        initEvents();
        //校验是否已经下载
        File file = APKVersionCodeUtil.getInstallApkPath(mActivity);
        boolean fileIs = file != null && file.exists();
        // When an APK is already present, the button is relabelled so a tap installs directly
        // instead of downloading again.
        if (fileIs) {
            mUpdateOkButton.setText("升级");
        }
    }

    private void initEvents() {

        mUpdateOkButton.setOnClickListener(this);
        mIgnore.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_ok:
                // The file is checked again on each tap because a download may have finished since
                // initData ran.
                File file = APKVersionCodeUtil.getInstallApkPath(mActivity);
                boolean fileIs = file != null && file.exists();
                if (fileIs) {
                    boolean res = APKVersionCodeUtil.installApp(UpdateDialogFragment.this, file);
                    if (res) {
                        // A forced dialog stays open after the install starts, so the app cannot
                        // be used past it.
                        if (!isConstraint) dismiss();
                    } else Tips.toast("安装失败");
                } else {
                    // Starting the download hides the button row and divider behind the progress
                    // layout; onProgressChange brings them back on failure or completion.
                    Intent intent = new Intent(mActivity, ApkDownLoadService.class);
                    mActivity.startService(intent);
                    layoutBt.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    layoutProgress.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_ignore:
                // Stores the remote version code in LocalConfig before the dialog closes.
                LocalConfig.INSTANCE.setLastTipVersion(remoteVersion);
                //立即关闭
                dismiss();
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressChange(DownLoadProgress downLoadProgress) {
        // State 1 means failure, 0 means in progress and 2 means finished; any other value leaves
        // the views untouched.
        if (downLoadProgress.getState() == 1) {//下载失败
            // On failure the progress resets to 0% and the buttons return with a retry label, so
            // the next tap re-checks the file and restarts the service.
            mNumberProgressBar.setProgress(0);
            tvProgress.setText("0%");
            layoutProgress.setVisibility(View.GONE);
            layoutBt.setVisibility(View.VISIBLE);
            if (isConstraint){
                mIgnore.setVisibility(View.GONE);
            }else {
                mIgnore.setVisibility(View.VISIBLE);
            }
            mUpdateOkButton.setText("重试");
        } else if (downLoadProgress.getState() == 0) {
            // The progress value is used both for the bar and as a percentage label, for example
            // 42 gives a bar at 42 and the text "42%".
            mNumberProgressBar.setProgress(downLoadProgress.getProgress());
            tvProgress.setText(downLoadProgress.getProgress() + "%");
        } else if (downLoadProgress.getState() == 2) {
            // On completion the progress resets and the button is relabelled as install, so the
            // next tap finds the file and calls installApp.
            mNumberProgressBar.setProgress(0);
            tvProgress.setText("0%");
            layoutProgress.setVisibility(View.GONE);
            layoutBt.setVisibility(View.VISIBLE);
            mUpdateOkButton.setText("安装");
            if (isConstraint){
                mIgnore.setVisibility(View.GONE);
            }else {
                mIgnore.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * FragmentManager 未销毁时才显示，显示时的异常只打印不抛出
     */
    @Override
    public void show(FragmentManager manager, String tag) {

        // FragmentManager.isDestroyed exists from API 17, so older versions skip that check and
        // rely only on the catch.
        if (Build.VERSION.SDK_INT > 16){

            if (!manager.isDestroyed()){
                try {
                    super.show(manager, tag);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }else {
            try {
                super.show(manager, tag);
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onDestroyView() {
        // This unregister pairs with the register in onViewCreated, so a recreated view can
        // register again without EventBus rejecting a duplicate subscriber.
        isShow = false;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();

    }
}
