/*
 * Shows a popup menu on another user's profile with a friend row and a follow row, whose labels
 * and actions depend on the isFriend and isFollow flags passed in. Picking a row dismisses the
 * popup and then opens the add-friend screen, confirms and sends a delete-friend request, or sends
 * a follow or unfollow request. Outcomes go back through two Handlers as Bundles with the boolean
 * keys isFriend and isFollow. The popup never updates its own flags, so its labels stay as they
 * were at construction.
 */
package com.talmero.booktime.views.popwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.methods.RequestUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UserInfoRightPopWindow extends PopupWindow {

    /**
     * Current user's id, read from the locally stored user info in initData; only the
     * delete-friend request uses it.
     */
    private Integer myId;
    private Integer targetId;
    /**
     * Snapshots of the relationship at construction, used both for the labels and for the click
     * branches; no click changes them.
     */
    private boolean isFriend;
    private boolean isFollow;

    private Context context;
    private View view;
    private ListView listView;

    private Handler friendHandler;
    private Handler followHandler;

    private List<String> list;

    private String targetName;
    private String targetImg;

    public UserInfoRightPopWindow(Context context, int with, int height, int targetId, boolean isFriend, boolean isFollow, String targetName, String targetImg, Handler friendHandler, Handler followHandler) {
        this.context = context;
        this.targetId = targetId;
        this.isFriend = isFriend;
        this.isFollow = isFollow;
        this.friendHandler = friendHandler;
        this.followHandler = followHandler;
        this.targetName=targetName;
        this.targetImg=targetImg;
        setWidth(with);
        setHeight(height);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), (Bitmap) null));
        view = LayoutInflater.from(context).inflate(R.layout.popwindow_title_right, null);
        setContentView(view);
        setAnimationStyle(R.style.PopupAnimation);
        initData(this);
    }

    private void initData(UserInfoRightPopWindow pop) {
        try {
            // If the stored JSON has no readable uid, the exception is swallowed and myId stays
            // null.
            myId = LocalFileUtil.INSTANCE.getUserInfo().getInt("uid");
        } catch (JSONException e) {
        }
        listView = (ListView) view.findViewById(R.id.title_list);
        // These strings only fix the row count at two. getView writes the real labels from the
        // flags, so row 0 reads 删除好友 when the users are already friends and row 1 reads 取消关注 when
        // the user already follows the target.
        list = new ArrayList<>();
        list.add("添加好友");
        list.add("关注TA");

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int i) {
                return list.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_title_popwindow, null);
                }
                ImageView left = (ImageView) convertView.findViewById(R.id.title_popwindow_img);
                TextView right = (TextView) convertView.findViewById(R.id.title_popwindow_text);
                //右边
                if (i == 0) {
                    if (isFriend) {
                        right.setText("删除好友");
                    } else {
                        right.setText("添加好友");
                    }
                } else {
                    if (isFollow) {
                        right.setText("取消关注");
                    } else {
                        right.setText("关注TA");
                    }
                }
                //左边
                left.setVisibility(View.GONE);
                return convertView;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop.dismiss();
                if (position == 0) {
                    // When the users are not yet friends, no request is sent here; the add-friend
                    // screen receives the target's id, name and image.
                    if (!isFriend) {//添加好友
                        //跳转到添加好友页面
                        JumpUtil.gotoAddFriendActivity(context, targetId,targetName,targetImg);
                    } else {//删除好友
                        // Holds the checkbox state for the dialog, in an array so the inner
                        // listeners can write and read it. Index 0 matches the single 同时取消关注
                        // option and starts true, so unfollowing stays on unless the user unticks
                        // it.
                        final boolean[] checked = new boolean[]{true, false};
                        String[] arrayFruit = new String[]{"同时取消关注"};
                        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("是否删除好友?")
                                .setMultiChoiceItems(arrayFruit, checked, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        checked[which] = isChecked;
                                    }
                                }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Bundle bundle = new Bundle();
                                        // With the box still ticked, both requests go out and the
                                        // Bundle also carries isFollow false. In either case the
                                        // delete-friend request is sent and isFriend false is
                                        // reported.
                                        if (checked[0]) {
                                            bundle.putBoolean("isFollow", false);
                                            //删除好友&取消关注请求
                                            RequestUtil.sendDeleteFriend(context, myId, targetId);
                                            RequestUtil.sendGuanzhuRequest(context, targetId, false);
                                        } else {
                                            //删除好友请求
                                            RequestUtil.sendDeleteFriend(context, myId, targetId);
                                        }
                                        bundle.putBoolean("isFriend", false);
                                        Message msg = new Message();
                                        msg.setData(bundle);
                                        // friendHandler gets a message only after the user
                                        // confirms; cancelling the dialog reports nothing.
                                        friendHandler.sendMessage(msg);
                                    }
                                }).setNegativeButton("取消", null).create();
                        dialog.show();
                    }
                } else {//关注 or 取消关注
                    //关注&取消关注请求
                    RequestUtil.sendGuanzhuRequest(context, targetId, !isFollow);
                    // The follow row requests the opposite of the current follow state and reports
                    // that same value. For example, with isFollow true it sends false to the
                    // server and posts isFollow false.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFollow", isFollow ? false : true);
                    Message msg = new Message();
                    msg.setData(bundle);
                    followHandler.sendMessage(msg);
                }
            }
        });
    }
}
