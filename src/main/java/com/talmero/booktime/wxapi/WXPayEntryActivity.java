package com.talmero.booktime.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talmero.booktime.account.RechargeActivity;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.pay.weixin.WxPay;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat opens with the outcome of the payment WxPay sent. WxPay hands over the amount
 * (money, in fen) and the order (orderNo, its prepay id) before sending, since WeChat's answer
 * carries neither. A paid order goes on to the recharge success screen.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static int money;
    public static String orderNo;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxPay.WX_APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0) {
            Tracking.setPayment(orderNo, "weixinpay", "CNY", money / 100.00f);
            startActivity(RechargeActivity.successIntent(this, money));
        } else {
            Tips.toast("支付未完成");
        }
        finish();
    }
}
