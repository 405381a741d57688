package stubserver;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The chat room tab and the rooms: the recommended and collected lists, joining, talking (each
 * message is pushed as push 2 to every member of the room, the sender too), leaving, and the
 * quiz of a room with a "dati" (daily at its hour, open for half an hour), whose page is sent as
 * the server's web pop-up (push 12) with the quiz package to fetch first.
 */
public final class ChatRoomCommands {

    private static final int HOT_PER_PAGE = 10;
    private static final int DAILY = 5;
    private static final int HISTORY = 30;

    private ChatRoomCommands() {
    }

    static void register() {
        Commands.add("getChatRoomList", ChatRoomCommands::list);
        Commands.add("getChatRoomsCollected", ChatRoomCommands::collected);
        Commands.add("collectChatRoom", c -> {
            JsonObject room = Data.rooms().get(c.num("id"));
            if (room == null || c.user() == null) {
                return Json.obj("result", "no room");
            }
            Json.setId(c.user(), "collectRooms", c.num("id"), c.bool("collect"));
            return Json.obj("result", "ok");
        });
        Commands.add("joinChatRoom", ChatRoomCommands::join);
        Commands.add("talkInChatRoom", ChatRoomCommands::talk);
        Commands.add("exitChatRoom", c -> {
            JsonObject room = Data.rooms().get(c.num("roomId"));
            if (room != null) {
                Json.setId(room, "members", c.uid(), false);
            }
            return Json.obj("result", "ok");
        });
        Commands.add("datiGetCurrentPage", ChatRoomCommands::datiPage);
    }

    /** page 0 brings the rooms of the latest updated books as "daily"; every page brings ten hot rooms. */
    private static JsonElement list(Call c) {
        JsonArray data = new JsonArray();
        int page = c.i("page");
        List<JsonObject> rooms = Data.rooms().all();
        if (page == 0) {
            List<JsonObject> daily = new ArrayList<>();
            for (JsonObject r : rooms) {
                if (Data.books().get(Json.num(r, "bookId")) != null) {
                    daily.add(r);
                }
            }
            daily.sort(Comparator.comparingLong((JsonObject r) -> -Json.num(Data.books().get(Json.num(r, "bookId")), "updated")));
            JsonArray values = new JsonArray();
            for (JsonObject r : daily.subList(0, Math.min(DAILY, daily.size()))) {
                values.add(Json.obj("id", r.get("id"), "name", r.get("name"), "follow", follow(c, r), "img", r.get("img"),
                        "introduce", r.get("introduce")));
            }
            data.add(Json.obj("s.styleId", "s.chatroom_daily_item", "s.type", "list", "s.value", values));
        }
        rooms.sort(Comparator.comparingLong((JsonObject r) -> -heat(r)).thenComparingLong(r -> Json.num(r, "id")));
        JsonArray hot = new JsonArray();
        for (int i = page * HOT_PER_PAGE; i >= 0 && i < rooms.size() && i < (page + 1) * HOT_PER_PAGE; i++) {
            JsonObject r = rooms.get(i);
            List<String> admins = new ArrayList<>();
            for (long uid : Json.ids(r, "admins")) {
                admins.add(Json.str(Data.users().get(uid), "name"));
            }
            hot.add(Json.obj("id", r.get("id"), "name", r.get("name"), "follow", follow(c, r),
                    "manager", String.join("、", admins), "introduce", r.get("introduce"), "dt", r.has("dati"),
                    "tag1", heat(r), "img", r.get("img"), "createType", "0".equals(Json.str(r, "createType")) ? "public" : "auto"));
        }
        data.add(Json.obj("s.styleId", "s.chatroom_hot_item", "s.type", "list", "s.value", hot));
        return Json.obj("data", data);
    }

    /** Grows with the room's rank, its collectors, its messages and who is in it now. */
    private static long heat(JsonObject room) {
        long id = Json.num(room, "id");
        int collectors = 0;
        for (JsonObject u : Data.users()) {
            collectors += Json.hasId(u, "collectRooms", id) ? 1 : 0;
        }
        return 1000 * Json.num(room, "tag1") + 100 * collectors + 10 * Json.arr(room, "chats").size()
                + Json.arr(room, "members").size();
    }

    private static int follow(Call c, JsonObject room) {
        return c.user() != null && Json.hasId(c.user(), "collectRooms", Json.num(room, "id")) ? 1 : 0;
    }

    /** The user's collected rooms with how many are in each now. */
    private static JsonElement collected(Call c) {
        JsonArray values = new JsonArray();
        for (long id : c.user() == null ? new ArrayList<Long>() : Json.ids(c.user(), "collectRooms")) {
            JsonObject r = Data.rooms().get(id);
            if (r != null) {
                values.add(Json.obj("id", id, "name", r.get("name"), "follow", 1, "tag2", Json.arr(r, "members").size(),
                        "img", r.get("img")));
            }
        }
        JsonArray data = new JsonArray();
        data.add(Json.obj("s.styleId", "s.chatroom_collect_item", "s.type", "list", "s.value", values));
        return Json.obj("data", data);
    }

    /** roomId: makes the user a member and answers the room's latest messages, topic, quiz and names. */
    private static JsonElement join(Call c) {
        JsonObject room = Data.rooms().get(c.num("roomId"));
        if (room == null || c.user() == null) {
            return Json.obj("result", "no room");
        }
        Json.setId(room, "members", c.uid(), true);
        JsonArray chats = Json.arr(room, "chats");
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, chats.size() - HISTORY); i < chats.size(); i++) {
            data.add(message(chats.get(i).getAsJsonObject()));
        }
        JsonObject book = Data.books().get(Json.num(room, "bookId"));
        JsonObject answer = Json.obj("data", data, "bookType", book == null ? "其他" : book.get("tag1"),
                "topImg", book == null ? room.get("img") : book.get("img"));
        List<JsonObject> topics = SocialCommands.newestFirst(Data.table("topics").where("roomId", Json.num(room, "id")));
        if (!topics.isEmpty()) {
            answer.add("topic", Json.obj("id", topics.get(0).get("id"), "title", topics.get(0).get("title")));
        }
        if (room.has("dati")) {
            JsonObject dati = room.getAsJsonObject("dati");
            answer.add("datiname", dati.get("name"));
            answer.add("datiState", datiState(dati));
        }
        c.obTree.add("chatroom_id", room.get("id"));
        c.obTree.add("chatroom_name", room.get("name"));
        c.obTree.add("current_book_id", room.get("bookId"));
        return answer;
    }

    /** A stored message with its sender's name and icon, as the room shows it. */
    private static JsonObject message(JsonObject chat) {
        JsonObject u = Data.users().get(Json.num(chat, "uid"));
        return Json.obj("msg", chat.get("msg"), "msgType", chat.get("msgType"), "uid", chat.get("uid"),
                "name", u == null ? "" : u.get("name"), "icon", u == null ? "" : u.get("icon"));
    }

    /** Before the hour: today with the seconds left; for half an hour after it: start; then tomorrow. */
    static JsonObject datiState(JsonObject dati) {
        int hour = (int) Json.num(dati, "hour");
        int min = (int) Json.num(dati, "min");
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = now.toLocalDate().atTime(LocalTime.of(hour, min));
        if (now.isBefore(start)) {
            return Json.obj("state", "today", "time", ChronoUnit.SECONDS.between(now, start));
        } else if (now.isBefore(start.plusMinutes(30))) {
            return Json.obj("state", "start");
        }
        return Json.obj("state", "tomorrow", "hour", hour, "min", min);
    }

    /** roomId, msg, msgType (1 text, 2 emoji): kept in the room and pushed to every member. */
    private static JsonElement talk(Call c) {
        JsonObject room = Data.rooms().get(c.num("roomId"));
        if (room == null || c.user() == null || !Json.hasId(room, "members", c.uid()) || c.str("msg").trim().isEmpty()) {
            return Json.obj("result", "not in room");
        }
        JsonObject chat = Json.obj("uid", c.uid(), "msg", c.str("msg"), "msgType", c.i("msgType") == 2 ? 2 : 1,
                "time", System.currentTimeMillis());
        Json.arr(room, "chats").add(chat);
        JsonObject push = message(chat);
        for (long uid : Json.ids(room, "members")) {
            Session.push((int) uid, 2, push);
        }
        return Json.obj("result", "ok");
    }

    /** roomId: the quiz page reaches the user as a web pop-up (titled, fetching the "dati" package first). */
    private static JsonElement datiPage(Call c) {
        JsonObject room = Data.rooms().get(c.num("roomId"));
        if (room == null || !room.has("dati") || c.user() == null) {
            return Json.obj("result", "no dati");
        }
        JsonObject dati = room.getAsJsonObject("dati");
        Session.push(c.uid(), 12, Json.obj("add", "http://res-host.example/dati/index.html", "title", dati.get("name"),
                "type", 0x1 | 0x40, "updateId", "dati", "data", Json.obj("roomId", room.get("id"), "state", datiState(dati))));
        return Json.obj("result", "ok");
    }
}
