/*
 * Registers command handlers for friends, friend requests, private messages, received likes,
 * system messages and room topics and admins, all kept in Data tables. chat rebuilds a
 * conversation on each call from the messages the table yields between the two users, so a
 * message's chatId is its 1-based position. talkToFriend stores the message before counting, so
 * the new message's chatId is the conversation's length, and pushes it as type 4 to the friend.
 * pending finds a request still at state 0. answerApplication sets it to 1 or 2, and on acceptance
 * makes the two users friends of each other and pushes type 10 to the requester. newestFirst sorts
 * its argument in place by time, descending, and returns that same list.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Social: users and friends, friend requests, private messages (numbered 1, 2, … within each
 * conversation, the app's chatId), likes received and system messages.
 */
public final class SocialCommands {

    private SocialCommands() {
    }

    static void register() {
        Commands.add("getFriendsDetail", SocialCommands::friendsDetail);
        Commands.add("getFriendsLastMsg", c -> {
            JsonArray data = new JsonArray();
            for (String id : c.str("friendsId").split(",")) {
                long friend = id.trim().matches("\\d+") ? Long.parseLong(id.trim()) : 0;
                List<JsonObject> chat = chat(c.uid(), friend);
                if (!chat.isEmpty()) {
                    JsonObject last = chat.get(chat.size() - 1);
                    data.add(Json.obj("friendId", friend, "chatId", chat.size(), "msg", last.get("msg"), "time", last.get("time")));
                }
            }
            return Json.obj("data", data);
        });
        Commands.add("getChatMsgBetweenFriend", c -> {
            List<JsonObject> chat = chat(c.uid(), c.num("friendId"));
            JsonArray data = new JsonArray();
            for (int i = Math.max(1, c.i("chatBeginId")); i <= Math.min(chat.size(), c.i("chatEndId")); i++) {
                JsonObject m = chat.get(i - 1);
                if (Json.num(m, "to") == c.uid()) {
                    m.addProperty("read", true);
                }
                data.add(Json.obj("senderId", m.get("from"), "time", m.get("time"), "msg", m.get("msg"), "id", i));
            }
            return Json.obj("data", data);
        });
        Commands.add("talkToFriend", c -> {
            long friend = c.num("friendId");
            if (c.user() == null || Data.users().get(friend) == null) {
                return Json.obj("result", "no user");
            }
            long now = System.currentTimeMillis();
            Data.table("messages").add(Json.obj("from", c.uid(), "to", friend, "msg", c.str("msg"), "time", now, "read", false));
            int chatId = chat(c.uid(), friend).size();
            Session.push((int) friend, 4, Json.obj("id", c.uid(), "msg", c.str("msg"), "chatId", chatId, "time", now));
            return Json.obj("chatId", chatId);
        });
        Commands.add("getFriendApplications", c -> {
            JsonArray data = new JsonArray();
            for (JsonObject a : newestFirst(Data.table("applications").where("to", c.uid()))) {
                JsonObject u = Data.users().get(Json.num(a, "from"));
                if (Json.num(a, "state") == 0 && u != null) {
                    JsonObject d = brief(u);
                    d.add("msg", a.get("msg"));
                    data.add(d);
                }
            }
            return Json.obj("data", data);
        });
        Commands.add("excuteFriendApplication", SocialCommands::answerApplication);
        Commands.add("getFriendTuijian", c -> {
            JsonObject me = c.user();
            JsonArray list = new JsonArray();
            for (JsonObject u : Data.users()) {
                long uid = u.get("uid").getAsLong();
                if (me != null && uid != c.uid() && !Json.hasId(me, "friends", uid) && pending(c.uid(), uid) == null
                        && list.size() < 6) {
                    JsonObject d = brief(u);
                    d.add("sex", u.get("sex"));
                    list.add(d);
                }
            }
            return list;
        });
        Commands.add("getAgreeList", SocialCommands::agreeList);
        Commands.add("getSysMsg", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : newestFirst(Data.table("sysmsgs").all())) {
                list.add(m);
            }
            return Json.obj("msglist", list);
        });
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

    /** The private messages between two users, oldest first: message i has chatId i + 1. */
    static List<JsonObject> chat(long a, long b) {
        List<JsonObject> chat = new ArrayList<>();
        for (JsonObject m : Data.table("messages")) {
            long from = Json.num(m, "from");
            long to = Json.num(m, "to");
            if (from == a && to == b || from == b && to == a) {
                chat.add(m);
            }
        }
        return chat;
    }

    /** The unanswered friend request from one user to another, or null. */
    static JsonObject pending(long from, long to) {
        for (JsonObject a : Data.table("applications").where("from", from)) {
            if (Json.num(a, "to") == to && Json.num(a, "state") == 0) {
                return a;
            }
        }
        return null;
    }

    /**
     * Accepts (state 2) or refuses (state 1) the request from friendId. Accepted, each user gets
     * the other as a friend, the requester is told with push 10, and the answer names the friend.
     */
    private static JsonObject answerApplication(Call c) {
        JsonObject me = c.user();
        JsonObject friend = Data.users().get(c.num("friendId"));
        JsonObject a = pending(c.num("friendId"), c.uid());
        if (me == null || friend == null || a == null) {
            return Json.obj("result", "no application");
        }
        a.addProperty("state", c.bool("agree") ? 2 : 1);
        if (!c.bool("agree")) {
            return Json.obj("result", "ok");
        }
        int uid = friend.get("uid").getAsInt();
        Json.setId(me, "friends", uid, true);
        Json.setId(friend, "friends", c.uid(), true);
        if (c.bool("guanzhu")) {
            Json.setId(me, "guanzhu", uid, true);
        }
        Session.push(uid, 10, Json.obj("addFiend", Json.of(Collections.singletonList(brief(me)))));
        return Json.obj("data", Json.of(Collections.singletonList(brief(friend))));
    }

    /** Who liked the user's book reviews and topic comments, one row per like. */
    private static JsonObject agreeList(Call c) {
        List<JsonObject> mine = Data.table("reviews").where("uid", c.uid());
        mine.addAll(Data.table("comments").where("uid", c.uid()));
        for (JsonObject comment : TopicCommands.comments()) {
            if (Json.num(comment, "uid") == c.uid()) {
                mine.add(comment);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject comment : newestFirst(mine)) {
            for (long who : Json.ids(comment, "agree")) {
                JsonObject u = Data.users().get(who);
                if (who != c.uid() && u != null) {
                    list.add(Json.obj("comment", Json.obj("content", comment.get("content")), "targetId", comment.get("id"),
                            "time", comment.get("time"), "type", "comment", "whoName", u.get("name"), "whoUid", who));
                }
            }
        }
        return Json.obj("agreeList", list);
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
