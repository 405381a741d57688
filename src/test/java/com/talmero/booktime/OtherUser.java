package com.talmero.booktime;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Another user of the app, played by a plain client of stubs/server in the app's framing: signs
 * in, sends commands and collects the pushes the server sends to that user.
 */
public class OtherUser {

    private final BlockingQueue<ByteBuffer> in = new LinkedBlockingQueue<>();
    private final List<ByteBuffer> pushes = new ArrayList<>();
    private final WebSocketClient client;
    private final int uid;
    private final String sid;
    private int seq = 1000;

    public OtherUser(int uid, String sid) throws Exception {
        this.uid = uid;
        this.sid = sid;
        StubServer.start();
        client = new WebSocketClient(new URI("ws://" + StubServer.HOST + ":" + StubServer.WS_PORT)) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String s) { }
            public void onMessage(ByteBuffer b) { in.add(b); }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        client.connectBlocking();
        send("login", "{}");
    }

    /** Sends a command as this user and returns the answer; pushes in between wait for push(). */
    public JsonObject send(String cmd, String json) throws Exception {
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        body.addProperty("uid", uid);
        body.addProperty("sid", sid);
        byte[] c = cmd.getBytes(StandardCharsets.UTF_8);
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(8 + c.length + b.length);
        out.putShort((short) (6 + c.length + b.length)).putShort((short) c.length).put(c).putInt(++seq).put(b);
        client.send(out.array());
        return next(1, seq);
    }

    /** The next push of that type (WebSocketUtil.PUSH_*), waiting up to thirty seconds. */
    public JsonObject push(int type) throws Exception {
        for (ByteBuffer f : pushes) {
            if (f.getInt(3) == type) {
                pushes.remove(f);
                return body(f);
            }
        }
        return next(0, type);
    }

    public void close() throws InterruptedException {
        client.closeBlocking();
    }

    /** The body of the next frame of that kind and seq or type; pushes of other types are kept. */
    private JsonObject next(int kind, int seqOrType) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ByteBuffer f = in.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (f != null && f.get(2) == kind && f.getInt(3) == seqOrType) {
                return body(f);
            } else if (f != null && f.get(2) == 0) {
                pushes.add(f);
            }
        }
        throw new AssertionError("nothing of kind " + kind + " and number " + seqOrType + " arrived");
    }

    private static JsonObject body(ByteBuffer f) {
        return JsonParser.parseString(new String(f.array(), 7, f.limit() - 7, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
