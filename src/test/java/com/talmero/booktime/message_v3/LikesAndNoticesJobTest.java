/*
 * Opens the messages screen and follows two links. A liked comment leads to its thread, where the
 * reply's clickable name must open the replier's profile, and a system notice leads to a book
 * page. Each step waits for its screen and data before asserting, and the back loop returns to the
 * saved messages activity between the two.
 */
package com.talmero.booktime.message_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.bookdetail.BookDetailActivity;
import com.talmero.booktime.shuping.CommentActivity;
import com.talmero.booktime.userinfo.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Likes received and system messages, from the messages screen. */
@RunWith(RobolectricTestRunner.class)
public class LikesAndNoticesJobTest {

    @Test
    public void likedCommentAndSystemLink() {
        AppHost host = AppHost.signedIn();
        Screen.tap(host, R.id.message);
        MsgActivity messages = host.until(MsgActivity.class, 5000);

        Screen.tap(host, "赞我的");
        LikeMeActivity likes = host.until(LikeMeActivity.class, 5000);
        ListView list = likes.findViewById(R.id.likeme_listview);
        // All five likes must be loaded before the list is moved to its first row.
        host.until("likes", 5000, () -> list.getCount() == 5);
        list.setSelection(0);
        // Gives the list time to lay out its rows after setSelection.
        host.run(100);
        assertTrue(Screen.texts(Screen.row(host, "@白夜行客")).contains("补充一下：第七章结尾提到了'第三页的字'。"));

        Screen.tap(host, "补充一下");
        CommentActivity thread = host.until(CommentActivity.class, 5000);
        host.until("thread", 5000, () -> Screen.texts(thread).contains("2赞"));
        // the replier's name opens the replier (苏落), not the user replied to (林晓舟)
        TextView reply = Screen.withText(Screen.row(host, "原来如此"), "原来如此");
        ((Spanned) reply.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(reply);
        host.run(200);
        assertTrue(host.top() instanceof UserInfoActivity);
        assertEquals(10002, host.top().getIntent().getIntExtra("targetUid", 0));

        // Backs out of however many screens the link opened, until the messages activity is on
        // top.
        while (host.top() != messages) {
            host.back();
        }
        Screen.tap(host, "系统消息");
        SystemActivity notices = host.until(SystemActivity.class, 5000);
        host.until("notices", 5000, () -> Screen.texts(notices).contains("欢迎来到书友的世界，找本好书，遇见同好。"));
        Screen.tap(host, "已完结");
        host.until(BookDetailActivity.class, 5000);
        // The notice's link carries the book's id as a long extra.
        assertEquals(1001, host.top().getIntent().getLongExtra("bookId", 0));
    }
}
