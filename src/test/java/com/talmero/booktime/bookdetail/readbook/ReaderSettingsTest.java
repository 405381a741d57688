/*
 * Works through the reader's settings panel, checking each choice against the loader, the
 * ReadSettingManager singleton, the page view or the window. Then it turns one page and switches
 * to night mode, which must bring up a new reader activity on the same chapter. Last, it restarts
 * the app through a launcher intent and expects the reader to come back on that chapter. It uses
 * ReaderJobTest's helpers for opening the book, turning pages and waiting for a laid-out page.
 */
package com.talmero.booktime.bookdetail.readbook;

import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.loader;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.openFromShelf;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.tapPage;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader's settings, night mode and "continue reading" after a new start of the app. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {

    @Test
    public void settingsChangeThePageAndNightModeAndContinueReadingKeepIt() {
        AppHost host = AppHost.launchAs(10003, "sb8b4c1");
        host.until(MainActivity.class, 20000);
        ReadBookV2Activity reader = openFromShelf(host, "第七次日落");
        tapPage(host, reader, 0.5f);
        Screen.tap(host, "设置");
        Screen.tap(host, "繁体");
        // The switch to traditional characters is checked on the second line of the current page.
        assertTrue(loader(reader).getCurrentPage().lines.get(1).contains("發現"));
        // The third background radio button is expected to select PageStyle.BG_2.
        Screen.tap(host, R.id.radio_bg_3);
        assertEquals(PageStyle.BG_2, ReadSettingManager.getInstance().getPageStyle());
        Screen.tap(host, "覆盖");
        assertEquals(PageMode.COVER, reader.pageView.getPageMode());
        Screen.tap(host, "护眼模式");
        assertEquals(View.VISIBLE, reader.findViewById(R.id.view_huyan).getVisibility());

        // brightness one step up, then following the system
        Screen.tap(host, R.id.imgBrightBig);
        // One step up gives a stored brightness of 41, which the window receives as 41 / 255 ≈
        // 0.161, checked to within 0.001.
        assertEquals(41, ReadSettingManager.getInstance().getBrightness());
        assertEquals(41 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        Screen.tap(host, "跟随系统");
        assertTrue(ReadSettingManager.getInstance().isBrightnessAuto());

        Screen.tap(host, "排版间距");
        Screen.tap(host, "小");
        assertEquals(TextSpace.SPACE_2, loader(reader).getTextSpace());
        host.back();

        // night mode restarts the reader on the same page; so does a new start of the app
        tapPage(host, reader, 0.9f);
        tapPage(host, reader, 0.5f);
        Screen.tap(host, "夜间");
        ReadBookV2Activity night = waitForPage(host, host.until(ReadBookV2Activity.class, 5000));
        // Compared by identity, to show that night mode recreated the activity rather than
        // restyling it.
        assertTrue(night != reader);
        assertEquals(1, loader(night).getChapterPos());
        // In night mode, the day/night toggle's label offers the day setting instead.
        assertEquals("白天", ((android.widget.TextView) night.findViewById(R.id.tvbottom_daynight_img)).getText());
        host.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(night.getPackageName()));
        // Waits for a reader that is different from the night-mode instance, which proves the
        // relaunch opened it again.
        host.until("the reader again", 20000, () -> host.top() instanceof ReadBookV2Activity && host.top() != night);
        assertEquals(1, loader(waitForPage(host, (ReadBookV2Activity) host.top())).getChapterPos());
    }
}
