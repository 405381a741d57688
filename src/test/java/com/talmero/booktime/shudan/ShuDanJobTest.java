/*
 * Exercises book lists: creating, editing, publishing, ranking and collecting them, as signed-in
 * users driving screens through Screen and waiting on AppHost for an activity or text. Two helpers
 * hold the shared paths: myLists walks from the main screen through the me page into the list
 * screen, and reason fills one book's reason through the reply box. Counts such as 共有1个书单 and
 * 共有2个书单 tie the tests to the server's starting data, so the creation test expects exactly one
 * more list after saving.
 */
package com.talmero.booktime.shudan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.me.MainMeActivity;
import com.talmero.booktime.search.BookSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A user makes a book list from the shelf and the stacks, with reasons, publishes and views it. */
@RunWith(RobolectricTestRunner.class)
public class ShuDanJobTest {

    @Test
    public void makePublishAndViewAList() {
        final AppHost host = myLists(10001, "sb876e3");
        // Waiting for a count of one before creating makes the later count of two show that saving
        // added exactly one list.
        host.until("created lists", 10000, () -> Screen.texts(host.top()).contains("共有1个书单"));

        Screen.touch(host, R.id.title_bar_btn_add);
        host.until(CrateShuDanActivity.class, 10000);
        Screen.type(host, "书单名称", "周末书单");
        Screen.type(host, "书单简介", "周末读的书");
        // The name and intro screen leads straight into the details screen of the new, still
        // unsaved list.
        Screen.touch(host, R.id.title_bar_btn_next_text);
        host.until(ActivityShuDanDetails.class, 10000);

        Screen.tap(host, "从书架添加");
        host.until("the shelf", 10000, () -> Screen.texts(host.top()).contains("星槎纪行"));
        // tapIn taps the add button inside the row that holds that title, not the title itself.
        Screen.tapIn(host, "星槎纪行", R.id.btn_select_add);
        host.until(ActivityShuDanDetails.class, 10000);
        Screen.tap(host, "从书库添加");
        // Adding from the stacks reuses the book search screen, here searched through its title
        // bar button instead of the keyboard action.
        host.until(BookSearchActivity.class, 10000);
        Screen.type(host, "搜索书籍", "长安");
        Screen.touch(host, R.id.title_bar_btn_search);
        host.until("search results", 10000, () -> Screen.texts(host.top()).contains("长安食肆"));
        Screen.tapIn(host, "长安食肆", R.id.btn_select_add);
        host.until(ActivityShuDanDetails.class, 10000);
        Screen.tap(host, "从书架添加");
        host.until("the shelf", 10000, () -> Screen.texts(host.top()).contains("雾港灯塔"));
        Screen.tapIn(host, "雾港灯塔", R.id.btn_select_add);
        host.until(ActivityShuDanDetails.class, 10000);
        // A book is added and then removed before saving, and the last check of the test requires
        // it to be absent from the saved list.
        Screen.tapIn(host, "雾港灯塔", R.id.remove_book);
        reason(host, "长安食肆", "深夜读着会饿");
        reason(host, "星槎纪行", "太空里的四个人");
        // The reason must show in its book's row before saving, as well as after reopening the
        // list below.
        assertTrue(Screen.texts(Screen.row(host, "长安食肆")).contains("深夜读着会饿"));
        Screen.touch(host, R.id.title_bar_btn_save);

        host.until(ShuDanActivity.class, 10000);
        host.until("the new list", 10000, () -> Screen.texts(host.top()).contains("共有2个书单"));
        // A newly saved list starts unpublished; publishing is done from the long-press popup.
        assertFalse(Screen.texts(Screen.row(host, "周末书单")).contains("已发布"));
        Screen.longPress(host, "周末书单");
        Screen.tapInPopup(host, "发布");
        host.until("published", 10000, () -> Screen.texts(Screen.row(host, "周末书单")).contains("已发布"));

        // Reopening the list shows what the server stored: its name, intro, the kept books and
        // their reasons.
        Screen.tap(host, "周末书单");
        host.until(ActivityShuDanDetails.class, 10000);
        host.until("its books", 10000, () -> Screen.texts(host.top()).contains("长安食肆"));
        List<String> shown = Screen.texts(host.top());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("周末书单", "周末读的书",
                "长安食肆", "深夜读着会饿")));
        assertTrue(Screen.texts(Screen.row(host, "星槎纪行")).contains("太空里的四个人"));
        assertFalse(Screen.texts(host.top()).contains("雾港灯塔"));
    }

    @Test
    public void rankingPagesAndCollects() {
        final AppHost host = AppHost.launchAs(10002, "sb895d2");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.rl_find);
        final ViewGroup tiles = host.top().findViewById(R.id.ad_container);
        host.until("the tiles", 10000, () -> tiles.getChildCount() > 0);
        // the ranking tile follows the server's tiles
        ((ViewGroup) tiles.getChildAt(tiles.getChildCount() - 1)).getChildAt(0).performClick();
        host.until(ShuDanBangActivity.class, 10000);
        host.until("the hottest list", 10000, () -> Screen.texts(host.top()).contains("海边的书"));
        // This list lies on a later page, so it must not show before scrolling.
        assertFalse(Screen.texts(host.top()).contains("远行"));
        // Each poll scrolls to the end again, which is what requests the next page; the wait ends
        // once a list from that page shows.
        host.until("the second page", 10000, () -> {
            Screen.scrollToEnd(host, host.top().findViewById(R.id.list_view));
            return Screen.texts(host.top()).contains("热血");
        });

        Screen.tap(host, "热血");
        host.until(ActivityShuDanDetails.class, 10000);
        host.until("its books", 10000, () -> Screen.texts(host.top()).contains("龙鳞与风雷。"));
        Screen.touch(host, R.id.title_bar_btn_add);
        // Collecting is done from the title bar's popup on the list's details screen.
        Screen.tapInPopup(host, "收藏书单");
        host.back();
        // Two backs leave the details screen and then the ranking screen, reaching the main screen
        // again.
        host.back();
        host.until(MainActivity.class, 10000);
        Screen.tap(host, R.id.img_head);
        host.until(MainMeActivity.class, 10000);
        Screen.tap(host, "我的书单");
        host.until(ShuDanActivity.class, 10000);
        Screen.tap(host, "我收藏的");
        // The collected tab's total depends on the server's starting data plus the list just
        // collected.
        host.until("collected lists", 10000, () -> Screen.texts(host.top()).contains("共有10个书单"));
        Screen.row(host, "热血");
    }

    /** An edited list shows its new name, and the books and reasons it was saved with. */
    @Test
    public void editedListShowsItsBooksAndReasons() {
        final AppHost host = myLists(10001, "sb876e3");
        host.until("created lists", 10000, () -> Screen.texts(host.top()).contains("雨天必读的悬疑"));
        Screen.tap(host, "雨天必读的悬疑");
        host.until(ActivityShuDanDetails.class, 10000);
        host.back();
        Screen.longPress(host, "雨天必读的悬疑");
        Screen.tapInPopup(host, "编辑");
        host.until(CrateShuDanActivity.class, 10000);
        // Only the name is changed on the edit screen; the books are changed on the details screen
        // that follows.
        Screen.type(host, "书单名称", "雨天书单");
        Screen.touch(host, R.id.title_bar_btn_next_text);
        host.until(ActivityShuDanDetails.class, 10000);
        // Waiting for an existing book's saved reason shows the editor loaded the list's current
        // books before any change is made.
        host.until("its books", 10000, () -> Screen.texts(host.top()).contains("雾和灯，最适合雨天。"));
        Screen.tapIn(host, "夜航船", R.id.remove_book);
        reason(host, "雾港灯塔", "雾里的灯");
        Screen.tap(host, "从书架添加");
        host.until("the shelf", 10000, () -> Screen.texts(host.top()).contains("雾港灯塔"));
        Screen.tapIn(host, "山海邮差", R.id.btn_select_add);
        host.until(ActivityShuDanDetails.class, 10000);
        // The reason is written for the book just added from the shelf, after it is back on the
        // details screen.
        reason(host, "山海邮差", "下雨天收到的信");
        Screen.touch(host, R.id.title_bar_btn_save);

        host.until(ShuDanActivity.class, 10000);
        host.until("the new name", 10000, () -> Screen.texts(host.top()).contains("雨天书单"));
        Screen.tap(host, "雨天书单");
        host.until(ActivityShuDanDetails.class, 10000);
        host.until("its books", 10000, () -> Screen.texts(host.top()).contains("山海邮差"));
        assertTrue(Screen.texts(Screen.row(host, "雾港灯塔")).contains("雾里的灯"));
        assertTrue(Screen.texts(Screen.row(host, "山海邮差")).contains("下雨天收到的信"));
        List<String> shown = Screen.texts(host.top());
        // Neither the removed book nor its old reason may remain after the edit is saved.
        assertFalse(shown.toString(), shown.contains("夜航船") || shown.contains("雾和灯，最适合雨天。"));
    }

    /** Opens "my book lists" from the me page, as a user who signed in before. */
    static AppHost myLists(int uid, String sid) {
        AppHost host = AppHost.launchAs(uid, sid);
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.img_head);
        host.until(MainMeActivity.class, 10000);
        Screen.tap(host, "我的书单");
        // Callers get the host already on the list screen, ready to wait for the tab or list they
        // need.
        host.until(ShuDanActivity.class, 10000);
        return host;
    }

    /** Writes a book's reason as a user does: tap the reason, type above the keyboard, send. */
    static void reason(AppHost host, String book, String reason) {
        // Tapping the reason inside the book's row opens the text box whose hint the next step
        // types into.
        Screen.tapIn(host, book, R.id.recommend_reason);
        Screen.type(host, "说点什么吧", reason);
        Screen.tap(host, R.id.btn_send);
    }
}
