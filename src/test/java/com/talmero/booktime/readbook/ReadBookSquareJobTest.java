/*
 * Checks the rankings tab as user 10002 by switching among four lists shown in one RecyclerView,
 * waiting on its item count and row titles. It pages 新书榜 to its end, shelves a book from 女频榜, and
 * reopens that list to see the shelf state kept. title reads a row's title, or null when that row
 * is not laid out.
 */
package com.talmero.booktime.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rankings tab, its four lists, paging and adding a ranked book to the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ReadBookSquareJobTest {

    @Test
    public void rankings() {
        AppHost host = AppHost.launchAs(10002, "sb895d2");
        MainActivity main = host.until(MainActivity.class, 20000);
        Screen.tap(host, "排行榜");
        final RecyclerView list = main.findViewById(R.id.recycler_book);
        host.until("精选榜", 10000, () -> list.getAdapter().getItemCount() == 5);
        assertEquals("长安食肆", title(list, 0));

        Screen.tap(host, "新书榜");
        // The first title confirms the list actually switched, not just its size.
        host.until("新书榜", 5000, () -> list.getAdapter().getItemCount() == 10 && "少年与海".equals(title(list, 0)));
        Screen.loadMore(host, list);
        host.until("second page", 5000, () -> list.getAdapter().getItemCount() == 14);
        // an empty page ends the list
        Screen.loadMore(host, list);
        host.until("the end", 5000, () -> Screen.texts((View) list.getParent()).contains("没有更多数据了"));
        // The empty page adds nothing, so the count stays at 14.
        assertEquals(14, list.getAdapter().getItemCount());

        Screen.tap(host, "女频榜");
        host.until("女频榜", 5000, () -> list.getAdapter().getItemCount() == 8 && "星槎纪行".equals(title(list, 1)));
        View add = list.getChildAt(1).findViewById(R.id.tv_add_market);
        assertTrue(add.isEnabled());
        add.performClick();
        // Once the book is shelved, the row's add button is disabled. The button is looked up
        // again because rows can be rebound.
        host.until("on the shelf", 5000, () -> !list.getChildAt(1).findViewById(R.id.tv_add_market).isEnabled());
        // the list as the server sends it again keeps the book on the shelf
        Screen.tap(host, "畅销榜");
        Screen.tap(host, "女频榜");
        host.until("女频榜 again", 5000, () -> list.getAdapter().getItemCount() == 8 && "星槎纪行".equals(title(list, 1)));
        // After coming back from another list, the book's button is still disabled.
        assertFalse(list.getChildAt(1).findViewById(R.id.tv_add_market).isEnabled());
    }

    private static String title(RecyclerView list, int row) {
        // Returns null when the list has fewer children than row, so the conditions above can be
        // tested before the rows exist. equals on the literal handles that null.
        View v = list.getChildCount() > row ? list.getChildAt(row) : null;
        return v == null ? null : ((TextView) v.findViewById(R.id.tv_book_title)).getText().toString();
    }
}
