// Stand-in for the Alipay payment SDK (com.alipay.sdk.app). Billing stand-in: no Alipay service
// is present, so every payment answers unpaid (resultStatus "4000", payment failed) and never
// with the success code.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once with the keys the Alipay SDK answers with: resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付宝服务不可用");
        return result;
    }
}
