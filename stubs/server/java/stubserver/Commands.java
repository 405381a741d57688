package stubserver;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

/**
 * The command registry. Each area class registers its handlers in its static register(); a new
 * area class is one line in the static block below.
 */
public final class Commands {

    /** Computes the answer to one command from the data and the request. */
    public interface Handler {
        JsonElement run(Call call) throws Exception;
    }

    private static final Map<String, Handler> HANDLERS = new HashMap<>();

    static {
        ListCommands.register();
        ReviewCommands.register();
        AccountCommands.register();
        SocialCommands.register();
        BookCommands.register();
        HomeCommands.register();
        ChatRoomCommands.register();
        ReaderCommands.register();
        TopicCommands.register();
    }

    private Commands() {
    }

    public static void add(String cmd, Handler handler) {
        HANDLERS.put(cmd, handler);
    }

    /** Runs one request and returns the answer body. */
    static String run(Session session, String cmd, String body) {
        synchronized (Data.LOCK) {
            Call call = new Call(session, cmd, parse(body));
            JsonElement answer;
            Handler h = HANDLERS.get(cmd);
            try {
                if (h == null) {
                    System.err.println("stub server: no command " + cmd);
                    answer = Json.obj("result", "unknown command " + cmd);
                } else {
                    signIn(call);
                    answer = h.run(call);
                }
            } catch (Exception e) {
                e.printStackTrace();
                answer = Json.obj("result", "error", "msg", String.valueOf(e));
            }
            if (answer == null) {
                answer = Json.obj("result", "ok");
            }
            JsonObject user = call.user();
            if (answer.isJsonObject() && user != null && !answer.getAsJsonObject().has("obTree")) {
                JsonObject tree = AccountCommands.obTree(user);
                for (Map.Entry<String, JsonElement> e : call.obTree.entrySet()) {
                    tree.add(e.getKey(), e.getValue());
                }
                answer.getAsJsonObject().add("obTree", tree);
            }
            return answer.toString();
        }
    }

    /** Every command but login carries uid and sid: a matching pair names the acting user. */
    private static void signIn(Call call) {
        if (!"login".equals(call.cmd) && call.has("uid") && call.has("sid")) {
            JsonObject u = Data.users().get(call.num("uid"));
            if (u != null && u.get("sid").getAsString().equals(call.str("sid"))) {
                call.session.setUid(call.i("uid"));
            }
        }
    }

    /**
     * The app's own JSON writer leaves strings in lists unquoted and writes an empty map as "}",
     * so the body is read leniently.
     */
    static JsonObject parse(String body) {
        String s = body.trim();
        if (!s.startsWith("{")) {
            return new JsonObject();
        }
        try {
            JsonReader r = new JsonReader(new java.io.StringReader(s));
            r.setLenient(true);
            JsonElement e = JsonParser.parseReader(r);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            System.err.println("stub server: unreadable body " + s);
            return new JsonObject();
        }
    }
}
