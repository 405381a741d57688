package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stub server's framing, spoken by a plain client, and two of its HTTP pages through the proxy. */
public class StubServerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void answersRequestsAndPushes() throws Exception {
        final BlockingQueue<ByteBuffer> in = new LinkedBlockingQueue<>();
        WebSocketClient client = new WebSocketClient(new URI("ws://" + StubServer.HOST + ":" + StubServer.WS_PORT)) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String s) { }
            public void onMessage(ByteBuffer b) { in.add(b); }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        assertTrue(client.connectBlocking());
        client.send(request("getTempletVersion", 7, "}"));
        JsonObject version = read(in.poll(5, TimeUnit.SECONDS), 1, 7);
        assertEquals(3, version.get("version").getAsInt());

        String sid = Data.users().get(10001).get("sid").getAsString();
        client.send(request("login", 8, "{\"uid\":10001,\"sid\":\"" + sid + "\",\"uuid\":\"d1\",\"version\":\"2.20\"}"));
        JsonObject login = read(in.poll(5, TimeUnit.SECONDS), 1, 8);
        assertEquals(10001, login.getAsJsonObject("userInfo").get("uid").getAsInt());
        assertEquals("13800000001", login.getAsJsonObject("obTree").get("user_phone").getAsString());

        assertTrue(StubServer.push(10001, 15, JsonParser.parseString("{\"msg\":\"你好\"}")));
        assertEquals("你好", read(in.poll(5, TimeUnit.SECONDS), 0, 15).get("msg").getAsString());
        client.closeBlocking();
    }

    @Test
    public void servesSmsCodesAndVipChaptersThroughTheProxy() throws Exception {
        assertEquals("OK", get("http://www.sms-service.example/book.php/Home/Sms/sendAliSms?mobile=13900000009"));
        String code = StubServer.smsCode("13900000009");
        assertEquals("OK", get("http://www.sms-service.example/book.php/Home/Sms/verifyCode?mobile=13900000009&code=" + code));

        String ts = "1700000000";
        String sign = "&account=a&timestamp=" + ts + "&sign=" + Http.md5("av1" + ts).toUpperCase();
        String chapter = "http://api.example/book/chapter?bid=bt1001&cid=1001007" + sign + "&uid=";
        assertEquals("vip", JsonParser.parseString(get(chapter + "10002")).getAsJsonObject().get("result").getAsString());
        assertEquals("ok", JsonParser.parseString(get(chapter + "10001")).getAsJsonObject().get("result").getAsString());
    }

    private static byte[] request(String cmd, int seq, String json) {
        byte[] c = cmd.getBytes(StandardCharsets.UTF_8);
        byte[] j = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(4 + c.length + 4 + j.length);
        b.putShort((short) (2 + c.length + 4 + j.length)).putShort((short) c.length).put(c).putInt(seq).put(j);
        return b.array();
    }

    private static JsonObject read(ByteBuffer b, int kind, int seq) {
        int len = b.getShort() & 0xffff;
        assertEquals(kind, b.get());
        assertEquals(seq, b.getInt());
        assertEquals(len - 5, b.remaining());
        byte[] body = new byte[b.remaining()];
        b.get(body);
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String get(String url) throws Exception {
        InputStream s = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; (n = s.read()) >= 0; ) {
            out.write(n);
        }
        return out.toString("UTF-8");
    }
}
