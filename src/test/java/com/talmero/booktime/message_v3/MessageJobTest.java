/*
 * Runs one private chat end to end as user 10001: the conversation list's unread counts, then
 * sending and receiving through a second OtherUser session, then the history pages and clearing
 * them. The helper row gathers the texts of the list row holding a given text. Later checks reuse
 * the chat activity to see that clearing the history also empties the open chat and removes the
 * unread count.
 */
package com.talmero.booktime.message_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talmero.booktime.AppHost;
import com.talmero.booktime.OtherUser;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.comm.InputBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Private messages, from the title bar's message icon. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

    /**
     * Returns the texts of the whole row containing text, so its other fields can be checked.
     */
    static List<String> row(AppHost host, String text) {
        return Screen.texts(Screen.row(host, text));
    }

    @Test
    public void chatWithAFriendThenPageAndClearTheHistory() throws Exception {
        AppHost host = AppHost.signedIn();
        Screen.tap(host, R.id.message);
        host.until("conversations", 10000, () -> Screen.withText(host.top().getWindow().getDecorView(), "苏落") != null);
        // 12 messages from 苏落 not read on this device yet, 2 from 顾南星
        assertTrue(row(host, "苏落").containsAll(Arrays.asList("12", "今晚书友会聊第七章，来吗？")));
        assertTrue(row(host, "顾南星").contains("2"));

        Screen.tapRow(host, (ListView) host.top().findViewById(R.id.msg_listview), "苏落");
        MessageDetailActivity chat = host.until(MessageDetailActivity.class, 5000);
        host.until("history", 5000, () -> Screen.texts(chat).contains("今晚书友会聊第七章，来吗？"));

        OtherUser suLuo = new OtherUser(10002, "sb895d2");
        ((InputBar) chat.findViewById(R.id.msg_input_bar)).setText("好的，七点见");
        Screen.tap(host, R.id.btn_send);
        host.until("sent", 5000, () -> Screen.texts(chat).contains("好的，七点见"));
        // The message sent from the app reaches the other session with sender id 10001 as chat id
        // 13.
        JsonObject received = suLuo.push(4);
        assertEquals(10001, received.get("id").getAsInt());
        assertEquals("好的，七点见", received.get("msg").getAsString());
        assertEquals(13, received.get("chatId").getAsInt());

        // The other side's reply is given chatId 14 and must then appear in the open chat.
        assertEquals(14, suLuo.send("talkToFriend", "{\"friendId\":10001,\"msg\":\"记得带书\"}").get("chatId").getAsInt());
        host.until("reply shown", 5000, () -> Screen.texts(chat).contains("记得带书"));
        suLuo.close();

        Screen.touch(host, chat.findViewById(R.id.title_bar_btn_save));
        host.until(ChatSettingActivity.class, 5000);
        Screen.tap(host, "聊天记录");
        MessageHistoryActivity history = host.until(MessageHistoryActivity.class, 5000);
        TextView pages = history.findViewById(R.id.msg_history_pages);
        // Before clearing, the history holds two pages: an older message on the first and the two
        // new ones on the second.
        assertEquals("1/2", pages.getText().toString());
        assertTrue(Screen.texts(history).contains("最近在读什么？"));
        Screen.tap(host, "下一页");
        assertEquals("2/2", pages.getText().toString());
        assertTrue(Screen.texts(history).containsAll(Arrays.asList("好的，七点见", "记得带书")));
        // Paging past the last page keeps 2/2 and only shows a toast.
        Screen.tap(host, "下一页");
        assertEquals("2/2", pages.getText().toString());
        assertEquals("已达到最后一页", Screen.toast());

        Screen.tap(host, "清空记录");
        // Clearing leaves a single empty page, shown as 1/1.
        assertEquals("1/1", pages.getText().toString());
        assertFalse(Screen.texts(history).contains("记得带书"));
        host.back();
        host.back();
        assertTrue(host.top() instanceof MessageDetailActivity);
        assertFalse(Screen.texts(chat).contains("记得带书"));

        // back in the list, the conversation shows the last message and nothing unread
        host.back();
        List<String> row = row(host, "苏落");
        assertTrue(row.contains("记得带书"));
        // The unread count of 12 seen earlier is gone once the chat has been opened.
        assertFalse(row.contains("12"));
        // MsgActivity must still be in the stack after backing out of the chat.
        assertNotNull(host.top(MsgActivity.class));
    }
}
