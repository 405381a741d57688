/*
 * Home-screen title bar built from the main_title layout. It has avatar, message, bookshelf and
 * search controls and a red dot. Each click is forwarded to a TitleMenuSelectedListener. The bar
 * toggles between a search mode and a plain title mode.
 */
package com.talmero.booktime.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.CircleImageView;
import com.talmero.booktime.components.value.GlobalValue;
import com.squareup.picasso.Picasso;

/**
 * 主页titlebar
 */

public class MainTitleBar extends RelativeLayout implements View.OnClickListener{

    private TextView tvTitle;
    private CircleImageView mImgHead;
    private MsgView mMsgView;
    private TextView btSearch;
    private LinearLayout btShuJia;
    private View redPoint;

    /**
     * May stay null; clicks are then ignored.
     */
    private TitleMenuSelectedListener listener;

    public MainTitleBar(Context context, AttributeSet attr){
        super(context ,attr);
        init();
    }

    public MainTitleBar(Context context){
        super(context);
        init();
    }

    public MainTitleBar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        init();
    }

    public void setListener(TitleMenuSelectedListener listener){
        this.listener = listener;
    }

    /**
     * Every constructor calls this, so the child views exist before any other method uses them.
     * The layout is inflated straight into this bar.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.main_title,this);
        tvTitle = (TextView)findViewById(R.id.title_bar_title);
        mImgHead = (CircleImageView)findViewById(R.id.img_head);
        mMsgView = (MsgView)findViewById(R.id.message);
        btSearch = (TextView)findViewById(R.id.tv_search);
        btShuJia = (LinearLayout)findViewById(R.id.layout_shujia);
        redPoint = findViewById(R.id.redpoint);
        mImgHead.setOnClickListener(this);
        mMsgView.setOnClickListener(this);
        btShuJia.setOnClickListener(this);
        btSearch.setOnClickListener(this);

        // The avatar loads only when "user_icon" holds a non-empty value; a failed load shows the
        // default photo, and an empty value keeps the layout's image.
        String img = GlobalValue.getValue("user_icon");
        if(!TextUtils.isEmpty(img)){
            Picasso.with(getContext()).load(img).error(R.mipmap.img_photo_default).into(mImgHead);
        }
    }

    public void showRedPoint(boolean show){
        redPoint.setVisibility(show?VISIBLE:GONE);
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            // Dispatch is by view id, so each of the four child controls maps to one listener
            // method.
            switch (v.getId()) {
                case R.id.message: {
                    listener.onMsgClick();
                    break;
                }
                case R.id.layout_shujia : {
                    //书架
                    listener.onShujiaClick();
                    break;
                }
                case R.id.img_head: {
                    //我的
                    listener.onHeadClick();
                    break;
                }
                case R.id.tv_search: {
                    //搜索
                    listener.onSearchClick();
                    break;
                }
            }
        }
    }

    public MsgView getMsgView(){
        return mMsgView;
    }

    public CircleImageView getImgHead(){
        return mImgHead;
    }

    //显示搜索模式
    public void showSearchMode(){
        tvTitle.setVisibility(GONE);
        btShuJia.setVisibility(VISIBLE);
        btSearch.setVisibility(VISIBLE);
    }

    //显示标题模式
    public void showTitleMode(String title){
        // A null title is shown as empty text; the bookshelf and search controls are hidden in
        // this mode.
        String s = title == null?"":title;
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setText(s);
        btShuJia.setVisibility(GONE);
        btSearch.setVisibility(GONE);

    }

    public interface TitleMenuSelectedListener{
        void onMsgClick();
        void onHeadClick();
        void onSearchClick();
        void onShujiaClick();
    }
}
