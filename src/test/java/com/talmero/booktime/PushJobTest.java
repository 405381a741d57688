package com.talmero.booktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.entity.po.Message;
import com.talmero.booktime.me.CommWebActivity;
import com.talmero.booktime.me.MainMeActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The server's pushes reach the running app and do what they are for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PushJobTest {

    @Test
    public void pushesReachTheRunningApp() throws Exception {
        // 林晓舟 has answered the friend requests waiting for them: "新的朋友" shows no red point
        OtherUser self = new OtherUser(10001, "sb876e3");
        self.send("excuteFriendApplication", "{\"friendId\":10009,\"agree\":false}");
        self.send("excuteFriendApplication", "{\"friendId\":10010,\"agree\":false}");
        self.close();
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        final MainActivity main = host.until(MainActivity.class, 20000);
        final TextView badge = (TextView) main.findViewById(R.id.tv_num);
        host.until("the unread badge", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        int unread = Integer.parseInt(badge.getText().toString());

        // 4: a private message from a friend is stored and counted
        push(host, 4, "{\"id\":10002,\"msg\":\"今晚九点，书友会见。\",\"chatId\":4,\"time\":1764600000000}");
        assertEquals(String.valueOf(unread + 1), badge.getText().toString());
        List<Message> stored = SQLUtil.getMessages(10001, 10002, 4, 10);
        assertEquals("今晚九点，书友会见。", stored.get(stored.size() - 1).getText());

        // 10: a new friend is stored
        push(host, 10, "{\"addFiend\":[{\"uid\":10009,\"name\":\"纸页间\",\"icon\":\"http://pic.app.example/avatar/10009.png\"}]}");
        assertEquals("纸页间", SQLUtil.getFriendById(10009).getUserName());

        // 14: a red point on the title bar's picture
        push(host, 14, "{\"4\":true}");
        assertEquals(View.VISIBLE, main.findViewById(R.id.redpoint).getVisibility());

        // 15: a toast
        push(host, 15, "{\"msg\":\"今日签到奖励已到账\"}");
        assertEquals("今日签到奖励已到账", Screen.toast());

        // 3 and 14, then 5, on the "me" page: another user's friend request lights "新的朋友", and one more fan
        Screen.tap(host, R.id.img_head);
        MainMeActivity me = host.until(MainMeActivity.class, 5000);
        assertEquals(View.INVISIBLE, Screen.row(host, "新的朋友").findViewById(R.id.redpoint).getVisibility());
        OtherUser asking = new OtherUser(10012, "sb9cb28");
        asking.send("applyForFriend", "{\"targetId\":10001,\"attach\":\"加个好友吧\"}");
        asking.close();
        host.until("the new friends' red point", 5000,
                () -> Screen.row(host, "新的朋友").findViewById(R.id.redpoint).getVisibility() == View.VISIBLE);
        TextView fans = (TextView) me.findViewById(R.id.megroup_text3);
        int before = Integer.parseInt(fans.getText().toString());
        push(host, 5, "{\"guanzhu\":true}");
        assertEquals(String.valueOf(before + 1), fans.getText().toString());

        // 13: the quiz invitation opens on the screen in front
        push(host, 13, "{\"hour\":20,\"min\":5,\"money\":50,\"roomId\":1,\"name\":\"雾港灯塔书友会\",\"img\":\"\"}");
        PopupWindow quiz = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(quiz.isShowing());
        assertEquals(me, quiz.getContentView().getContext());
        assertEquals("[20:05场, 雾港灯塔书友会专场, 瓜分50元]", Screen.texts(quiz.getContentView()).toString());
        quiz.dismiss();

        // 12: a web pop-up
        push(host, 12, "{\"add\":\"http://res-host.example/community/index.html\",\"title\":\"社区活动\",\"type\":1}");
        CommWebActivity web = host.until(CommWebActivity.class, 5000);
        assertTrue(Screen.texts(web).contains("社区活动"));

        // 12 for a game page whose update (0x40) fails: the page says so
        host.back();
        push(host, 12, "{\"add\":\"http://res-host.example/game/none/index.html\",\"title\":\"答题\",\"type\":65,\"updateId\":\"none\"}");
        host.until("the failed update", 5000, () -> "更新失败".equals(Screen.toast()));
    }

    private static void push(AppHost host, int type, String json) {
        assertTrue(StubServer.push(10001, type, JsonParser.parseString(json)));
        host.run(500);
    }
}
