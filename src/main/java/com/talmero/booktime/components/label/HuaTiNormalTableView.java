/*
 * Shows one topic card with title, time, content and comment count. A tap on the card opens the
 * topic detail, and the delete icon removes the topic over the websocket after a confirm dialog.
 * initData reads four JSON blocks that share the same dataType, size and bold fields, then binds
 * both click listeners to the huatiId of that call, replacing any earlier ones. The delete reply
 * is passed on as an empty Message to a handler taken from WebSocketUtil's pool, and the attach
 * and detach callbacks keep the isDestroyed flag in step with the window.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;

import java.util.HashMap;

import org.json.JSONObject;

public class HuaTiNormalTableView extends RelativeLayout implements AppComponent {


    private TextView title;
    private TextView time;
    private TextView content;
    private TextView commentNum;
    private ImageView delBtn;
    private Context context;
    /**
     * Set on detach so that late socket callbacks skip UI work. Cleared again on attach.
     */
    private boolean isDestroyed;

    public HuaTiNormalTableView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_huati_normal, this);
        title = (TextView) findViewById(R.id.huati_normal_title);
        time = (TextView) findViewById(R.id.huati_normal_author);
        content = (TextView) findViewById(R.id.huati_normal_content);
        commentNum = (TextView) findViewById(R.id.huati_normal_num);
        delBtn = (ImageView) findViewById(R.id.huati_normal_del);
    }

    @Override
    public void initData(JSONObject data) throws Exception {
        // Final so that the click and delete callbacks can capture it; a missing or non-integer
        // huatiId throws from getInt before any view is changed.
        final int huatiId = data.getInt("huatiId");
        JSONObject titleJsonObject = data.getJSONObject("title");
        JSONObject timeJsonObject = data.getJSONObject("time");
        JSONObject contentJsonObject = data.getJSONObject("content");
        JSONObject commentNumJsonObject = data.getJSONObject("commentNum");

        // dataType 0 means the literal data; any other value uses data as a GlobalValue key. The
        // three blocks below follow the same rule.
        if (titleJsonObject.getInt("dataType") == 0) {
            title.setText(titleJsonObject.getString("data"));
        } else {
            title.setText(String.valueOf(GlobalValue.getValue(titleJsonObject.getString("data"))));
        }
        // Integer halving, so 28 gives 14, applied in the TextView's default sp unit.
        title.setTextSize(titleJsonObject.getInt("size") / 2);
        if (titleJsonObject.getBoolean("bold")) {
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        if (timeJsonObject.getInt("dataType") == 0) {
            // data must parse as a long, which TimeUtil.long2Time formats as yyyy-MM-dd HH:mm; a
            // non-numeric string throws NumberFormatException out of initData.
            time.setText(TimeUtil.long2Time(Long.valueOf(timeJsonObject.getString("data")), "yyyy-MM-dd HH:mm"));
        } else {
            // Here the GlobalValue result is turned into a string and then parsed, so it too must
            // read as a whole number.
            time.setText(TimeUtil.long2Time(Long.valueOf(String.valueOf(GlobalValue.getValue(timeJsonObject.getString("data")))), "yyyy-MM-dd HH:mm"));
        }
        time.setTextSize(timeJsonObject.getInt("size") / 2);
        if (timeJsonObject.getBoolean("bold")) {
            time.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            time.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }


        if (contentJsonObject.getInt("dataType") == 0) {
            content.setText(contentJsonObject.getString("data"));
        } else {
            content.setText(String.valueOf(GlobalValue.getValue(contentJsonObject.getString("data"))));
        }
        content.setTextSize(contentJsonObject.getInt("size") / 2);
        if (contentJsonObject.getBoolean("bold")) {
            content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            content.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }


        if (commentNumJsonObject.getInt("dataType") == 0) {
            commentNum.setText(commentNumJsonObject.getString("data"));
        } else {
            commentNum.setText(String.valueOf(GlobalValue.getValue(commentNumJsonObject.getString("data"))));
        }
        commentNum.setTextSize(commentNumJsonObject.getInt("size") / 2);
        if (commentNumJsonObject.getBoolean("bold")) {
            commentNum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            commentNum.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }


        // Set on every initData call, so a reused view always opens the topic it currently shows.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.gotoHuatiDetail(context, huatiId);
            }
        });
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(context).setTitle("是否删除话题?")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    HashMap<String,Object> body = new HashMap<>();
                                    // The room id comes from global state at the moment of
                                    // deletion, not from the card's JSON.
                                    body.put("roomId",GlobalValue.getValue("chatroom_id"));
                                    body.put("topicId",huatiId);
                                    // The card is not removed here; the view only reacts when the
                                    // server replies or the send times out.
                                    WebSocketUtil.send("removeTopic", body, new WebSocketCallBack() {
                                        @Override
                                        public void onSocketTimeOut(boolean isSendSuccess) {
                                            if (!isDestroyed) {
                                                Tips.serverTimeOut("removeTopic");
                                            }
                                        }

                                        @Override
                                        public void onSocketResult(String result) {
                                            if (!isDestroyed) {
                                                // Pool key 10 selects the handler that gets
                                                // notified; the Message is empty, so the reply text
                                                // itself is not passed on.
                                                Handler localHandler = WebSocketUtil.getLocalHandlerPool().get(10);
                                                localHandler.sendMessage(new Message());
                                            }
                                        }
                                    });

                                } catch (Exception ex) {
                                    // Exceptions thrown while building or sending the request are
                                    // only printed, and no toast follows.
                                    ex.printStackTrace();
                                }
                            }
                        }).setNegativeButton("取消", null).create();
                dialog.show();
            }
        });
    }

    @Override
    public String getStyleId() {
        return "HuaTiNormalTableView";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared after super, so a view attached again after a detach handles socket replies
        // again.
        isDestroyed = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        isDestroyed = true;
        super.onDetachedFromWindow();
    }


}
