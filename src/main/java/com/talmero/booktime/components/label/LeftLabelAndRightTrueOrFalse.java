/*
 * Renders a styled label beside a switch whose state comes from a GlobalValue key and is written
 * back over the websocket whenever the user toggles it. initData fills the label, resolves
 * switchKey and the initial checked state from "right", and then attaches a listener that calls
 * save with that key and the new state. Each save builds a request, records it in requests, and
 * sends a "setting" call. When the view is detached, the recorded list is passed to
 * WebSocketUtil.removeRequest.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.comm.websocket.request.SimpleCallRequest;
import com.talmero.booktime.comm.websocket.request.WebSocketRequest;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftLabelAndRightTrueOrFalse extends RelativeLayout implements AppComponent {
    private TextView leftTextView;
    private SwitchCompat switchView;
    /**
     * Grows by one entry per toggle and is never cleared; this is the list handed over on detach.
     */
    private List<WebSocketRequest> requests = new ArrayList<>();
    /**
     * Set by initData and read when the switch changes, so a toggle uses the key from the most
     * recent initData. It stays null if "right" was never present.
     */
    private String switchKey;
    private Context context;

    public LeftLabelAndRightTrueOrFalse(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_and_right_switch, this);
        leftTextView = (TextView) findViewById(R.id.label_and_switch_text);
        switchView = (SwitchCompat) findViewById(R.id.label_and_switch_switch);
    }

    @Override
    public void initData(JSONObject json) throws Exception {
        JSONObject left = json.getJSONObject("left");
        JSONObject right = json.optJSONObject("right");
        if (left.getInt("dataType") == 0) {
            this.leftTextView.setText(left.getString("data"));
        } else {
            this.leftTextView.setText(String.valueOf(GlobalValue.getValue(left.getString("data"))));
        }
        this.leftTextView.setTextSize(left.getInt("size") / 2);
        if (left.getBoolean("bold")) {
            this.leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            this.leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        if (right != null) {
            // Defaults to checked; only a successful read of the key and its value replaces this.
            Boolean checked = true;
            try {
                switch (right.getInt("dataType")) {
                    case 0:
                        switchKey = right.getString("data");
                        break;
                }
                // Any earlier value taken from "data" is overwritten here. If "key" is missing,
                // the JSONException skips the lookup, and for dataType 0 switchKey keeps the
                // "data" string.
                switchKey = right.getString("key");
                // Boolean.valueOf(String) is true only for "true" ignoring case. A stored "TRUE"
                // checks the switch, while "1" or "yes" unchecks it.
                checked = Boolean.valueOf(String.valueOf(GlobalValue.getValue(switchKey)));
            }
            catch (JSONException e){
                // missing fields leave the switch checked
            }

            // On the first initData the listener below is not yet attached, so this call sends no
            // save. On a later initData the earlier listener is still attached and fires if the
            // state changes.
            this.switchView.setChecked(checked);
        }

        this.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                save(switchKey,b);
            }
        });

    }

    /**
     * The value sent is the boxed switch state. The success toast depends only on the reply
     * parsing as a JSON object; a reply that fails to parse, or an exception from send, shows the
     * failure toast. The request is added to requests before sending, so it is recorded even if
     * send throws.
     */
    private void save(String key, Object value) {
        WebSocketRequest req = new SimpleCallRequest(new WebSocketCallBack() {
            @Override
            public void onSocketTimeOut(boolean toBeContinue) {

            }

            @Override
            public void onSocketResult(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    String result = json.optString("result");
                    Tips.toast("设置成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Tips.toast("设置失败");
                }
            }
        });
        Map<String,Object> param = new HashMap<>();
        param.put("key",key);
        param.put("value",value);
        requests.add(req);
        try {
            WebSocketUtil.send("setting",param,req);
        }
        catch (Exception e){
            Tips.toast("设置失败");
        }
    }

    @Override
    public String getStyleId() {
        return LeftLabelAndRightTrueOrFalse.class.getSimpleName();
    }
    WebSocketCallBack webSocketCallBack = new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean toBeContinue) {

        }

        @Override
        public void onSocketResult(String res) {

        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Hands over every save request this view has made, including ones already answered,
        // before the normal detach.
        WebSocketUtil.removeRequest(requests);
        super.onDetachedFromWindow();
    }
}
