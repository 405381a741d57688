/*
 * Reaches the recharge records through the me and wallet screens, then picks the
 * RechargeRecordFragment out of the activity's fragments to get its refresh container and
 * RecyclerView. Each later step waits on the adapter's item count or on text inside a view,
 * through the rows and shows predicates polled by host.until. Paging is driven by scrolling the
 * list far past an end, and a refresh by dragging the container. The steps build on each other:
 * the end-of-list state must be reached before the pull resets the list to page one.
 */
package com.talmero.booktime.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
 * The wallet's recharge history in the refresh container and quick adapter from stubs/: the first
 * page, the next on reaching the end, no more after the last, and page one again on a pull.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletRecordTest {

    @Test
    public void historyPagesThroughLoadMoreAndRefresh() {
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.img_head);
        host.until(MainMeActivity.class, 5000);
        Screen.tap(host, "我的钱包");
        host.until(WalletActivity.class, 5000);
        Screen.touch(host, R.id.wallet_detail);
        WalletRecordActivity records = host.until(WalletRecordActivity.class, 5000);
        // If no RechargeRecordFragment is present, page stays null and the next findViewById fails
        // with NullPointerException; with several, the last one wins.
        View page = null;
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof RechargeRecordFragment) {
                page = f.getView();
            }
        }
        View refresh = page.findViewById(R.id.refreshView);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        host.until("page one", 5000, rows(list, 10));
        assertNotNull(Screen.withText(list, "微信充值6元"));

        // A very large offset reaches the end whatever the row height; the next page adds 2 rows,
        // for 12 in all.
        list.scrollBy(0, 100000);
        host.until("page two", 5000, rows(list, 12));
        // Gives the host 500 ms before the next scroll asks for another page.
        host.run(500);
        list.scrollBy(0, 100000);
        // No third page exists, so the footer shows the no-more text and the count stays at 12.
        host.until("the end of the list", 5000, shows(refresh, "没有更多数据了"));
        assertEquals(12, list.getAdapter().getItemCount());

        // Back at the top, a 600-pixel drag on the container pulls to refresh, which brings the
        // list back to the first 10 rows and the footer back to its load-more text.
        list.scrollBy(0, -100000);
        Screen.drag(host, refresh, 600);
        host.until("page one again", 5000, rows(list, 10));
        host.until("more to load again", 5000, shows(refresh, "上拉加载更多"));

        Screen.tap(host, "提现记录");
        // The withdrawals tab is searched over the whole window, not the recharge fragment's view.
        host.until("the withdrawals", 5000, shows(records.getWindow().getDecorView(), "提现20.00元"));
        assertTrue(Screen.texts(records).contains("审核中"));
    }

    /**
     * True only when the adapter holds exactly n items, so an extra page loaded too early also
     * fails the wait.
     */
    private static Callable<Boolean> rows(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == n;
            }
        };
    }

    /**
     * Collects every text under root, so the text may sit in any child, such as the refresh
     * footer.
     */
    private static Callable<Boolean> shows(final View root, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.texts(root).contains(text);
            }
        };
    }
}
