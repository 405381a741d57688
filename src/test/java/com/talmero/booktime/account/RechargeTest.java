/*
 * Signs in as account 10001, opens the wallet from the "me" page and checks a starting balance of
 * 120, then tries a recharge twice: first without choosing a payment method, then after choosing
 * Alipay. Neither attempt may leave RechargeActivity, and the Alipay attempt must end with a toast
 * reporting an unfinished payment. Back on the wallet the balance must still read 120, and
 * reopening the wallet must load 120 again. The diamonds helper builds the polling condition for
 * the balance text.
 */
package com.talmero.booktime.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.me.MainMeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * A recharge through WeChat or Alipay ends unpaid, since the billing services answer unpaid: no
 * success screen, and the wallet's diamonds stay as they were, on the screen and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void rechargeEndsUnpaid() {
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.img_head);
        host.until(MainMeActivity.class, 5000);
        Screen.tap(host, "我的钱包");
        WalletActivity wallet = host.until(WalletActivity.class, 5000);
        host.until("the balance", 5000, diamonds(wallet, "120"));
        Screen.tap(host, R.id.imgbt_recharge);
        host.until(RechargeActivity.class, 5000);

        // Picks an amount, then pays with whichever method the screen has selected, since none is
        // tapped.
        Screen.tap(host, R.id.recharge_item_2);
        Screen.tap(host, R.id.recharge_pay);
        // No toast is awaited on this path; after 2 s the test only checks that the recharge
        // screen is still on top.
        host.run(2000);
        assertTrue(host.top() instanceof RechargeActivity);

        Screen.tap(host, "支付宝支付");
        Screen.tap(host, R.id.recharge_pay);
        host.until("Alipay's answer", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a missing toast into "null", so startsWith never runs on
                // null and the wait keeps polling.
                return String.valueOf(Screen.toast()).startsWith("支付未完成");
            }
        });
        assertTrue(host.top() instanceof RechargeActivity);

        host.back();
        assertEquals("120", ((TextView) host.until(WalletActivity.class, 5000).findViewById(R.id.tv_pingtaibi)).getText().toString());
        host.back();
        Screen.tap(host, "我的钱包");
        host.until("the balance on the server", 5000, diamonds(host.until(WalletActivity.class, 5000), "120"));
    }

    /**
     * The condition rereads the balance view on each call, so it turns true once that view shows
     * exactly coin.
     */
    private static Callable<Boolean> diamonds(final WalletActivity wallet, final String coin) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coin.equals(((TextView) wallet.findViewById(R.id.tv_pingtaibi)).getText().toString());
            }
        };
    }
}
