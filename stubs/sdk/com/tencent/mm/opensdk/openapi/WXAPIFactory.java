// Stand-in for WeChat OpenSDK's factory (com.tencent.mm.opensdk.openapi). Billing stand-in: the
// WeChat app is not there, so the handle it gives registers nothing, reports WeChat as not
// installed, sends no request (sendReq answers false, so no payment is ever made) and finds no
// WeChat answer in any intent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
