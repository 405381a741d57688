package com.talmero.booktime;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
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
    private final WebSocketClient client;
    private final int uid;
    private final String sid;
    private int seq = 1000;

    public OtherUser(int uid, String sid) throws Exception {
        this.uid = uid;
        this.sid = sid;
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

    /** Sends a command as this user and returns the answer. */
    public JsonObject send(String cmd, String json) throws Exception {
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        body.addProperty("uid", uid);
        body.addProperty("sid", sid);
        byte[] c = cmd.getBytes(StandardCharsets.UTF_8);
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        int mySeq = ++seq;
        ByteBuffer out = ByteBuffer.allocate(8 + c.length + b.length);
        out.putShort((short) (6 + c.length + b.length)).putShort((short) c.length).put(c).putInt(mySeq).put(b);
        client.send(out.array());
        JsonObject answer;
        while ((answer = next(1, mySeq)) == null) {
            // a push in between: read on
        }
        return answer;
    }

    /** Waits for a push of that type (failing after five quiet seconds) and returns its body. */
    public JsonObject push(int type) throws Exception {
        JsonObject p;
        while ((p = next(0, type)) == null) {
            // another frame: read on
        }
        return p;
    }

    public void close() throws InterruptedException {
        client.closeBlocking();
    }

    /** The body of the next frame if it is of that kind and seq or type; null for any other frame. */
    private JsonObject next(int kind, int seqOrType) throws InterruptedException {
        ByteBuffer f = in.poll(5, TimeUnit.SECONDS);
        if (f == null) {
            throw new AssertionError("no answer from the server");
        }
        int len = f.getShort() & 0xffff;
        int k = f.get();
        int s = f.getInt();
        byte[] body = new byte[len - 5];
        f.get(body);
        return k == kind && s == seqOrType
                ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : null;
    }
}
