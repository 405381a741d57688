package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The start: the last private message per friend behind the title bar's badge.
 */
public final class StartCommands {

    private StartCommands() {
    }

    static void register() {
        Commands.add("getFriendsLastMsg", StartCommands::friendsLastMsg); // stands in until j-social-b's lands
    }

    /** friendsId "3,7": the last message between the user and each, chatId its number in that conversation. */
    private static JsonElement friendsLastMsg(Call c) {
        JsonArray data = new JsonArray();
        for (String id : c.str("friendsId").split(",")) {
            if (!id.trim().matches("\\d+")) {
                continue;
            }
            long other = Long.parseLong(id.trim());
            JsonObject last = null;
            int n = 0;
            for (JsonObject m : Data.table("messages")) {
                long from = Json.num(m, "from");
                long to = Json.num(m, "to");
                if ((from == other && to == c.uid()) || (from == c.uid() && to == other)) {
                    n++;
                    last = m;
                }
            }
            if (last != null) {
                data.add(Json.obj("friendId", other, "chatId", n, "msg", last.get("msg"), "time", last.get("time")));
            }
        }
        return Json.obj("data", data);
    }
}
