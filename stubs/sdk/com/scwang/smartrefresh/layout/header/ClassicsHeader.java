// Stand-in for SmartRefreshLayout's ClassicsHeader: the arrow, progress icon, text and last-update time shown above a list while it is pulled down and refreshing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends LinearLayout {

    private final ImageView arrow;
    private final ImageView progress;
    private final TextView title;
    private final TextView lastTime;
    private boolean enableLastTime = true;
    /**
     * This is kept only in memory, so the time line stays hidden until this view's first
     * successful refresh. The library's ClassicsHeader instead stores the last update time in
     * SharedPreferences and shows a time from the start.
     */
    private Date lastUpdate;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        arrow = new ImageView(context);
        arrow.setImageResource(android.R.drawable.arrow_down_float);
        progress = new ImageView(context);
        progress.setImageResource(android.R.drawable.ic_popup_sync);
        progress.setVisibility(GONE);
        int size = dp(20);
        addView(arrow, new LayoutParams(size, size));
        addView(progress, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        title = new TextView(context);
        title.setTextSize(15);
        lastTime = new TextView(context);
        lastTime.setTextSize(12);
        lastTime.setVisibility(GONE);
        texts.addView(title);
        texts.addView(lastTime);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(10);
        addView(texts, textParams);
        onMoving(false);
    }

    /** Shows or hides the "上次更新" line under the text. */
    public void setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        lastTime.setVisibility(enable && lastUpdate != null ? VISIBLE : GONE);
    }

    /** Size of the arrow in dp; 0 hides it. */
    public void setDrawableSize(float dp) {
        resize(arrow, dp);
    }

    /** Size of the progress icon in dp. */
    public void setDrawableProgressSize(float dp) {
        resize(progress, dp);
    }

    public void setProgressResource(int resId) {
        progress.setImageResource(resId);
    }

    /** The header is being dragged; overTrigger tells whether letting go now refreshes. */
    public void onMoving(boolean overTrigger) {
        title.setText(overTrigger ? "释放立即刷新" : "下拉可以刷新");
        arrow.setRotation(overTrigger ? 180 : 0);
        arrow.setVisibility(VISIBLE);
        stopProgress();
    }

    public void onRefreshing() {
        title.setText("正在刷新...");
        arrow.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        RotateAnimation spin = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(800);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        progress.startAnimation(spin);
    }

    public void onFinish(boolean success) {
        stopProgress();
        arrow.setVisibility(GONE);
        title.setText(success ? "刷新完成" : "刷新失败");
        if (success) {
            lastUpdate = new Date();
            lastTime.setText("上次更新 " + new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(lastUpdate));
            setEnableLastTime(enableLastTime);
        }
    }

    /** Sets the text colour used for the title and time. */
    public void setTextColor(int color) {
        title.setTextColor(color);
        lastTime.setTextColor(color);
    }

    private void stopProgress() {
        progress.clearAnimation();
        progress.setVisibility(GONE);
    }

    private void resize(View view, float dp) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.width = params.height = dp(dp);
        view.setLayoutParams(params);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
