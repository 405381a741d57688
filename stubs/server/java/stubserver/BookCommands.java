package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Books, store and reader: the chapter catalogue and chapter text over HTTP (the reader's
 * chapterAllUrl and readBookUrl) and the book share page. Chapters are read from
 * data/stubserver/chapters/BOOKID.txt, where "# title" starts a chapter; a book's chapters from
 * its "vipFrom" (1-based) on are VIP chapters at "vipPrice" each, readable in full only by a
 * user whose "bought" lists them.
 */
public final class BookCommands {

    /** One chapter of a book. */
    public static final class Chapter {
        public final String cid;
        public final int index;
        public final String title;
        public final String text;
        public final boolean vip;
        public final int price;

        Chapter(String cid, int index, String title, String text, boolean vip, int price) {
            this.cid = cid;
            this.index = index;
            this.title = title;
            this.text = text;
            this.vip = vip;
            this.price = price;
        }

        public int words() {
            return text.replaceAll("\\s", "").length();
        }
    }

    static final Map<Long, List<Chapter>> CHAPTERS = new ConcurrentHashMap<>();

    private BookCommands() {
    }

    static void register() {
    }

    static void registerHttp() {
        Http.add("/book/chapters", BookCommands::catalogue);
        Http.add("/book/chapter", BookCommands::chapter);
        Http.add("/share/book", req -> {
            JsonObject b = Data.books().get(req.n("bookId"));
            return b == null ? Http.Reply.notFound() : Http.Reply.html("<html><head><meta charset=\"utf-8\"><title>"
                    + Json.str(b, "name") + "</title></head><body><img src=\"" + Json.str(b, "img") + "\"><h1>"
                    + Json.str(b, "name") + "</h1><p>" + Json.str(b, "author") + "</p><p>" + Json.str(b, "text")
                    + "</p></body></html>");
        });
    }

    /** The chapters of a book, in order. */
    public static List<Chapter> chapters(JsonObject book) {
        long id = book.get("id").getAsLong();
        List<Chapter> list = CHAPTERS.get(id);
        if (list == null) {
            list = new ArrayList<>();
            String text = Data.text("chapters/" + id + ".txt");
            int vipFrom = (int) Json.num(book, "vipFrom");
            StringBuilder body = null;
            String title = null;
            for (String line : (text == null ? "" : text + "\n# ").split("\n")) {
                if (line.startsWith("# ")) {
                    if (title != null) {
                        int index = list.size() + 1;
                        boolean vip = vipFrom > 0 && index >= vipFrom;
                        list.add(new Chapter(String.valueOf(id * 1000 + index), index, title, body.toString().trim(),
                                vip, vip ? (int) Json.num(book, "vipPrice") : 0));
                    }
                    title = line.substring(2).trim();
                    body = new StringBuilder();
                } else if (body != null && !line.trim().isEmpty()) {
                    body.append(line.trim()).append('\n');
                }
            }
            CHAPTERS.put(id, list);
        }
        return list;
    }

    public static Chapter chapter(JsonObject book, String cid) {
        for (Chapter c : chapters(book)) {
            if (c.cid.equals(cid)) {
                return c;
            }
        }
        return null;
    }

    /** True when the chapter is free or the user bought it. */
    public static boolean readable(JsonObject user, JsonObject book, Chapter c) {
        if (!c.vip) {
            return true;
        }
        if (user == null || !user.has("bought")) {
            return false;
        }
        JsonObject bought = user.getAsJsonObject("bought");
        String key = book.get("id").getAsString();
        return bought.has(key) && bought.getAsJsonArray(key).contains(new com.google.gson.JsonPrimitive(c.cid));
    }

    /** Records a bought chapter. */
    public static void buy(JsonObject user, JsonObject book, Chapter c) {
        if (!user.has("bought")) {
            user.add("bought", new JsonObject());
        }
        JsonArray list = Json.arr(user.getAsJsonObject("bought"), book.get("id").getAsString());
        if (!list.contains(new com.google.gson.JsonPrimitive(c.cid))) {
            list.add(c.cid);
        }
    }

    /** ?uid&bid: the catalogue as BookChapterBean reads it; isTaked 1 for a VIP chapter the user bought. */
    private static Http.Reply catalogue(Http.Req req) {
        JsonObject book = Data.books().find("bid", req.p("bid"));
        if (!req.signed() || book == null) {
            return Http.Reply.json(Json.obj("result", req.signed() ? "no book" : "sign error", "data", new JsonArray()));
        }
        JsonObject user = Data.users().get(req.n("uid"));
        JsonArray data = new JsonArray();
        for (Chapter c : chapters(book)) {
            data.add(Json.obj("chapterTitle", c.title, "vipFlag", c.vip ? 1 : 0, "cid", c.cid,
                    "isTaked", c.vip && readable(user, book, c) ? 1 : 0, "price", c.price, "words", c.words(),
                    "bookId", book.get("id"), "bid", book.get("bid"), "chapterIndex", c.index - 1));
        }
        return Http.Reply.json(Json.obj("result", "ok", "data", data));
    }

    /**
     * ?uid&bid&cid: the text as ChapterContentBean reads it (result, data.content). A VIP chapter
     * the user has not bought answers result "vip" and only its opening as a preview.
     */
    private static Http.Reply chapter(Http.Req req) {
        JsonObject book = Data.books().find("bid", req.p("bid"));
        Chapter c = book == null ? null : chapter(book, req.p("cid"));
        if (!req.signed() || c == null) {
            return Http.Reply.json(Json.obj("result", req.signed() ? "no chapter" : "sign error", "data", null));
        }
        boolean full = readable(Data.users().get(req.n("uid")), book, c);
        String content = full ? c.text
                : c.text.substring(0, c.text.indexOf('\n') > 0 ? c.text.indexOf('\n') : c.text.length())
                + "\n……\n（本章为VIP章节，订阅后即可阅读全文）";
        return Http.Reply.json(Json.obj("result", full ? "ok" : "vip", "data", Json.obj("cid", c.cid,
                "chapterTitle", c.title, "content", content, "vipFlag", c.vip ? 1 : 0, "isTaked", c.vip && full ? 1 : 0,
                "price", c.price, "words", c.words())));
    }
}
