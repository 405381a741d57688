/*
 * Tests NetPageLoader's paging on a PageView laid out at 720 by 1280, without an activity. setUp
 * stores two chapters for book b7 in the local database through SQLUtil, builds a BookV3 whose
 * chapter list names them by cid, and gets the view's loader with text size 40, so chapters load
 * from storage. The tests read the loader's pages and its paint and size fields to recompute the
 * layout, or feed the view touch events with tap. Native graphics mode gives real text
 * measurement, which the width checks need.
 */
package com.talmero.booktime.bookdetail.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.talmero.booktime.bookdetail.bean.BookChapterBean.BookChapterV2;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.entity.po.ReadBook;
import com.talmero.booktime.entity.vo.BookV3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetPageLoaderTest {
    /**
     * The layout size; tap uses WIDTH for the right edge and HEIGHT for the vertical middle.
     */
    private static final int WIDTH = 720;
    private static final int HEIGHT = 1280;

    private PageView pageView;
    private NetPageLoader loader;
    private String longText;

    @Before
    public void setUp() throws Exception {
        // The database must be ready before store writes the chapters.
        SQLUtil.init(RuntimeEnvironment.getApplication());
        // reader settings of this test's application, not those an earlier test left in MyConfig
        MyConfig.INSTANCE.loadUserConfig();
        StringBuilder sb = new StringBuilder();
        // 60 paragraphs, each followed by a blank line, enough for several pages.
        for (int i = 0; i < 60; i++) {
            sb.append("　　这是第").append(i).append("段，他们说这个国家的时间过得很快，没有人会记得那些经过的事情。\n\n");
        }
        longText = sb.toString();
        store("c0", longText);
        // Short enough that the second chapter has a single page.
        store("c1", "第二章的正文。\n第二段。");

        List<BookChapterV2> chapters = new ArrayList<>();
        chapters.add(chapter("c0", "第一章 开始"));
        chapters.add(chapter("c1", "第二章 后来"));
        BookV3 book = new BookV3();
        book.setId(7L);
        book.setBid("b7");
        book.setList(chapters);

        pageView = new PageView(RuntimeEnvironment.getApplication());
        pageView.layout(0, 0, WIDTH, HEIGHT);
        loader = (NetPageLoader) pageView.getPageLoader(book);
        loader.setTextSize(40);
        // The first test expects STATUS_FINISH right after this, so the stored chapters open
        // without waiting.
        loader.refreshChapterList();
    }

    @Test
    public void longChapterIsSplitIntoPagesThatEachFitTheView() {
        assertEquals(PageLoader.STATUS_FINISH, loader.mStatus);
        List<TxtPage> pages = new ArrayList<>();
        pages.add(loader.getCurrentPage());
        // Turns forward until next fails or reaches chapter 1; the first page of chapter 1 is not
        // added.
        while (loader.next() && loader.getChapterPos() == 0) {
            pages.add(loader.getCurrentPage());
        }
        assertTrue(pages.size() > 3);

        StringBuilder text = new StringBuilder();
        for (TxtPage page : pages) {
            float bottom = 0;
            // Replays the layout line by line: each line adds its title or text size and must
            // still end within the visible height. After a title's last line comes the title
            // paragraph gap, after other title lines the title interval; a body line ending in a
            // newline closes a paragraph and adds the paragraph gap, any other line the text
            // interval.
            for (int i = 0; i < page.lines.size(); i++) {
                // Newlines are dropped before measuring, so only visible characters count against
                // the width.
                String line = page.lines.get(i).replace("\n", "");
                boolean title = i < page.titleLines;
                assertTrue(line, (title ? loader.mTitlePaint : loader.mTextPaint).measureText(line)
                        <= loader.mVisibleWidth);
                bottom += title ? loader.mTitleSize : loader.mTextSize;
                assertTrue("page " + page.position + " overflows", bottom <= loader.mVisibleHeight);
                if (title) {
                    bottom += i == page.titleLines - 1 ? loader.mTitlePara : loader.mTitleInterval;
                } else {
                    bottom += page.lines.get(i).endsWith("\n") ? loader.mTextPara : loader.mTextInterval;
                    // Body lines are kept with their newlines, for comparing with the source
                    // below.
                    text.append(page.lines.get(i));
                }
            }
        }
        // Each blank line between paragraphs collapses into a single newline in the pages, so the
        // joined body equals the source with every double newline made single.
        assertEquals(longText.replace("\n\n", "\n"), text.toString());
    }

    @Test
    public void turningPastTheLastPageOpensTheNextChapterAndBack() {
        loader.setPageMode(PageMode.NONE);
        // Page 1000 lies past the chapter; the loader lands on the last page, as the next
        // assertion checks.
        loader.skipToChapterPage(0, 1000);
        int lastPage = loader.getPagePos();
        assertTrue(loader.isLastPageNum(lastPage));

        // A tap near the right edge turns forward, from chapter 0's last page to page 0 of chapter
        // 1.
        tap(WIDTH - 10);
        assertEquals(1, loader.getChapterPos());
        assertEquals(0, loader.getPagePos());
        assertEquals("第二章 后来", loader.getCurrentPage().title);

        // A tap near the left edge goes back to the same last page of chapter 0.
        tap(10);
        assertEquals(0, loader.getChapterPos());
        assertEquals(lastPage, loader.getPagePos());
    }

    @Test
    public void largerTextSizeGivesMorePages() {
        int small = pageCount();
        loader.setTextSize(60);
        // At size 60 fewer lines fit on a page, so the same chapter needs more pages.
        assertTrue(pageCount() > small);
    }

    @Test
    public void traditionalChoiceConvertsTheText() {
        loader.setChineseSimplifiedStyle(false);
        assertEquals("第一章 開始", loader.getCurrentPage().title);
        assertTrue(loader.getCurrentPage().lines.get(1).startsWith("　　這是第0段，他們說這個"));
    }

    /**
     * Returns the first index isLastPageNum accepts, plus one; a last page at index 4 gives 5.
     * Loops forever if no index is accepted.
     */
    private int pageCount() {
        int n = 0;
        while (!loader.isLastPageNum(n)) {
            n++;
        }
        return n + 1;
    }

    private void tap(float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, halfway down the view, form a tap rather than
        // a drag.
        pageView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, HEIGHT / 2f, 0));
        pageView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, HEIGHT / 2f, 0));
    }

    private static BookChapterV2 chapter(String cid, String title) {
        BookChapterV2 chapter = new BookChapterV2();
        chapter.setCid(cid);
        chapter.setChapterTitle(title);
        return chapter;
    }

    /**
     * Stores the content under bid b7 with the cid in ext1 and no subscription needed, which is
     * how the loader finds each chapter locally.
     */
    private static void store(String cid, String content) throws Exception {
        ReadBook book = new ReadBook();
        book.setBid("b7");
        book.setExt1(cid);
        book.setContent(content);
        book.setNeedSubscribe(false);
        SQLUtil.insertOrUpdateBookChapter(book);
    }
}
