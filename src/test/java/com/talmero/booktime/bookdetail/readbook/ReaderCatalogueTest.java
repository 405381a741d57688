/*
 * Drives the reader of one book opened from the shelf through its catalogue drawer, bookmarks and
 * menu, then builds the chapter popups and slide bar on a bare activity. openFromShelf, tapPage
 * and loader come from ReaderJobTest. The static helpers here work together: menu brings the
 * reader to the front, opens its menu and clicks an item on the menu popup; row and icon find a
 * laid-out catalogue row by text, and the batch download test uses icon too; tapInDialog clicks
 * text in the latest dialog, and touch sends one raw MotionEvent. The long test's sections carry
 * state forward: drawer state, bookmark count and current chapter.
 */
package com.talmero.booktime.bookdetail.readbook;

import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.loader;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.openFromShelf;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.tapPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.bookdetail.BookDetailActivity;
import com.talmero.booktime.chatroom_v3.ChatroomActivity;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.entity.vo.readbook.BookChapter;
import com.talmero.booktime.me.MyCollectionActivity;
import com.talmero.booktime.report.ReportDetailActivity;
import com.talmero.booktime.shuping.ShuPingV4Activity;
import com.talmero.booktime.views.FastSlideBar;
import com.talmero.booktime.views.popwindow.ReadBookDownloadPopWindow;
import com.talmero.booktime.views.popwindow.ReadBookLeftPopWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The reader's catalogue drawer (marks, slide bar, order, jump), bookmarks, menu and links. */
@RunWith(RobolectricTestRunner.class)
public class ReaderCatalogueTest {

    @Test
    public void catalogueJumpsBookmarksComeAndGoAndTheMenuLeadsOn() {
        AppHost host = AppHost.launchAs(10002, "sb895d2");
        host.until(MainActivity.class, 20000);
        ReadBookV2Activity reader = openFromShelf(host, "雾港灯塔");
        tapPage(host, reader, 0.5f);
        Screen.tap(host, "目录");
        RecyclerView list = reader.findViewById(R.id.list);
        // Once free chapters are fetched their lock icon turns INVISIBLE; chapter six is the one
        // watched.
        host.until("the free chapters fetched", 10000, () -> icon(list, "第六章").getVisibility() == View.INVISIBLE);
        // After another second, chapter seven still shows the lock drawable, so it is a locked VIP
        // chapter.
        host.run(1000);
        assertEquals(View.VISIBLE, icon(list, "第七章").getVisibility());
        assertEquals(R.mipmap.icon_lock, shadowOf(icon(list, "第七章").getDrawable()).getCreatedFromResId());
        // Chapter ten has no laid-out row yet, being far down the list.
        assertNull(Screen.withText(list, "第十章"));

        // the slide bar reaches the end, the order button turns the list round
        View bar = reader.findViewById(R.id.fastSlideBar);
        // A drag from near the bar's top to its bottom edge, with a pause before lifting, takes
        // the list to its end.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, bar.getHeight());
        host.run(100);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight());
        host.run(300);
        assertNotNull(Screen.withText(list, "第十章"));
        Screen.tap(host, R.id.img_asc);
        host.run(300);
        // Finds the highest and lowest laid-out rows by their top; after the order button the top
        // row must have the larger adapter position, so the list runs in reverse.
        View top = list.getChildAt(0);
        View bottom = top;
        for (int i = 0; i < list.getChildCount(); i++) {
            top = list.getChildAt(i).getTop() < top.getTop() ? list.getChildAt(i) : top;
            bottom = list.getChildAt(i).getTop() > bottom.getTop() ? list.getChildAt(i) : bottom;
        }
        assertTrue(list.getChildAdapterPosition(top) > list.getChildAdapterPosition(bottom));
        // The second tap restores ascending order; chapter three is index 2 because positions
        // start at 0.
        Screen.tap(host, R.id.img_asc);
        Screen.tap(host, "第三章");
        assertEquals(2, loader(reader).getChapterPos());
        host.until("the drawer closed", 5000, () -> !((DrawerLayout) reader.findViewById(R.id.read_dl_slide)).isDrawerOpen(Gravity.START));

        // bookmarks on two pages through the menu, then listed, used, and removed
        addBookmark(host, reader);
        assertEquals("已添加书签", Screen.toast());
        // A tap at 0.9 turns the page, so the second bookmark is on another page; the bookmark
        // list later shows chapter four, so that page is in the next chapter.
        tapPage(host, reader, 0.9f);
        addBookmark(host, reader);
        tapPage(host, reader, 0.5f);
        Screen.tap(host, "目录");
        Screen.tap(host, "书签");
        // The bookmark list is the ShuqianFragment's view inside the drawer, and it stays in use
        // below as the list changes.
        RecyclerView marks = (RecyclerView) Screen.fragmentView(reader, ShuqianFragment.class);
        assertEquals(2, marks.getAdapter().getItemCount());
        // Clicking the chapter-three bookmark jumps back to chapter index 2.
        row(marks, "第三章 钥匙").performClick();
        host.run(300);
        assertEquals(2, loader(reader).getChapterPos());

        tapPage(host, reader, 0.5f);
        Screen.tap(host, "目录");
        Screen.tap(host, "书签");
        // A long press opens a dialog: delete removes one mark and leaves 1; clear all asks for
        // confirmation and leaves the empty text.
        row(marks, "第四章 渔市").performLongClick();
        tapInDialog(host, "删除书签");
        assertEquals(1, marks.getAdapter().getItemCount());
        row(marks, "第三章 钥匙").performLongClick();
        tapInDialog(host, "清空全部书签");
        tapInDialog(host, "确定");
        assertNotNull(Screen.withText(marks, "还没有书签"));
        View drawer = reader.findViewById(R.id.read_dl_slide);
        // A tap near the right edge, outside the open drawer, closes it.
        touch(drawer, MotionEvent.ACTION_DOWN, drawer.getWidth() - 5, 300);
        touch(drawer, MotionEvent.ACTION_UP, drawer.getWidth() - 5, 300);
        host.until("the drawer closed", 5000, () -> !((DrawerLayout) drawer).isDrawerOpen(Gravity.START));

        // the menu's and the bars' other ways out
        menu(host, reader, R.id.layout_book);
        // The book's id, 1001, reaches the detail page as bookId.
        assertEquals(1001L, host.until(BookDetailActivity.class, 5000).getIntent().getLongExtra("bookId", 0));
        host.back();
        menu(host, reader, R.id.layout_fankui);
        ReportDetailActivity report = host.until(ReportDetailActivity.class, 5000);
        assertEquals(1001L, report.getIntent().getLongExtra("targetId", 0));
        // The report screen gets the same id as targetId, with type 4.
        assertEquals(4, report.getIntent().getIntExtra("type", 0));
        host.back();
        menu(host, reader, R.id.layout_shoucang);
        host.until(MyCollectionActivity.class, 5000);
        host.back();
        menu(host, reader, R.id.layout_share);
        // Share only shows a toast that the service is unavailable.
        assertEquals("分享服务不可用", Screen.toast());
        menu(host, reader, R.id.layout_auto_subscribe);
        assertEquals("已开启自动订阅", Screen.toast());
        // Auto subscribe is switched on in the shared MyConfig, not only announced by the toast.
        assertTrue(MyConfig.INSTANCE.getChapterAutoSubscribe());
        tapPage(host, reader, 0.5f);
        Screen.tap(host, "书评");
        host.until(ShuPingV4Activity.class, 5000);
        host.back();
        tapPage(host, reader, 0.5f);
        Screen.tap(host, "聊天室");
        // The chat room opens with roomId 1.
        assertEquals(1, host.until(ChatroomActivity.class, 5000).getIntent().getIntExtra("roomId", 0));
    }

    /** The chapter list and download popups, and a slide bar made in code, build and lay out. */
    @Test
    public void chapterPopupsAndASlideBarMadeInCodeBuild() {
        // A plain activity is the context, so the popups are built without the reader.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookChapter free = chapter("第一章", 0);
        BookChapter vip = chapter("第二章", 1);
        ReadBookLeftPopWindow left = new ReadBookLeftPopWindow(activity, 600, 1200, 1, Arrays.asList(free, vip), "b1", "雾港灯塔", null);
        assertNotNull(Screen.withText(left.getContentView(), "雾港灯塔"));
        ListView chapters = left.getContentView().findViewById(R.id.readbook_left_list);
        View row = chapters.getAdapter().getView(1, null, chapters);
        assertEquals("第二章", ((TextView) row.findViewById(R.id.tv_chapter)).getText().toString());
        // The VIP chapter's row shows its right icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_right).getVisibility());

        assertNotNull(new ReadBookDownloadPopWindow(activity).getContentView());

        FastSlideBar bar = new FastSlideBar(activity);
        // Measured exactly at 40 by 400, the bar must keep the exact height 400.
        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(400, bar.getMeasuredHeight());
    }

    /**
     * A flag of 1 is used above for the VIP chapter and 0 for the free one.
     */
    static BookChapter chapter(String title, int vipFlag) {
        BookChapter c = new BookChapter();
        c.setChapterTitle(title);
        c.setVipFlag(vipFlag);
        return c;
    }

    static void menu(AppHost host, ReadBookV2Activity reader, int item) {
        // menu is often called right after going back from another screen, so it first waits for
        // the reader to be in front.
        host.until("the reader in front", 5000, () -> host.top() == reader);
        tapPage(host, reader, 0.5f);
        Screen.tap(host, R.id.more);
        // The item is clicked on the menu popup's view directly, not tapped through the screen.
        reader.memuReadBook.getContentView().findViewById(item).performClick();
        host.run(300);
    }

    static void addBookmark(AppHost host, ReadBookV2Activity reader) {
        menu(host, reader, R.id.layout_shuqian);
    }

    static void tapInDialog(AppHost host, String text) {
        // Fails with NullPointerException if the latest dialog shows no such text, or if there is
        // no dialog.
        Screen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        host.run(300);
    }

    /** The row of a list that shows this text. */
    static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screen.withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        // The error lists the texts the list shows, to make a missing row easy to diagnose.
        throw new AssertionError("no row " + text + " in " + Screen.texts(list));
    }

    static ImageView icon(RecyclerView catalogue, String chapter) {
        return row(catalogue, chapter).findViewById(R.id.img_right);
    }

    /**
     * Each call obtains a new event with the same down and event time, dispatched straight to the
     * view, bypassing the activity.
     */
    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
