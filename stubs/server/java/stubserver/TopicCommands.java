package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Chat room topics and their comments. A topic's comments live in its "comments" array, each with
 * its likes ("agree") and replies; comments share one id space with
 * the book reviews and their comments, whose commands (likes, replies) serve them too.
 */
public final class TopicCommands {

    private TopicCommands() {
    }

    static void register() {
        Commands.add("createTopic", c -> {
            if (c.user() == null || c.str("title").isEmpty()) {
                return Json.obj("result", "no topic");
            }
            Data.table("topics").add(Json.obj("roomId", c.num("roomId"), "authorId", c.uid(), "title", c.str("title"),
                    "content", c.str("content"), "time", System.currentTimeMillis(), "agree", new JsonArray(),
                    "comments", new JsonArray()));
            return Json.obj("result", "ok");
        });
        Commands.add("removeTopic", c -> {
            JsonObject t = Data.table("topics").get(c.num("topicId"));
            JsonObject room = t == null ? null : Data.rooms().get(Json.num(t, "roomId"));
            if (t == null || Json.num(t, "authorId") != c.uid() && (room == null || !Json.hasId(room, "admins", c.uid()))) {
                return Json.obj("result", "no right");
            }
            Data.table("topics").remove(c.num("topicId"));
            return Json.obj("result", "ok");
        });
        Commands.add("getTopicCommentList", TopicCommands::commentList);
        Commands.add("commentTopic", c -> {
            JsonObject t = Data.table("topics").get(c.num("topicId"));
            if (t == null || c.user() == null) {
                return Json.obj("result", "no topic");
            }
            JsonObject comment = Json.obj("id", ReviewCommands.nextFloorId(), "uid", c.uid(), "content", c.str("content"),
                    "time", System.currentTimeMillis(), "agree", new JsonArray(), "replies", new JsonArray());
            Json.arr(t, "comments").add(comment);
            return Json.obj("result", floor(comment, c.uid()));
        });
    }

    /**
     * One page of a topic's comments, newest first, from limit1 to limit2 (1-based, inclusive) as
     * comment2; the first page also carries the most liked ones as comment1, with the topic and
     * its author.
     */
    private static JsonObject commentList(Call c) {
        JsonObject t = Data.table("topics").get(c.num("topicId"));
        if (t == null) {
            return Json.obj("result", "no topic", "comment1", new JsonArray(), "comment2", new JsonArray());
        }
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement e : Json.arr(t, "comments")) {
            comments.add(e.getAsJsonObject());
        }
        JsonArray newest = new JsonArray();
        List<JsonObject> sorted = SocialCommands.newestFirst(new ArrayList<>(comments));
        for (JsonObject comment : AccountCommands.slice(sorted, c.i("limit1"), c.i("limit2"))) {
            newest.add(floor(comment, c.uid()));
        }
        JsonArray hot = new JsonArray();
        if (c.i("limit1") <= 1) {
            comments.sort((a, b) -> Json.arr(b, "agree").size() - Json.arr(a, "agree").size());
            for (JsonObject comment : comments) {
                if (Json.arr(comment, "agree").size() >= 2 && hot.size() < 3) {
                    hot.add(floor(comment, c.uid()));
                }
            }
        }
        JsonObject author = Data.users().get(Json.num(t, "authorId"));
        return Json.obj("comment1", hot, "comment2", newest,
                "topic", Json.obj("id", t.get("id"), "title", t.get("title"), "content", t.get("content"),
                        "authorId", t.get("authorId"), "roomId", t.get("roomId"), "time", t.get("time"),
                        "agree", Json.arr(t, "agree").size(), "commentNum", comments.size()),
                "author", author == null ? null : SocialCommands.brief(author));
    }

    /** A comment as the app's floor: its author, likes and replies (replier rname, target tname). */
    static JsonObject floor(JsonObject comment, long me) {
        JsonArray replies = new JsonArray();
        for (JsonElement e : Json.arr(comment, "replies")) {
            replies.add(ReviewCommands.reply(e.getAsJsonObject()));
        }
        return Json.obj("id", comment.get("id"), "title", Json.str(comment, "title"), "content", comment.get("content"),
                "time", comment.get("time"), "agree", Json.arr(comment, "agree").size(),
                "hasAgree", Json.hasId(comment, "agree", me), "replyNum", replies.size(), "commentNum", replies.size(),
                "user", ReviewCommands.user(Json.num(comment, "uid")), "replyList", replies);
    }

    /** The topic comment with that id, or null. */
    static JsonObject comment(long id) {
        for (JsonObject comment : comments()) {
            if (Json.num(comment, "id") == id) {
                return comment;
            }
        }
        return null;
    }

    /** The comments of every topic. */
    static List<JsonObject> comments() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject t : Data.table("topics")) {
            for (JsonElement e : Json.arr(t, "comments")) {
                all.add(e.getAsJsonObject());
            }
        }
        return all;
    }
}
