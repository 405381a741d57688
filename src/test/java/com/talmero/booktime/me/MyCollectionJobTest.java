/*
 * Opens the bookshelf from the main screen's title bar, waits for its eleven books, opens one in
 * the reader and comes back, then removes another with a long press and its confirm dialog. The
 * shelf is opened again to check that the removal lasts and that the collection count in
 * GlobalValue follows it.
 */
package com.talmero.booktime.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.bookdetail.readbook.ReadBookV2Activity;
import com.talmero.booktime.components.value.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The bookshelf from the title bar lists the user's books, opens the reader and removes a book. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionJobTest {

    @Test
    public void bookshelfOpensAndRemovesBooks() {
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.layout_shujia);
        final ListView list = host.until(MyCollectionActivity.class, 5000).findViewById(R.id.my_collection_list);
        host.until("the shelf", 5000, rows(list, 11));

        Screen.tap(host, "雾港灯塔");
        host.until(ReadBookV2Activity.class, 10000);
        host.back();
        // Waiting for MyCollectionActivity makes sure the back press has returned to the shelf
        // before the long press looks for a row.
        host.until(MyCollectionActivity.class, 5000);

        Screen.longPress(host, "星槎纪行");
        Screen.tap(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        host.until("the book removed", 5000, rows(list, 10));
        // The shelf going from 11 to 10 rows is mirrored in GlobalValue's user_collect_num, held
        // as the string 10.
        assertEquals("10", GlobalValue.getValue("user_collect_num"));

        host.back();
        Screen.tap(host, R.id.layout_shujia);
        final ListView again = host.until(MyCollectionActivity.class, 5000).findViewById(R.id.my_collection_list);
        host.until("the shelf again", 5000, rows(again, 10));
        assertTrue(Screen.withText(again, "雾港灯塔") != null);
        assertFalse(Screen.withText(again, "星槎纪行") != null);
    }

    /**
     * The condition needs an adapter, exactly n rows and 雾港灯塔 found in the list, so a list that is
     * still empty or half drawn does not pass.
     */
    private static Callable<Boolean> rows(final ListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == n
                        && Screen.withText(list, "雾港灯塔") != null;
            }
        };
    }
}
