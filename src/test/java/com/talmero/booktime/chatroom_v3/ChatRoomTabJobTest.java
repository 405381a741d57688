/*
 * Opens the chat room tab, checks the recommended daily and hot rooms, and collects and drops a
 * daily room, following the collected list each time. The same daily RecyclerView and collected
 * ListView references are reused after switching tabs, so later waits poll those same views. At
 * the end, rooms are removed directly from the stub server's data, and a pull-to-refresh must show
 * only the daily rooms that are left. openRooms is the shared entry point for the other chat room
 * tests.
 */
package com.talmero.booktime.chatroom_v3;

import static org.junit.Assert.assertEquals;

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

import stubserver.Data;

/** The chat room tab's recommended rooms, collecting one, and the collected rooms the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTabJobTest {

    /** The chat room tab's recommend page, opened as the user opens it, once its hot rooms are in. */
    static View openRooms(AppHost host) {
        // Ten hot rows means the first page of hot rooms has arrived.
        MainActivity main = host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.rl_chat_room);
        final View page = Screen.fragmentView(main, ChatRoomRecommendFragment.class);
        host.until("the hot rooms", 10000, () ->
                Screen.rows(page.findViewById(R.id.fragment_chat_room_recommend_hot_view)).size() == 10);
        return page;
    }

    @Test
    public void recommendedRoomIsCollectedAndShowsUnderCollected() throws Exception {
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        View page = openRooms(host);
        RecyclerView daily = page.findViewById(R.id.fragment_chat_room_recommend_daily_view);
        assertEquals(Arrays.asList("雾港灯塔书友会", "日落观测站", "竹林茶寮", "星槎号船员休息室", "橘猫书店"), Screen.rows(daily));
        List<String> hot = Screen.rows(page.findViewById(R.id.fragment_chat_room_recommend_hot_view));
        assertEquals("日落观测站 聊天室管理员：顾南星 时间循环爱好者据点。 热度：3100", hot.get(0));
        assertEquals("书时光大厅 答题 聊天室管理员：林晓舟、老周读书 所有书友的公共客厅，新人报到处。 热度：3020", hot.get(1));

        // The second daily room's collect button toggles: this tap collects the room, and the same
        // tap later drops it.
        Screen.tap(host, daily.getChildAt(1).findViewById(R.id.chatroom_daily_collect_btn));
        host.until("collected", 5000, () -> "收藏成功".equals(Screen.toast()));
        Screen.tap(host, "收藏");
        // The collected rooms fragment is found in whatever activity is on top after switching
        // tabs.
        View collected = Screen.fragmentView(host.top(), ChatRoomCollectFragment.class);
        final ListView list = collected.findViewById(R.id.chat_room_collect_list);
        // After collecting, the collected list holds four rooms.
        host.until("the collected rooms", 5000, () -> Screen.rows(list).size() == 4);
        assertEquals(Arrays.asList("雾港灯塔书友会 在线人数:0", "星槎号船员休息室 在线人数:0", "青锋剑阁 在线人数:0",
                "日落观测站 在线人数:0"), Screen.rows(list));

        Screen.tapRow(host, list, "青锋剑阁");
        ChatroomActivity room = host.until(ChatroomActivity.class, 5000);
        host.until("the room's title", 5000, () -> "青锋剑阁".contentEquals(room.getTitle()));
        host.back();

        Screen.tap(host, "推荐");
        // The daily view kept from before is still the live one after switching back, so its
        // second row is the same room.
        Screen.tap(host, daily.getChildAt(1).findViewById(R.id.chatroom_daily_collect_btn));
        host.until("dropped", 5000, () -> "取消成功".equals(Screen.toast()));
        Screen.tap(host, "收藏");
        host.until("the collected rooms", 5000, () -> Screen.rows(list).size() == 3);

        // rooms close on the server (whose data lives in the system class loader); a refresh shows
        // the four daily rooms left and no stale fifth
        Class<?> data = Class.forName(Data.class.getName(), true, ClassLoader.getSystemClassLoader());
        Object rooms = data.getMethod("rooms").invoke(null);
        // The removal runs under the server's LOCK, so the server does not read the room map while
        // it changes.
        synchronized (data.getField("LOCK").get(null)) {
            // Removes ids 5 to 11 inclusive, seven rooms in all.
            for (long id = 5; id <= 11; id++) {
                rooms.getClass().getMethod("remove", long.class).invoke(rooms, id);
            }
        }
        Screen.tap(host, "推荐");
        Screen.drag(host, page.findViewById(R.id.refreshView), 600);
        // The wait asks for exactly four rows, so a leftover fifth row from before the refresh
        // would fail it.
        host.until("four daily rooms", 5000, () -> Screen.rows(daily).size() == 4);
    }
}
