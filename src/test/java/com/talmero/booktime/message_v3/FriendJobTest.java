/*
 * Signs in and, from the me page, checks the contacts list and its index bar, then answers two
 * friend requests and sends one to a recommended user. Separate OtherUser sessions for the other
 * accounts confirm each change on the server side: the push the requester receives, his friend ids
 * after login, and the request stored for the recommended user. The contacts list is opened twice,
 * so the accepted friend is seen added and the refused one absent.
 */
package com.talmero.booktime.message_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.OtherUser;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.chatroom_v3.AddFriendActivity;
import com.talmero.booktime.me.MainMeActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Friends, from the "me" page: contacts, new friends (accept, refuse, recommendations). */
@RunWith(RobolectricTestRunner.class)
public class FriendJobTest {

    @Test
    public void contactsAndFriendRequests() throws Exception {
        AppHost host = AppHost.signedIn();
        Screen.tap(host, R.id.img_head);
        host.until(MainMeActivity.class, 5000);

        Screen.tap(host, "联系人");
        LinkmanActivity contacts = host.until(LinkmanActivity.class, 5000);
        host.until("contacts", 5000, () -> Screen.texts(contacts).contains("苏落"));
        // This is the whole visible text in order: the header, then the names sorted by the index
        // bar's letters.
        assertEquals(Arrays.asList("联系人", "白夜行客", "程一粟", "顾南星", "苏落"), Screen.texts(contacts));
        View bar = contacts.findViewById(R.id.slidebar);
        // Aims at the middle of cell 18 when the bar is split into 27 equal cells. For a bar 270
        // pixels tall that is y = 185, which the assertion expects to select S.
        float y = bar.getHeight() * (18 + 0.5f) / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        assertEquals("S", ((TextView) contacts.findViewById(R.id.sortkey_dialog)).getText().toString());
        // Lifting the finger ends the touch started above before the screen is left.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, y, 0));
        host.back();

        // Created before accepting, so the acceptance happens while this session is open.
        OtherUser chenMo = new OtherUser(10009, "sb96e5b");
        Screen.tap(host, "新的朋友");
        NewFriendActivity newFriends = host.until(NewFriendActivity.class, 5000);
        // Waits for both the pending requests and the recommendations section before acting on
        // rows.
        host.until("requests", 5000, () -> Screen.texts(newFriends).contains("苗苗不吃鱼")
                && Screen.texts(newFriends).contains("推荐好友"));
        Screen.row(host, "陈默").findViewById(R.id.item_message_new_freinds_pass).performClick();
        host.until("accepted", 5000, () -> "已通过好友申请".equals(Screen.toast()));
        Screen.row(host, "苗苗不吃鱼").findViewById(R.id.item_message_new_freinds_refuse).performClick();
        host.until("refused", 5000, () -> Screen.texts(Screen.row(host, "苗苗不吃鱼")).contains("已拒绝"));

        // the requester is told and holds 10001 as a friend too
        assertEquals(10001, chenMo.push(10).getAsJsonArray("addFiend").get(0).getAsJsonObject().get("uid").getAsInt());
        // The newest friend id is at the end of friendsId, and after accepting it must be 10001.
        JsonArray his = chenMo.send("login", "{}").getAsJsonArray("friendsId");
        assertEquals(10001, his.get(his.size() - 1).getAsInt());
        chenMo.close();

        // a recommended user gets a friend request
        Screen.row(host, "夏知秋").findViewById(R.id.item_message_tuijian_freinds_add).performClick();
        // The add button leads to a form, and its message is checked on the recipient's side
        // below.
        AddFriendActivity form = host.until(AddFriendActivity.class, 5000);
        ((EditText) form.findViewById(R.id.addfriend_attach2)).setText("一起读书吧");
        Screen.touch(host, form.findViewById(R.id.title_bar_btn_save));
        host.until(NewFriendActivity.class, 5000);
        // Reads the first stored application of user 10006, which is expected to be the one just
        // sent.
        JsonObject request = new OtherUser(10006, "sb9118e").send("getFriendApplications", "{}")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(10001, request.get("uid").getAsInt());
        assertEquals("一起读书吧", request.get("msg").getAsString());

        host.back();
        Screen.tap(host, "联系人");
        LinkmanActivity again = host.until(LinkmanActivity.class, 5000);
        host.until("contacts", 5000, () -> Screen.texts(again).contains("苏落"));
        assertEquals(Arrays.asList("联系人", "白夜行客", "程一粟", "陈默", "顾南星", "苏落"), Screen.texts(again));
        assertFalse(Screen.texts(again).contains("苗苗不吃鱼"));
        Screen.tap(host, "陈默");
        // Tapping a contact opens UserInfoActivity with the contact's uid as targetUid.
        assertEquals(10009, host.top().getIntent().getIntExtra("targetUid", 0));
        assertTrue(host.top() instanceof com.talmero.booktime.userinfo.UserInfoActivity);
    }
}
