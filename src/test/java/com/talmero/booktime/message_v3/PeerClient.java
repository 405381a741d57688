package com.talmero.booktime.message_v3;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import stubserver.StubServer;

/**
 * Another user's app, played by a plain client in the app's framing: it signs in, sends commands
 * and keeps the pushes the server delivers to it.
 */
final class PeerClient {

    private final BlockingQueue<ByteBuffer> in = new LinkedBlockingQueue<>();
    private final List<ByteBuffer> pushes = new ArrayList<>();
    private final WebSocketClient client;
    private int seq;

    PeerClient(int uid, String sid) throws Exception {
        StubServer.start();
        client = new WebSocketClient(new URI("ws://" + StubServer.HOST + ":" + StubServer.WS_PORT)) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String s) { }
            public void onMessage(ByteBuffer b) { in.add(b); }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        client.connectBlocking();
        send("login", "{\"uid\":" + uid + ",\"sid\":\"" + sid + "\"}");
    }

    /** Sends a command and returns its answer. */
    JSONObject send(String cmd, String json) throws Exception {
        byte[] c = cmd.getBytes(StandardCharsets.UTF_8);
        byte[] j = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(4 + c.length + 4 + j.length);
        b.putShort((short) (2 + c.length + 4 + j.length)).putShort((short) c.length).put(c).putInt(++seq).put(j);
        client.send(b.array());
        return next(1, seq);
    }

    /** The next push of that type (WebSocketUtil.PUSH_*), waiting up to thirty seconds. */
    JSONObject push(int type) throws Exception {
        for (ByteBuffer b : pushes) {
            if (b.getInt(3) == type) {
                pushes.remove(b);
                return body(b);
            }
        }
        return next(0, type);
    }

    private JSONObject next(int kind, int seqOrType) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ByteBuffer b = in.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (b != null && b.get(2) == kind && b.getInt(3) == seqOrType) {
                return body(b);
            } else if (b != null && b.get(2) == 0) {
                pushes.add(b);
            }
        }
        throw new AssertionError("nothing of kind " + kind + " and number " + seqOrType + " arrived");
    }

    private static JSONObject body(ByteBuffer b) throws Exception {
        return new JSONObject(new String(b.array(), 7, b.limit() - 7, StandardCharsets.UTF_8));
    }

    void close() throws InterruptedException {
        client.closeBlocking();
    }
}
