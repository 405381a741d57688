/*
 * Drives the reader end to end: a user is launched, the shelf is opened, a book row is clicked,
 * and the test waits until the page loader has a laid-out page. Page turns are synthetic taps at a
 * share of the page's width: 0.1 goes back, 0.9 goes forward, and a middle tap is followed by taps
 * on menu entries. Each tap waits until the activity's own chapter and page fields agree with the
 * loader's. The static helpers are reused by the other reader tests in this package.
 */
package com.talmero.booktime.bookdetail.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.me.MyCollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A book opened from the shelf shows its first page, turns pages across a chapter's end both
 * ways, and opens again on the page left. Text is measured for real (native graphics), so a larger
 * font gives a chapter several pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderJobTest {

    @Test
    public void readsFromTheShelfAcrossChaptersAndComesBackToTheSamePage() {
        AppHost host = AppHost.launchAs(10002, "sb895d2");
        host.until(MainActivity.class, 20000);
        ReadBookV2Activity reader = openFromShelf(host, "山海邮差");
        PageLoader loader = loader(reader);
        assertEquals("第一章 第一封信", loader.getCurrentPage().title);
        // Twelve characters are the two full-width indent spaces plus the first ten characters of
        // the opening sentence.
        assertEquals("　　山海邮局只有一个邮差", loader.getCurrentPage().lines.get(1).substring(0, 12));

        // a larger font through the settings spreads the first chapter over several pages
        tapPage(host, reader, 0.5f);
        Screen.tap(host, "设置");
        // Twenty taps on the enlarge button are enough to reach the size the next line checks; the
        // test checks the label, not the number of taps.
        for (int i = 0; i < 20; i++) {
            Screen.tap(host, R.id.tv_font_big);
        }
        assertEquals("36", ((TextView) reader.findViewById(R.id.tv_font)).getText().toString());
        host.back();
        // Starts at 1 for the page already shown, and each forward turn adds one until the loader
        // reports chapter 1. For example, if chapter 0 has 4 pages, the turns go 0→1→2→3→chapter
        // 1, and pages ends at 5, so pages > 2 means chapter 0 spans at least two pages.
        int pages = 1;
        while (loader.getChapterPos() == 0) {
            tapPage(host, reader, 0.9f);
            pages++;
        }
        assertTrue(pages > 2);
        assertEquals("第二章 鲸背上的人", loader.getCurrentPage().title);
        assertEquals(0, loader.getPagePos());
        // One turn back lands on chapter 0's last page, whose index is pages - 2; with 5 counted
        // above, that is page 3.
        tapPage(host, reader, 0.1f);
        assertEquals(0, loader.getChapterPos());
        assertEquals(pages - 2, loader.getPagePos());
        // The first forward turn returns to chapter 1 page 0 and the second moves to page 1, the
        // position the reopened book must restore.
        tapPage(host, reader, 0.9f);
        tapPage(host, reader, 0.9f);
        assertEquals(1, loader.getChapterPos());
        assertEquals(1, loader.getPagePos());

        // back to the shelf and in again: the same page
        host.back();
        host.until(MyCollectionActivity.class, 5000);
        // The reader is looked up again, because a new activity instance is opened from the shelf.
        reader = openFromShelf(host, "山海邮差");
        assertEquals(1, loader(reader).getChapterPos());
        assertEquals(1, loader(reader).getPagePos());
    }

    static ReadBookV2Activity openFromShelf(AppHost host, String book) {
        // Opens the shelf through its tab only when it is not already on top, for example right
        // after the reader was left with back.
        if (host.top(MyCollectionActivity.class) == null) {
            Screen.tap(host, R.id.layout_shujia);
        }
        MyCollectionActivity shelf = host.until(MyCollectionActivity.class, 5000);
        // Waits for the title anywhere in the window first, because the list rows may not be laid
        // out yet when the activity appears.
        host.until("the shelf", 5000, () -> Screen.withText(shelf.getWindow().getDecorView(), book) != null);
        ListView list = shelf.findViewById(R.id.my_collection_list);
        // Only the list's shown children are scanned; the child index is passed as both the
        // position and the id of the click.
        int row = 0;
        while (Screen.withText(list.getChildAt(row), book) == null) {
            row++;
        }
        list.performItemClick(list.getChildAt(row), row, row);
        return waitForPage(host, host.until(ReadBookV2Activity.class, 5000));
    }

    static ReadBookV2Activity waitForPage(AppHost host, ReadBookV2Activity reader) {
        // More than one line is required so that callers can read lines.get(1) safely.
        host.until("a page of text", 10000, () -> reader.isPrepared && loader(reader).getCurrentPage() != null
                && loader(reader).getCurrentPage().lines.size() > 1);
        return reader;
    }

    static PageLoader loader(ReadBookV2Activity reader) {
        return reader.pageView.getPageLoader(null);
    }

    /** Taps the page at this share of its width, half way down, and lets the turn run. */
    static void tapPage(AppHost host, ReadBookV2Activity reader, float x) {
        PageView v = reader.pageView;
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time and point, and the up event follows 50 ms later, so
        // the view sees a tap at mid-height rather than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() * x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, v.getWidth() * x, v.getHeight() / 2f, 0));
        // The turn counts as done once the activity's recorded chapter and page match the
        // loader's.
        host.until("the turn", 5000, () -> reader.currentChapter == loader(reader).getChapterPos()
                && reader.currentPage == loader(reader).getPagePos());
        host.run(100);
    }
}
