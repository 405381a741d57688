package stubserver;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The WebSocket side. A request is one binary message
 * [u16 allLen][u16 cmdLen][cmd UTF-8][i32 seq][JSON]; the answer is
 * [u16 packageLen][u8 1][i32 seq][JSON] and a push the same with [u8 0] and the push type in
 * place of seq, packageLen being 5 + the body length (all big-endian).
 */
final class WsServer extends WebSocketServer {

    private static final ScheduledExecutorService FLUSH = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub server flush");
        t.setDaemon(true);
        return t;
    });

    private final CountDownLatch started = new CountDownLatch(1);

    WsServer() {
        super(new InetSocketAddress(StubServer.HOST, StubServer.WS_PORT));
        setReuseAddr(true);
    }

    void startAndWait() {
        start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Session(conn, this));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Session s = conn.getAttachment();
        if (s != null) {
            s.setUid(-1);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer in) {
        Session s = conn.getAttachment();
        in.getShort();
        byte[] cmd = new byte[in.getShort() & 0xffff];
        in.get(cmd);
        int seq = in.getInt();
        byte[] body = new byte[in.remaining()];
        in.get(body);
        String answer = Commands.run(s, new String(cmd, StandardCharsets.UTF_8),
                new String(body, StandardCharsets.UTF_8));
        s.send(frame(1, seq, answer));
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
        started.countDown();
    }

    /** Queues a frame to the connection and sees that it goes out. */
    void send(WebSocket conn, byte[] frame) {
        conn.send(frame);
        flushLater(conn);
    }

    /**
     * Java-WebSocket 1.3.7's selector thread, having just emptied a connection's queue, sets the
     * connection back to reading only; that can undo the write that a frame queued meanwhile by
     * this command thread asked for, and the frame would wait for the next one. While the
     * connection still holds queued data, its write is asked for again.
     */
    private void flushLater(WebSocket conn) {
        FLUSH.schedule(() -> {
            if (conn.isOpen() && conn.hasBufferedData()) {
                onWriteDemand(conn);
                flushLater(conn);
            }
        }, 20, TimeUnit.MILLISECONDS);
    }

    /** Builds an answer (kind 1) or a push (kind 0). */
    static byte[] frame(int kind, int seqOrType, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        if (body.length > 0xffff - 5) {
            System.err.println("stub server: answer of " + body.length + " bytes is longer than the framing allows");
            body = "{\"result\":\"too long\"}".getBytes(StandardCharsets.UTF_8);
        }
        ByteBuffer out = ByteBuffer.allocate(7 + body.length);
        out.putShort((short) (5 + body.length));
        out.put((byte) kind);
        out.putInt(seqOrType);
        out.put(body);
        return out.array();
    }
}
