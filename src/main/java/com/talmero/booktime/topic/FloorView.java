/*
 * Shows one comment ("floor") as a list row: the poster's icon, name and time, the text, like and
 * reply counts, and up to a few reply views. The adapter fills it through the setters and stores
 * the FloorVo as a view tag under R.id.view_tag_vo. The click handlers read that tag and czUid.
 * Taps on the poster, on the like label or on the row first check login and send the user to
 * LoginActivity with request code 505 when needed. Otherwise they open the profile, send an
 * agreeComment socket request, or open the comment screen. Socket results are ignored while the
 * view is detached.
 */
package com.talmero.booktime.topic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.comm.DensityUtil;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.FloorVo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FloorView extends LinearLayout {

    /**
     * Kept by the one-argument constructor. The click handlers cast it to Activity to start the
     * login screen for a result, so the view has to be created with an Activity context.
     */
    Context context;
    public FloorView(Context context) {
        super(context);
        this.context = context;
        // The layout and click handlers are set up here, and the adapter builds its rows through
        // this constructor.
        initView();
    }

    public FloorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private ImageView czIcon;
    private TextView czName;
    private TextView publishTime;
    private TextView content;
    private TextView textReply;
    private TextView textPraise;
    private LinearLayout replyContainer;
    private View splitLine;
    private LinearLayout czInfo;//楼主信息布局
    /**
     * The poster's uid, set by the adapter on each bind and passed to the user-info screen when
     * the icon or name is tapped.
     */
    private int czUid;
    private int replyCount;
    private int praiseCount;
    private int maxShowReply = 3;

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_floor_book, this);
        czIcon = (ImageView) findViewById(R.id.cz_icon);
        czName = (TextView) findViewById(R.id.cz_name);
        publishTime = (TextView) findViewById(R.id.publish_time);
        content = (TextView) findViewById(R.id.topic_content);
        textReply = (TextView) findViewById(R.id.num_reply);
        textPraise = (TextView) findViewById(R.id.num_praise);
        replyContainer = (LinearLayout) findViewById(R.id.reply_container);
        splitLine = findViewById(R.id.split_line);
        czInfo = (LinearLayout) findViewById(R.id.icon_and_name);
        // Both start hidden. addReplyView shows the container when the first reply is added, and
        // the adapter sets the split line for each row.
        setReplysVisbility(GONE);
        setSplitLineVisibility(GONE);
        czInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the poster's profile needs a bound phone. A null, empty or 未绑定 value
                // sends the user to login instead.
                String phone = GlobalValue.getValue("user_phone").toString();
                if(phone == null||phone.equals("")||phone.equals("未绑定")){
                    Intent intent = new Intent(context,LoginActivity.class);
                    ((Activity)context).startActivityForResult(intent,505);
                }else {
                    JumpUtil.goUserInfoActivity(v.getContext(), czUid);
                }
            }
        });
        textPraise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking checks the login state rather than the phone binding used above.
                if (!LoginContext.INSTANCE.isLoginState()) {
                    Intent intent = new Intent(context,LoginActivity.class);
                    ((Activity)context).startActivityForResult(intent,505);
                } else {
                    Map<String,Object> param = new HashMap<>();
                    // The FloorVo comes from the tag the adapter sets on every bind, so the id is
                    // that of the floor this row currently shows.
                    param.put("id",((FloorVo)getTag(R.id.view_tag_vo)).getId());
                    try {
                        WebSocketUtil.send("agreeComment", param, new WebSocketCallBack() {
                            @Override
                            public void onSocketTimeOut(boolean noConnection) {
                                if (!isDestroyed) {
                                    Tips.serverTimeOut("agreeComment");
                                }
                            }

                            @Override
                            public void onSocketResult(String s) {
                                try {
                                    if (!isDestroyed) {
                                        JSONObject object = new JSONObject(s);
                                        // The result field is read as the new like total, and
                                        // optInt gives 0 if it is missing. The label then turns
                                        // the main color and stops taking clicks, so this row
                                        // cannot send a second like.
                                        int conut = object.optInt("result");
                                        textPraise.setText(conut + "赞");
                                        textPraise.setTextColor(getResources().getColor(R.color.main_color));
                                        textPraise.setClickable(false);
                                        Tips.toast("点赞成功");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // A tap elsewhere on the row opens the comment screen for this row's FloorVo, again only
        // when logged in.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginContext.INSTANCE.isLoginState()) {
                    Intent intent = new Intent(context,LoginActivity.class);
                    ((Activity)context).startActivityForResult(intent,505);
                } else {
                    JumpUtil.goCommentActivity(v.getContext(), (FloorVo) getTag(R.id.view_tag_vo));
                }
            }
        });
    }

    public void setSplitLineVisibility(int visibility) {
        splitLine.setVisibility(visibility);
    }

    public void setReplysVisbility(int visbility) {
        replyContainer.setVisibility(visbility);
    }

    public void setMaxShowReply(int num) {
        maxShowReply = num;
    }

    /**
     * The adapter calls this before adding replies, because a recycled row still holds the
     * previous floor's reply views.
     */
    public void clearReplys() {
        replyContainer.removeAllViews();
    }

    public void addReply() {

    }

    public void setCzIcon(String img) {
        ImgUtil.fill(czIcon, img, R.mipmap.img_photo_default);
    }

    public void setczName(CharSequence name) {
        this.czName.setText(name);
    }

    public void setPublishTime(CharSequence time) {
        this.publishTime.setText(time);
    }

    public void setContent(CharSequence content) {
        this.content.setText(content);
    }

    public void setReplyCount(int count) {
        this.replyCount = count;
        // The label is the count followed by 回复, so 12 shows as 12回复.
        textReply.setText(replyCount + "回复");
    }

    public void setPraiseCount(int count) {
        this.praiseCount = count;
        // The stored count is not changed by a successful like. That label text comes from the
        // server result instead.
        textPraise.setText(praiseCount + "赞");
    }

    public int getCzUid() {
        return czUid;
    }

    public void setCzUid(int czUid) {
        this.czUid = czUid;
    }

    public void addReplyView(ReplyView replyView) {
        replyContainer.addView(replyView);
        // Adding any reply also shows the container, undoing the GONE set in initView.
        setReplysVisbility(VISIBLE);
    }

    public void addMoreBtn() {
        TextView textView = new TextView(getContext());
        textView.setText("查看更多回复>>");
        textView.setTextColor(getResources().getColor(R.color.main_color));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 10dp bottom margin is converted to pixels for the screen density, and the link is
        // appended after the reply views.
        params.bottomMargin = DensityUtil.dip2px(getContext(), 10);
        replyContainer.addView(textView, params);
    }

    public void setAgreeColor(int color) {
        this.textPraise.setTextColor(color);
    }

    /**
     * True while the view is out of the window (a list may bring it back as a recycled row).
     * Socket callbacks can arrive then, and they check this flag so they neither touch detached
     * views nor show toasts.
     */
    private boolean isDestroyed;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A recycled row attached again clears the flag, so later socket results update it as
        // usual.
        isDestroyed = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is set before the superclass detaches the view, so a result arriving during
        // teardown is already ignored.
        isDestroyed = true;
        super.onDetachedFromWindow();
    }


}
