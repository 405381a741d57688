/*
 * Covers the expert recommendations on the main screen as user 10002. It pages to twelve, reaches
 * the empty page that ends the list and pulls to reset it, then opens one recommendation's page
 * with its comments. A comment is posted, sharing is tried, and the page is opened again to see
 * the comment kept. recommendations finds the list by climbing from a known title to the nearest
 * RecyclerView.
 */
package com.talmero.booktime.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Expert recommendations, their page with comments, posting one and sharing. */
@RunWith(RobolectricTestRunner.class)
public class DaShenTuiShuJobTest {

    @Test
    public void recommendations() {
        AppHost host = AppHost.launchAs(10002, "sb895d2");
        MainActivity main = host.until(MainActivity.class, 20000);
        final RecyclerView list = recommendations(host, main);
        // Ten arrive on the first page, then two more on the second.
        host.until("first page", 10000, () -> list.getAdapter().getItemCount() == 10);
        Screen.loadMore(host, list);
        host.until("second page", 5000, () -> list.getAdapter().getItemCount() == 12);
        // an empty page ends the list; pulling down starts it again
        Screen.loadMore(host, list);
        host.until("the end", 5000, () -> Screen.texts((View) list.getParent()).contains("没有更多数据了"));
        Screen.scrollToTop(host, list);
        Screen.drag(host, (View) list.getParent(), 400);
        // Pulling down from the top reloads only the first page, back to 10 items.
        host.until("page 1 again", 5000, () -> list.getAdapter().getItemCount() == 10);

        Screen.tap(host, Screen.withText(list, "来自夜读先生的推荐"));
        DaShenTuiShuDetailActivity page = host.until(DaShenTuiShuDetailActivity.class, 5000);
        // The page's web view is loaded before its comment list is awaited.
        Screen.loadPage(host, Screen.webView(host.top()));
        final View comments = page.findViewById(R.id.list_view);
        host.until("comments", 5000, () -> Screen.scrollThrough(host, comments).contains("最新评论"));
        // Scrolls through the whole comment list, since its sections and comments lie beyond the
        // first screen.
        List<String> shown = Screen.scrollThrough(host, comments);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("雾港灯塔", "最热评论",
                "看完推荐马上去读了，确实放不下。", "守塔人那段写得真好。")));

        EditText input = page.findViewById(R.id.edit_text);
        input.setText("灯塔的光也照到了我");
        Screen.tap(host, R.id.btn_send);
        host.until("posted", 5000, () -> Screen.scrollThrough(host, comments).contains("灯塔的光也照到了我"));

        Screen.touch(host, page.findViewById(R.id.title_bar_share));
        // Sharing ends in this toast rather than on a new screen.
        assertEquals("分享服务不可用", Screen.toast());

        // the comment stays with the recommendation
        host.back();
        Screen.tap(host, Screen.withText(list, "来自夜读先生的推荐"));
        DaShenTuiShuDetailActivity again = host.until(DaShenTuiShuDetailActivity.class, 5000);
        // A freshly opened page needs its web view loaded again before its comments are checked.
        Screen.loadPage(host, Screen.webView(host.top()));
        host.until("comment kept", 5000,
                () -> Screen.scrollThrough(host, again.findViewById(R.id.list_view)).contains("灯塔的光也照到了我"));
    }

    private static RecyclerView recommendations(AppHost host, MainActivity main) {
        host.until("recommendations", 10000, () -> Screen.withText(main.getWindow().getDecorView(), "来自夜读先生的推荐") != null);
        View v = Screen.withText(main.getWindow().getDecorView(), "来自夜读先生的推荐");
        // Climbs from the title to the nearest RecyclerView ancestor. The wait above ensures the
        // title exists, so v starts non-null.
        while (!(v instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return (RecyclerView) v;
    }
}
