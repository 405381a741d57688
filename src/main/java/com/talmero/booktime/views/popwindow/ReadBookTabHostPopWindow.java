/*
 * Builds the reader's bottom tab bar from an inflated layout and reports each tap to a parent
 * Handler as a Message whose Bundle holds an int under "code". Every constructor inflates the
 * layout into this view, but click listeners are attached only once init supplies the Handler, so
 * init must run before taps do anything. The night tab first toggles its local day/night state,
 * icon and label and then reports. The other tabs only report a fixed code.
 */
package com.talmero.booktime.views.popwindow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;

/**
 * 阅读编辑框
 */

public class ReadBookTabHostPopWindow extends RelativeLayout {

    private Context context;
    private View view;
    /**
     * Receiver for every tab code; it stays null until init, and while it is null
     * sendMessageToParent drops every tap.
     */
    private Handler changeFromPopWindowHandler;

    LinearLayout llList;
    LinearLayout llNight;
    LinearLayout llSetting;
    LinearLayout llDownload;
    LinearLayout llResponse;


    ImageView nightImg;
    TextView nightText;

    /**
     * Starts in day mode and is flipped only by changeDayAndNight, so it reflects nothing but taps
     * on the night tab since construction.
     */
    boolean nowIsDay = true;


    public ReadBookTabHostPopWindow(Context context) {
        super(context);
        this.view = LayoutInflater.from(context).inflate(R.layout.popwindow_readbook_tabhost, this);
    }

    public ReadBookTabHostPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.view = LayoutInflater.from(context).inflate(R.layout.popwindow_readbook_tabhost, this);
    }

    public ReadBookTabHostPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        this.view = LayoutInflater.from(context).inflate(R.layout.popwindow_readbook_tabhost, this);
    }

    public void init(Context context, int with, int height, Handler changeFromPopWindowHandler) {
        this.context = context;
        this.changeFromPopWindowHandler = changeFromPopWindowHandler;
        initData();
    }

    private void initData() {
        llList = (LinearLayout) view.findViewById(R.id.readbook_ll_1);
        llNight = (LinearLayout) view.findViewById(R.id.readbook_ll_2);
        llSetting = (LinearLayout) view.findViewById(R.id.readbook_ll_3);
        llDownload = (LinearLayout) view.findViewById(R.id.readbook_ll_4);
        // Hidden right after lookup; its listener below is still attached and would send 13 if the
        // row were shown again.
        llDownload.setVisibility(View.GONE);

        llResponse=(LinearLayout)view.findViewById(R.id.readbook_ll_5);

        nightImg = (ImageView) view.findViewById(R.id.img_readbook_night);
        nightText = (TextView) view.findViewById(R.id.text_readbook_night);

        llList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageToParent(8);
            }
        });

        llNight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDayAndNight();
            }
        });

        llSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageToParent(12);
            }
        });

        llDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageToParent(13);
            }
        });

        llResponse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessageToParent(15);
            }
        });

    }

    /**
     * The code travels in a Bundle rather than in Message.what, so the receiver must read
     * getData().getInt("code"); with no Handler the call does nothing.
     */
    private void sendMessageToParent(int code) {
        if (changeFromPopWindowHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("code", code);
            Message message = new Message();
            message.setData(bundle);
            changeFromPopWindowHandler.sendMessage(message);
        }
    }

    /**
     * Each tap flips nowIsDay and swaps the label and icon so they name the mode the next tap
     * selects: from day it shows 白天 with the day icon and sends 6, from night it shows 夜间 with the
     * night icon and sends 2.
     */
    private void changeDayAndNight() {
        if(nowIsDay){
            nightText.setText("白天");
            nightImg.setImageResource(R.mipmap.img_readbook_day);
            nowIsDay=false;
            sendMessageToParent(6);
        }else{
            nightText.setText("夜间");
            nightImg.setImageResource(R.mipmap.img_readbook_night);
            nowIsDay=true;
            sendMessageToParent(2);
        }
    }

}
