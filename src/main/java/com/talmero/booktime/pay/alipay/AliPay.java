/*
 * Runs an Alipay app payment in three stages. pay() asks the server to create an order (payType=1)
 * and keeps its orderNo. The order parameters built from it are kept in orderInfo and sent back to
 * the server for signing. The signed string goes to the Alipay SDK on a worker thread, and
 * mHandler turns the SDK result into a callback. Both HTTP requests carry the ALI_APPID tag, so
 * cancel() can drop whichever one is pending, but not a payment already handed to the SDK.
 */
package com.talmero.booktime.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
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
import com.reyun.tracking.sdk.Tracking;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPay implements Pay {
    /**
     * Passed to the order builder as the app id, and also used as the Volley tag for every request
     * this class queues.
     */
    public static final String ALI_APPID = "YOUR_ALIPAY_APP_ID";
    private String uid;
    /**
     * Sent to the server and to the order builder unchanged. For tracking it is divided by 100, so
     * 1250 is reported as 12.5 CNY.
     */
    private int money;
    private String body;

    private PayResultCallback callback;

    /**
     * Set from the order-creation response and later reported to Tracking after a successful
     * payment.
     */
    String orderNo;

    /**
     * orderInfo followed by &sign= and the URL-encoded server signature; read by the payment
     * thread.
     */
    private String fullOrder;
    private RequestQueue requestQueue;
    public AliPay(Activity context, String uid, int money, String body) {
        requestQueue = Volley.newRequestQueue(context);
        this.context = context;
        this.uid = uid;
        this.money = money;
        this.body = body;
    }

    @Override
    public void pay() {
        preparePay(uid, money, body);
    }

    @Override
    public void setPayResultListener(PayResultCallback payResultListener) {
        callback = payResultListener;
    }

    @Override
    public void cancel() {
        // Removes only requests tagged with ALI_APPID, which are the two requests queued by
        // preparePay and getOrderInfo.
        if(requestQueue != null) {
            requestQueue.cancelAll(ALI_APPID);
        }
    }

    /**
     * Unsigned order string built in preparePay's response. getOrderInfo sends it for signing, and
     * the signing listener puts it in front of the signature.
     */
    private String orderInfo;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private Activity context;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs AliPay. That thread must have a Looper, and the Toasts and callbacks below run on
     * it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if(callback != null) {
                            callback.onPaySucccess();
                            Tracking.setPayment(orderNo,"alipay","CNY",money/100.00f);
                        }

                    } else {
                        // Any status other than 9000 passes the SDK's result text to onPayError.
                        if(callback != null) {
                            callback.onPayError(resultInfo);
                        }
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(context,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(context,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Handles the signing reply requested by getOrderInfo. A result other than "ok", or a JSON
     * error, ends the payment with no callback.
     */
    private Response.Listener listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String result = jsonObject.getString("result");
                if("ok".equals(result)) {
                    JSONObject json = jsonObject.getJSONObject("data");
                    String sign = json.getString("sign");
                    fullOrder = orderInfo + "&sign=" + encode(sign);
                    // payV2 blocks until the Alipay flow finishes, so it runs on its own thread
                    // and the result map travels back through mHandler.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(context);
                            Map<String, String> result = alipay.payV2(fullOrder, true);
                            Log.i("msp", result.toString());

                            // SDK_PAY_FLAG routes the map to the payment branch of handleMessage.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Used only for the signing request; a failure there reports a connection error to the
     * callback.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if(callback != null) {
                callback.onPayError("连接失败请稍后重试");
            }
        }
    };
    /**
     * Requests a new order for uid and money. On "ok" it stores orderNo and orderInfo and chains
     * into getOrderInfo; failures at this stage are only logged, so the callback hears nothing.
     */
    private void preparePay(final String uid, final int money, String body) {
        // uid and the identity info are concatenated as given; body is the only parameter this
        // method encodes.
        String url = WebSocketUtil.hostInfo.getGetAndroidOrderUrl()+"?uid="+uid+"&amount="+money+"&payType=1&"+BookApi.getIdentifyInfo();
        if(body != null) {
            url += "&body="+ encode(body);
        }
        // This local listener shadows the field of the same name; the field's listener handles the
        // later signing reply.
        Response.Listener listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if("ok".equals(result)) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        orderNo = json.getString("orderNo");
                        // The parameter map becomes one string, kept in orderInfo because the
                        // signing listener needs it again to form fullOrder.
                        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(ALI_APPID, true,orderNo, money);
                        orderInfo = OrderInfoUtil2_0.buildOrderParam(params);
                        getOrderInfo(orderInfo);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("",volleyError.toString());
            }
        };
        Request<String> request = new StringRequest(url, listener,errorListener);
        String tag = ALI_APPID;
        request.setTag(tag);
        requestQueue.add(request);
    }
    /**
     * Sends the whole unsigned order string, URL-encoded, for signing; the reply goes to the
     * listener and errorListener fields.
     */
    private void getOrderInfo(String strOrderInfo) {
        final String url = WebSocketUtil.hostInfo.getGetAlipaySign()+"?orderInfo="+encode(strOrderInfo)+"&"+ BookApi.getIdentifyInfo();
        Request<String> request = new StringRequest(url, listener,errorListener);
        String tag = ALI_APPID;
        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * URL 编码，失败时返回原字符串
     */
    private String encode(String str) {
        String target = str;
        try {
            target = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return target;
    }
}
