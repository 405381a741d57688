package com.talmero.booktime.comm.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talmero.booktime.comm.localfile.LocalFileUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * A request sent while the connection is down waits for the reconnect, is sent again after the
 * login the socket makes for it, and gets its answer once: no timeout follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ResendTest {

    @Test
    public void aRequestMadeWhileDisconnectedIsAnsweredOnce() throws Exception {
        StubServer.start();
        WebSocketUtilTest.connect();
        Map<String, Object> login = new HashMap<>();
        login.put("uid", 10001);
        login.put("sid", "sb876e3");
        LocalFileUtil.INSTANCE.writeFile("chat_storage_userinfo", WebSocketUtilTest.call("login", login));
        WebSocketUtil.setLoginOK(true);

        WebSocketUtil.getInstance().closeBlocking();
        Map<String, Object> params = new HashMap<>();
        params.put("friendsId", "10002");
        List<String> answers = WebSocketUtilTest.send("getFriendsDetail", params);
        // past the request timeout (5 s) and the timeout thread's round (3 s)
        long end = System.currentTimeMillis() + 9000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).contains("\"name\":\"苏落\""));
    }
}
