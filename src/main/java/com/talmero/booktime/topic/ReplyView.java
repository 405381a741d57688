/*
 * Renders one reply line as a single styled text: the sender's name, a full-width colon,
 * optionally "回复" and "@" plus the target's name, then the body, with a publish time and a divider
 * below. Both names are colored and tappable. A tap opens that user's profile, or the login screen
 * when the stored phone value is empty or the not-bound marker. The body is tappable only if a
 * listener was registered before setText runs. The name handlers read the Reply from setData at
 * tap time, so setData must come before any tap.
 */
package com.talmero.booktime.topic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.Reply;

/**
 * 回复行视图
 */
public class ReplyView extends LinearLayout {
    private TextView text;
    private TextView publishTime;
    private View splitLine;
    private OnContentClickListener contentClickListener;
    Context context;
    private Reply data;

    /**
     * Inflates the child views into this layout and keeps the context that the name handlers cast
     * to an Activity to start the login screen.
     */
    public ReplyView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ReplyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ReplyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_topic_reply_v3, this);
        text = (TextView) findViewById(R.id.text);
        publishTime = (TextView) findViewById(R.id.publish_time);
        splitLine = findViewById(R.id.split_line);
    }

    public void setText(String fromName, String toName, CharSequence content) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(fromName);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 0, fromName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            // Left empty so the span skips the default link color and underline; the color comes
            // from the ForegroundColorSpan on the same range.
            @Override
            public void updateDrawState(TextPaint ds) {
            }

            @Override
            public void onClick(View widget) {
                String userPhone= GlobalValue.getValue("user_phone").toString();
                // Request code 505 is what the hosting activity receives back with the login
                // result in onActivityResult.
                if(userPhone==null||userPhone.equals("")||userPhone.equals("未绑定")){
                    Intent intent=new Intent(context, LoginActivity.class);
                    ((Activity)context).startActivityForResult(intent, 505);
                }else {
                    // Opens the profile of the reply's author, taken from the Reply stored by
                    // setData.
                    JumpUtil.goUserInfoActivity(widget.getContext(), ReplyView.this.data.getReplyUid());
                }
            }
        }, 0, fromName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(ss);
        SpannableString fhString=new SpannableString("：");
        ssb.append(fhString);
        if (toName != null) {
            SpannableString hfString=new SpannableString("回复");
            ssb.append(hfString);
            SpannableString ss1 = new SpannableString("@" + toName);
            ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 0, ss1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss1.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                }

                @Override
                public void onClick(View widget) {
                    String userPhone= GlobalValue.getValue("user_phone").toString();
                    if(userPhone==null||userPhone.equals("")||userPhone.equals("未绑定")){
                        Intent intent=new Intent(context, LoginActivity.class);
                        ((Activity)context).startActivityForResult(intent,505);
                    }else {
                        // Same check as the sender span, but opens the profile of the user being
                        // replied to.
                        JumpUtil.goUserInfoActivity(widget.getContext(), ReplyView.this.data.getTargetUid());
                    }
                }
            }, 0, ss1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(ss1);
        }
        // The body span covers the whole content and is added only if a listener is already set; a
        // listener set later has no effect until setText runs again.
        SpannableString ss1 = new SpannableString(content);
        if (contentClickListener != null) {
            ss1.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                }

                @Override
                public void onClick(View widget) {
                    contentClickListener.onClick(ReplyView.this, widget);
                }
            }, 0, ss1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        ssb.append(ss1);
        text.setText(ssb);
        // LinkMovementMethod makes the TextView route touches to the ClickableSpans; without it
        // neither the names nor the body would react to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setPublishTime(String time) {
        publishTime.setText(time);
        // Setting a time also forces the label visible, undoing an earlier GONE or INVISIBLE from
        // setPublishVisibility.
        publishTime.setVisibility(VISIBLE);
    }

    public void setPublishVisibility(int visiable) {
        publishTime.setVisibility(visiable);
    }

    public void setSplitLineVisibility(int visiable) {
        splitLine.setVisibility(visiable);
    }

    public Reply getData() {
        return data;
    }

    public void setData(Reply data) {
        this.data = data;
    }

    public void setContentClickListener(OnContentClickListener listener) {
        this.contentClickListener = listener;
    }

    /**
     * Receives the tapped reply row and the TextView that dispatched the click.
     */
    public interface OnContentClickListener {
        void onClick(ReplyView replyView, View view);
    }
}
