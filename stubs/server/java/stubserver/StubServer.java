package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

import com.google.gson.JsonElement;

/**
 * Stand-in for the app's own server, which cannot be had: the WebSocket commands on
 * 127.0.0.1:18080 in the binary framing of comm/websocket/WebSocketUtil, and HTTP on
 * 127.0.0.1:18081, which the hosts the app names reach as a proxy. Its data comes from the files
 * under stubs/server/data and is kept and changed in memory.
 */
public final class StubServer {

    /** The loopback address to serve on: stubserver.host (the build sets it to BuildConfig.SERVER_HOST). */
    public static final String HOST = System.getProperty("stubserver.host", "127.0.0.1");
    public static final int WS_PORT = 18080;
    public static final int HTTP_PORT = 18081;

    private static boolean running;
    private static WsServer ws;

    private StubServer() {
    }

    /** Runs the server until the process is ended. */
    public static void main(String[] args) {
        start();
        System.out.println("stub server: ws://" + HOST + ":" + WS_PORT + ", http://" + HOST + ":" + HTTP_PORT);
    }

    /**
     * Starts both servers once per JVM. Called from another class loader (Robolectric loads
     * classes per sandbox) it hands over to the copy in the system class loader; a port already
     * bound counts as a server already running.
     */
    public static synchronized void start() {
        if (running) {
            return;
        }
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StubServer.class.getClassLoader() != system) {
            try {
                Class<?> shared = Class.forName(StubServer.class.getName(), true, system);
                if (shared != StubServer.class) {
                    shared.getMethod("start").invoke(null);
                    running = true;
                    return;
                }
            } catch (Exception e) {
                // not visible there: start here
            }
        }
        try {
            Http.start();
        } catch (BindException e) {
            running = true;
            return;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ws = new WsServer();
        ws.startAndWait();
        running = true;
    }

    /**
     * Sends a push of the given type (WebSocketUtil.PUSH_*) to every connection the user is signed
     * in on; false if the user is not connected.
     */
    public static boolean push(int uid, int type, JsonElement body) {
        if (ws != null) {
            return Session.push(uid, type, body);
        }
        return Boolean.parseBoolean(post("/__test/push?uid=" + uid + "&type=" + type, body.toString()));
    }

    /** Test use: drops every change and reads the data files again. */
    public static void reset() {
        get("/__test/reset");
    }

    /** Test use: the SMS code last issued to a phone number, or "" if none. */
    public static String smsCode(String mobile) {
        try {
            return get("/__test/smscode?mobile=" + URLEncoder.encode(mobile, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test use: the rows of a data table (tables/NAME.json) as the server now holds them, as JSON. */
    public static String table(String name) {
        return get("/__test/table?name=" + name);
    }

    private static String get(String path) {
        return post(path, null);
    }

    /** Test hooks go straight to the port, so they reach the server whichever loader runs it. */
    private static String post(String path, String body) {
        start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + HTTP_PORT + path)
                    .openConnection(Proxy.NO_PROXY);
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes("UTF-8"));
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
