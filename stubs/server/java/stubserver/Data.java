package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's data: the files under stubs/server/data/stubserver (on the class path as
 * stubserver/...), read on first use and then kept and changed in memory until reset().
 * Tables are tables/NAME.json, a JSON array of objects keyed by "id" ("uid" for users).
 */
public final class Data {

    /** Held while a command or an HTTP request runs. */
    public static final Object LOCK = new Object();

    private static final Map<String, Table> TABLES = new HashMap<>();

    private Data() {
    }

    public static Table users() {
        return table("users", "uid");
    }

    public static Table books() {
        return table("books", "id");
    }

    public static Table rooms() {
        return table("rooms", "id");
    }

    /** Any table by file name, keyed by "id". */
    public static Table table(String name) {
        return table(name, "id");
    }

    public static synchronized Table table(String name, String key) {
        Table t = TABLES.get(name);
        if (t == null) {
            String text = text("tables/" + name + ".json");
            t = new Table(key, text == null ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray());
            TABLES.put(name, t);
        }
        return t;
    }

    /** Drops every change; the files are read again on next use. */
    public static synchronized void reset() {
        TABLES.clear();
        BookCommands.CHAPTERS.clear();
        AccountCommands.SMS.clear();
    }

    /** A data file as JSON. */
    public static JsonElement json(String path) {
        return JsonParser.parseString(text(path));
    }

    /** A data file as text, or null when there is none. */
    public static String text(String path) {
        byte[] b = bytes(path);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    public static byte[] bytes(String path) {
        try (InputStream in = Data.class.getClassLoader().getResourceAsStream("stubserver/" + path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The files below a data folder, by path relative to it (empty when there is none). */
    public static Map<String, File> files(String dir) {
        Map<String, File> files = new TreeMap<>();
        URL url = Data.class.getClassLoader().getResource("stubserver/" + dir);
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                collect(new File(url.toURI()), "", files);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return files;
    }

    private static void collect(File dir, String prefix, Map<String, File> files) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f, prefix + f.getName() + "/", files);
            } else {
                files.put(prefix + f.getName(), f);
            }
        }
    }
}
