/*
 * Full-screen popup announcing a timed room session: its time, room name and money amount, with a
 * close button and a go button. The constructor inflates the view, fills it, and wires the clicks;
 * open creates one and shows it centered, and updataInfo refreshes an existing one and shows it
 * again if hidden. The go button sends users who are not logged in to LoginActivity, and everyone
 * else to the chat room for the stored roomId. On dismiss the host activity's window alpha is set
 * back to 1.0.
 */
package com.talmero.booktime.chatroom_v3;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TipDatiWindow extends PopupWindow {

    /**
     * Held weakly so the popup does not keep the context alive; backgroundAlpha casts it to
     * Activity, so the context must be an Activity that still exists when the popup is dismissed.
     */
    private WeakReference<Context> context;

    View datiTipView;
    TextView tvMoney, tvTime, tvName;
    ImageView btGo, imgBg;
    int hour, min, money, roomId;
    String name;

    public TipDatiWindow(final Context context, int hour, int min, int money, int roomId, String name, Bitmap bitmap) {
        this.context = new WeakReference<Context>(context);
        this.hour = hour;
        this.min = min;
        this.money = money;
        this.roomId = roomId;
        this.name = name;

        // Fills the parent, and takes focus and outside touches, so the popup covers the whole
        // window.
        this.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        this.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        setBackgroundDrawable(null);

        datiTipView = LayoutInflater.from(context).inflate(R.layout.view_dati_tip, null);
        this.setContentView(datiTipView);

        btGo = datiTipView.findViewById(R.id.img_go_dati);
        imgBg = datiTipView.findViewById(R.id.img_join);
        tvMoney = datiTipView.findViewById(R.id.tv_money);
        tvName = datiTipView.findViewById(R.id.tv_room_name);
        tvTime = datiTipView.findViewById(R.id.tv_time);

        // Only minutes are zero-padded: hour 9 and min 5 give "9:05场", while hour 7 and min 30
        // give "7:30场".
        String s = "";
        if (min < 10) {
            s = "0" + min;
        } else {
            s = min + "";
        }
        tvTime.setText(hour + ":" + s + "场");
        if (name != null) {
            tvName.setText(name+"专场");
        }

        tvMoney.setText("");
        // The whole phrase is built first, then the amount inside it is colored with
        // R.color.money; money 100 highlights "100".
        String temp = String.valueOf(money);
        String str = "瓜分" + temp + "元";
        tvMoney.setText(StringUtil.colorKeyWords(str, temp, context.getResources().getColor(R.color.money)));

        if (bitmap != null) {
            imgBg.setImageBitmap(bitmap);
        }

        ImageView imageClose = datiTipView.findViewById(R.id.img_close);

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A user who is not logged in is sent to login and the popup stays open; nothing
                // happens if the context has already been collected.
                if (!LoginContext.INSTANCE.isLoginState()) {
                    //前去登录
                    if (TipDatiWindow.this.context.get() != null) {
                        Intent intent = new Intent(TipDatiWindow.this.context.get(), LoginActivity.class);
                        TipDatiWindow.this.context.get().startActivity(intent);
                    }
                } else {
                    Map<String, Object> args = new HashMap<>();
                    args.put("roomId", TipDatiWindow.this.roomId);
                    try {
                        // It uses the roomId field, which updataInfo can change, and dismisses
                        // only if the jump does not throw.
                        JumpUtil.gotoChatroomActivity(context, TipDatiWindow.this.roomId, "", 0);
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        this.setAnimationStyle(R.style.PopupAnimation);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
    }

    /**
     * Updates the shown time, name, money and the roomId field; the stored hour, min, money and
     * name fields keep their constructor values.
     */
    public void updataInfo(View view, Context context, int hour, int min, int money, int roomId, String name, Bitmap bitmap) {
        String s = min < 10 ? "0" + min : min + "";
        tvTime.setText(hour + ":" + s + "场");
        if (name != null) {
            tvName.setText(name+"专场");
        }

        tvMoney.setText("");
        String temp = String.valueOf(money);
        String str = "瓜分" + temp + "元";
        this.roomId = roomId;
        tvMoney.setText(StringUtil.colorKeyWords(str, temp, context.getResources().getColor(R.color.money)));
        // Shows the popup only when it is hidden, so a popup that is already visible is just
        // refreshed in place.
        if (!isShowing()) {
            showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    //设置所在Activity窗口的透明度
    private void backgroundAlpha(float bgAlpha) {
        // This throws if the context was not an Activity or has already been collected.
        Activity activity = (Activity) context.get();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }


    public static TipDatiWindow open(View view, Context context, int hour, int min, int money, int roomId, String name, Bitmap bitmap) {
        TipDatiWindow popWindow = new TipDatiWindow(context, hour, min, money, roomId, name, bitmap);

        // On API 21 and above, the private field mLayoutInScreen is set by reflection so the popup
        // is laid out against the whole screen; if this fails, the error is printed and the popup
        // is shown anyway.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popWindow, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        return popWindow;
    }

}
