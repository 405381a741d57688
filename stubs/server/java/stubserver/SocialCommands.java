package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Social: users and friends, chat rooms and their topics. */
public final class SocialCommands {

    private SocialCommands() {
    }

    static void register() {
        Commands.add("getFriendsDetail", SocialCommands::friendsDetail);
        // the remote commands of the templates "huatimanager" and "chatroomadminlist"
        Commands.add("getTopicList", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject t : newestFirst(Data.table("topics").where("roomId", c.num("roomId")))) {
                list.add(Json.obj("id", t.get("id"), "title", t.get("title"), "content", t.get("content"),
                        "time", t.get("time"), "commentNum", Json.arr(t, "comments").size(), "authorId", t.get("authorId")));
            }
            return Json.obj("topics", list);
        });
        Commands.add("getChatRoomAdmins", c -> {
            JsonObject room = Data.rooms().get(c.num("roomId"));
            JsonArray list = new JsonArray();
            for (long uid : room == null ? new ArrayList<Long>() : Json.ids(room, "admins")) {
                list.add(brief(Data.users().get(uid)));
            }
            return Json.obj("admins", list);
        });
    }

    /** friendsId "3,7": each known user with what the asking user sees of them. */
    private static JsonObject friendsDetail(Call c) {
        JsonObject me = c.user();
        JsonArray detail = new JsonArray();
        for (String id : c.str("friendsId").split(",")) {
            JsonObject u = id.trim().matches("\\d+") ? Data.users().get(Long.parseLong(id.trim())) : null;
            if (u == null) {
                continue;
            }
            long uid = u.get("uid").getAsLong();
            String from = Json.str(u, "from");
            JsonObject d = brief(u);
            d.addProperty("guanzhu", me != null && Json.hasId(me, "guanzhu", uid));
            d.addProperty("isFriend", me != null && Json.hasId(me, "friends", uid));
            d.addProperty("guanzhudu", fans(uid));
            d.addProperty("from", "来自：" + (from.isEmpty() ? "保密" : from));
            d.add("remark", u.get("remark"));
            d.add("sex", u.get("sex"));
            d.add("dongtai", dongtai(uid));
            detail.add(d);
        }
        return Json.obj("detail", detail);
    }

    /** A user's recent activity: the reviews they wrote, newest first. */
    static JsonArray dongtai(long uid) {
        JsonArray list = new JsonArray();
        for (JsonObject r : newestFirst(Data.table("reviews").where("uid", uid))) {
            JsonObject book = Data.books().get(r.get("bookId").getAsLong());
            if (book != null && list.size() < 10) {
                list.add(Json.obj("content", r.get("content"), "time", r.get("time"), "author", book.get("author"),
                        "img", book.get("img"), "name", book.get("name"), "bookId", book.get("id")));
            }
        }
        return list;
    }

    /** uid, name and icon of a user. */
    public static JsonObject brief(JsonObject u) {
        return Json.obj("uid", u.get("uid"), "name", u.get("name"), "icon", u.get("icon"));
    }

    /** How many users follow the user. */
    public static int fans(long uid) {
        int n = 0;
        for (JsonObject other : Data.users()) {
            if (Json.hasId(other, "guanzhu", uid)) {
                n++;
            }
        }
        return n;
    }

    public static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("time").getAsLong()).reversed());
        return rows;
    }
}
