/*
 * A VIP chapter reached through the catalogue must show its preview and the subscribe window, with
 * a balance of 30 diamonds. Buying it for 12 shows the whole chapter. Auto-subscribe is then
 * switched on through ReaderCatalogueTest's menu helper, so the next forward turn buys chapter 8
 * and shows a toast. The turn after that stops at chapter 9's window with too little balance,
 * which leads to recharge and back. text() joins the current page's lines, and the waits poll it.
 */
package com.talmero.booktime.bookdetail.readbook;

import static com.talmero.booktime.bookdetail.readbook.ReaderCatalogueTest.menu;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.loader;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.openFromShelf;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.tapPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.account.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A VIP chapter shows its preview and the subscribe window; buying it shows the whole
 * chapter, auto-subscribe buys the next one, and a balance too small leads to recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeJobTest {

    @Test
    public void aVipChapterIsPreviewedUntilBoughtAndAutoSubscribeBuysTheNext() {
        AppHost host = AppHost.launchAs(10002, "sb895d2");
        host.until(MainActivity.class, 20000);
        ReadBookV2Activity reader = openFromShelf(host, "雾港灯塔");
        tapPage(host, reader, 0.5f);
        Screen.tap(host, "目录");
        Screen.tap(host, "第七章");
        // The balance and button texts are searched inside this view, which holds the subscribe
        // window.
        View window = reader.findViewById(R.id.view_pager);
        host.until("the subscribe window", 5000, () -> reader.isDingyueWindowShow()
                && Screen.withText(window, "余额：30钻石") != null && text(reader).contains("订阅后即可阅读全文"));
        // The preview must not yet contain text from the rest of the chapter.
        assertFalse(text(reader).contains("晨星号没有沉"));

        Screen.tap(host, "订阅此章节：12钻石");
        host.until("the whole chapter", 5000, () -> text(reader).contains("晨星号没有沉"));
        assertFalse(reader.isDingyueWindowShow());

        // auto-subscribe buys chapter 8 on reaching it; chapter 9 then costs more than is left
        menu(host, reader, R.id.layout_auto_subscribe);
        tapPage(host, reader, 0.9f);
        host.until("chapter 8 bought", 5000, () -> text(reader).contains("父亲坐在灯室里"));
        assertEquals("自动订阅成功", Screen.toast());
        tapPage(host, reader, 0.9f);
        host.until("the window for chapter 9", 5000, () -> reader.isDingyueWindowShow()
                && Screen.withText(window, "余额：6钻石") != null);
        Screen.tap(host, "余额不足，去充值");
        host.until(RechargeActivity.class, 5000);
        host.back();
        host.until("the reader again", 5000, () -> host.top() == reader);
        // After coming back from recharge, the window still offers recharge, and the chapter is
        // still locked.
        assertNotNull(Screen.withText(window, "余额不足，去充值"));
        assertTrue(text(reader).contains("订阅后即可阅读全文"));
    }

    /** The text of the page shown. */
    static String text(ReadBookV2Activity reader) {
        TxtPage page = loader(reader).getCurrentPage();
        // A page that is not yet loaded gives an empty string, so contains checks fail quietly and
        // the wait polls again instead of throwing.
        return page == null ? "" : String.join("", page.lines);
    }
}
