/*
 * Starts a WeChat app payment. pay() asks the server to create an order (payType=2), copies the
 * returned fields into a PayReq and hands it to the WeChat SDK through api. Here only failures of
 * the server request reach the callback; money and the prepayId go into static fields of
 * WXPayEntryActivity before the request is sent. The order request carries the WX_APP_ID tag, so
 * cancel() can drop it while pending.
 */
package com.talmero.booktime.pay.weixin;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talmero.booktime.bookdetail.BookApi;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.pay.Pay;
import com.talmero.booktime.pay.PayResultCallback;
import com.talmero.booktime.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPay implements Pay {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private int money;
    private String body;
    private String uid;
    private Activity activity;
    private IWXAPI api;
    private RequestQueue requestQueue;
    /**
     * Must be set before pay(), because both error paths call it without a null check.
     */
    private PayResultCallback callback;

    @Override
    public void pay() {
        preparePay();
    }

    @Override
    public void setPayResultListener(PayResultCallback payResultListener) {
        callback = payResultListener;
    }

    @Override
    public void cancel() {
        if(requestQueue != null) {
            requestQueue.cancelAll(WX_APP_ID);
        }
    }

    /**
     * Creates the request queue and the registered WeChat API, so pay() can be called right after
     * construction.
     */
    public WxPay(Activity activity, String uid, int money, String body) {
        this.activity = activity;
        this.uid = uid;
        this.money = money;
        this.body = body;
        requestQueue = Volley.newRequestQueue(activity);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(activity,
                WX_APP_ID);
        // 将该app注册到微信
        api.registerApp(WX_APP_ID);
        api.isWXAppInstalled();
    }

    private void preparePay() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // A result other than "ok" ends silently, with no callback and no PayReq.
                    if("ok".equals(result)) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        if (json != null) {

                            PayReq req = new PayReq();
                            // optString yields an empty string for a missing key, so an incomplete
                            // reply still produces a PayReq. The server key for the timestamp is
                            // the lower-case "timestamp".
                            req.appId = json.optString("appId");
                            req.partnerId = json.optString("partnerId");
                            req.prepayId = json.optString("prepayId");
                            req.nonceStr = json.optString("nonceStr");
                            req.timeStamp = json.optString("timestamp");
                            req.packageValue = "Sign=WXPay";
                            req.sign = json.optString("sign");
                            req.extData = "app data"; // optional
                            // Written before sendReq; the prepayId doubles as the order number
                            // stored there.
                            WXPayEntryActivity.money = money;
                            WXPayEntryActivity.orderNo = req.prepayId;
                            api.sendReq(req);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply reports a request failure, whereas a non-ok result reports
                    // nothing.
                    callback.onPayError("请求失败！");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onPayError("连接错误！");
            }
        };

        // Only body is URL-encoded; uid and the identity info are concatenated as given.
        String url = WebSocketUtil.hostInfo.getGetAndroidOrderUrl()+"?uid="+uid+"&amount="+money+"&payType=2&"+BookApi.getIdentifyInfo();
        if(body != null) {
            url = url + "&body=" + encode(body);
        }
        Request<String> request = new StringRequest(url, listener,errorListener);
        request.setTag(WX_APP_ID);
        requestQueue.add(request);
    }
    /**
     * Returns src unchanged if UTF-8 encoding throws.
     */
    private String encode(String src) {
        String encoded ="";
        try {
            encoded =  URLEncoder.encode(src,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encoded = src;
        }
        return encoded;
    }
}
