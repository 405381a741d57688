/*
 * Reacts to connectivity-change broadcasts by refreshing the shared NetUtils state. It then
 * reconnects the WebSocket when the network is available and LoginContext reports a network login,
 * and posts a NetStateChangeEvent on EventBus.
 */
package com.talmero.booktime.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.comm.NetUtils;
import com.talmero.booktime.comm.websocket.WebSocketUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 广播注册方式：
 *  1.直接注册写在manifest里面，不受组件生命周期影响.受限广播（android8.0以上）：
 *  由系统定义，在manifest注册的静态广播（前提是有对应的系统权限）也不会收到通知。
 *  2.通过Context.registerReceiver()方法动态注册的广播：会随着组件结束而销毁，所以不会泄露。
 */

public class MyBroadCastReceiver extends BroadcastReceiver {
    static final String ACTION_NETCHANGED="android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Held per receiver instance, so each newly registered receiver skips its own first broadcast
     * on API 24 and above.
     */
    private boolean isFirst=true;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(ACTION_NETCHANGED)){
            NetUtils netUtils = NetUtils.getInstance();
            // NetUtils is updated even for the skipped first broadcast, so its state stays
            // current.
            netUtils.updateNetState();
            //android 7.0以上系统注册时会立即收到一次广播，忽略第一次
            if(Build.VERSION.SDK_INT<24||!isFirst) {
                if(NetUtils.getInstance().isNetAvailable()&&LoginContext.INSTANCE.isNetWorkLogin())
                {
                    WebSocketUtil.reconnect();
                }
                //通知网络状态变化
                EventBus.getDefault().post(new NetStateChangeEvent(netUtils.isNetAvailable()));
            }

            if(isFirst){
                isFirst=false;
            }
        }
    }

}
