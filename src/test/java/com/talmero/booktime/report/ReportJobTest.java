/*
 * Files three reports through ReportDetailActivity: on a book from the reader's menu, on a review
 * and on a comment. After each one it checks the reporter's last stored row on the server. send
 * fills in the form and submits it, and last turns that row into one space-separated string for a
 * single assertEquals. host is a field so the @After method can back out to MainActivity after
 * whichever test ran.
 */
package com.talmero.booktime.report;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.bookdetail.readbook.ReadBookV2Activity;
import com.talmero.booktime.me.MyCollectionActivity;
import com.talmero.booktime.message_v3.LikeMeActivity;
import com.talmero.booktime.message_v3.MsgActivity;
import com.talmero.booktime.shuping.CommentActivity;
import com.talmero.booktime.shuping.ShuPingJobTest;
import com.talmero.booktime.shuping.ShupingDetailActivityV4;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Reports on a book from the reader's menu, on a review and on a comment; the server records them. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    /**
     * Set by each test, and null if a test failed before launching.
     */
    private AppHost host;

    /** The user goes back to the main screen, leaving any book open. */
    @After
    public void leave() {
        // At most ten backs, so a screen that never gives way to MainActivity cannot loop forever.
        for (int i = 0; host != null && i < 10 && !(host.top() instanceof MainActivity); i++) {
            host.back();
        }
    }

    @Test
    public void feedbackFromTheReader() {
        host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.layout_shujia);
        host.until(MyCollectionActivity.class, 10000);
        host.until("the shelf", 10000, () -> Screen.texts(host.top()).contains("雾港灯塔"));
        Screen.tap(host, "雾港灯塔");
        host.until(ReadBookV2Activity.class, 10000);
        Screen.touch(host, R.id.pageView);
        // Touching the page shows the reader's controls, which are given a second before more is
        // tapped.
        host.run(1000);
        Screen.tap(host, R.id.more);
        Screen.tapInPopup(host, "反馈");
        host.until(ReportDetailActivity.class, 10000);
        send(host, "错字漏字", "第三章");
        host.until(ReadBookV2Activity.class, 10000);
        // From reporter 10001 with type 4 and select 2. The book report has targetUid 0, and its
        // text ends with the typed detail.
        assertEquals("4 2 10001 0 1001 1001&9527&第三章", last(10001));
    }

    @Test
    public void reportAReview() {
        host = ShuPingJobTest.bookPage("我收藏的", "只读完结", "青锋问剑录");
        ShuPingJobTest.moreReviews(host);
        Screen.tap(host, "断剑与道");
        host.until(ShupingDetailActivityV4.class, 10000);
        Screen.touch(host, R.id.title_bar_report);
        host.until(ReportDetailActivity.class, 10000);
        send(host, "广告骚扰", "");
        host.until(ShupingDetailActivityV4.class, 10000);
        // No detail was typed, so the text is empty and the string ends with the separating space.
        assertEquals("2 2 10001 10004 16 ", last(10001));
    }

    @Test
    public void reportAComment() {
        host = AppHost.launchAs(10003, "sb8b4c1");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.message);
        host.until(MsgActivity.class, 10000);
        Screen.tap(host, R.id.msg_line_like);
        host.until(LikeMeActivity.class, 10000);
        host.until("likes", 10000, () -> Screen.texts(host.top()).contains("@林晓舟"));
        Screen.tap(host, "线索都摆在明面上，回头看每一处都对得上，作者很诚实。");
        host.until(CommentActivity.class, 10000);
        // Waits for the thread to load before opening its menu.
        host.until("the thread", 10000, () -> Screen.texts(host.top()).contains("1赞"));
        Screen.touch(host, R.id.title_bar_btn_more);
        Screen.tapInPopup(host, "举报");
        host.until(ReportDetailActivity.class, 10000);
        send(host, "其他", "刷屏");
        host.until(CommentActivity.class, 10000);
        assertEquals("2 6 10003 10003 2 刷屏", last(10003));
    }

    /** Picks the reason, types the detail and sends the report. */
    private static void send(AppHost host, String reason, String detail) {
        Screen.tap(host, reason);
        Screen.type(host, "请输入补充说明", detail);
        Screen.tap(host, "提交");
    }

    /** type, select, reporter, targetUid, targetId and text of the user's last report on the server. */
    private static String last(int uid) {
        List<JsonObject> mine = ShuPingJobTest.rows("reports", "uid", uid);
        // Takes the last of the user's rows, and throws if the user has none.
        JsonObject r = mine.get(mine.size() - 1);
        // type, select, uid, targetUid and targetId go in as JSON text, so numbers appear bare.
        // text uses getAsString, so it has no quotes.
        return r.get("type") + " " + r.get("select") + " " + r.get("uid") + " " + r.get("targetUid") + " "
                + r.get("targetId") + " " + r.get("text").getAsString();
    }
}
