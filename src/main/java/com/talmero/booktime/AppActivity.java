package com.talmero.booktime;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talmero.booktime.base.view.NoConnectionView;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.NetUtils;
import com.talmero.booktime.comm.Tips;

/**
 * Base of the app's ordinary screens: a title bar above the content, a loading indicator and a
 * no-connection page over the content. The title bar exists as soon as onCreate has run, so a
 * screen may set it up before its own setContentView.
 */
public class AppActivity extends BaseActivity {

    /** True between onResume and onPause. */
    protected boolean mIsVisible;

    private AppTitleBar appTitleBar;
    /** Holds the content and, above it, the loading and no-connection views. */
    private FrameLayout bodyView;
    private FrameLayout contentView;
    private ProgressBar loadingView;
    private NoConnectionView noConnectionView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        appTitleBar = new AppTitleBar(this);
        root.addView(appTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bodyView = new FrameLayout(this);
        root.addView(bodyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        contentView = new FrameLayout(this);
        bodyView.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setContentView(root);
    }

    public AppTitleBar getAppTitleBar() {
        return appTitleBar;
    }

    @Override
    public void setContentView(int layoutResID) {
        contentView.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentView, true);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentView.removeAllViews();
        contentView.addView(view, params);
    }

    /** Writes the title into the title bar. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        appTitleBar.setTitle(title);
    }

    public void startLoadingAnim() {
        if (loadingView == null) {
            loadingView = new ProgressBar(this);
            bodyView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
    }

    public void stopLoadingAnim() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Covers the content with the no-connection page, whose retry button runs initData again.
     */
    public void showNoConnectionView(boolean show) {
        if (show && noConnectionView == null) {
            noConnectionView = new NoConnectionView(this, new NoConnectionView.RetryListener() {
                @Override
                public void onRetry() {
                    initData();
                }
            });
            bodyView.addView(noConnectionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (noConnectionView != null) {
            noConnectionView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                noConnectionView.bringToFront();
            }
        }
    }

    /** Loads the screen's data; the no-connection page's retry calls it again. */
    public void initData() {
    }

    /** Ends the loading state of a request that got no answer and tells the user. */
    public void dealSocketTimeOut(String cmd) {
        stopLoadingAnim();
        if (NetUtils.getInstance().isNetAvailable()) {
            Tips.serverTimeOut(cmd);
        } else {
            Tips.networkError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    protected void onPause() {
        mIsVisible = false;
        super.onPause();
    }
}
