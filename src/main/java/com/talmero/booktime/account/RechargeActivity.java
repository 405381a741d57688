package com.talmero.booktime.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.account.view.ItemSelectedView;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.pay.Pay;
import com.talmero.booktime.pay.PayResultCallback;
import com.talmero.booktime.pay.alipay.AliPay;
import com.talmero.booktime.pay.weixin.WxPay;

/**
 * 充值: pick an amount tile, pay with WeChat or Alipay, and on a paid order go on to the success
 * screen. Started for a result by WalletActivity (extra "coin": the balance shown), by the reader's
 * subscribe window and through JumpUtil.goRechargeActivity.
 */
public class RechargeActivity extends AppActivity implements View.OnClickListener {

    /**
     * The tiles' amounts in fen. One fen buys one diamond (6元 = 600钻石), as the tiles read.
     */
    private static final int[] MONEY = {600, 3000, 5000, 10000, 20000, 50000};
    private static final int[] TILE_IDS = {R.id.recharge_item_1, R.id.recharge_item_2, R.id.recharge_item_3,
            R.id.recharge_item_4, R.id.recharge_item_5, R.id.recharge_item_6};

    private final ItemSelectedView[] tiles = new ItemSelectedView[TILE_IDS.length];
    private ItemSelectedView selectedTile;
    private RadioButton payWeixin;
    private Pay pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitle("充值");
        TextView balance = findViewById(R.id.recharge_balance);
        if (getIntent().hasExtra("coin")) {
            balance.setText("当前钻石：" + getIntent().getIntExtra("coin", 0));
        } else {
            balance.setVisibility(View.GONE);
        }
        for (int i = 0; i < TILE_IDS.length; i++) {
            tiles[i] = findViewById(TILE_IDS[i]);
            tiles[i].setValue(MONEY[i]);
            tiles[i].setOnClickListener(this);
        }
        selectTile(tiles[0]);
        payWeixin = findViewById(R.id.recharge_pay_weixin);
        findViewById(R.id.recharge_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.recharge_pay) {
            doPay();
        } else {
            selectTile((ItemSelectedView) view);
        }
    }

    private void selectTile(ItemSelectedView tile) {
        for (ItemSelectedView t : tiles) {
            t.setItemSelected(t == tile);
        }
        selectedTile = tile;
    }

    private void doPay() {
        if (!LoginContext.INSTANCE.isLoginState()) {
            LoginContext.INSTANCE.startLoginActivity(getActivityContext(), false);
            return;
        }
        if (pay != null) {
            pay.cancel();
        }
        final int money = selectedTile.getValue();
        String uid = String.valueOf(MyConfig.INSTANCE.getUserId());
        String body = money + "钻石";
        if (payWeixin.isChecked()) {
            // WeChat hands its outcome to WXPayEntryActivity, not to the listener below.
            pay = new WxPay(this, uid, money, body);
        } else {
            pay = new AliPay(this, uid, money, body);
        }
        pay.setPayResultListener(new PayResultCallback() {
            @Override
            public void onPaySucccess() {
                startActivity(successIntent(getActivityContext(), money));
                finish();
            }

            @Override
            public void onPayError(String message) {
                Tips.toast(TextUtils.isEmpty(message) ? "支付未完成" : "支付未完成：" + message);
            }
        });
        pay.pay();
    }

    /**
     * The success screen for a paid recharge of money fen (as many diamonds). It forwards the
     * result, so whoever started the recharge for a result gets the success screen's answer.
     */
    public static Intent successIntent(Context context, int money) {
        Intent intent = new Intent(context, ExchangeOrRechargeSuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("action", "spendMoney");
        intent.putExtra("addCoin", money);
        intent.putExtra("spendMoney", money);
        return intent;
    }

    @Override
    protected void onDestroy() {
        if (pay != null) {
            pay.cancel();
        }
        super.onDestroy();
    }
}
