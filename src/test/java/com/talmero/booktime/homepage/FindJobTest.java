/*
 * Drives the find tab of the main screen through AppHost and Screen: openFind taps the tab and
 * waits for the feed, and the test then checks the first rows, follows two taps into web pages,
 * pulls down to refresh and pulls up to page. Rows are compared as the text Screen.rows reads from
 * each list item, so the positions asserted shift as the refresh inserts rows.
 */
package com.talmero.booktime.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.comm.WebActivity;
import com.talmero.booktime.topic.WebTopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The find tab's feed, its pull-to-refresh and paging, and the taps out of it. */
@RunWith(RobolectricTestRunner.class)
public class FindJobTest {

    /** The find tab's page, opened as the user opens it. */
    public static View openFind(AppHost host) {
        MainActivity main = host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.rl_find);
        final View page = Screen.fragmentView(main, MainFindFragment.class);
        // The wait ends once the list holds more than one row, so callers get the page with its
        // feed drawn, not an empty list.
        host.until("the feed", 10000, () -> Screen.rows(page.findViewById(R.id.list_view)).size() > 1);
        return page;
    }

    @Test
    public void feedRefreshesPagesAndOpensWhatIsTapped() {
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        View page = openFind(host);
        ListView list = page.findViewById(R.id.list_view);
        List<String> rows = Screen.rows(list);
        assertEquals(8, rows.size());
        assertTrue(rows.get(0).contains("书时光阅读周：十二月书单征集开启 抢大神：今晚八点"));
        assertTrue(rows.get(1).startsWith("置顶 书时光阅读周：十二月书单征集开启 书时光编辑部 2条评论"));
        assertTrue(rows.get(3).startsWith("热 本周热议：你心中最难忘的配角 书时光编辑部 4条评论"));
        assertTrue(rows.get(5).contains("苗苗不吃鱼 猫奴书虫   推荐 猫和书，是冬天最好的陪伴 540阅读"));

        // A view for row 0 is built fresh from the adapter and searched for the view showing
        // 书时光阅读周, which is then tapped to open the notice.
        Screen.tap(host, Screen.withText(list.getAdapter().getView(0, null, list), "书时光阅读周"));
        WebActivity notice = host.until(WebActivity.class, 5000);
        assertEquals("http://api.example/article/1", shadowOf(Screen.webView(notice)).getLastLoadedUrl());
        host.back();
        Screen.tapRow(host, list, "本周热议");
        WebTopicActivity article = host.until(WebTopicActivity.class, 5000);
        assertEquals("http://api.example/article/14", shadowOf(Screen.webView(article)).getLastLoadedUrl());
        host.back();

        // Dragging the refresh view down 400 inserts three new rows and the 上次看到这里 marker: 8 + 3 +
        // 1 = 12, the new ones at 3 to 5, the marker at 6, and the old row 3 pushed down to 7.
        Screen.drag(host, page.findViewById(R.id.refreshView), 400);
        host.until("fresh rows", 10000, () -> Screen.rows(list).size() == 12);
        assertEquals("更新了3条数据", Screen.toast());
        rows = Screen.rows(list);
        assertTrue(rows.get(3).startsWith("书友投稿：我在雾港的七天"));
        assertEquals("上次看到这里，点击刷新", rows.get(6));
        assertTrue(rows.get(7).startsWith("热 本周热议"));

        list.setSelection(list.getCount() - 1);
        host.run(300);
        // With the list scrolled to its last row an upward drag loads the next page, 12 rows
        // becoming 16; the second drag at the end adds none.
        Screen.drag(host, page.findViewById(R.id.refreshView), -400);
        host.until("the next page", 10000, () -> Screen.rows(list).size() == 16);
        assertTrue(Screen.rows(list).get(15).startsWith("冬夜适合读的五本悬疑小说"));
        list.setSelection(list.getCount() - 1);
        host.run(300);
        Screen.drag(host, page.findViewById(R.id.refreshView), -400);
        host.run(1000);
        assertEquals(16, Screen.rows(list).size());
    }
}
