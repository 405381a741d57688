/*
 * Drives the book search and global search screens through Robolectric as a signed-in user,
 * checking results, search history, hot tags, categories and a refused key against the server's
 * data. Each test launches through AppHost, waits with its until calls for a screen or a
 * condition, and taps views found by their visible text through Screen. The static helpers work as
 * a chain: type asks editText for the first EditText under decor of the top activity, sets the key
 * and fires the search editor action. Every search in these tests therefore goes through whichever
 * box that depth-first walk reaches first.
 */
package com.talmero.booktime.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.bookdetail.BookDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The searches reached from the main title bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void bookSearch() {
        AppHost host = AppHost.launchAs(10002, "sb895d2");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, "搜索书名、作者、聊天室");
        final BookSearchActivity search = host.until(BookSearchActivity.class, 5000);
        // Before any key is typed, the search screen lists the hot tags; this same tag is tapped
        // further down to reach the empty result.
        assertTrue(Screen.texts(search).contains("圣墟"));

        type(host, "雾港");
        // Results arrive asynchronously, so the decor view is polled for the book title instead of
        // being checked right after type returns.
        host.until("results", 5000, () -> Screen.withText(decor(search), "雾港灯塔") != null);
        Screen.tap(host, "雾港灯塔");
        host.until(BookDetailActivity.class, 5000);
        host.back();

        // the key is kept in the history, which a new search screen reads from its file
        type(host, "");
        host.back();
        Screen.tap(host, "搜索书名、作者、聊天室");
        // A new activity instance is used from here on, so the history list it shows can only come
        // from what the earlier screen stored.
        final BookSearchActivity again = host.until(BookSearchActivity.class, 5000);
        View history = again.findViewById(R.id.search_history_list);
        assertTrue(Screen.texts(history).contains("雾港"));
        // Tapping the history row runs that key again; the wait passes once its results show in
        // the new screen.
        Screen.tapRow(host, (AbsListView) history, "雾港");
        host.until("history search", 5000, () -> Screen.withText(decor(again), "林栖") != null);
        type(host, "");
        // The close button lives inside the history view; run(100) lets the removal reach the list
        // before the check, and the fresh screen opened below shows that the removal was stored as
        // well as hidden.
        history.findViewById(R.id.btn_close).performClick();
        host.run(100);
        assertFalse(Screen.texts(history).contains("雾港"));
        host.back();
        Screen.tap(host, "搜索书名、作者、聊天室");
        assertFalse(Screen.texts(host.until(BookSearchActivity.class, 5000).findViewById(R.id.search_history_list)).contains("雾港"));

        // a hot tag the server has no book for
        Screen.tap(host, "圣墟");
        host.until("nothing found", 5000, () -> "没有找到相关书籍".equals(Screen.toast()));

        // categories: 武侠 among the men's, then 悬疑灵异 among the women's
        type(host, "");
        Screen.tap(host, "武侠");
        // The RecyclerView is looked up once and reused after switching to the other tab, so both
        // waits read item counts from this same view: 1 for the first category, 2 for the second.
        final RecyclerView found = host.top().findViewById(R.id.recycler_result);
        host.until("武侠", 5000, () -> found.getAdapter().getItemCount() == 1 && Screen.withText(found, "青锋问剑录") != null);
        Screen.tap(host, "女生");
        Screen.tap(host, "悬疑灵异");
        host.until("悬疑灵异", 5000, () -> found.getAdapter().getItemCount() == 2 && Screen.withText(found, "夜航船") != null);
    }

    @Test
    public void globalSearch() {
        AppHost host = AppHost.launchAs(10002, "sb895d2");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, "发现");
        Screen.tap(host, "搜索书名、作者、聊天室");
        final GlobalSearchActivity global = host.until(GlobalSearchActivity.class, 5000);
        // Compares exact classes, so a subclass of the global search activity would fail here.
        assertEquals(GlobalSearchActivity.class, global.getClass());
        type(host, "星槎");
        host.until("books", 5000, () -> Screen.withText(global.findViewById(R.id.content), "星槎纪行") != null);
        // the same search again shows the same books once, and no "nothing found"
        final ListView books = Screen.fragmentView(global, GlobalSearchAfterFragment.class).findViewById(R.id.list_view);
        // Snapshot of the first result rows, compared against the rows shown after the same key is
        // searched again.
        final List<String> found = Screen.rows(books);
        type(host, "星槎");
        host.until("the books again", 5000, () -> Screen.rows(books).equals(found));
        // The extra 500 ms gives a late duplicate load time to append rows, which the equality
        // check after it would catch.
        host.run(500);
        assertEquals(found, Screen.rows(books));
        assertNotEquals("没有找到相关书籍", Screen.toast());

        // the kinds of search take the typed key along
        type(host, "");
        // The key is set without firing the search action, so it reaches the user search only
        // through tapping the kind tab.
        editText(decor(global)).setText("顾南星");
        Screen.tap(host, "用户");
        final View users = host.until(UserSearchActivity.class, 5000).findViewById(R.id.content);
        host.until("users", 5000, () -> Screen.withText(users, "顾南星") != null);
        Screen.tap(host, Screen.withText(users, "顾南星"));
        host.until(com.talmero.booktime.userinfo.UserInfoActivity.class, 5000);
        host.back();
        // Two backs leave the user page and then the user search, returning to the global search
        // screen that host.top() finds next.
        host.back();

        editText(decor(host.top())).setText("书友会");
        Screen.tap(host, "聊天室");
        final View rooms = host.until(ChatRoomSearchActivity.class, 5000).findViewById(R.id.content);
        host.until("rooms", 5000, () -> Screen.withText(rooms, "雾港灯塔书友会") != null);
        Screen.tap(host, Screen.withText(rooms, "雾港灯塔书友会"));
        host.until(com.talmero.booktime.chatroom_v3.ChatroomActivity.class, 5000);
    }

    @Test
    public void refusedKeyIsNotSearched() {
        AppHost host = AppHost.launchAs(10002, "sb895d2");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, "搜索书名、作者、聊天室");
        BookSearchActivity search = host.until(BookSearchActivity.class, 5000);
        // A key containing a space is expected to be refused with a toast rather than searched.
        type(host, "雾港 灯塔");
        assertEquals("搜索关键字不正确", Screen.toast());
        // After a full second with no matching results, the screen must still show its hot search
        // section.
        host.run(1000);
        assertNull(Screen.withText(search.findViewById(R.id.content), "林栖"));
        assertTrue(Screen.texts(search).contains("热门搜索"));
    }

    /** Types the key in the title bar's search box and presses the keyboard's search key. */
    static void type(AppHost host, String key) {
        // Searches the top activity at call time, so callers must already be on the screen whose
        // box they mean to fill.
        EditText box = editText(decor(host.top()));
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Gives queued work 200 ms to run, so callers can check state right after type returns or
        // start waiting from there.
        host.run(200);
    }

    static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    static EditText editText(View v) {
        // Depth-first walk that returns the first EditText in child order, or null if the tree
        // holds none.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        // The instanceof check in the condition ends the loop at once for a leaf that is not an
        // EditText, which then falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
