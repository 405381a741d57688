/*
 * Reuses reader helpers from the other reader tests: openFromShelf opens a book from the shelf,
 * tapPage taps the reader page, icon reads a catalogue row's icon and text reads the reader's page
 * text. One book is bought and downloaded in a single batch, then the reader is left and opened
 * again from the shelf so the later checks see what was stored, not the old screen.
 */
package com.talmero.booktime.bookdetail.readbook;

import static com.talmero.booktime.bookdetail.readbook.ReaderCatalogueTest.icon;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.openFromShelf;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.tapPage;
import static com.talmero.booktime.bookdetail.readbook.SubscribeJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.me.MyCollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The batch subscribe window buys the VIP chapters ahead, downloads them with progress and
 * records them in the catalogue, so they open in full later.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {

    @Test
    public void batchSubscribeBuysDownloadsAndMarksTheChapters() {
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        ReadBookV2Activity reader = openFromShelf(host, "星槎纪行");
        // The batch window's texts are searched under the view_pager view.
        View window = reader.findViewById(R.id.view_pager);
        tapPage(host, reader, 0.5f);
        Screen.tap(host, "下载");
        host.until("the batch window", 5000, () -> Screen.withText(window, "订阅并下载") != null);
        // The batch price shown is 40 diamonds.
        assertNotNull(Screen.withText(window, "40钻石"));
        Screen.tap(host, "订阅并下载");
        // The completion toast signals the end of the download and is polled for up to 10 seconds.
        host.until("the download", 10000, () -> "下载完成".equals(Screen.toast()));
        assertFalse(reader.isDingyueWindowShow());

        // Leaving and reopening gives a new reader activity, so its state comes from what was
        // saved.
        host.back();
        host.until(MyCollectionActivity.class, 5000);
        ReadBookV2Activity again = openFromShelf(host, "星槎纪行");
        tapPage(host, again, 0.5f);
        Screen.tap(host, "目录");
        RecyclerView list = again.findViewById(R.id.list);
        // An INVISIBLE lock icon marks a chapter that can be read; chapter eight became so through
        // the batch.
        assertEquals(View.INVISIBLE, icon(list, "第八章").getVisibility());
        Screen.tap(host, "第八章");
        host.until("chapter 8 in full", 5000, () -> text(again).contains("观测站所有的灯一起亮了"));
        // The full chapter opens without the subscribe window.
        assertFalse(again.isDingyueWindowShow());
        tapPage(host, again, 0.5f);
        Screen.tap(host, "下载");
        View windowAgain = again.findViewById(R.id.view_pager);
        // 80 diamonds remain after the batch price of 40.
        host.until("the balance", 5000, () -> Screen.withText(windowAgain, "余额：80 钻石") != null);
    }
}
