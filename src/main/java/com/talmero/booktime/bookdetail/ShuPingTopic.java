/*
 * Header of a comment thread, inflated from book_detail_comment_reply_header, showing the poster's
 * avatar, name, publish time, text, and reply and praise counts. Taps on the poster area and on
 * the text go to an OnBtnClickListener, whose default methods open the user's profile or toast the
 * text. A praise tap goes to a ShuPingListener together with a socket callback. When the result
 * arrives, the callback writes the new total, recolours the praise label and blocks further praise
 * taps. topicId and lzUid are read at tap time, so they must be set before then.
 */
package com.talmero.booktime.bookdetail;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;

import org.json.JSONObject;

public class ShuPingTopic extends LinearLayout implements View.OnClickListener {
    private ImageView lzIcon;
    private TextView lzName;
    private TextView publishTime;
    private TextView content;
    private TextView textReply;
    private TextView textPoint;
    private TextView textPraise;
    private TextView moreReply;

    private View iconAndName;
    private int topicId;
    private int lzUid;
    /**
     * Set to false after one successful praise so later taps are ignored; setPraiseClickable can
     * turn it back on.
     */
    private boolean praiseClickable = true;


    private OnBtnClickListener listener;

    private ShuPingListener shuPingListener;

    public void setShuPingListener(ShuPingListener shuPingListener) {
        this.shuPingListener = shuPingListener;
    }

    public ShuPingTopic(Activity context) {
        super(context);
        init();
    }

    public ShuPingTopic(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShuPingTopic(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.book_detail_comment_reply_header, this);
        iconAndName = findViewById(R.id.icon_and_name);
        lzIcon = (ImageView) findViewById(R.id.lz_icon);
        lzName = (TextView) findViewById(R.id.lz_name);
        publishTime = (TextView) findViewById(R.id.publish_time);
        content = (TextView) findViewById(R.id.topic_content);
        textReply = (TextView) findViewById(R.id.num_reply);
        textPraise = (TextView) findViewById(R.id.num_praise);
        textPoint = (TextView) findViewById(R.id.text_point);
        moreReply = (TextView) findViewById(R.id.more_reply);

        iconAndName.setOnClickListener(this);
        content.setOnClickListener(this);
        textPraise.setOnClickListener(this);
    }

    public void setLzIcon(String imgAddress) {
        ImgUtil.fill(lzIcon, imgAddress);
    }

    public void setLzName(CharSequence name) {
        lzName.setText(name);
    }

    public void setPublishTime(String time) {
        publishTime.setText(time);
    }

    public void setContent(CharSequence content) {
        this.content.setText(content);
    }

    public void setTextReply(int reply) {
        textReply.setText(reply + "回复");
    }

    public void setTextPraise(int praise) {
        textPraise.setText(praise + "赞");
    }

    public boolean getPraiseClickable() {
        return praiseClickable;
    }

    public void setPraiseClickable(boolean praiseClickable) {
        this.praiseClickable = praiseClickable;
    }

    public void setTextReplyVisibility(int visibility) {
        textPoint.setVisibility(visibility);
        textReply.setVisibility(visibility);
    }

    public void setTextPraiseColor(int color) {
        textPraise.setTextColor(color);
    }

    public int getLzUid() {
        return lzUid;
    }

    public void setLzUid(int lzUid) {
        this.lzUid = lzUid;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    /**
     * Content and author taps call listener directly, so setOnBtnClickListener must be called
     * first. Praise taps are sent only while a ShuPingListener is set and praiseClickable is still
     * true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_content:
                listener.onContentClick(v);
                break;
            case R.id.icon_and_name:
                listener.onAuthorClick(v, lzUid);
                break;
            case R.id.num_praise:
                if (shuPingListener != null && praiseClickable) {
                    shuPingListener.onPriseClick(topicId, this.callBack);
                }
                break;
        }
    }

    /**
     * One shared callback, passed with every praise request, that updates this view when the
     * request finishes.
     */
    private WebSocketCallBack callBack=new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean delayTooLong) {
            // A timeout only shows the server-timeout tip; the praise label and clickability stay
            // as they were.
            Tips.serverTimeOut("agreeComment");
        }

        @Override
        public void onSocketResult(String result) {
            try {
                // Reads the new total from the integer field result; if that field is missing or
                // not a number, optInt returns 0 and the label shows 0赞. Malformed JSON is caught
                // and only logged, so nothing on the view changes.
                JSONObject json= new JSONObject(result);
                int conut=json.optInt("result");//总量
                setTextPraise(conut);
                setTextPraiseColor(getResources().getColor(R.color.main_color));
                setPraiseClickable(false);
                Tips.toast("点赞成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Because this is a class with default method bodies, a subclass may override either method on
     * its own. By default, an author tap opens the user profile for the uid, and a content tap
     * toasts the tapped text.
     */
    public static class OnBtnClickListener {  //点击时间响应类

        public void onAuthorClick(View v, int uid) {
            JumpUtil.goUserInfoActivity(v.getContext(), uid);
        }

        public void onContentClick(View v) {
            Tips.toast("点击了内容:" + ((TextView)v).getText());
        }
    }

    public interface ShuPingListener {
        public void onPriseClick(int topicId, WebSocketCallBack callBack);
    }
}
