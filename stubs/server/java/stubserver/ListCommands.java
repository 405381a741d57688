/*
 * Registers command handlers for book lists kept as rows of the "shudans" table. Creating and
 * editing go through save, which keeps only entries whose bookId is found in the book data and
 * answers "empty" for a blank title or no kept entry. Editing and publishing first call own, which
 * gives the row only to its signed-in author. rank keeps published rows, sorts them and cuts a
 * ten-row page, with a page below 1 counted as 1.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Book lists (书单): a user's created and collected lists, creating, editing and publishing one,
 * viewing and collecting it, and the two rankings of published lists. A list row keeps authorId,
 * title, content, publish, time, books [{bookId, comment}] and its collectors.
 */
public final class ListCommands {

    /** Rows per ranking page. */
    static final int PAGE = 10;

    private ListCommands() {
    }

    static void register() {
        Commands.add("getShuDanByUid", c -> Json.obj("shudans",
                lists(SocialCommands.newestFirst(Data.table("shudans").where("authorId", c.uid())), c)));
        Commands.add("getShuDanCollectList", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject sd : Data.table("shudans")) {
                if (Json.hasId(sd, "collectors", c.uid())) {
                    rows.add(sd);
                }
            }
            return Json.obj("list", lists(rows, c));
        });
        Commands.add("createSD", c -> save(c, null));
        Commands.add("modifySD", c -> save(c, own(c, "id")));
        Commands.add("distributeSD", c -> {
            JsonObject sd = own(c, "id");
            if (sd == null) {
                return Json.obj("result", "not yours");
            }
            sd.addProperty("publish", true);
            return Json.obj("result", "ok");
        });
        Commands.add("getShuDanInfo", ListCommands::info);
        Commands.add("collectSD", c -> {
            JsonObject sd = Data.table("shudans").get(c.num("sdId"));
            if (sd == null || c.user() == null) {
                return Json.obj("result", "no list");
            }
            Json.setId(sd, "collectors", c.uid(), c.bool("trueorfalse"));
            return Json.obj("result", "ok");
        });
        Commands.add("getShuDanListByCollectNum", c -> rank(c,
                Comparator.comparingInt((JsonObject sd) -> Json.arr(sd, "collectors").size()).reversed()));
        Commands.add("getShudanListByTime", c -> rank(c,
                Comparator.comparingLong((JsonObject sd) -> Json.num(sd, "time")).reversed()));
    }

    /** The list the signed-in user made, named by the request field, or null. */
    private static JsonObject own(Call c, String field) {
        JsonObject sd = Data.table("shudans").get(c.num(field));
        return sd != null && c.user() != null && Json.num(sd, "authorId") == c.uid() ? sd : null;
    }

    /** createSD (sd null) or modifySD: title, sub and list [{bookId, comment}] of known books. */
    private static JsonObject save(Call c, JsonObject sd) {
        if (c.user() == null || (sd == null && "modifySD".equals(c.cmd))) {
            return Json.obj("result", "not yours");
        }
        JsonArray books = new JsonArray();
        if (c.get("list") != null && c.get("list").isJsonArray()) {
            for (JsonElement e : c.get("list").getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (Data.books().get(Json.num(item, "bookId")) != null) {
                    books.add(Json.obj("bookId", Json.num(item, "bookId"), "comment", Json.str(item, "comment")));
                }
            }
        }
        if (c.str("title").trim().isEmpty() || books.size() == 0) {
            return Json.obj("result", "empty");
        }
        if (sd == null) {
            sd = Data.table("shudans").add(Json.obj("authorId", c.uid(), "publish", false, "collectors", new JsonArray()));
        }
        sd.addProperty("title", c.str("title"));
        sd.addProperty("content", c.str("sub"));
        sd.addProperty("time", System.currentTimeMillis());
        sd.add("books", books);
        return Json.obj("result", "ok");
    }

    /** sdId: the list with its books and reasons, as ShuDanDetailBean reads it. */
    private static JsonObject info(Call c) {
        JsonObject sd = Data.table("shudans").get(c.num("sdId"));
        if (sd == null) {
            return Json.obj("result", "no list");
        }
        JsonObject author = Data.users().get(Json.num(sd, "authorId"));
        return Json.obj("shudan", Json.obj("id", sd.get("id"), "title", sd.get("title"), "content", sd.get("content"),
                "hasCollect", Json.hasId(sd, "collectors", c.uid()),
                "author", author == null ? new JsonObject() : SocialCommands.brief(author), "sdList", books(sd)));
    }

    /** page (from 1): published lists in the given order. */
    private static JsonObject rank(Call c, Comparator<JsonObject> order) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sd : Data.table("shudans")) {
            if (sd.get("publish").getAsBoolean()) {
                rows.add(sd);
            }
        }
        rows.sort(order);
        int from = (Math.max(c.i("page"), 1) - 1) * PAGE;
        return Json.obj("shudans", lists(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())), c));
    }

    /** Lists as JsonParser.json2ShuDan reads them. */
    private static JsonArray lists(List<JsonObject> rows, Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject sd : rows) {
            JsonObject author = Data.users().get(Json.num(sd, "authorId"));
            list.add(Json.obj("id", sd.get("id"), "title", sd.get("title"), "authorId", sd.get("authorId"),
                    "Content", sd.get("content"), "publish", sd.get("publish"),
                    "collectNum", Json.arr(sd, "collectors").size(), "hasCollect", Json.hasId(sd, "collectors", c.uid()),
                    "SdList", books(sd), "user", author == null ? new JsonObject() : SocialCommands.brief(author)));
        }
        return list;
    }

    private static JsonArray books(JsonObject sd) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.arr(sd, "books")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject b = Data.books().get(Json.num(item, "bookId"));
            list.add(Json.obj("bookId", item.get("bookId"), "comment", item.get("comment"), "img", b.get("img"),
                    "name", b.get("name"), "author", b.get("author")));
        }
        return list;
    }
}
