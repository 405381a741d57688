package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Book reviews (书评) and reports. A review is a row of "reviews" (bookId, uid, title, content,
 * score, words); a comment on a review is a row of "comments" (cid = the review). Both are floors:
 * they share one id space, keep their likers in "agree" and their replies {id, uid, targetUid,
 * content, time} in "replies". A user has at most one review per book. Reports go to "reports".
 */
public final class ReviewCommands {

    /** Replies a floor carries in a list; getCommentReply pages the rest. */
    static final int INLINE_REPLIES = 3;
    static final int REPLY_PAGE = 10;
    /** Reviews of at least this many characters are long reviews (长评). */
    static final int LONG_WORDS = 140;

    private ReviewCommands() {
    }

    static void register() {
        Commands.add("getBookCommentList", ReviewCommands::bookComments);
        Commands.add("commentBook", ReviewCommands::write);
        Commands.add("modifyComment", ReviewCommands::write);
        Commands.add("getCommentCommentList", c -> {
            JsonObject review = Data.table("reviews").get(c.num("cid"));
            if (review == null) {
                return Json.obj("result", "no review");
            }
            List<JsonObject> comments = SocialCommands.newestFirst(Data.table("comments").where("cid", c.num("cid")));
            return Json.obj("comment1", floor(review, c, INLINE_REPLIES), "scoreList", Json.of(listOf(review.get("score"))),
                    "comment2", floors(AccountCommands.slice(comments, c.i("limit1"), c.i("limit2")), c));
        });
        Commands.add("commentComment", c -> {
            if (c.user() == null || Data.table("reviews").get(c.num("cid")) == null || c.str("content").trim().isEmpty()) {
                return Json.obj("error", "cannot comment");
            }
            JsonObject row = Data.table("comments").add(Json.obj("id", nextFloorId(), "cid", c.num("cid"), "uid", c.uid(),
                    "title", c.str("title"), "content", c.str("content"), "time", System.currentTimeMillis(),
                    "agree", new JsonArray(), "replies", new JsonArray()));
            return Json.obj("result", floor(row, c, INLINE_REPLIES));
        });
        Commands.add("replyComment", c -> {
            JsonObject row = floorRow(c.num("id"));
            if (c.user() == null || row == null || c.str("content").trim().isEmpty()) {
                return Json.obj("error", "cannot reply");
            }
            JsonObject reply = Json.obj("id", nextReplyId(), "uid", c.uid(), "targetUid", c.num("target"),
                    "content", c.str("content"), "time", System.currentTimeMillis());
            Json.arr(row, "replies").add(reply);
            return Json.obj("current", reply(reply), "rcm", floor(row, c, Integer.MAX_VALUE));
        });
        Commands.add("getCommentReply", c -> {
            JsonObject row = floorRow(c.num("cid"));
            List<JsonObject> replies = row == null ? new ArrayList<JsonObject>() : replies(row);
            int from = INLINE_REPLIES + (Math.max(c.i("page"), 1) - 1) * REPLY_PAGE;
            JsonArray list = new JsonArray();
            for (int i = from; i < Math.min(from + REPLY_PAGE, replies.size()); i++) {
                list.add(reply(replies.get(i)));
            }
            return list;
        });
        Commands.add("agreeComment", c -> {
            JsonObject row = floorRow(c.num("id"));
            if (row == null || c.user() == null) {
                return Json.obj("error", "cannot like");
            }
            Json.setId(row, "agree", c.uid(), true);
            return Json.obj("result", Json.arr(row, "agree").size());
        });
        Commands.add("getCommentById", c -> {
            JsonObject row = floorRow(c.num("id"));
            return row == null ? Json.obj("result", "no comment") : floor(row, c, Integer.MAX_VALUE);
        });
        Commands.add("tousu", c -> {
            Data.table("reports").add(Json.obj("uid", c.uid(), "type", c.i("type"), "select", c.i("select"),
                    "targetUid", c.num("targetUid"), "targetId", c.num("targetId"), "text", c.str("text"),
                    "time", System.currentTimeMillis()));
            return Json.obj("result", "ok");
        });
    }

    static void registerHttp() {
        // MainShuPingFragment's recommendations
        Http.add("/getShuPing", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject t : Data.table("tuishu")) {
                JsonObject b = Data.books().get(Json.num(t, "bookId"));
                list.add(Json.obj("id", t.get("id"), "novelId", t.get("bookId"), "text", t.get("text"),
                        "authorName", b.get("author"), "tjName", t.get("tjName"), "bigicon", b.get("img"), "picUrl", b.get("img")));
            }
            return Http.Reply.json(Json.obj("shuping", list));
        });
    }

    /**
     * bookId, limit1, limit2 (from 1, inclusive), and "long" from the two-tab list: recommendations,
     * the user's own review with its score, and a page of the others' short or long reviews with
     * their scores. Without "long" (the older list) the page holds every review, with the three
     * most liked as comment1 and the book as bookInfo.
     */
    private static JsonObject bookComments(Call c) {
        long bookId = c.num("bookId");
        boolean tabs = c.has("long");
        JsonObject self = null;
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject r : SocialCommands.newestFirst(Data.table("reviews").where("bookId", bookId))) {
            if (c.user() != null && Json.num(r, "uid") == c.uid()) {
                self = r;
            }
            if (!tabs || (Json.num(r, "uid") != c.uid() && (Json.num(r, "words") >= LONG_WORDS) == c.bool("long"))) {
                others.add(r);
            }
        }
        List<JsonObject> page = AccountCommands.slice(others, c.i("limit1"), c.i("limit2"));
        JsonArray scores = new JsonArray();
        for (JsonObject r : page) {
            scores.add(r.get("score"));
        }
        JsonObject answer = Json.obj("comment2", floors(page, c), "scoreList", scores);
        if (tabs) {
            answer.add("tuishu", tuishu(bookId));
            answer.add("self", self == null ? new JsonArray() : Json.of(listOf(floor(self, c, INLINE_REPLIES))));
            answer.add("selfScore", self == null ? Json.of(0) : self.get("score"));
        } else {
            List<JsonObject> hot = new ArrayList<>(others);
            hot.sort(Comparator.comparingInt((JsonObject r) -> Json.arr(r, "agree").size()).reversed());
            answer.add("comment1", floors(c.i("limit1") <= 1 ? hot.subList(0, Math.min(3, hot.size())) : hot.subList(0, 0), c));
            JsonObject b = Data.books().get(bookId);
            answer.add("bookInfo", b == null ? new JsonObject() : AccountCommands.book(b));
        }
        return answer;
    }

    /** The recommendations of a book as JsonParser.json2TuishuV4 reads them. */
    private static JsonArray tuishu(long bookId) {
        JsonArray list = new JsonArray();
        JsonObject b = Data.books().get(bookId);
        for (JsonObject t : Data.table("tuishu").where("bookId", bookId)) {
            list.add(Json.obj("id", t.get("id"), "novelId", bookId, "novelName", b.get("name"),
                    "authorName", b.get("author"), "order", t.get("order"), "picUrl", b.get("img"),
                    "text", t.get("text"), "tjName", t.get("tjName"), "url", ""));
        }
        return list;
    }

    /**
     * commentBook {bookId, title, content, score?, words?} adds a review of the book;
     * modifyComment {cid, ...} rewrites the user's own. A failure answers without "result", which
     * the writing screen reads as success.
     */
    private static JsonObject write(Call c) {
        Table reviews = Data.table("reviews");
        JsonObject row = null;
        if ("modifyComment".equals(c.cmd)) {
            row = reviews.get(c.num("cid"));
            if (row == null || Json.num(row, "uid") != c.uid()) {
                return Json.obj("error", "not yours");
            }
        }
        if (c.user() == null || Data.books().get(row != null ? Json.num(row, "bookId") : c.num("bookId")) == null
                || c.str("content").trim().isEmpty()) {
            return Json.obj("error", "cannot review");
        }
        if (row == null) {
            row = reviews.add(Json.obj("id", nextFloorId(), "bookId", c.num("bookId"), "uid", c.uid(), "score", 0,
                    "agree", new JsonArray(), "replies", new JsonArray()));
        }
        row.addProperty("title", c.str("title"));
        row.addProperty("content", c.str("content"));
        row.addProperty("words", c.has("words") ? c.num("words") : c.str("content").length());
        if (c.has("score")) {
            row.addProperty("score", Math.max(1, Math.min(5, c.i("score"))));
        }
        row.addProperty("time", System.currentTimeMillis());
        return Json.obj("result", floor(row, c, INLINE_REPLIES));
    }

    /** A review or a comment by id, or null. */
    static JsonObject floorRow(long id) {
        JsonObject row = Data.table("reviews").get(id);
        row = row != null ? row : Data.table("comments").get(id);
        return row != null ? row : TopicCommands.comment(id);
    }

    /**
     * A floor as JsonParser.json2FloorVo reads it, with at most the given number of its replies,
     * newest first.
     */
    public static JsonObject floor(JsonObject row, Call c, int replyCount) {
        List<JsonObject> replies = replies(row);
        JsonArray list = new JsonArray();
        for (JsonObject r : replies.subList(0, Math.min(replyCount, replies.size()))) {
            list.add(reply(r));
        }
        long id = row.get("id").getAsLong();
        return Json.obj("id", id, "title", Json.str(row, "title"), "content", row.get("content"),
                "agree", Json.arr(row, "agree").size(), "hasAgree", Json.hasId(row, "agree", c.uid()),
                "commentNum", Data.table("comments").where("cid", id).size(), "replyNum", replies.size(),
                "time", row.get("time"), "user", user(Json.num(row, "uid")), "replyList", list);
    }

    private static JsonArray floors(List<JsonObject> rows, Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject r : rows) {
            list.add(floor(r, c, INLINE_REPLIES));
        }
        return list;
    }

    private static List<JsonObject> replies(JsonObject row) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Json.arr(row, "replies")) {
            list.add(0, e.getAsJsonObject());
        }
        return list;
    }

    /** A reply as the app reads it: the replier rname, the user replied to tname. */
    static JsonObject reply(JsonObject r) {
        return Json.obj("id", r.get("id"), "content", r.get("content"), "time", r.get("time"),
                "rname", user(Json.num(r, "uid")), "tname", user(Json.num(r, "targetUid")));
    }

    /** The user's brief (uid, name, icon); a user the data lacks has an empty name and icon. */
    static JsonObject user(long uid) {
        JsonObject u = Data.users().get(uid);
        return u == null ? Json.obj("uid", uid, "name", "", "icon", "") : SocialCommands.brief(u);
    }

    /** The next id for a review, a comment on one or a topic comment: they share one id space. */
    static long nextFloorId() {
        long next = Math.max(Data.table("reviews").nextId(), Data.table("comments").nextId());
        for (JsonObject comment : TopicCommands.comments()) {
            next = Math.max(next, Json.num(comment, "id") + 1);
        }
        return next;
    }

    private static long nextReplyId() {
        long max = 0;
        for (String table : new String[]{"reviews", "comments"}) {
            for (JsonObject row : Data.table(table)) {
                for (JsonElement e : Json.arr(row, "replies")) {
                    max = Math.max(max, Json.num(e.getAsJsonObject(), "id"));
                }
            }
        }
        return max + 1;
    }

    private static List<Object> listOf(Object o) {
        List<Object> list = new ArrayList<>();
        list.add(o);
        return list;
    }
}
