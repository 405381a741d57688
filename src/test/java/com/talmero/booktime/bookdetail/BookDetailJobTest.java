/*
 * Opens a book from the rankings and checks its detail page through the all_data_list view.
 * Screen.scrollThrough collects texts across the whole list, and scrollTo brings a row into view
 * before a tap. Each link goes through opens, which taps, waits for the target activity, goes back
 * and waits for the detail page again. Lambdas act as the Callables that host.until polls. The
 * shelf toggle runs first, and every link starts from the same detail instance.
 */
package com.talmero.booktime.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A book's page as a reader opens it from the rankings. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailJobTest {

    @Test
    public void bookPage() {
        AppHost host = AppHost.launchAs(10002, "sb895d2");
        MainActivity main = host.until(MainActivity.class, 20000);
        Screen.tap(host, "排行榜");
        final RecyclerView ranks = main.findViewById(R.id.recycler_book);
        // The rankings fill after the server answers, so the row is awaited before the tap.
        host.until("rankings", 10000, () -> Screen.withText(ranks, "雾港灯塔") != null);
        Screen.tap(host, Screen.withText(ranks, "雾港灯塔"));
        final BookDetailActivity page = host.until(BookDetailActivity.class, 5000);
        final View list = page.findViewById(R.id.all_data_list);
        // Polled because the detail data loads after the activity starts; the full check below
        // runs once this text is among the list's texts.
        host.until("the book", 5000, () -> Screen.scrollThrough(host, list).contains("我也是有底线的"));
        List<String> shown = Screen.scrollThrough(host, list);
        // The message is the list of texts found, so a failure shows what was there.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("雾港灯塔", "作者:林栖", "类别:悬疑", "连载中",
                "8.9", "已在书架", "我评了5星", "谢谢大家的等待，下周一起恢复每天一更，雾港的第七天马上揭晓。",
                "雾港灯塔书友会", "书评:", "夜读先生", "相关书籍:", "夜航船", "书单推荐:", "雨天必读的悬疑")));

        // off the shelf and back on
        Screen.scrollToTop(host, list);
        // Tapping the shelf label removes the book and flips the label; tapping again adds it back
        // and shows the success toast.
        Screen.tap(host, Screen.withText(list, "已在书架"));
        host.until("off the shelf", 5000, () -> Screen.withText(list, "加入书架") != null);
        Screen.tap(host, Screen.withText(list, "加入书架"));
        host.until("on the shelf", 5000, () -> Screen.withText(list, "已在书架") != null);
        assertEquals("加入书架成功", Screen.toast());

        Screen.tap(host, Screen.withText(list, "作者公告"));
        Activity notices = host.until(AuthorNoticeListActivity.class, 5000);
        // The notice list loads after opening, so the wait needs both a notice title and its date.
        host.until("notices", 5000, () -> Screen.texts(notices).containsAll(Arrays.asList("下周起恢复日更", "2025-11-20")));
        host.back();

        opens(host, list, "我评了5星", com.talmero.booktime.shuping.WriteShupingActivity.class);
        opens(host, list, "开始阅读", com.talmero.booktime.bookdetail.readbook.ReadBookV2Activity.class);
        opens(host, list, "雾港灯塔书友会", com.talmero.booktime.chatroom_v3.ChatroomActivity.class);
        opens(host, list, "更多书评", com.talmero.booktime.shuping.ShuPingV4Activity.class);
        opens(host, list, "夜读先生", com.talmero.booktime.readbook.DaShenTuiShuDetailActivity.class);
        opens(host, list, "推理线扎实", com.talmero.booktime.shuping.ShupingDetailActivityV4.class);
        opens(host, list, "雨天必读的悬疑", com.talmero.booktime.shudan.ActivityShuDanDetails.class);
        // The related book opens another detail page whose list has the same id.
        Screen.scrollTo(host, list, "夜航船");
        Screen.tap(host, Screen.withText(list, "夜航船"));
        // host.top() != page tells the new detail instance from the one the test came from.
        host.until("the related book", 5000, () -> host.top() != page
                && Screen.scrollThrough(host, host.top().findViewById(R.id.all_data_list)).contains("作者:周迟"));
    }

    /** Taps the text on the book page, sees the screen it opens and comes back. */
    private static void opens(AppHost host, View list, String text, Class<? extends Activity> screen) {
        Screen.scrollTo(host, list, text);
        Screen.tap(host, Screen.withText(list, text));
        host.until(screen, 5000);
        host.back();
        // Waits until the detail page is in front again before the next scroll.
        host.until(BookDetailActivity.class, 5000);
        // the page loads itself again when shown again
        host.run(500);
    }
}
