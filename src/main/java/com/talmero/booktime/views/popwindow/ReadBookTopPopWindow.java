/*
 * Builds the reader's top bar, a white strip holding a back button and the book name, and both
 * report the same code 99 to a parent Handler. The constructors do nothing beyond the superclass,
 * so init does all the work. It inflates the layout, sizes it, optionally pads it by the status
 * bar height and adds it as a child, and only then wires the clicks.
 */
package com.talmero.booktime.views.popwindow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.example.toolbar.StateBar;

/**
 * 阅读器设置顶部弹框
 */

public class ReadBookTopPopWindow extends LinearLayout {

    private Context context;
    private View view;
    private Handler changeFromPopWindowHandler;

    String bookName;
    ImageView backbtn;
    TextView nameView;

    boolean paddingStateBar;

    public ReadBookTopPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadBookTopPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReadBookTopPopWindow(Context context) {
        super(context);
    }

    public void init(Context context, int with, int height, String bookName, Handler changeFromPopWindowHandler, boolean paddingStateBar) {
        this.context = context;
        this.changeFromPopWindowHandler = changeFromPopWindowHandler;
        this.bookName = bookName;
        // Inflated without a parent, so the LayoutParams built below, full width and the caller's
        // height, are the ones applied by addView.
        this.view = LayoutInflater.from(context).inflate(R.layout.popwindow_readbook_top, null);
        setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        if (paddingStateBar) {
            // Top padding equal to the status bar height pushes the content down inside the fixed
            // height given to the params, so the usable row shrinks by that amount.
            view.setPadding(0, StateBar.getStateBarHeight(context), 0, 0);
        }
        addView(view, params);
        setGravity(Gravity.BOTTOM);
        // Must follow addView, because initData looks the buttons up through this view's
        // findViewById, which finds them only once the inflated child is attached.
        initData(this);
    }


    private void initData(ReadBookTopPopWindow pop) {
        backbtn = (ImageView) findViewById(R.id.readbook_top_backbtn);
        backbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageToParent(99);
            }
        });

        nameView = (TextView) findViewById(R.id.readbook_top_chaptername);
        nameView.setText(bookName);
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageToParent(99);
            }
        });

    }

    private void sendMessageToParent(int code) {
        if (changeFromPopWindowHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("code", code);
            Message message = new Message();
            message.setData(bundle);
            changeFromPopWindowHandler.sendMessage(message);
        }
    }
}
