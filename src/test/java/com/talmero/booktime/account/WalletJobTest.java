/*
 * Drives the wallet flow end to end through AppHost and Screen, waiting with host.until for each
 * screen before touching its views. Balance checks are Callables built by balance, so one
 * predicate can be polled while data loads or called once when the screen has settled. Both
 * helpers read views from an activity passed in, here the wallet instance captured when it first
 * appears. The steps depend on their order: the post-exchange balance is checked on that same
 * wallet instance before it is left and opened again.
 */
package com.talmero.booktime.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.me.CommWebActivity;
import com.talmero.booktime.me.MainMeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The wallet from the "me" page; cash past the balance cannot be exchanged, an exchange at the
 * server's rate shows its success screen and the new balance (also when left by the title bar's
 * back arrow), the history lists it, and withdraw opens the server's withdraw page.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    @Test
    public void exchangeAndWithdraw() throws Exception {
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.img_head);
        host.until(MainMeActivity.class, 5000);
        Screen.tap(host, "我的钱包");
        final WalletActivity wallet = host.until(WalletActivity.class, 5000);
        // Polled rather than asserted, because the figures can arrive after the wallet screen is
        // already up.
        host.until("the balance", 5000, balance(wallet, "120", "5.60"));

        Screen.tap(host, R.id.imgbt_exchange);
        ExchangeActivity exchange = host.until(ExchangeActivity.class, 5000);
        EditText amount = exchange.findViewById(R.id.exchange_number);
        amount.setText("6");
        // 6 is above the cash balance of 5.60, so the hint view shows the over-balance message and
        // the exchange button is disabled.
        assertEquals("金额已超出可兑换余额", text(exchange, R.id.tv_yu_e));
        assertFalse(exchange.findViewById(R.id.bt_exchange).isEnabled());
        // 2.5 is within 5.60, and the success screen reports 300 diamonds for it, 120 per unit of
        // cash.
        amount.setText("2.5");
        Screen.tap(host, R.id.bt_exchange);
        ExchangeOrRechargeSuccessActivity success = host.until(ExchangeOrRechargeSuccessActivity.class, 5000);
        assertEquals("300钻石", text(success, R.id.tv_get));
        Screen.tap(host, R.id.title_bar_btn_back);
        host.until(WalletActivity.class, 5000);
        // Called once, not polled, on the wallet kept from before: 120 + 300 = 420 coins and 5.60
        // − 2.50 = 3.10 cash.
        assertTrue(balance(wallet, "420", "3.10").call());

        host.back();
        Screen.tap(host, "我的钱包");
        // A freshly opened wallet must show the same figures, so the new balance is not held only
        // by the earlier wallet instance.
        host.until("the balance kept", 5000, balance(host.until(WalletActivity.class, 5000), "420", "3.10"));
        Screen.touch(host, R.id.wallet_detail);
        host.until(WalletRecordActivity.class, 5000);
        Screen.tap(host, "兑换记录");
        host.until("the exchange listed", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // host.top() is the activity now in front; the record list fills after the tab
                // tap, so the text is polled and shows the amount with two decimals.
                return Screen.texts(host.top()).contains("兑换2.50元");
            }
        });
        host.back();

        Screen.tap(host, "提现");
        CommWebActivity page = host.until(CommWebActivity.class, 5000);
        // Only the URL prefix is checked, so parameters appended after it still pass.
        assertTrue(page.getIntent().getStringExtra("url").startsWith("http://api.example/wallet/withdraw"));
    }

    /**
     * Both the coin and cash texts must equal the expected strings exactly, so "3.1" would not
     * match "3.10".
     */
    private static Callable<Boolean> balance(final Activity wallet, final String coin, final String cash) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coin.equals(text(wallet, R.id.tv_pingtaibi)) && cash.equals(text(wallet, R.id.tv_yu_e));
            }
        };
    }

    /**
     * Fails with ClassCastException if the id is not a TextView, or NullPointerException if the
     * activity has no such view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
