package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The HTTP side. The app's hosts (chatapp-assets.app.example, res-host.example,
 * www.sms-service.example, pic.*.example, api.example, ...) reach it as a proxy, so a request
 * carries an absolute URI; it is routed by path (pictures by a "pic." host). Area classes add
 * their pages with add().
 */
public final class Http {

    /** One GET as a page sees it. */
    public static final class Req {
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Req(String host, String path, Map<String, String> query, String body) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** A query parameter, "" when absent. */
        public String p(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        /** True when account, timestamp and sign are the app's BookApi.getIdentifyInfo(). */
        public boolean signed() {
            return !p("sign").isEmpty() && md5(p("account") + "v1" + p("timestamp")).equalsIgnoreCase(p("sign"));
        }

        public long n(String key) {
            try {
                return Long.parseLong(p(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** What a page answers. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Page {
        Reply get(Req req) throws Exception;
    }

    private static final Map<String, Page> PAGES = new HashMap<>();

    static {
        ReviewCommands.registerHttp();
        Assets.register();
        AccountCommands.registerHttp();
        BookCommands.registerHttp();
        HomeCommands.registerHttp();
    }

    private Http() {
    }

    /** A page for one path, or for every path below it when the path ends in "/". */
    public static void add(String path, Page page) {
        PAGES.put(path, page);
    }

    static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(StubServer.HOST, StubServer.HTTP_PORT), 0);
        server.createContext("/", Http::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            Req req = new Req(host.replaceAll(":\\d+$", ""), uri.getRawPath(), query(uri.getRawQuery()), read(ex.getRequestBody()));
            if (req.host.startsWith("pic.")) {
                // a picture reads no data, so the app's many picture loads do not hold up its commands
                reply = Assets.picture(req);
            } else {
                synchronized (Data.LOCK) {
                    reply = route(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static Reply route(Req req) throws Exception {
        Page page = PAGES.get(req.path);
        for (String p = req.path; page == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            page = PAGES.get(p + "/");
        }
        if (page == null) {
            return Assets.resFile(req);
        }
        return page.get(req);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    q.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
