package com.talmero.booktime.bookdetail.readbook;

import static com.talmero.booktime.bookdetail.readbook.ReaderCatalogueTest.icon;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.openFromShelf;
import static com.talmero.booktime.bookdetail.readbook.ReaderJobTest.tapPage;
import static com.talmero.booktime.bookdetail.readbook.SubscribeJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.me.MyCollectionActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * A purchase the balance no longer covers (it was spent on another phone meanwhile) is refused:
 * the chapter stays locked, also after the reader is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeRefusedTest {

    @Test
    public void aPurchasePastTheBalanceIsRefusedAndTheChapterStaysLocked() throws Exception {
        AppHost host = AppHost.launchAs(10004, "sb8d3b0");
        host.until(MainActivity.class, 20000);
        ReadBookV2Activity reader = openFromShelf(host, "雾港灯塔");
        tapPage(host, reader, 0.5f);
        Screen.tap(host, "目录");
        Screen.tap(host, "第七章");
        View window = reader.findViewById(R.id.view_pager);
        host.until("the subscribe window", 5000, () -> reader.isDingyueWindowShow()
                && Screen.withText(window, "余额：30钻石") != null);

        assertTrue(otherPhone(10004, "sb8d3b0", "{\"bookId\":1001,\"ids\":\"1001009,1001010\",\"total\":24,\"type\":1}")
                .contains("\"ok\""));
        Screen.tap(host, "订阅此章节：12钻石");
        host.until("the answer", 5000, () -> "订阅失败".equals(Screen.toast()));
        assertTrue(reader.isDingyueWindowShow());
        assertTrue(text(reader).contains("订阅后即可阅读全文"));

        host.back();
        host.back();
        host.until(MyCollectionActivity.class, 5000);
        ReadBookV2Activity again = openFromShelf(host, "雾港灯塔");
        host.until("the window again", 5000, again::isDingyueWindowShow);
        assertTrue(text(again).contains("订阅后即可阅读全文"));
        tapPage(host, again, 0.5f);
        Screen.tap(host, "目录");
        assertEquals(View.VISIBLE, icon((RecyclerView) again.findViewById(R.id.list), "第七章").getVisibility());
        assertFalse(text(again).contains("晨星号没有沉"));
    }

    /** The same user's other phone: signs in and sends one dingYue; the answer's body. */
    static String otherPhone(int uid, String sid, String dingYue) throws Exception {
        BlockingQueue<String> in = new LinkedBlockingQueue<>();
        WebSocketClient client = new WebSocketClient(new URI("ws://" + StubServer.HOST + ":" + StubServer.WS_PORT)) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String s) { }
            public void onMessage(ByteBuffer b) {
                in.add(new String(b.array(), 7, b.remaining() - 7, StandardCharsets.UTF_8));
            }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        client.connectBlocking();
        client.send(request("login", 1, "{\"uid\":" + uid + ",\"sid\":\"" + sid + "\"}"));
        in.poll(5, TimeUnit.SECONDS);
        client.send(request("dingYue", 2, dingYue));
        String answer = in.poll(5, TimeUnit.SECONDS);
        client.closeBlocking();
        return answer;
    }

    private static byte[] request(String cmd, int seq, String json) {
        byte[] c = cmd.getBytes(StandardCharsets.UTF_8);
        byte[] j = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(4 + c.length + 4 + j.length);
        b.putShort((short) (2 + c.length + 4 + j.length)).putShort((short) c.length).put(c).putInt(seq).put(j);
        return b.array();
    }
}
