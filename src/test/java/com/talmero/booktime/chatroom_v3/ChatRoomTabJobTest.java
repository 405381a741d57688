package com.talmero.booktime.chatroom_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** J21: the chat room tab's recommended rooms, collecting one, and the collected rooms the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTabJobTest {

    /** The chat room tab's recommend page, opened as the user opens it, once its hot rooms are in. */
    static View openRooms(AppHost host) {
        MainActivity main = host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.rl_chat_room);
        final View page = Screen.fragmentView(main, ChatRoomRecommendFragment.class);
        host.until("the hot rooms", 10000, () ->
                Screen.rows(page.findViewById(R.id.fragment_chat_room_recommend_hot_view)).size() == 10);
        return page;
    }

    @Test
    public void recommendedRoomIsCollectedAndShowsUnderCollected() {
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        View page = openRooms(host);
        RecyclerView daily = page.findViewById(R.id.fragment_chat_room_recommend_daily_view);
        assertEquals(Arrays.asList("雾港灯塔书友会", "日落观测站", "竹林茶寮", "星槎号船员休息室", "橘猫书店"), Screen.rows(daily));
        List<String> hot = Screen.rows(page.findViewById(R.id.fragment_chat_room_recommend_hot_view));
        System.out.println("HOT " + hot);
        assertTrue(hot.get(0).startsWith("日落观测站"));

        Screen.tap(host, daily.getChildAt(1).findViewById(R.id.chatroom_daily_collect_btn));
        host.until("collected", 5000, () -> "收藏成功".equals(Screen.toast()));
        Screen.tap(host, "收藏");
        View collected = Screen.fragmentView(host.top(), ChatRoomCollectFragment.class);
        final ListView list = collected.findViewById(R.id.chat_room_collect_list);
        host.until("the collected rooms", 5000, () -> Screen.rows(list).size() == 4);
        System.out.println("COLLECTED " + Screen.rows(list));
        assertTrue(Screen.rows(list).get(3).startsWith("日落观测站"));

        Screen.tapRow(host, list, "青锋剑阁");
        ChatroomActivity room = host.until(ChatroomActivity.class, 5000);
        host.until("the room's title", 5000, () -> "青锋剑阁".contentEquals(room.getTitle()));
        host.back();

        Screen.tap(host, "推荐");
        Screen.tap(host, daily.getChildAt(1).findViewById(R.id.chatroom_daily_collect_btn));
        host.until("dropped", 5000, () -> "取消成功".equals(Screen.toast()));
        Screen.tap(host, "收藏");
        host.until("the collected rooms", 5000, () -> Screen.rows(list).size() == 3);
    }
}
