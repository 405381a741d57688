/*
 * Shows short messages to the user as toasts built on the application context, and holds fixed
 * texts for timeout, network and login errors. The entry points toast, serverTimeOut and
 * networkError all end in bookTosat, which shows a custom centered layout. testToast instead
 * reuses a plain text toast.
 */
package com.talmero.booktime.comm;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talmero.booktime.BuildConfig;
import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseApplication;

/**
 * 各种提示
 */
public class Tips {

    public static final String TIMEOUT_DEBUG = "服务器没有响应";
    public static final String TIMEOUT_RELEASE = "请求超时，请稍后重试";
    public static final String NETWORK_ERROR = "网络异常，请稍后重试";
    public static final String LOGIN_ERROR = "启动异常，请稍后重试";
    public static final String PHONE_LOGIN_ERROR = "登陆异常，请稍后重试";
    private static Toast toast;
    static Toast bookToast;

    public static void testToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // One Toast is created and afterwards only has its text replaced, so repeated calls
            // update the same toast.
            if (toast == null) {
                toast = Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT);
            }
            toast.setText(msg);
            toast.show();
        }
    }

    public static void toast(String msg) {
        bookTosat(msg);
    }

    public static void serverTimeOut(String cmd) {
        // Debug builds append the command name to the message, while release builds show the
        // generic timeout text.
        Tips.toast(BuildConfig.DEBUG ? TIMEOUT_DEBUG + "：" + cmd : TIMEOUT_RELEASE);
    }

    public static void networkError() {
        Tips.toast("网络异常，请稍后重试");
    }

    public static void bookTosat(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // A new view is inflated on each call and set on the single reused bookToast.
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.view_toast, null);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            if (!TextUtils.isEmpty(msg)) {
                tv1.setText(msg);
                if (bookToast == null) {
                    bookToast = new Toast(BaseApplication.getInstance());
                }
                bookToast.setGravity(Gravity.CENTER, 0, 0);
                bookToast.setDuration(Toast.LENGTH_SHORT);
                bookToast.setView(view);
                bookToast.show();
            }
        }
    }

    /**
     * Wraps a message in a Runnable so that toast can be run wherever a Runnable is accepted.
     */
    public static class ToastRunnable implements Runnable {
        private String str;

        public ToastRunnable(String str) {
            this.str = str;
        }

        @Override
        public void run() {
            toast(str);
        }
    }

}
