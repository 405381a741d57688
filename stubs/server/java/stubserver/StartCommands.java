package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The start: the first pages of MainActivity's read tab (book store, expert picks, rankings) and
 * the last private message per friend behind the title bar's badge. The
 * area classes that own these commands replace them when they land; until then these answer the
 * home screen from the data.
 */
public final class StartCommands {

    private StartCommands() {
    }

    static void register() {
        Commands.add("getBookStore", StartCommands::bookStore); // stands in until j-books's lands
        Commands.add("getTuiShuList", StartCommands::tuiShuList); // stands in until j-books's lands
        Commands.add("get_book_rank", StartCommands::bookRank); // stands in until j-books's lands
    }

    /** A book as the store's rows read it. */
    static JsonObject book(JsonObject b, JsonObject user) {
        List<BookCommands.Chapter> chapters = BookCommands.chapters(b);
        long id = b.get("id").getAsLong();
        return Json.obj("id", id, "bid", b.get("bid"), "name", b.get("name"), "author", b.get("author"),
                "img", b.get("img"), "tag1", b.get("tag1"), "text", b.get("text"), "score", b.get("score"),
                "isSerial", b.get("isSerial"), "choice", Json.num(b, "vipFrom") > 0, "recommend", b.get("score").getAsDouble() >= 8.5,
                "hasCollect", user != null && Json.hasId(user, "collectBooks", id),
                "lastChapter", chapters.isEmpty() ? "" : chapters.get(chapters.size() - 1).title);
    }

    /** A wide picture for a book's banner (the server draws any picture it is asked for). */
    private static String banner(JsonObject book) {
        return "http://pic.app.example/images/banner_" + book.get("id") + ".png";
    }

    private static JsonArray books(List<JsonObject> rows, int from, int count, JsonObject user) {
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + count); i++) {
            list.add(book(rows.get(i), user));
        }
        return list;
    }

    /** Banners, tag words and the sections of the store page. */
    private static JsonElement bookStore(Call c) {
        List<JsonObject> all = Data.books().all();
        JsonArray banners = new JsonArray();
        Set<String> tags = new LinkedHashSet<>();
        for (JsonObject b : all) {
            if (banners.size() < 3) {
                banners.add(Json.obj("id", banners.size() + 1, "picUrl", banner(b), "stoptime", 0, "target", "",
                        "targetId", b.get("id"), "type", 5));
            }
            tags.add(Json.str(b, "tag1"));
        }
        JsonArray words = new JsonArray();
        for (String tag : tags) {
            words.add(Json.obj("id", tag, "title", tag, "type1", 0, "type2", 0, "type3", 0, "type4", 0));
        }
        List<JsonObject> newest = Data.books().all();
        newest.sort(Comparator.comparingLong((JsonObject b) -> Json.num(b, "updated")).reversed());
        JsonArray list = new JsonArray();
        list.add(Json.obj("styleId", "bestBook", "name", "精品推荐", "list",
                one(Json.obj("name", "精品推荐", "list", books(all, 0, 6, c.user())))));
        list.add(Json.obj("styleId", "newUpdate", "name", "最近更新", "list", books(newest, 0, 3, c.user())));
        list.add(Json.obj("styleId", "friendRead", "name", "书友在读", "list", books(all, 6, 3, c.user())));
        list.add(Json.obj("styleId", "guessLike", "name", "猜你喜欢", "list", books(all, 9, 4, c.user())));
        return Json.obj("topBanner", banners, "topWord", words, "list", list);
    }

    /** from, to (1-based, inclusive): the experts' picks in their order. */
    private static JsonElement tuiShuList(Call c) {
        List<JsonObject> rows = Data.table("tuishu").all();
        rows.sort(Comparator.comparingLong((JsonObject t) -> Json.num(t, "order")));
        JsonArray value = new JsonArray();
        for (int i = (int) Math.max(c.num("from"), 1) - 1; i < Math.min(rows.size(), c.num("to")); i++) {
            JsonObject t = rows.get(i);
            JsonObject b = Data.books().get(Json.num(t, "bookId"));
            value.add(Json.obj("id", t.get("id"), "img", b.get("img"), "introduce", b.get("text"), "miaoshu", t.get("text"),
                    "name", b.get("name"), "tag1", b.get("tag1"), "tuijian", t.get("tjName"),
                    "url", "http://api.example/share/book?bookId=" + b.get("id")));
        }
        return Json.obj("data", one(
                Json.obj("s.styleId", "s.read_tuijian_book_item", "s.type", "list", "s.value", value)));
    }

    private static final Set<String> WOMEN = new HashSet<>(Arrays.asList("都市", "言情", "温情", "青春"));

    /** type3 1 by score, 2 by collectors, 3 by update, 4 the women's tags; pages of 10, an empty page ends. */
    private static JsonElement bookRank(Call c) {
        final int type = c.i("type3");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : Data.books()) {
            if (type != 4 || WOMEN.contains(Json.str(b, "tag1")) || WOMEN.contains(Json.str(b, "tag2"))) {
                rows.add(b);
            }
        }
        rows.sort(Comparator.comparingDouble((JsonObject b) -> type == 2 ? collectors(b) : type == 3
                ? Json.num(b, "updated") : b.get("score").getAsDouble()).reversed());
        int page = Math.max(c.i("page"), 1);
        JsonArray rank = books(rows, (page - 1) * 10, 10, c.user());
        for (JsonElement b : rank) {
            // the ranking reads scores out of 5
            b.getAsJsonObject().addProperty("score", b.getAsJsonObject().get("score").getAsDouble() / 2);
        }
        return Json.obj("data", rank.size() == 0 ? new JsonArray()
                : one(Json.obj("rankBooks", rank)));
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static int collectors(JsonObject book) {
        int n = 0;
        for (JsonObject u : Data.users()) {
            n += Json.hasId(u, "collectBooks", book.get("id").getAsLong()) ? 1 : 0;
        }
        return n;
    }
}
