package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One WebSocket command as a handler sees it: the session, the body and the acting user. */
public final class Call {

    public final Session session;
    public final String cmd;
    public final JsonObject body;
    /** Keys a command adds to the answer's obTree (chatroom_id, current_book_id, chatroom_name). */
    public final JsonObject obTree = new JsonObject();

    Call(Session session, String cmd, JsonObject body) {
        this.session = session;
        this.cmd = cmd;
        this.body = body;
    }

    /** The signed-in user's record, or null before login. */
    public JsonObject user() {
        return Data.users().get(session.uid());
    }

    public int uid() {
        return session.uid();
    }

    public boolean has(String key) {
        return body.has(key) && !body.get(key).isJsonNull();
    }

    public String str(String key) {
        return has(key) ? body.get(key).getAsString() : "";
    }

    /** A number sent as a number or as a string; 0 when absent or not a number. */
    public long num(String key) {
        try {
            return has(key) ? body.get(key).getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public int i(String key) {
        return (int) num(key);
    }

    public boolean bool(String key) {
        return has(key) && body.get(key).getAsBoolean();
    }

    public JsonElement get(String key) {
        return body.get(key);
    }
}
