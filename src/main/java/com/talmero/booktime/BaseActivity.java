/*
 * Sends socket requests through WebSocketUtil, each wrapped with this activity in a
 * ContextCallBackRequest, and keeps at most one TipDatiWindow for the activity. The invitation
 * first loads its picture through prepareShowDatiTipView, and success and failure both end in
 * showDatiTipView. That method opens the window the first time and updates it afterwards.
 * onDestroy dismisses the window if it is still showing. Both methods check isFinishing, because
 * the picture arrives asynchronously and the activity may be ending by then.
 */
package com.talmero.booktime;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talmero.booktime.chatroom_v3.TipDatiWindow;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.comm.websocket.request.ContextCallBackRequest;

import java.util.Map;

/**
 * Base of every screen: sends socket requests whose answers are dropped once the screen is gone,
 * and shows the quiz invitation over whatever the screen shows.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until the first invitation; after that the same window is reused for every later
     * invitation.
     */
    private TipDatiWindow tipDatiWindow;

    public Activity getActivityContext() {
        return this;
    }

    /**
     * Sends a socket command; the callback (may be null) runs only while this activity lives.
     */
    public void sendRequest(String cmd, Map<String, Object> params, WebSocketCallBack callBack) {
        // Any exception from sending is printed and swallowed, so the caller gets no error back.
        try {
            WebSocketUtil.send(cmd, params, new ContextCallBackRequest(this, callBack));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the invitation picture, then opens the quiz invitation, or refreshes the one shown.
     */
    public void prepareShowDatiTipView(final int hour, final int min, final int money, final int roomId,
                                       final String name, String imgUrl) {
        // A finishing activity gets no invitation and starts no picture load.
        if (isFinishing()) {
            return;
        }
        // A null or empty url skips Glide and shows the invitation without a picture.
        if (TextUtils.isEmpty(imgUrl)) {
            showDatiTipView(hour, min, money, roomId, name, null);
            return;
        }
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                showDatiTipView(hour, min, money, roomId, name, resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load still shows the invitation, only with a null picture.
                showDatiTipView(hour, min, money, roomId, name, null);
            }
        });
    }

    private void showDatiTipView(int hour, int min, int money, int roomId, String name, Bitmap bitmap) {
        // Checked again here because the picture can arrive after the activity has started
        // finishing.
        if (isFinishing()) {
            return;
        }
        // The first call anchors a new window to the decor view; later calls pass the new values
        // to that window instead of opening a second one.
        if (tipDatiWindow == null) {
            tipDatiWindow = TipDatiWindow.open(getWindow().getDecorView(), this, hour, min, money, roomId, name, bitmap);
        } else {
            tipDatiWindow.updataInfo(getWindow().getDecorView(), this, hour, min, money, roomId, name, bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a window that is still showing before the activity goes away.
        if (tipDatiWindow != null && tipDatiWindow.isShowing()) {
            tipDatiWindow.dismiss();
        }
        super.onDestroy();
    }
}
