/*
 * A list header that shows one topic's author name, author icon, publish time, title, content and
 * praise count. Each setter writes into a child view bound by initView after the header layout is
 * inflated. The "more" button opens HuatiListActivity. initView runs only from the Context-only
 * constructor, so the setters need an instance built that way, as HuatiDatailActivity builds it.
 */
package com.talmero.booktime.huati;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;

public class HuaTiDatailHeaderView extends LinearLayout implements View.OnClickListener {
    private TextView lzName;
    private TextView time;
    private ImageView lzIcon;
    private TextView title;
    private TextView content;
    private TextView praiseNum;
    private View btnShare;
    private View btnReport;
    private View btnMoreHuati;

    public HuaTiDatailHeaderView(Context context) {
        super(context);
        initView();
    }

    public HuaTiDatailHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HuaTiDatailHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public HuaTiDatailHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(){
        // Inflating with this view as root attaches the layout's children to it, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.huati_deatil_header,this);
        lzName = (TextView) findViewById(R.id.lz_name);
        time = (TextView) findViewById(R.id.publish_time);
        lzIcon = (ImageView) findViewById(R.id.lz_icon);
        title = (TextView) findViewById(R.id.huati_title);
        content = (TextView) findViewById(R.id.huati_content);
        btnShare =  findViewById(R.id.btn_share);
        btnReport =  findViewById(R.id.btn_report);
        btnMoreHuati =  findViewById(R.id.btn_more_huati);
        praiseNum = (TextView) findViewById(R.id.praise_num);
        // Only the more button is routed to onClick; share and report are looked up but get no
        // listener here.
        btnMoreHuati.setOnClickListener(this);
    }

    public void setLzName(CharSequence name){
        lzName.setText(name);
    }

    public void setPublicTime(CharSequence time){
        this.time.setText(time);
    }

    public void setLzIcon(String imgAddress){
        // Image loading is handed to ImgUtil with the raw address string.
        ImgUtil.fill(lzIcon,imgAddress);
    }

    public void setTitle(CharSequence t){
        this.title.setText(t);
    }

    public void setContent(CharSequence content){
        this.content.setText(content);
    }

    public void setPraiseNum(CharSequence num){
        this.praiseNum.setText(num);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_more_huati:onMoreBtnClick(v);break;
            default:break;
        }
    }

    /**
     * Protected so a subclass can replace what the more button does; the intent is started from
     * the view's own context.
     */
    protected void onMoreBtnClick(View view){
        Intent intent = new Intent(getContext(),HuatiListActivity.class);
        getContext().startActivity(intent);
    }

}
