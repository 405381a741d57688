/*
 * Looks up whether a numeric feature code is flagged in a JSON object stored in GlobalValue under
 * "redpoint". It returns false when that value is empty or missing, cannot be parsed, or lacks the
 * code.
 */
package com.talmero.booktime.comm;

import android.text.TextUtils;

import com.talmero.booktime.components.value.GlobalValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红点机制
 */

public class ReadPoingHelper {
    /**
     * 是否有红点提示
     *
     * @param codeIfno 功能点代码
     */
    public static boolean hasRedPoint(int codeIfno) {
        boolean hasRedPoint = false;
        // JSON keys are strings, so code 5 is looked up as the key "5".
        String code = String.valueOf(codeIfno);
        String redpoint = GlobalValue.getValue("redpoint");
        if (!TextUtils.isEmpty(redpoint)) {
            try {
                JSONObject json = new JSONObject(redpoint);
                if (json.has(code)) {
                    // A value that cannot be read as a boolean throws JSONException, which is
                    // caught below, so the result stays false.
                    hasRedPoint = json.getBoolean(code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hasRedPoint;
    }
}
