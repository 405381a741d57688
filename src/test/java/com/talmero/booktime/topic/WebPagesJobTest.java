/*
 * Follows web pages opened from the find tab and the community tab, with the test playing the
 * page's side. Screen.loadPage stands in for loading and returns the page text, and bridge calls
 * are made directly on the WebNative object the activity registered under the name Native. Answers
 * from the app are read through Robolectric's ShadowWebView as the last evaluated JavaScript, so
 * each check waits for or inspects only the most recent string. FindJobTest.openFind supplies the
 * find tab's view, from which the banner picture and feed rows are tapped.
 */
package com.talmero.booktime.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.WebviewFragment;
import com.talmero.booktime.account.WalletActivity;
import com.talmero.booktime.comm.WebActivity;
import com.talmero.booktime.game.H5GameActivity;
import com.talmero.booktime.game.WebNative;
import com.talmero.booktime.homepage.FindJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The web pages reached from the find tab and the community tab. The page's side (loading,
 * calls into the bridge) is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    @Test
    public void articleFromTheBannerShowsItsCommentsAndTakesANewOne() {
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        View find = FindJobTest.openFind(host);
        Screen.tap(host, find.findViewById(R.id.pic));
        WebTopicActivity article = host.until(WebTopicActivity.class, 5000);
        assertTrue(Screen.loadPage(host, Screen.webView(article)).contains("<h2>本周热议：你心中最难忘的配角</h2>"));
        ListView list = article.findViewById(R.id.list_view);
        // More than one row means comments have arrived beyond the first row of the list.
        host.until("the comments", 5000, () -> Screen.rows(list).size() > 1);
        String rows = String.join("\n", Screen.rows(list));
        // The (?s) flag lets .* cross line breaks, so the check only fixes the order: hot section
        // and its entries, then newest section and its entries.
        assertTrue(rows, rows.matches("(?s).*最热评论.*渔市老板娘.*星槎号的厨子.*最新评论.*老胡.*哑巴师兄.*"));

        ((EditText) article.findViewById(R.id.edit_text)).setText("我选夜航船上那个不说话的水手");
        Screen.tap(host, R.id.btn_send);
        host.until("my comment", 5000, () -> Screen.rows(list).toString().contains("不说话的水手"));
        host.back();

        // Reopening the same article from the feed shows the new comment was stored, not only
        // added to the old screen.
        Screen.tapRow(host, (ListView) find.findViewById(R.id.list_view), "本周热议");
        WebTopicActivity again = host.until(WebTopicActivity.class, 5000);
        Screen.loadPage(host, Screen.webView(again));
        ListView list2 = again.findViewById(R.id.list_view);
        host.until("the comment kept", 5000, () -> Screen.rows(list2).toString().contains("不说话的水手"));
    }

    @Test
    public void noticePageTalksToTheAppThroughTheBridge() throws Exception {
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        ListView feed = FindJobTest.openFind(host).findViewById(R.id.list_view);
        // getView(0, null, feed) builds the first feed row on its own, so the entry can be found
        // inside it and tapped.
        Screen.tap(host, Screen.withText(feed.getAdapter().getView(0, null, feed), "书时光阅读周"));
        WebActivity notice = host.until(WebActivity.class, 5000);
        WebView web = Screen.webView(notice);
        assertTrue(Screen.loadPage(host, web).contains("投稿方式"));
        WebNative bridge = (WebNative) shadowOf(web).getJavascriptInterface("Native");

        // Each post carries a call id, and the app answers by evaluating a callback that starts
        // with that same id.
        bridge.post(1, "getChatRoomsCollected", "{}");
        host.until("the answer", 5000, () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript())
                .startsWith("Net.onBackFromNative(1,"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("雾港灯塔书友会"));

        bridge.post(2, "copyCode", "{\"code\":\"READWEEK12\"}");
        ClipboardManager clip = (ClipboardManager) notice.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy lands on the clipboard before post returns, so it is checked without waiting.
        assertEquals("READWEEK12", clip.getText().toString());

        bridge.post(3, "getAppMd5", "{\"msg\":\"week12\"}");
        host.run(200);
        // The expected digest is taken over the sent message followed by a fixed suffix; signum 1
        // keeps the number positive and %032x pads it to 32 hex digits with leading zeros.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest("week12k0310031".getBytes("UTF-8"))));
        assertEquals("Net.onBackFromNative(3,{\"result\":\"" + md5 + "\"})", shadowOf(web).getLastEvaluatedJavascript());

        bridge.post(4, "openQianBao", "{}");
        // Asking the bridge to open the wallet must start the wallet activity.
        host.until(WalletActivity.class, 5000);
    }

    @Test
    public void gamePageSignsTheUserInAndTheCommunityTabShowsItsPage() {
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        ListView feed = FindJobTest.openFind(host).findViewById(R.id.list_view);
        Screen.tap(host, Screen.withText(feed.getAdapter().getView(0, null, feed), "抢大神"));
        H5GameActivity game = host.until(H5GameActivity.class, 5000);
        final WebView web = Screen.webView(game);
        // The page loads only once the signed address is built, so the wait is for any load before
        // its start is checked.
        host.until("the signed page", 5000, () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://api.example/h5/qds?loginType=7&uid=10001&time="));
        assertTrue(Screen.loadPage(host, web).contains("欢迎你，林晓舟"));
        // The game activity takes bridge posts itself, and its answers go to a different
        // JavaScript callback than the notice page's.
        game.post(7, "getChatRoomList", "{\"page\":1}");
        host.until("the answer", 5000, () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript())
                .startsWith("window.net.onBackFromNative(7,{\"data\""));
        host.back();

        Screen.tap(host, R.id.rl_msg);
        // The community tab shows a WebviewFragment inside the main activity rather than a new
        // activity.
        View community = Screen.fragmentView(host.top(MainActivity.class), WebviewFragment.class);
        WebView page = (WebView) community.findViewById(R.id.webView);
        assertEquals("http://res-host.example/community/index.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(Screen.loadPage(host, page).contains("书友社区"));
    }
}
