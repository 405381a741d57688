/*
 * Opens activities that the app itself never starts, one after another over the home screen, each
 * with an intent carrying the extras it reads, and checks what they show and where their taps
 * lead. It starts signed in as account 10001, waits for MainActivity, then moves with host.open,
 * host.until and host.back. Every block before the last backs out to the home screen, so
 * host.top() in the next wait is the new screen. The review screen is opened twice, so the second
 * visit shows whether the comments sent on the first were kept.
 */
package com.talmero.booktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talmero.booktime.bookdetail.BookDetailActivity;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.readbook.SearchBookResultActivity;
import com.talmero.booktime.readbook.WebViewTestActivity;
import com.talmero.booktime.search.AfterSearchActivity;
import com.talmero.booktime.search.BeforeSearchActivity;
import com.talmero.booktime.shuping.MainShuPingFragment;
import com.talmero.booktime.shuping.ShuPingV3Activity;
import com.talmero.booktime.shuping.ShupingDetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens nothing in the app opens, opened with the extras they read, show their data. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {

    @Test
    public void unlinkedScreensShowTheirData() {
        // Starts signed in as account 10001 rather than as a fresh guest; the 20 s wait covers the
        // start screen before the home screen appears.
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        final MainActivity main = host.until(MainActivity.class, 20000);

        Bundle query = new Bundle();
        query.putString("query_key", "雾港");
        // The query travels inside a Bundle under the extra "bundle" with key "query_key", the
        // same shape BeforeSearchActivity sends below.
        host.open(new Intent(main, SearchBookResultActivity.class).putExtra("bundle", query));
        // Results arrive later, so this polls the top screen's texts for the title for at most 10
        // s.
        host.until("search results", 10000, () -> Screen.texts(host.top()).contains("雾港灯塔"));
        Screen.tap(host, "雾港灯塔");
        host.until(BookDetailActivity.class, 10000);
        // One back closes the book detail and one the result list, leaving the home screen on top.
        host.back();
        host.back();

        WebViewTestActivity web = (WebViewTestActivity) host.open(new Intent(main, WebViewTestActivity.class));
        // The test screen repeats one native label six times; counting them checks that every copy
        // rendered.
        assertEquals(6, java.util.Collections.frequency(Screen.texts(web), "一个原生控件"));
        assertEquals("https://www.jianshu.com/p/36842f468884", shadowOf(Screen.webView(web)).getLastLoadedUrl());
        host.back();

        // "result_activity" names the action of the intent this screen sends for a search; an
        // empty Bundle is enough for it to open.
        host.open(new Intent(main, BeforeSearchActivity.class).putExtra("result_activity", "search.result")
                .putExtra("bundle", new Bundle()));
        Screen.tap(host, "一念永恒");
        Screen.touch(host, R.id.title_bar_btn_search_text);
        // The search intent is read as the last entry of host.outside.
        Intent sent = host.outside.get(host.outside.size() - 1);
        // Joining action and query lets one assertion check both: the action from
        // "result_activity", the query from the tapped suggestion.
        assertEquals("search.result 一念永恒", sent.getAction() + " " + sent.getBundleExtra("bundle").getString("query_key"));
        host.back();

        // AfterSearchActivity takes its results as a JSON string in "result"; both books in it are
        // checked on screen below.
        AppCompatActivity after = (AppCompatActivity) host.open(new Intent(main, AfterSearchActivity.class)
                .putExtra("keyWord", "雾港").putExtra("result", "{\"bookList\":[{\"id\":1001,\"name\":\"雾港灯塔\","
                        + "\"author\":\"林栖\"},{\"id\":1002,\"name\":\"星槎纪行\",\"author\":\"柯远舟\"}]}"));
        assertEquals("搜索：雾港", after.getSupportActionBar().getTitle().toString());
        assertTrue(Screen.texts(after).containsAll(Arrays.asList("雾港灯塔", "林栖", "星槎纪行", "柯远舟")));
        Screen.tap(host, "星槎纪行");
        host.until(BookDetailActivity.class, 10000);
        host.back();
        host.back();

        JumpUtil.goShuPingV3Activity(main, 1001);
        host.until(ShuPingV3Activity.class, 10000);
        host.until("hot and new reviews", 10000, () -> Screen.has(host, "最热评论") && Screen.has(host, "林栖"));
        // Each comment is awaited on screen before the next is typed, so the two sends go out one
        // at a time.
        Screen.type(host, "写评论", "灯塔还亮着。");
        Screen.tap(host, R.id.btn_send);
        host.until("my comment", 10000, () -> Screen.has(host, "灯塔还亮着。"));
        Screen.type(host, "写评论", "雾散了。");
        Screen.tap(host, R.id.btn_send);
        host.until("my second comment", 10000, () -> Screen.has(host, "雾散了。"));
        host.back();
        // both comments stay, beside the review the user wrote before
        JumpUtil.goShuPingV3Activity(main, 1001);
        host.until(ShuPingV3Activity.class, 10000);
        host.until("all three", 10000, () -> Screen.has(host, "灯塔还亮着。") && Screen.has(host, "雾散了。")
                && Screen.has(host, "知道结局以后重读，前面的每句对白都有了第二层意思。"));
        host.back();

        // The fragment is added straight onto main's content view without addToBackStack, and the
        // test ends without removing it.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainShuPingFragment()).commit();
        host.until("recommendations", 10000, () -> Screen.has(host, "夜读先生 推荐"));
        Screen.tap(host, "夜读先生 推荐");
        host.until(ShupingDetailActivity.class, 10000);
        host.until("the book", 10000, () -> Screen.texts(host.top()).contains("雾港灯塔"));
        assertTrue(Screen.texts(host.top()).containsAll(Arrays.asList("夜读先生", "推荐《雾港灯塔》：读来如饮一杯热茶。")));
        Screen.tap(host, "去看看");
        host.until(BookDetailActivity.class, 10000);
    }
}
