/*
 * Opens a VIP chapter with a balance of 30 and, while its subscribe window is showing, spends part
 * of that balance through a second server client logged in as the same user. The purchase on this
 * phone must then be refused with a toast, leaving the window and the preview in place. After
 * leaving to the shelf and opening the book again, the reader must come back to the same locked
 * chapter, and the catalogue must still mark it.
 */
package com.talmero.booktime.bookdetail.readbook;

import static com.talmero.booktime.bookdetail.readbook.ReaderCatalogueTest.icon;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.openFromShelf;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.tapPage;
import static com.talmero.booktime.bookdetail.readbook.SubscribeJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.OtherUser;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.me.MyCollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A purchase the balance no longer covers (it was spent on another phone meanwhile) is refused:
 * the chapter stays locked, also after the reader is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeRefusedTest {

    @Test
    public void aPurchasePastTheBalanceIsRefusedAndTheChapterStaysLocked() throws Exception {
        AppHost host = AppHost.launchAs(10004, "sb8d3b0");
        host.until(MainActivity.class, 20000);
        ReadBookV2Activity reader = openFromShelf(host, "雾港灯塔");
        tapPage(host, reader, 0.5f);
        Screen.tap(host, "目录");
        Screen.tap(host, "第七章");
        View window = reader.findViewById(R.id.view_pager);
        host.until("the subscribe window", 5000, () -> reader.isDingyueWindowShow()
                && Screen.withText(window, "余额：30钻石") != null);

        // the same user's other phone buys two chapters first
        OtherUser otherPhone = new OtherUser(10004, "sb8d3b0");
        // Two chapters for a total of 24 leave 6 of the 30, which is less than the 12 this phone
        // tries to spend next; the server's reply must contain "ok".
        assertTrue(otherPhone.send("dingYue", "{\"bookId\":1001,\"ids\":\"1001009,1001010\",\"total\":24,\"type\":1}")
                .toString().contains("\"ok\""));
        // Closed before the tap, so only this phone's purchase is outstanding.
        otherPhone.close();
        Screen.tap(host, "订阅此章节：12钻石");
        // The refusal is seen only through the toast; the lines after it check that nothing was
        // unlocked.
        host.until("the answer", 5000, () -> "订阅失败".equals(Screen.toast()));
        assertTrue(reader.isDingyueWindowShow());
        assertTrue(text(reader).contains("订阅后即可阅读全文"));

        // Two back presses lead out of the reader to the shelf, which the next wait expects.
        host.back();
        host.back();
        host.until(MyCollectionActivity.class, 5000);
        ReadBookV2Activity again = openFromShelf(host, "雾港灯塔");
        // The reopened reader goes straight to chapter 7's subscribe window, because the saved
        // position is still on that chapter.
        host.until("the window again", 5000, again::isDingyueWindowShow);
        assertTrue(text(again).contains("订阅后即可阅读全文"));
        tapPage(host, again, 0.5f);
        Screen.tap(host, "目录");
        // Chapter 7's catalogue row still shows its icon, and the page still lacks the full text.
        assertEquals(View.VISIBLE, icon((RecyclerView) again.findViewById(R.id.list), "第七章").getVisibility());
        assertFalse(text(again).contains("晨星号没有沉"));
    }
}
