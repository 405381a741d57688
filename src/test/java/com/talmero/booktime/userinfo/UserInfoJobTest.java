/*
 * Walks through another user's page as user 10001: follow state, a friend request, a friend's
 * posts and message screen, and deleting that friend. OtherUser stands for a second signed-in
 * client whose push calls return the JsonObject body of the push type passed, so the test checks
 * what the other side received. The helpers carry the shared steps: menu opens the title bar's
 * popup and taps an entry in it, and shows builds the wait condition that the top activity is of a
 * given class and displays a given text.
 */
package com.talmero.booktime.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.OtherUser;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.chatroom_v3.AddFriendActivity;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.me.MainMeActivity;
import com.talmero.booktime.me.MyGuanzhuActivity;
import com.talmero.booktime.message_v3.MessageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Another user's page, reached from the follow list: unfollow and follow again, a friend
 * request the other user receives as push 3; on a friend's page their posts, a message, and
 * deleting the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoJobTest {

    @Test
    public void anotherUsersPage() throws Exception {
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        OtherUser other = new OtherUser(10006, "sb9118e");
        Screen.tap(host, R.id.img_head);
        host.until(MainMeActivity.class, 5000);
        Screen.tap(host, R.id.megourp_click2);
        host.until("the follows", 5000, shows(host, MyGuanzhuActivity.class, "夏知秋"));
        Screen.tap(host, "夏知秋");
        host.until("夏知秋's page", 5000, shows(host, UserInfoActivity.class, "书友号:10006"));

        menu(host, "取消关注");
        // Push type 5 tells the other user about follow changes; its guanzhu field must be false
        // after unfollowing and true after following again.
        assertFalse(other.push(5).get("guanzhu").getAsBoolean());
        menu(host, "关注TA");
        assertTrue(other.push(5).get("guanzhu").getAsBoolean());

        Screen.tap(host, R.id.userinfo_btn);
        AddFriendActivity add = host.until(AddFriendActivity.class, 5000);
        ((EditText) add.findViewById(R.id.addfriend_attach2)).setText("一起读《雾港灯塔》吧");
        Screen.touch(host, R.id.title_bar_btn_save);
        // The friend request reaches the other user as push type 3, carrying the sender's uid and
        // the typed note.
        JsonObject request = other.push(3);
        assertEquals(10001, request.get("uid").getAsInt());
        assertEquals("一起读《雾港灯塔》吧", request.get("msg").getAsString());
        host.until(UserInfoActivity.class, 5000);
        host.back();

        // A second entry in the follow list, this one already a friend, so its page offers sending
        // a message.
        Screen.tap(host, "苏落");
        host.until("苏落's page", 5000, shows(host, UserInfoActivity.class, "发送消息"));
        Screen.tap(host, R.id.userinfo_linear);
        host.until("苏落's posts", 5000, shows(host, UserDongtaiActivity.class, "整本书的氛围太好了"));
        host.back();
        Screen.tap(host, "发送消息");
        host.until(MessageDetailActivity.class, 5000);
        host.back();

        menu(host, "删除好友");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until("the friend deleted", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The local friend table no longer returns user 10002 once a lookup gives a user
                // id of 0.
                return SQLUtil.getFriendById(10002).getUserId() == 0;
            }
        });
        // With the friend gone, the page's button falls back to offering a friend request.
        assertEquals("添加好友", ((android.widget.TextView) host.top().findViewById(R.id.userinfo_btn)).getText().toString());
        other.close();
    }

    /** Opens the page's menu in the title bar and taps an entry. */
    private static void menu(AppHost host, String entry) {
        Screen.touch(host, R.id.title_bar_btn_more);
        // The popup is taken as the application's latest popup window, so it must be the one the
        // touch just opened.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screen.tap(host, popup, entry);
    }

    private static Callable<Boolean> shows(final AppHost host, final Class<?> screen, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The class is checked first, so the text is only looked for on the expected
                // screen.
                return screen.isInstance(host.top())
                        && Screen.withText(host.top().getWindow().getDecorView(), text) != null;
            }
        };
    }
}
