package com.talmero.booktime.chatroom_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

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
        for (final int rows : new int[] {20, 23}) {
            Screen.drag(host, page, -400);
            host.until(rows + " rooms", 5000, () -> Screen.rows(hot).size() == rows);
        }
        Screen.drag(host, page, -400);
        host.run(1000);
        assertEquals(23, new HashSet<>(Screen.rows(hot)).size());
        assertTrue(Screen.texts(page).contains("没有更多数据了"));
    }
}
