package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonElement;

import org.java_websocket.WebSocket;

/** One app connection and the user signed in on it. */
public final class Session {

    private static final Map<Integer, List<Session>> BY_UID = new ConcurrentHashMap<>();

    private final WebSocket conn;
    private final WsServer server;
    private int uid = -1;
    /** Set by a command (phone login) that makes the next "login" answer for another user. */
    public Integer switchTo;

    Session(WebSocket conn, WsServer server) {
        this.conn = conn;
        this.server = server;
    }

    /** The signed-in user, -1 before "login". */
    public int uid() {
        return uid;
    }

    public void setUid(int uid) {
        if (this.uid >= 0) {
            List<Session> old = BY_UID.get(this.uid);
            if (old != null) {
                old.remove(this);
            }
        }
        this.uid = uid;
        if (uid >= 0) {
            BY_UID.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(this);
        }
    }

    void send(byte[] frame) {
        if (conn.isOpen()) {
            server.send(conn, frame);
        }
    }

    /** Pushes to every open connection of the user; false if the user is not connected. */
    static boolean push(int uid, int type, JsonElement body) {
        List<Session> list = BY_UID.get(uid);
        boolean sent = false;
        for (Session s : list == null ? new ArrayList<Session>() : list) {
            if (s.conn.isOpen()) {
                s.send(WsServer.frame(0, type, body.toString()));
                sent = true;
            }
        }
        return sent;
    }
}
