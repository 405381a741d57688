/*
 * Lets the user turn part of a cash balance, passed in the "cash" intent extra, into diamonds
 * through the socket request channel inherited from AppActivity. A TextWatcher tidies the typed
 * yuan amount and, after each edit, converts it to hundredths in exchangeMoney and calls
 * setExchangeState. setExchangeState sets canDoChange, the button's enabled state and the balance
 * line. The exchange button reaches doExchange, which sends a request only while canDoChange is
 * true. An "ok" reply opens the success screen with the spent and gained amounts and closes this
 * screen.
 */
package com.talmero.booktime.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends AppActivity {

    @BindView(R.id.exchange_number)
    EditText exchangeNumber;
    @BindView(R.id.exchange_all)
    TextView exchangeAll;
    @BindView(R.id.bt_exchange)
    TextView btExchange;
    @BindView(R.id.tv_yu_e)
    TextView tvYuE;
    /**
     * Balance in the same hundredths units as exchangeMoney. It is 0 when the extra is absent, and
     * then the exchange-all link is hidden.
     */
    private int cash;
    /**
     * Last parsed amount in hundredths, kept for the request and for the success extras. It is
     * reset to 0 when the text cannot be parsed.
     */
    private int exchangeMoney;



    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.exchange_all:
                    // 全部兑换
                    exchangeNumber.setText(moneyUtil.getShowMomey(cash));
                    exchangeNumber.setSelection(exchangeNumber.getText().toString().length());
                    break;
                case R.id.bt_exchange:
                    doExchange();// 兑换
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        ButterKnife.bind(this);
        cash = getIntent().getIntExtra("cash", 0);
        setTitle("兑换钻石");
        String tem = moneyUtil.getShowMomey(cash);
        tvYuE.setText("当前余额" + tem + "元");
        btExchange.setOnClickListener(clickListener);
        exchangeAll.setOnClickListener(clickListener);
        // Start disabled with the normal balance text, because the field is still empty.
        setExchangeState(false, false);
        if (cash == 0) {
            exchangeAll.setVisibility(View.INVISIBLE);
        }

        exchangeNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //小数点后最多保留两位
                if (charSequence.toString().contains(".")) {
                    // Digits after the point equal length - 1 - index. For example "12.345" gives
                    // 6-1-2=3, so it is cut to index+3 characters, "12.34".
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString().subSequence(0,
                                charSequence.toString().indexOf(".") + 2 + 1);
                        // setText runs this watcher again with the shortened text, and on that
                        // pass the check no longer fires.
                        exchangeNumber.setText(charSequence);
                        exchangeNumber.setSelection(charSequence.length());
                    }
                }
                //只输入了 . 的话， 在前面补0
                if (charSequence.toString().trim().equals(".")) {
                    // For example "." becomes "0." and the cursor is placed after the point.
                    charSequence = "0" + charSequence;
                    exchangeNumber.setText(charSequence);
                    exchangeNumber.setSelection(2);
                }

                //第一个字符如果是0 第二个不是. 就只保留0
                if (charSequence.toString().startsWith("0") &&
                        charSequence.toString().trim().length() > 1) {
                    // For example "05" is cut back to "0", while "0.5" is kept.
                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                        exchangeNumber.setText(charSequence.subSequence(0, 1));
                        exchangeNumber.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().equals("")) {
                    setExchangeState(false, false);
                } else {
                    try {
                        double dou = Double.parseDouble(editable.toString());
                        // For example 12.34 becomes 1234. Rounding instead of a plain cast keeps a
                        // product that lands a hair under a whole number from losing one unit.
                        exchangeMoney = (int) Math.round(dou * 100); // 将元转换为分
                        // With cash 1000, "12.34" (1234) shows the red warning, "10" (1000) is
                        // accepted, and "0" is refused.
                        if (cash == 0 || exchangeMoney == 0 || exchangeMoney > cash) {
                            setExchangeState(false, true);
                        } else {
                            setExchangeState(true, false);
                        }
                    } catch (Exception e) {
                        // Unparsable text clears the amount, so no stale value stays behind it.
                        exchangeMoney = 0;
                        setExchangeState(false, true);
                    }
                }
            }
        });
    }

    /**
     * Gate read by doExchange. Only setExchangeState writes it.
     */
    boolean canDoChange;

    /**
     * With can true the amount is valid and the button is enabled. With can false and waining
     * true, the red over-balance message shows and exchange-all is hidden. With both false the
     * button is disabled, the normal balance line shows, and exchange-all appears only when there
     * is a balance.
     */
    void setExchangeState(boolean can, boolean waining) {
        if (can) {
            canDoChange = true;
            btExchange.setEnabled(true);
            exchangeAll.setVisibility(View.VISIBLE);
            String tem = moneyUtil.getShowMomey(cash);
            tvYuE.setTextColor(this.getResources().getColor(R.color.text1));
            tvYuE.setText("当前余额" + tem + "元");
        } else {
            canDoChange = false;
            btExchange.setEnabled(false);
            if (waining) {
                // 余额超出
                exchangeAll.setVisibility(View.INVISIBLE);
                tvYuE.setTextColor(this.getResources().getColor(R.color.red));
                tvYuE.setText("金额已超出可兑换余额");
            } else {
                if (cash != 0) {
                    exchangeAll.setVisibility(View.VISIBLE);
                }
                String tem = moneyUtil.getShowMomey(cash);
                tvYuE.setTextColor(this.getResources().getColor(R.color.text1));
                tvYuE.setText("当前余额" + tem + "元");
            }
        }
    }

    private void doExchange() {
        // Taps made while the amount is invalid do nothing.
        if (canDoChange) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("rmb", exchangeMoney);
                sendRequest("exchange", map, new WebSocketCallBack() {
                    @Override
                    public void onSocketTimeOut(boolean isOnSending) {
                        dealSocketTimeOut("exchange");
                    }

                    @Override
                    public void onSocketResult(String msg) {
                        onExchangeSuccess(msg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onExchangeSuccess(String msg) {
        //{"result":"ok"}
        try {
            JSONObject json = new JSONObject(msg);
            String result = json.optString("result");
            // A missing result key gives an empty string and the failure toast. A reply that is
            // not JSON only logs the exception.
            if ("ok".equalsIgnoreCase(result)) {
                Intent intent = new Intent(getActivityContext(),
                        ExchangeOrRechargeSuccessActivity.class);

                // The success screen's result goes to whichever activity started this one, since
                // this screen finishes right after.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                // Diamonds are 1.2 per unit spent, truncated by the cast. For example 1234 gives
                // 1480.
                intent.putExtra("addCoin", (int) (exchangeMoney * 1.2));
                intent.putExtra("action", "spendCash");
                intent.putExtra("spendCash", exchangeMoney);

                startActivity(intent);
                finish();
            } else {
                Tips.toast("兑换失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
