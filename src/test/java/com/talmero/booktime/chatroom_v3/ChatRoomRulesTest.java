/*
 * Two server-side rules, checked through the UI and through plain socket clients. The first pages
 * the hot room list by dragging until the server has no more. The second sends a message from the
 * app and checks which clients receive it. ChatroomJobTest.Member plays the other users: one
 * joined member, one who joined and left, and one who never joined.
 */
package com.talmero.booktime.chatroom_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

/** The rules the chat room jobs rest on: paging the hot rooms to the end, and who hears a message. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomRulesTest {

    @Test
    public void hotRoomsLoadPageByPageUpToTheLast() {
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        View page = ChatRoomTabJobTest.openRooms(host);
        final ListView hot = page.findViewById(R.id.fragment_chat_room_recommend_hot_view);
        // openRooms leaves 10 hot rows. Each drag up loads the next page, reaching 20 and then 23,
        // so the last page holds only 3 rooms.
        for (final int rows : new int[] {20, 23}) {
            Screen.drag(host, page, -400);
            host.until(rows + " rooms", 5000, () -> Screen.rows(hot).size() == rows);
        }
        // A third drag must load nothing more.
        Screen.drag(host, page, -400);
        host.run(1000);
        // 23 distinct rows prove that no room came back twice across the pages.
        assertEquals(23, new HashSet<>(Screen.rows(hot)).size());
        assertTrue(Screen.texts(page).contains("没有更多数据了"));
    }

    @Test
    public void aMessageReachesTheMembersOfTheRoomAndNoOneElse() throws Exception {
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        RecyclerView daily = ChatRoomTabJobTest.openRooms(host).findViewById(R.id.fragment_chat_room_recommend_daily_view);
        Screen.tap(host, daily.getChildAt(0));
        ChatroomActivity room = host.until(ChatroomActivity.class, 5000);
        host.until("the room's title", 5000, () -> "雾港灯塔书友会".contentEquals(room.getTitle()));
        ChatroomJobTest.Member member = new ChatroomJobTest.Member(10002, "sb895d2");
        // Room 1 is the daily room the app joined above.
        member.call("joinChatRoom", "{\"roomId\":1}");
        ChatroomJobTest.Member gone = new ChatroomJobTest.Member(10004, "sb8d3b0");
        gone.call("joinChatRoom", "{\"roomId\":1}");
        // This member joins and then leaves, so it must not receive the message.
        gone.call("exitChatRoom", "{\"roomId\":1}");
        ChatroomJobTest.Member outside = new ChatroomJobTest.Member(10003, "sb8b4c1");

        ((EditText) room.findViewById(R.id.edit_text)).setText("第七章今晚一起读吗？");
        Screen.tap(host, R.id.btn_send);
        // Kind 0 is a push; for pushes, "seq" holds the push type, so 2 here is the type of a chat
        // message.
        JsonObject heard = member.next(0, 5000);
        assertEquals(2, heard.get("seq").getAsInt());
        assertEquals("第七章今晚一起读吗？", heard.get("msg").getAsString());
        // The sender name is that of the user the host was launched as.
        assertEquals("林晓舟", heard.get("name").getAsString());
        assertEquals(1, heard.get("msgType").getAsInt());
        assertNull(gone.next(0, 1000));
        // The shorter wait is enough, because by now the message has had a second to reach
        // everyone.
        assertNull(outside.next(0, 100));
    }
}
