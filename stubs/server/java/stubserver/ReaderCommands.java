package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The reader: buying VIP chapters with the user's diamonds ("dingYue"). The chapter text itself
 * is served by BookCommands' HTTP pages, which give a VIP chapter in full only once it is bought.
 */
public final class ReaderCommands {

    private ReaderCommands() {
    }

    static void register() {
        Commands.add("dingYue", ReaderCommands::dingYue);
        // stands in until j-account's lands
        Commands.add("openQianBao", c -> c.user() == null ? Json.obj("result", "not login")
                : Json.obj("result", "ok", "coin", Json.num(c.user(), "coin")));
        // stands in until j-account's lands
        Commands.add("getCollectBookList", c -> {
            JsonArray list = new JsonArray();
            List<Long> ids = c.user() == null ? new ArrayList<Long>() : Json.ids(c.user(), "collectBooks");
            for (int i = (int) Math.max(1, c.num("from")) - 1; i < Math.min(ids.size(), c.num("to")); i++) {
                JsonObject b = Data.books().get(ids.get(i));
                if (b != null) {
                    list.add(book(b));
                }
            }
            return Json.obj("collect", list);
        });
    }

    /**
     * {bookId, ids "cid,cid", total, type}: the VIP chapters among ids that the user has not
     * bought cost their price each, counted here; with enough diamonds they are taken from the
     * balance and the chapters marked bought, else nothing changes.
     */
    private static JsonObject dingYue(Call c) {
        JsonObject user = c.user();
        JsonObject book = Data.books().get(c.num("bookId"));
        if (user == null || book == null) {
            return Json.obj("result", user == null ? "not login" : "no book");
        }
        List<BookCommands.Chapter> toBuy = new ArrayList<>();
        int price = 0;
        for (String cid : c.str("ids").split(",")) {
            BookCommands.Chapter ch = BookCommands.chapter(book, cid.trim());
            if (ch == null) {
                return Json.obj("result", "no chapter " + cid);
            }
            if (!BookCommands.readable(user, book, ch) && !toBuy.contains(ch)) {
                toBuy.add(ch);
                price += ch.price;
            }
        }
        long coin = Json.num(user, "coin");
        if (coin < price) {
            return Json.obj("result", "余额不足", "coin", coin, "price", price);
        }
        user.addProperty("coin", coin - price);
        for (BookCommands.Chapter ch : toBuy) {
            BookCommands.buy(user, book, ch);
        }
        return Json.obj("result", "ok", "coin", coin - price, "price", price);
    }

    /** A book on the user's shelf as JsonParser.json2BookV3 reads it, its chat rooms as objects. */
    private static JsonObject book(JsonObject b) {
        JsonArray rooms = new JsonArray();
        for (long id : Json.ids(b, "rooms")) {
            JsonObject r = Data.rooms().get(id);
            if (r != null) {
                rooms.add(Json.obj("id", id, "name", r.get("name"), "img", r.get("img")));
            }
        }
        return Json.obj("id", b.get("id"), "bid", b.get("bid"), "name", b.get("name"), "author", b.get("author"),
                "img", b.get("img"), "tag1", b.get("tag1"), "tag2", b.get("tag2"), "text", b.get("text"),
                "score", b.get("score"), "isSerial", b.get("isSerial"), "hasCollect", true, "rooms", rooms);
    }
}
