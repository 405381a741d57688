/*
 * Walks a whole visit to a chat room, entered from the hot list. A Member, a raw WebSocket client
 * that speaks the app's binary framing, joins the same room to talk to the user; the app must show
 * its messages, its user card and its online presence. The test also collects the room, goes
 * through the info and admins screens, and calls the quiz web page's JavaScript bridge directly,
 * checking the reply the bridge evaluates in the page. chatRow and popup look up the views the
 * test waits on.
 */
package com.talmero.booktime.chatroom_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmero.booktime.AppHost;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.game.WebNative;
import com.talmero.booktime.me.CommWebActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * A chat room entered from the chat room tab: history, talking, another member's messages,
 * the user card, collecting, the room's info and admins, the quiz page, and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatroomJobTest {

    /** Another user, played by a plain client of the server in the app's framing. */
    static final class Member extends WebSocketClient {
        /**
         * onMessage fills this queue on the client's own thread, and next drains it on the test
         * thread.
         */
        private final BlockingQueue<ByteBuffer> in = new LinkedBlockingQueue<>();
        /**
         * Pre-incremented for each command, so login is seq 1, and call matches each answer by
         * this number.
         */
        private int seq;

        Member(int uid, String sid) throws Exception {
            super(new URI("ws://" + StubServer.HOST + ":" + StubServer.WS_PORT));
            // Blocks until the socket is open, so the login below is not sent too early.
            assertTrue(connectBlocking());
            // Logs in first, so later commands act as this uid.
            call("login", "{\"uid\":" + uid + ",\"sid\":\"" + sid + "\"}");
        }

        /** Sends a command and waits for its answer (pushes met on the way are dropped). */
        JsonObject call(String cmd, String json) throws Exception {
            byte[] c = cmd.getBytes(StandardCharsets.UTF_8);
            byte[] j = json.getBytes(StandardCharsets.UTF_8);
            // Frame layout: a 2-byte length, a 2-byte command length, the command, a 4-byte seq,
            // then the JSON. The length counts everything after itself, 2 + c + 4 + j = 6 + c + j.
            // For example, "login" (5 bytes) with a 30-byte JSON gives a length of 41 and a buffer
            // of 43.
            ByteBuffer b = ByteBuffer.allocate(8 + c.length + j.length);
            b.putShort((short) (6 + c.length + j.length)).putShort((short) c.length).put(c).putInt(++seq).put(j);
            send(b.array());
            // Frames answering other seqs are skipped, and pushes are dropped inside next. If
            // there is no answer within 5 s, next returns null and the call fails.
            for (JsonObject m; (m = next(1, 5000)) != null; ) {
                if (m.get("seq").getAsInt() == seq) {
                    return m;
                }
            }
            throw new AssertionError("no answer to " + cmd);
        }

        /** The next frame of that kind (1 answer, 0 push) with its seq or push type as "seq", or null. */
        JsonObject next(int kind, long millis) throws InterruptedException {
            for (ByteBuffer b; (b = in.poll(millis, TimeUnit.MILLISECONDS)) != null; ) {
                // An incoming frame is a 2-byte length, a 1-byte kind and a 4-byte seq, followed
                // by JSON that runs to the end of the buffer.
                b.getShort();
                int k = b.get();
                int s = b.getInt();
                JsonObject m = JsonParser.parseString(StandardCharsets.UTF_8.decode(b).toString()).getAsJsonObject();
                // Any "seq" field already in the JSON is overwritten by the header value.
                m.addProperty("seq", s);
                // Frames of the other kind are not put back, so a push read while waiting for an
                // answer is gone for a later next(0, ...).
                if (k == kind) {
                    return m;
                }
            }
            return null;
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            in.add(bytes);
        }

        /**
         * Lifecycle events and text frames are ignored; the server is only read through binary
         * frames.
         */
        @Override
        public void onOpen(ServerHandshake h) {
        }

        @Override
        public void onMessage(String s) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }
    }

    /** The shown row of the chat list that has the text, or null. */
    static View chatRow(ChatroomActivity room, String text) {
        // Only laid-out children are searched, so a message scrolled out of view is not found.
        RecyclerView list = room.findViewById(R.id.chatroom_chatListview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screen.withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void talkInARoomMeetOthersCollectItAndLeave() throws Exception {
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        View tab = ChatRoomTabJobTest.openRooms(host);
        Screen.tapRow(host, (ListView) tab.findViewById(R.id.fragment_chat_room_recommend_hot_view), "书时光大厅");
        final ChatroomActivity room = host.until(ChatroomActivity.class, 5000);
        host.until("the history", 5000, () -> chatRow(room, "新人报到") != null);
        assertEquals("书时光大厅", room.getTitle().toString());

        Member other = new Member(10011, "sb9ac39");
        // Room 12 is the hall the user has just entered, so this member's messages reach it.
        other.call("joinChatRoom", "{\"roomId\":12}");
        ((EditText) room.findViewById(R.id.edit_text)).setText("晚上好，大家今天读什么？");
        Screen.tap(host, R.id.btn_send);
        // The user's own message row shows the sender name followed by a colon.
        host.until("my message", 5000, () -> chatRow(room, "林晓舟：") != null);
        other.call("talkInChatRoom", "{\"roomId\":12,\"msg\":\"在读长安食肆\",\"msgType\":1}");
        host.until("the other's message", 5000, () -> chatRow(room, "在读长安食肆") != null);

        host.run(5000);
        Screen.tap(host, R.id.emotion);
        RecyclerView emojis = room.findViewById(R.id.recycler_emotion);
        Screen.tap(host, Screen.withText(emojis, "点赞"));
        host.until("my emoji", 5000, () -> chatRow(room, "\uD83D\uDC4D") != null);

        // Tapping the other member's name in their row opens the user card popup.
        Screen.tap(host, chatRow(room, "在读长安食肆").findViewById(R.id.item_chatroom_chatname));
        host.until("the user card", 5000, () -> popup() != null && Screen.texts(popup().getContentView()).contains("老周读书"));
        assertTrue(Screen.texts(popup().getContentView()).contains("关注TA"));
        popup().dismiss();

        Screen.tap(host, R.id.chatroom_collect_layout_collect_btn);
        // Once collected, the collect bar is hidden.
        host.until("collected", 5000, () -> room.findViewById(R.id.chatroom_collect_layout).getVisibility() == View.GONE);
        Screen.touch(host, room.findViewById(R.id.title_bar_btn_save));
        // With the room collected, the title bar menu offers exactly two entries: un-collect and
        // room info.
        assertEquals(Arrays.asList("取消收藏", "聊天室信息"), Screen.texts(popup().getContentView()));
        Screen.tap(host, Screen.withText(popup().getContentView(), "聊天室信息"));
        ChatroomManageActivity info = host.until(ChatroomManageActivity.class, 5000);
        assertEquals(Arrays.asList("聊天室管理", "聊天室", "书时光大厅", "管理员", "话题管理"), Screen.texts(info));
        Screen.tap(host, "管理员");
        ChatroomAdminListActivity admins = host.until(ChatroomAdminListActivity.class, 5000);
        host.until("the admins", 5000, () -> Screen.texts(admins).contains("老周读书"));
        assertEquals(Arrays.asList("管理员", "林晓舟", "老周读书"), Screen.texts(admins));
        // Two back presses leave the admins list and then the info screen, returning to the room.
        host.back();
        host.back();

        assertEquals("书时光每日答题", Screen.texts(room.findViewById(R.id.layout_dati)).get(0));
        Screen.tap(host, R.id.img_dati);
        CommWebActivity quiz = host.until(CommWebActivity.class, 10000);
        final WebView page = Screen.webView(quiz);
        // The quiz activity's WebView is a Robolectric shadow, so loading is judged by the last
        // URL it was asked to load.
        host.until("the quiz page", 10000, () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/dati/index.html"));
        assertEquals(Arrays.asList("书时光每日答题"), Screen.texts(quiz));
        ((WebNative) shadowOf(page).getJavascriptInterface("app")).post(3, "getChatRoomsCollected", "{}");
        host.until("the bridge's answer", 5000, () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript())
                .startsWith("Net.onBackFromNative(3,"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("书时光大厅"));
        host.back();
        // The room's own back button leaves the room, which is why the collected list below counts
        // only the other member online.
        Screen.tap(host, R.id.title_bar_btn_back);

        Screen.tap(host, "收藏");
        final ListView collected = Screen.fragmentView(host.top(), ChatRoomCollectFragment.class)
                .findViewById(R.id.chat_room_collect_list);
        host.until("the hall collected, with only the other member left in it", 5000,
                () -> Screen.rows(collected).contains("书时光大厅 在线人数:1"));
        other.close();
    }

    private static PopupWindow popup() {
        // Robolectric's latest popup counts only while it is still showing; otherwise this returns
        // null, which the waits rely on.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }
}
