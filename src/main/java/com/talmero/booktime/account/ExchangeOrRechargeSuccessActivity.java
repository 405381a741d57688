/*
 * Shows the outcome of an exchange or a top-up from the intent extras. Whenever the screen
 * finishes, it posts an EventCoinChange on the default EventBus carrying the coins gained and the
 * amount spent. The "action" extra decides which amount extra is read and which texts are shown.
 */
package com.talmero.booktime.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.account.bean.EventCoinChange;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.StringUtil;

import org.greenrobot.eventbus.EventBus;

public class ExchangeOrRechargeSuccessActivity extends AppActivity {

    int addCoin;

    String action;
    int spendCash;
    int spendMoney;

    @BindView(R.id.tv_success)
    TextView tvSuccess;
    @BindView(R.id.tv_spend)
    TextView tvSpend;
    @BindView(R.id.tv_get)
    TextView tvGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_or_recharge_success);
        ButterKnife.bind(this);

        AppTitleBar titleBar = getAppTitleBar();
        TextView textView = new TextView(this);
        textView.setText("完成");
        textView.setClickable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The done button goes through back handling, which by default finishes the screen
                // and so posts the event.
                onBackPressed();
            }
        });
        titleBar.addRightBtn(R.id.add_coin_success_finish, textView);

        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        addCoin = intent.getIntExtra("addCoin", 0);
        // Action is matched case-insensitively. Any other value leaves the layout's own texts in
        // place and both spent amounts at 0.
        if ("spendCash".equalsIgnoreCase(action)) {
            spendCash = intent.getIntExtra("spendCash", 0);
            tvSuccess.setText("兑换成功");
            setTitle("兑换成功");
            tvSpend.setText(getHtmlDuiHuanString(spendCash, addCoin));
            tvGet.setText(addCoin + "钻石");
        } else if ("spendMoney".equalsIgnoreCase(action)) {
            spendMoney = intent.getIntExtra("spendMoney", 0);
            tvSuccess.setText("充值成功");
            setTitle("充值成功");
            tvSpend.setText(getHtmlChongzhiString(spendMoney, addCoin));
            tvGet.setText(addCoin + "钻石");
        }


    }

    private CharSequence getHtmlChongzhiString(int money, int getCoin) {

        String temp = moneyUtil.getShowMomey(money);

        String text = "您支付了" + temp + "元，获得了";
        // The formatted amount is passed as the keyword to colour with shu_orange inside the
        // sentence.
        return StringUtil.colorKeyWords(text, temp,
                getResources().getColor(R.color.shu_orange));

    }

    private CharSequence getHtmlDuiHuanString(int money, int getCoin) {

        String temp = moneyUtil.getShowMomey(money);
        String text = "您消耗了" + temp + "元余额，获得了";
        return StringUtil.colorKeyWords(text, temp,
                getResources().getColor(R.color.shu_orange));
    }

    @Override
    public void finish() {
        // Posting here rather than in a button handler covers every way of leaving the screen. The
        // spend field for the other action stays 0, so only one spent amount is non-zero.
        EventCoinChange coinChange = new EventCoinChange(addCoin, spendMoney, spendCash);
        EventBus.getDefault().post(coinChange);
        super.finish();
    }
}
