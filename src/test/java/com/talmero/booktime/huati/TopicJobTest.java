/*
 * Walks a chat room's topic from the room list through AppHost and Screen: the topic page's
 * comments and their paging, one comment's reply thread, a like and a new comment, then the room's
 * topic list, where a topic is created, first with the network off and then on, and deleted. Each
 * step waits with host.until on what the screen shows, so the counts asserted are the rows drawn
 * after the server's answers.
 */
package com.talmero.booktime.huati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.base.NetworkJobTest;
import com.talmero.booktime.chatroom_v3.ChatroomActivity;
import com.talmero.booktime.comm.InputBar;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.shuping.CommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Topics of a chat room: the topic page with its comments, the topic list, creating and deleting a topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobTest {

    @Test
    public void readCommentLikeCreateAndDeleteTopics() {
        AppHost host = AppHost.signedIn();
        Screen.tap(host, R.id.rl_chat_room);
        // The room list fills in later, so the tap waits until the room's name is found among the
        // top activity's views.
        host.until("rooms", 10000, () -> Screen.withText(host.top().getWindow().getDecorView(), "雾港灯塔书友会") != null);
        Screen.tap(host, "雾港灯塔书友会");
        ChatroomActivity room = host.until(ChatroomActivity.class, 5000);
        host.until("the room's topic", 5000, () -> Screen.texts(room).contains("守塔人的日志为什么少了三页？"));
        Screen.tap(host, "守塔人的日志为什么少了三页？");
        HuatiDatailActivity topic = host.until(HuatiDatailActivity.class, 5000);
        ListView list = topic.findViewById(R.id.list_view);
        // the header, two liked comments, then the first ten of twelve, newest first
        host.until("comments", 5000, () -> list.getCount() == 15);
        // Rows 1 and 4 are the section labels, so the liked comments sit at 2 and 3 and the newest
        // at 5 to 14: 1 + 1 + 2 + 1 + 10 = 15.
        List<String> rows = Screen.rows(list);
        assertTrue(rows.get(0).contains("说说你们的猜测"));
        assertEquals("最热评论", rows.get(1));
        assertTrue(rows.get(2).contains("3赞") && rows.get(2).contains("纸边整齐"));
        assertEquals("最新评论", rows.get(4));
        assertTrue(rows.get(5).contains("补充一下"));

        // the thread of a comment, with a reply
        Screen.row(host, "补充一下").performClick();
        CommentActivity thread = host.until(CommentActivity.class, 5000);
        assertTrue(Screen.texts(thread).contains("苏落：原来如此，回去重读了。"));
        ((InputBar) thread.findViewById(R.id.write_bar)).setText("第七章我也注意到了");
        Screen.tap(host, R.id.btn_send);
        // The reply is matched in the thread's reply_list as the sender's name 林晓舟 followed by the
        // text typed.
        host.until("the reply", 5000, () -> String.join("\n", Screen.rows(thread.findViewById(R.id.reply_list))).contains("林晓舟：第七章我也注意到了"));
        host.back();

        // the next page brings the last two; the end stays the end
        Screen.scrollToEnd(host, list);
        host.until("the second page", 5000, () -> list.getCount() == 17);
        // The second page brings the last two of twelve, 15 + 2 = 17, and row 16 is the liked 纸边整齐
        // comment, so it shows in both sections.
        assertTrue(Screen.rows(list).get(16).contains("纸边整齐"));
        Screen.scrollToEnd(host, list);
        host.run(1000);
        assertEquals(17, list.getCount());

        Screen.row(host, "会不会是女儿拿走的").findViewById(R.id.num_praise).performClick();
        // The wait looks the row up again each time, so the 1赞 is read from the row as drawn after
        // the like.
        host.until("liked", 5000, () -> Screen.texts(Screen.row(host, "会不会是女儿拿走的")).contains("1赞"));
        ((InputBar) topic.findViewById(R.id.input_bar)).setText("我也觉得是裁掉的");
        Screen.tap(host, R.id.btn_send);
        host.until("my comment", 5000, () -> list.getCount() == 18);
        // The new comment lands at 5, the top of the newest section, and lifts the count to 18.
        assertTrue(Screen.rows(list).get(5).contains("我也觉得是裁掉的"));

        // the room's topics: create one, then delete it
        Screen.tap(host, R.id.btn_more_huati);
        HuatiListActivity topics = host.until(HuatiListActivity.class, 5000);
        host.until("topics", 5000, () -> Screen.texts(topics).contains("最喜欢的配角投票"));
        // The topic's row is expected to show 13, one more than the twelve comments paged in
        // above.
        assertTrue(Screen.texts(Screen.row(host, "守塔人的日志")).contains("13"));
        Screen.touch(host, topics.findViewById(R.id.title_bar_btn_save));
        host.until(HuatiTypeListActivity.class, 5000);
        Screen.tap(host, "普通话题");
        HuatiCreateMsgActivity form = host.until(HuatiCreateMsgActivity.class, 5000);
        ((EditText) form.findViewById(R.id.huati_create_text1)).setText("灯塔的灯为什么是绿色的");
        ((EditText) form.findViewById(R.id.huati_create_text2)).setText("第一章就写了绿光，后面再没提过。");
        // offline the save times out and the typed text stays
        NetworkJobTest.network(host, false);
        Screen.touch(host, form.findViewById(R.id.title_bar_btn_save));
        // With the network down the save ends in a timeout toast whose text ends with the command
        // name createTopic.
        host.until("the timeout", 5000, () -> String.valueOf(Screen.toast()).endsWith("createTopic"));
        assertEquals("第一章就写了绿光，后面再没提过。", ((EditText) form.findViewById(R.id.huati_create_text2)).getText().toString());
        NetworkJobTest.network(host, true);
        // The second save waits until WebSocketUtil reports the socket connected again.
        host.until("the reconnect", 5000, WebSocketUtil::getIsConnected);
        Screen.touch(host, form.findViewById(R.id.title_bar_btn_save));
        // A successful save closes the form and returns to the same HuatiListActivity instance,
        // compared by identity.
        host.until("back at the list", 5000, () -> host.top() == topics);
        host.until("the new topic", 5000, () -> Screen.texts(topics).contains("灯塔的灯为什么是绿色的"));
        assertEquals("创建话题成功", Screen.toast());

        Screen.row(host, "灯塔的灯为什么是绿色的").findViewById(R.id.huati_normal_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until("deleted", 5000, () -> !Screen.texts(topics).contains("灯塔的灯为什么是绿色的"));
        assertTrue(Screen.texts(topics).contains("最喜欢的配角投票"));
        // Besides the title, the body typed in the form must be gone from the list, while the
        // other topic stays.
        assertFalse(Screen.texts(topics).contains("第一章就写了绿光，后面再没提过。"));
    }
}
