package com.talmero.booktime.comm.websocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talmero.booktime.BuildConfig;
import com.talmero.booktime.components.value.GlobalValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The app's own socket to stubs/server: the template version, then a login that fills GlobalValue. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketUtilTest {

    @Test
    public void templateVersionThenLoginAnswerInTheCallbacks() throws Exception {
        StubServer.start();
        connect();
        assertEquals(3, new JSONObject(call("getTempletVersion", new HashMap<String, Object>())).getInt("version"));

        Map<String, Object> login = new HashMap<>();
        login.put("uid", 10001);
        login.put("sid", "sb876e3");
        assertEquals(10001, new JSONObject(call("login", login)).getJSONObject("userInfo").getInt("uid"));
        assertEquals("13800000001", GlobalValue.getValue("user_phone"));
        assertEquals("林晓舟", GlobalValue.getValue("user_name"));
    }

    /** Connects as UserLoginService does once hostwork.txt named the host. */
    static void connect() throws InterruptedException {
        WebSocketUtil.hostAddress = BuildConfig.SERVER_HOST;
        WebSocketUtil.getInstance();
        WebSocketUtil.connectToServer();
        for (int i = 0; i < 500 && !WebSocketUtil.getIsConnected(); i++) {
            Thread.sleep(10);
        }
    }

    /** Sends through the callback form and returns the answer, failing on a timeout. */
    static String call(String cmd, Map<String, Object> params) throws Exception {
        List<String> answers = send(cmd, params);
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** Sends through the callback form; the list gathers what the callback hears ("timeout" for a timeout). */
    static List<String> send(String cmd, Map<String, Object> params) throws Exception {
        final List<String> answers = new CopyOnWriteArrayList<>();
        WebSocketUtil.send(cmd, params, new WebSocketCallBack() {
            @Override
            public void onSocketResult(String result) {
                answers.add(result);
            }

            @Override
            public void onSocketTimeOut(boolean noConnection) {
                answers.add("timeout");
            }
        });
        return answers;
    }
}
