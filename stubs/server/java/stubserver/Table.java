package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Rows of one data file, kept in file order and keyed by a numeric field. */
public final class Table implements Iterable<JsonObject> {

    private final String key;
    private final Map<Long, JsonObject> rows = new LinkedHashMap<>();

    Table(String key, JsonArray data) {
        this.key = key;
        for (JsonElement e : data) {
            JsonObject row = e.getAsJsonObject();
            rows.put(row.get(key).getAsLong(), row);
        }
    }

    /** The row with that key, or null. */
    public JsonObject get(long id) {
        return rows.get(id);
    }

    public List<JsonObject> all() {
        return new ArrayList<>(rows.values());
    }

    /** Rows whose field holds the number. */
    public List<JsonObject> where(String field, long value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : rows.values()) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsLong() == value) {
                list.add(row);
            }
        }
        return list;
    }

    /** The first row whose field equals the text, or null. */
    public JsonObject find(String field, String value) {
        for (JsonObject row : rows.values()) {
            if (value.equals(Json.str(row, field))) {
                return row;
            }
        }
        return null;
    }

    public long nextId() {
        long max = 0;
        for (long id : rows.keySet()) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    /** Adds a row, giving it the next key when it has none. */
    public JsonObject add(JsonObject row) {
        if (!row.has(key)) {
            row.addProperty(key, nextId());
        }
        rows.put(row.get(key).getAsLong(), row);
        return row;
    }

    public JsonObject remove(long id) {
        return rows.remove(id);
    }

    public int size() {
        return rows.size();
    }

    @Override
    public Iterator<JsonObject> iterator() {
        return all().iterator();
    }
}
