/*
 * A bottom reading-settings popup with a font-size stepper, five background styles marked by a
 * visible border ring, and a screen-brightness seek bar. Font and style changes are posted to the
 * parent handler as a Bundle holding a "code" and the current "fontSize": code 14 for a font
 * change and 1 to 5 for a style pick. On API 23 and later, brightness changes first check
 * write-settings permission. If it is missing, the system grant screen opens once per drag;
 * otherwise the bar's value is applied to the current window through HardwareUtil.
 */
package com.talmero.booktime.views.popwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.CircleImageView;
import com.talmero.booktime.comm.HardwareUtil;

public class ReadBookSettingPopWindow extends PopupWindow {


    private Activity                    context;
    private View                        view;

    // 屏幕亮度进度条
    private SeekBar                     mSeekBar;
    // 当前屏幕亮度值
    private int                         mBrightness = 0;
    // 本次拖动是否已请求过写设置权限
    private boolean                     mWriteSettingRequested = false;


    private Handler changeFromPopWindowHandler;

    /**
     * Stored at twice the displayed size, so 28 shows as 字号14. The buttons step by 2 and stop at
     * 12 and 24; a value of 28 passed in can only go down, to 26.
     */
    int                  selectFontSize       = 28;
    /**
     * Style number 1 to 5, matching styleViewN and styleViewBorderN.
     */
    int                  selectBg             = 2;
    private TextView     fontSizeDescView;

    CircleImageView styleView1;
    CircleImageView styleView2;
    CircleImageView styleView3;
    CircleImageView styleView4;
    CircleImageView styleView5;

    CircleImageView styleViewBorder1;
    CircleImageView styleViewBorder2;
    CircleImageView styleViewBorder3;
    CircleImageView styleViewBorder4;
    CircleImageView styleViewBorder5;

    /**
     * An Activity is needed, not just a Context, because the brightness listener calls
     * startActivityForResult on it.
     */
    public ReadBookSettingPopWindow(Activity context, int with, int height,int selectFontSize, int selectBg, Handler handler)
    {
        this.context                = context;
        this.selectFontSize         = selectFontSize;
        this.selectBg               = selectBg;
        changeFromPopWindowHandler = handler;

        setWidth(with);
        setHeight(height);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable(this.context.getResources(),(Bitmap) null));
        view = LayoutInflater.from(context).inflate(R.layout.popwindow_readbook_setting, null);

        setContentView(view);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.readbookBottom);
        initData(this);

    }

    private void initData(final ReadBookSettingPopWindow pop){
        mSeekBar = (SeekBar) view.findViewById(R.id.readbook_setting_light);
        TextView fontTextView1 =  (TextView) view.findViewById(R.id.readbook_fontsize_1);
        TextView fontTextView2 =  (TextView) view.findViewById(R.id.readbook_fontsize_3);
        fontSizeDescView = (TextView) view.findViewById(R.id.readbook_fontsize_desc);
        styleView1 = (CircleImageView) view.findViewById(R.id.hwtxtreader_menu_style1);;
        styleView2 = (CircleImageView) view.findViewById(R.id.hwtxtreader_menu_style2);;;
        styleView3 = (CircleImageView) view.findViewById(R.id.hwtxtreader_menu_style3);;;;
        styleView4 = (CircleImageView) view.findViewById(R.id.hwtxtreader_menu_style4);;;;;
        styleView5 = (CircleImageView) view.findViewById(R.id.hwtxtreader_menu_style5);;;;;;


        styleViewBorder1 = (CircleImageView) view.findViewById(R.id.hwtxtreader_menu_style1_border);
        styleViewBorder2 = (CircleImageView) view.findViewById(R.id.hwtxtreader_menu_style2_border);;
        styleViewBorder3 = (CircleImageView) view.findViewById(R.id.hwtxtreader_menu_style3_border);;;
        styleViewBorder4 = (CircleImageView) view.findViewById(R.id.hwtxtreader_menu_style4_border);;;;
        styleViewBorder5 = (CircleImageView) view.findViewById(R.id.hwtxtreader_menu_style5_border);;;;;

        // Integer division, so an odd stored size would display rounded down.
        fontSizeDescView.setText("字号" + selectFontSize/2);
        // false marks the first draw, so showing the initial style does not post a message.
        changeBgColor(selectBg, false);
        mBrightness = HardwareUtil.getScreenBrightness(context);
        // The progress is set before the listener is attached, so this initial value does not
        // trigger the permission request.
        mSeekBar.setProgress(mBrightness);
        mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());

        fontTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, 14 goes to 12 and posts code 14; a second tap at 12 does nothing.
                if (selectFontSize > 12) {
                    selectFontSize -= 2;
                    fontSizeDescView.setText("字号" + selectFontSize/2);
                    sendMessageToParent(14);
                }
            }
        });

        fontTextView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFontSize < 24) {
                    selectFontSize+=2;
                    fontSizeDescView.setText("字号" + selectFontSize/2);
                    sendMessageToParent(14);
                }
            }
        });

        styleView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBg = 1;
                changeBgColor(selectBg, true);
            }
        });

        styleView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBg = 2;
                changeBgColor(selectBg, true);
            }
        });
        styleView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBg = 3;
                changeBgColor(selectBg, true);
            }
        });
        styleView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBg = 4;
                changeBgColor(selectBg, true);
            }
        });
        styleView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBg = 5;
                changeBgColor(selectBg, true);
            }
        });

    }

    /**
     * The parent tells a font change from a style pick by "code" alone, because "fontSize" is
     * always included.
     */
    private void sendMessageToParent(int i) {
        if (changeFromPopWindowHandler != null) {
            Bundle         bundle = new Bundle();
            bundle.putInt("code", i);
            bundle.putInt("fontSize", selectFontSize);
            Message msg = new Message();
            msg.setData(bundle);
            changeFromPopWindowHandler.sendMessage(msg);
        }
    }

    /**
     * Every ring is hidden first so only one border shows; a value outside 1 to 5 leaves all five
     * hidden.
     */
    private void changeBgColor(int i, boolean isNotFirst) {
        styleViewBorder1.setVisibility(View.GONE);
        styleViewBorder2.setVisibility(View.GONE);
        styleViewBorder3.setVisibility(View.GONE);
        styleViewBorder4.setVisibility(View.GONE);
        styleViewBorder5.setVisibility(View.GONE);

        if (i == 1){
            styleViewBorder1.setVisibility(View.VISIBLE);
        }
        else if (i == 2){
            styleViewBorder2.setVisibility(View.VISIBLE);
        }
        else if (i == 3){
            styleViewBorder3.setVisibility(View.VISIBLE);
        }
        else if (i == 4){
            styleViewBorder4.setVisibility(View.VISIBLE);
        }
        else if (i == 5){
            styleViewBorder5.setVisibility(View.VISIBLE);
        }
        if (isNotFirst) {
            sendMessageToParent(i);
        }
    }

    public void onWriteSettingSuccess() {

    }

    public void onWriteSettingFailed() {

    }

    private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Below API 23 this callback does nothing, so the bar moves but brightness stays
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //6.0权限判断
                if (!Settings.System.canWrite(context)) {
                    // Opens the system screen to grant the permission for this package, once per
                    // touch. The bar's new value is not applied in this case.
                    if (mWriteSettingRequested) {
                        return;
                    }
                    mWriteSettingRequested = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 0; the result arrives in the host Activity's onActivityResult,
                    // not in this popup.
                    context.startActivityForResult(intent, 0);
                } else {
                    // 改变屏幕亮度
                    System.out.println("mBrightness=" + mBrightness);
                    // The bar's current value is stored first and then applied to this window
                    // through HardwareUtil.
                    mBrightness = mSeekBar.getProgress();
                    HardwareUtil.setCurWindowBrightness(context, mBrightness);
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Clearing the flag at the start of each touch lets a new drag open the permission
            // screen again.
            mWriteSettingRequested = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
