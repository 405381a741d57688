/*
 * Shows an unread-message badge. setMsgNum stores the count and is the single place that updates
 * the label. Counts above 99 read "99+", and counts of 0 or less hide the label while keeping its
 * space.
 */
package com.talmero.booktime.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;

public class MsgView extends RelativeLayout
{
    View msgView;
    Context context;
    TextView tvMsgNum;
    int nMsgNum;

    public MsgView( Context context, AttributeSet attrs, int defStyleAttr ){
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public MsgView( Context context, AttributeSet attrs ){
        super(context, attrs);
        this.context = context;
        init();
    }

    public MsgView( Context context ){
        super(context);
        this.context = context;
        init();
    }

    private void init(){
        msgView = LayoutInflater.from(getContext()).inflate(R.layout.view_main_msg,this);
        tvMsgNum = (TextView)msgView.findViewById(R.id.tv_num);
        setFocusableInTouchMode(true);
        setClickable(true);
        // Starts at 0, so the badge is hidden until a count is set.
        setMsgNum(0);
    }

    public void setMsgNum(int msgNum){
        nMsgNum = msgNum;
        if(nMsgNum > 0){
            if(nMsgNum > 99){
                tvMsgNum.setText("99+");
            }else{
                tvMsgNum.setText(String.valueOf(msgNum));
            }
            tvMsgNum.setVisibility(View.VISIBLE);
        }else{
            tvMsgNum.setVisibility(View.INVISIBLE);
        }
    }

    public void addMsgNum(int addNum){
        // The stored total is used as given, so a negative addNum can lower it, and a total of 0
        // or below hides the badge.
        int totalNum = addNum + nMsgNum;
        setMsgNum(totalNum);
    }

    public int getMsgNum(){
        return nMsgNum;
    }

    public void clearMsgNum(){
        setMsgNum(0);
    }
}
