package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Small helpers for building and reading Gson trees. */
public final class Json {

    private Json() {
    }

    /** An object from key, value pairs. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], of(kv[i + 1]));
        }
        return o;
    }

    public static JsonElement of(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) {
                a.add(of(o));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** The array under key, created empty when absent. */
    public static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /** The numbers of an id array. */
    public static List<Long> ids(JsonObject o, String key) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : arr(o, key)) {
            ids.add(e.getAsLong());
        }
        return ids;
    }

    public static boolean hasId(JsonObject o, String key, long id) {
        return ids(o, key).contains(id);
    }

    /** Adds or removes an id in an id array; true if the array changed. */
    public static boolean setId(JsonObject o, String key, long id, boolean present) {
        JsonArray a = arr(o, key);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsLong() == id) {
                if (!present) {
                    a.remove(i);
                }
                return !present;
            }
        }
        if (present) {
            a.add(id);
        }
        return present;
    }
}
