/*
 * Builds a full-screen, transparent, focusable popup from a layout once, then binds it to a user
 * in init, which must run before show. The follow button flips a local flag, sends it with
 * RequestUtil and relabels itself without waiting for an answer. The home button closes the card
 * and opens the user's page through JumpUtil.
 */
package com.talmero.booktime.views.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.methods.RequestUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.chatroom.ChatroomUserItemVo;

/**
 * The user card a chat room shows when a name in the chat is tapped: avatar, name, follow or
 * unfollow, and a way to the user's page. Tapping outside the card closes it.
 */
public class CenterInfoPopWindow extends PopupWindow {

    private final Context context;
    private final View view;
    /**
     * Replaced by each init; the click handlers read this field, so they act on the latest user.
     */
    private ChatroomUserItemVo user;
    private boolean following;

    public CenterInfoPopWindow(Context context) {
        // Covering the whole window lets the root view's click listener catch taps around the
        // card.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.popwindow_center_info, null);
        setContentView(view);
        setFocusable(true);
        // A fully transparent background behind the card.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.PopupAnimation);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Fills the card with this user, as getFriendsDetail returned them. */
    public void init(ChatroomUserItemVo user) {
        this.user = user;
        ImgUtil.fill((ImageView) view.findViewById(R.id.center_info_icon), user.getUserImg(), R.mipmap.img_photo_default);
        ((TextView) view.findViewById(R.id.center_info_name)).setText(user.getUserName());
        following = user.getGuanzhu();
        final TextView follow = (TextView) view.findViewById(R.id.center_info_follow);
        // The label names the action a tap would take, not the current state.
        follow.setText(following ? "取消关注" : "关注TA");
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped before sending so the request carries the new state.
                following = !following;
                RequestUtil.sendGuanzhuRequest(context, CenterInfoPopWindow.this.user.getUserId(), following);
                follow.setText(following ? "取消关注" : "关注TA");
            }
        });
        view.findViewById(R.id.center_info_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                JumpUtil.goUserInfoActivity(context, CenterInfoPopWindow.this.user.getUserId());
            }
        });
    }

    /** Shows the card in the middle of the screen. */
    public void show() {
        // The context must be an Activity, since its window's decor view anchors the popup.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
