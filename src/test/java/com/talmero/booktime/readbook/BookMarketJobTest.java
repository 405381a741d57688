/*
 * Exercises the store tab as user 10002 against StubServer, which is reset before each test so
 * books dropped or shelved in one test do not carry into the next. storeTab scrolls the whole
 * list, swaps a batch, removes one book and shelves another. moreOpensPagedLists follows the more
 * links and a topic word into paged lists. The static helpers find a section title, climb from it
 * to its row in the RecyclerView, and read or act on the book rows right after it. LoginGateTest
 * reuses openStore and menuOfFirstBookAfter.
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
import com.talmero.booktime.bookdetail.BookDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The store tab as a signed-in reader uses it. */
@RunWith(RobolectricTestRunner.class)
public class BookMarketJobTest {

    @Before
    public void freshData() {
        StubServer.reset();
    }

    @Test
    public void storeTab() {
        AppHost host = AppHost.launchAs(10002, "sb895d2");
        final RecyclerView list = openStore(host);
        // The item count is taken before scrolling, so the load at the end of the list can be
        // measured as at least five more.
        int rows = list.getAdapter().getItemCount();
        List<String> seen = Screen.scrollThrough(host, list);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("完本科幻", "口碑佳作", "编辑精选", "限时免费",
                "专题推荐", "新书抢先", "完本精品", "最近更新", "书友在读", "换一批", "猜你喜欢")));
        // the end of the list loads more books the reader may like
        host.until("more books", 5000, () -> list.getAdapter().getItemCount() >= rows + 5);

        // "换一批" brings the next books friends read
        List<String> friends = booksAfter(host, list, "书友在读");
        Screen.tap(host, "换一批");
        // Gives the new batch time to replace the rows before they are read.
        host.run(500);
        List<String> next = booksAfter(host, list, "书友在读");
        assertFalse(next.toString(), next.equals(friends));

        // not interested: the book leaves the list and the store no longer offers it
        String dropped = next.get(0);
        menuOfFirstBookAfter(host, list, "书友在读");
        Screen.tapInPopup(host, "不感兴趣");
        assertFalse(booksAfter(host, list, "书友在读").contains(dropped));
        Screen.scrollToTop(host, list);
        // Dragging the list's parent down by 400 from the top reloads the store, and the dropped
        // book must stay out.
        Screen.drag(host, (View) list.getParent(), 400);
        host.run(1000);
        assertFalse(Screen.scrollThrough(host, list).contains(dropped));

        // add to shelf: the book's page then shows it on the shelf
        String added = booksAfter(host, list, "书友在读").get(0);
        menuOfFirstBookAfter(host, list, "书友在读");
        Screen.tapInPopup(host, "加入书架");
        host.until("added", 5000, () -> "加入书架成功".equals(Screen.toast()));
        // The title inside the visible list is tapped to open that book's page.
        Screen.tap(host, Screen.withText(list, added));
        host.until(BookDetailActivity.class, 5000);
        host.until("book page", 5000, () -> Screen.withText(host.top().getWindow().getDecorView(), "已在书架") != null);
    }

    @Test
    public void moreOpensPagedLists() {
        AppHost host = AppHost.launchAs(10002, "sb895d2");
        RecyclerView list = openStore(host);
        // Scrolls to the section title and taps the more label in that same row, not in another
        // section's.
        Screen.tap(host, Screen.withText(rowOf(list, Screen.scrollTo(host, list, "口碑佳作")), "更多"));
        BookListActivity books = host.until(BookListActivity.class, 5000);
        final RecyclerView shown = books.findViewById(R.id.recyclerView);
        host.until("first page", 5000, () -> shown.getAdapter().getItemCount() == 10);
        Screen.loadMore(host, shown);
        // the second page has the last four books and ends the list
        host.until("second page", 5000, () -> shown.getAdapter().getItemCount() == 14);
        assertTrue(Screen.texts(books).contains("没有更多数据了"));
        host.back();

        Screen.scrollTo(host, list, "武侠江湖");
        Screen.tap(host, Screen.withText(list, "武侠江湖"));
        BookListActivity word = host.until(BookListActivity.class, 5000);
        host.until("books of the topic word", 5000, () -> Screen.withText(word.getWindow().getDecorView(), "青锋问剑录") != null);
        // The topic word lists exactly one book.
        assertEquals(1, ((RecyclerView) word.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        host.back();

        Screen.tap(host, Screen.withText(rowOf(list, Screen.scrollTo(host, list, "专题推荐")), "更多"));
        SubjectListActivity subjects = host.until(SubjectListActivity.class, 5000);
        final RecyclerView pictures = subjects.findViewById(R.id.recyclerView);
        host.until("subjects", 5000, () -> pictures.getAdapter().getItemCount() == 10);
        Screen.loadMore(host, pictures);
        // Ten subjects arrive on the first page and two on the second, 12 in all.
        host.until("all subjects", 5000, () -> pictures.getAdapter().getItemCount() == 12);
        Screen.touch(host, pictures.getChildAt(0));
        host.until(DaShenTuiShuDetailActivity.class, 5000);
    }

    /**
     * Waits for MainActivity, switches to the store tab and returns its list once the first
     * section title is shown, so callers can scroll it at once.
     */
    static RecyclerView openStore(AppHost host) {
        MainActivity main = host.until(MainActivity.class, 20000);
        Screen.tap(host, "书城");
        final RecyclerView list = main.findViewById(R.id.recyclerView_main);
        host.until("the store", 10000, () -> Screen.withText(list, "口碑佳作") != null);
        return list;
    }

    /** The titles of the book rows under a section title. */
    static List<String> booksAfter(AppHost host, RecyclerView list, String section) {
        View title = Screen.scrollTo(host, list, section);
        List<String> books = new ArrayList<>();
        // Starts at the child after the section's row and stops at the first child without a book
        // title, so only consecutive book rows count. Only attached children are read, so rows
        // beyond the screen are left out.
        for (int i = list.indexOfChild(rowOf(list, title)) + 1; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_book_title);
            if (name == null) {
                break;
            }
            books.add(name.getText().toString());
        }
        return books;
    }

    static void menuOfFirstBookAfter(AppHost host, RecyclerView list, String section) {
        View title = Screen.scrollTo(host, list, section);
        // Clicks the more button of the child just after the section's row, which must be a book
        // row on screen.
        list.getChildAt(list.indexOfChild(rowOf(list, title)) + 1).findViewById(R.id.img_book_more).performClick();
        // Gives the click time to take effect before the caller goes on.
        host.run(100);
    }

    static View rowOf(RecyclerView list, View v) {
        // Climbs parents until reaching the direct child of list. v must lie inside list, or the
        // climb runs past the view tree.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }
}
