package stubserver;

import java.util.ArrayList;
import java.util.List;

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
}
