package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Books, store and search: the store tab's sections (worked out from the books and what each user
 * collected, dismissed or is offered next), the rankings, the expert recommendations ("tuishu",
 * with their comments), the book page, the searches; and for the reader the chapter catalogue and chapter text over HTTP (the reader's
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
        Commands.add("getBookStore", BookCommands::store);
        Commands.add("getGuessLike", c -> batch(c, "guessLike", "guessAt", 5, false));
        Commands.add("getFriendRead", c -> batch(c, "friendRead", "friendAt", 3, true));
        Commands.add("userDissBook", c -> mark(c, "dissBooks", c.num("id"), true));
        Commands.add("collectBook", c -> {
            // the app counts user_collect_num itself on this answer, so its obTree leaves it out
            JsonObject answer = mark(c, "collectBooks", c.num("bookId"), c.bool("trueorfalse"));
            answer.add("obTree", new JsonObject());
            return answer;
        });
        Commands.add("getBookMore", c -> "subject".equals(c.str("key"))
                ? Json.obj("list", page(subjects(), c.i("page"), 10), "styleId", "subject")
                : Json.obj("list", cards(page(section(c.str("key"), c.user()), c.i("page"), 10), c.user()),
                "styleId", c.str("key")));
        Commands.add("searchTopWord", c -> {
            for (JsonElement w : store().getAsJsonArray("topWords")) {
                JsonObject t = w.getAsJsonObject();
                if (Json.str(t, "id").equals(c.str("key"))) {
                    return Json.obj("list", cards(page(classify((int) Json.num(t, "type1"), (int) Json.num(t, "type2"),
                            (int) Json.num(t, "type3"), (int) Json.num(t, "type4")), c.i("page"), 10), c.user()));
                }
            }
            return Json.obj("list", new JsonArray());
        });
        Commands.add("get_book_rank", BookCommands::rank);
        Commands.add("classfiySearchBooks", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject b : page(classify(c.i("type1"), c.i("type2"), c.i("type3"), c.i("type4")), c.i("page"), 10)) {
                list.add(Json.obj("id", b.get("id"), "name", b.get("name"), "author", b.get("author"), "img", b.get("img")));
            }
            return Json.obj("bookList", list);
        });
        Commands.add("search", c -> Json.obj("bookList", cards(matching(c.str("target")), c.user())));
        Commands.add("searchHomePage", BookCommands::searchHomePage);
        Commands.add("getTuiShuList", BookCommands::tuishuList);
        Commands.add("getTuiShuInfo", c -> {
            JsonObject t = Data.table("tuishu").get(c.num("id"));
            JsonObject b = t == null ? null : Data.books().get(Json.num(t, "bookId"));
            return b == null ? Json.obj("result", "no tuishu") : Json.obj("book", Json.obj("id", b.get("id"),
                    "name", b.get("name"), "author", b.get("author"), "img", b.get("img"), "type1", b.get("tag1"),
                    "type2", b.get("tag2")), "info", Json.obj("text", t.get("text")), "number", Json.arr(t, "agree").size());
        });
        Commands.add("getTuiShuComment", BookCommands::tuishuComments);
        Commands.add("commentTuiShu", BookCommands::commentTuishu);
        Commands.add("getBookAndComments", BookCommands::bookPage);
        Commands.add("getAuthorNotice", c -> {
            JsonArray list = notices(c.num("bookId"));
            return list.size() == 0 ? Json.obj("result", "ok") : Json.obj("notice", Json.str(list.get(0).getAsJsonObject(), "notice"));
        });
        Commands.add("getAuthorNoticeList", c -> notices(c.num("bookId")));
    }

    static void registerHttp() {
        Http.add("/tuishu/page", req -> {
            JsonObject t = Data.table("tuishu").get(req.n("id"));
            JsonObject b = t == null ? null : Data.books().get(Json.num(t, "bookId"));
            return b == null ? Http.Reply.notFound() : Http.Reply.html("<html><head><meta charset=\"utf-8\"><title>"
                    + Json.str(b, "name") + "</title></head><body><h1>" + Json.str(t, "tjName") + "推荐《" + Json.str(b, "name")
                    + "》</h1><p>" + Json.str(t, "text") + "</p><p>" + Json.str(b, "text") + "</p></body></html>");
        });
        // the old review page's book info (shuping/ShupingDetailActivity)
        Http.add("/getBookInfo", req -> {
            JsonObject b = Data.books().get(req.n("bookId"));
            return b == null ? Http.Reply.notFound() : Http.Reply.json(Json.obj("info", Json.obj("id", b.get("id"),
                    "name", b.get("name"), "authorName", b.get("author"), "smallIcon", b.get("img"), "description", b.get("text"),
                    "tag", b.get("tag1"), "collectNum", collectors(b.get("id").getAsLong()), "hot", 0, "readUrl", "",
                    "createTime", b.get("updated"), "tips1", "")));
        });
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

    // ---- store, lists and searches ----

    /** The store tab's sections in order: styleId and title. */
    private static final String[][] SECTIONS = {{"bestBook", "口碑佳作"}, {"choice", "编辑精选"},
            {"freeTime", "限时免费"}, {"subject", "专题推荐"}, {"newBook", "新书抢先"}, {"completedBook", "完本精品"},
            {"newUpdate", "最近更新"}, {"friendRead", "书友在读"}, {"guessLike", "猜你喜欢"}};
    /** The category labels of the app's category search, by channel (type1 1 man, 2 woman). */
    private static final String[] MAN = {"全部", "玄幻", "奇幻", "武侠", "仙侠", "都市", "现实", "历史", "军事", "游戏", "科幻",
            "灵异", "体育", "二次元"};
    private static final String[] WOMAN = {"全部", "古代言情", "现代言情", "玄幻言情", "悬疑灵异", "浪漫青春", "仙侠奇缘", "科幻空间",
            "游戏竞技", "N次元"};
    private static final long DAY = 86_400_000L;

    private static JsonObject store() {
        return Data.json("bookstore.json").getAsJsonObject();
    }

    private static double score(JsonObject b) {
        return b.get("score").getAsDouble();
    }

    /** How many users have the book on their shelf. */
    static int collectors(long bookId) {
        int n = 0;
        for (JsonObject u : Data.users()) {
            n += Json.hasId(u, "collectBooks", bookId) ? 1 : 0;
        }
        return n;
    }

    /**
     * A book as the app's book beans read it (BookMarketBean's BookBean, RankBean, BookV3): the
     * score on the app's five-point scale, hasCollect for the asking user.
     */
    static JsonObject card(JsonObject b, JsonObject user) {
        long id = b.get("id").getAsLong();
        List<Chapter> chapters = chapters(b);
        JsonArray rooms = new JsonArray();
        for (long r : Json.ids(b, "rooms")) {
            JsonObject room = Data.rooms().get(r);
            if (room != null) {
                rooms.add(Json.obj("id", r, "name", room.get("name")));
            }
        }
        return Json.obj("id", id, "bid", b.get("bid"), "name", b.get("name"), "author", b.get("author"), "img", b.get("img"),
                "tag1", b.get("tag1"), "tag2", b.get("tag2"), "text", b.get("text"), "isSerial", b.get("isSerial"),
                "score", Math.round(score(b) * 50) / 100.0, "updated", b.get("updated"),
                "lastChapter", chapters.isEmpty() ? "" : chapters.get(chapters.size() - 1).title,
                "collectNum", collectors(id), "hasCollect", user != null && Json.hasId(user, "collectBooks", id),
                "recommend", !Data.table("tuishu").where("bookId", id).isEmpty(), "choice", score(b) >= 8.5, "rooms", rooms);
    }

    static JsonArray cards(List<JsonObject> books, JsonObject user) {
        JsonArray a = new JsonArray();
        for (JsonObject b : books) {
            a.add(card(b, user));
        }
        return a;
    }

    /** Rows of a 1-based page; empty past the end. */
    static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(page - 1, 0) * size;
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    /** Adds or removes a book in one of the signed-in user's id lists (shelf, dismissed). */
    private static JsonObject mark(Call c, String list, long bookId, boolean present) {
        JsonObject u = c.user();
        if (u == null || Data.books().get(bookId) == null) {
            return Json.obj("result", u == null ? "not login" : "no book");
        }
        Json.setId(u, list, bookId, present);
        return Json.obj("result", "ok");
    }

    /** The books of a store section for the user, best first; a dismissed book is never offered. */
    static List<JsonObject> section(String styleId, JsonObject u) {
        List<JsonObject> list = Data.books().all();
        if (u != null) {
            list.removeIf(b -> Json.hasId(u, "dissBooks", b.get("id").getAsLong()));
        }
        Comparator<JsonObject> byScore = Comparator.comparingDouble(BookCommands::score).reversed();
        switch (styleId) {
            case "bestBook":
                list.sort(byScore);
                break;
            case "choice":
                list.removeIf(b -> score(b) < 8.5);
                list.sort(Comparator.comparingInt((JsonObject b) -> collectors(b.get("id").getAsLong())).reversed());
                break;
            case "freeTime":
                list.removeIf(b -> Json.num(b, "vipFrom") > 0);
                break;
            case "newBook":
                list.sort(Comparator.comparingLong((JsonObject b) -> b.get("id").getAsLong()).reversed());
                break;
            case "completedBook":
                list.removeIf(b -> b.get("isSerial").getAsBoolean());
                break;
            case "newUpdate":
                list.removeIf(b -> !b.get("isSerial").getAsBoolean());
                list.sort(Comparator.comparingLong((JsonObject b) -> Json.num(b, "updated")).reversed());
                break;
            case "friendRead":
                // what the user's friends (anyone, for a user without friends) have on their shelves
                final Map<Long, Integer> readers = new java.util.HashMap<>();
                for (JsonObject other : Data.users()) {
                    if (u == null || Json.arr(u, "friends").size() == 0 || Json.hasId(u, "friends", other.get("uid").getAsLong())) {
                        for (long id : Json.ids(other, "collectBooks")) {
                            readers.merge(id, 1, Integer::sum);
                        }
                    }
                }
                list.removeIf(b -> !readers.containsKey(b.get("id").getAsLong()));
                list.sort(Comparator.comparingInt((JsonObject b) -> readers.get(b.get("id").getAsLong())).reversed());
                break;
            case "guessLike":
                if (u != null) {
                    list.removeIf(b -> Json.hasId(u, "collectBooks", b.get("id").getAsLong()));
                }
                list.sort(byScore);
                break;
            default:
                list.clear();
        }
        return list;
    }

    /** The subjects: each expert recommendation as a picture that opens it. */
    private static List<JsonObject> subjects() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : Data.table("tuishu")) {
            list.add(Json.obj("id", t.get("id"), "picUrl", "http://pic.app.example/subject/" + t.get("id") + ".png",
                    "type", 1, "targetId", t.get("id"), "target", tuishuUrl(t), "stoptime", 0));
        }
        return list;
    }

    private static String tuishuUrl(JsonObject t) {
        return "http://api.example/tuishu/page?id=" + t.get("id");
    }

    /**
     * getBookStore: banners, topic words and every section; the flat sections (newUpdate,
     * friendRead, guessLike) start the user's "换一批" and load-more cursors.
     */
    private static JsonObject store(Call c) {
        JsonObject u = c.user();
        JsonObject data = store();
        JsonArray list = new JsonArray();
        for (String[] s : SECTIONS) {
            JsonObject section = Json.obj("styleId", s[0], "name", s[1]);
            JsonArray content = new JsonArray();
            if ("subject".equals(s[0])) {
                content.add(Json.obj("list", page(subjects(), 1, 3)));
            } else if ("newUpdate".equals(s[0]) || "friendRead".equals(s[0]) || "guessLike".equals(s[0])) {
                content = cards(page(section(s[0], u), 1, "friendRead".equals(s[0]) ? 3 : 5), u);
            } else {
                content.add(Json.obj("list", cards(page(section(s[0], u), 1, 6), u)));
            }
            if ("freeTime".equals(s[0])) {
                section.addProperty("endTime", (System.currentTimeMillis() + 3 * DAY) / 1000);
            }
            section.add("list", content);
            list.add(section);
        }
        if (u != null) {
            u.addProperty("friendAt", 3);
            u.addProperty("guessAt", 5);
        }
        return Json.obj("topBanner", data.get("banners"), "topWord", data.get("topWords"), "list", list);
    }

    /**
     * The next books of a flat section from the user's cursor: "换一批" (wrap) starts over at the
     * end, load-more answers an empty list there.
     */
    private static JsonObject batch(Call c, String styleId, String cursor, int size, boolean wrap) {
        JsonObject u = c.user();
        List<JsonObject> all = section(styleId, u);
        int at = u == null ? 0 : (int) Json.num(u, cursor);
        List<JsonObject> books = new ArrayList<>();
        for (int i = 0; i < size && (wrap ? i < all.size() : at + i < all.size()); i++) {
            books.add(all.get((at + i) % all.size()));
        }
        if (u != null) {
            u.addProperty(cursor, at + size);
        }
        return Json.obj("list", cards(books, u), "name", "friendRead".equals(styleId) ? "书友在读" : "猜你喜欢", "styleId", styleId);
    }

    /** True when a category label names the book's kind ("科幻空间" names a 科幻 book). */
    private static boolean inCategory(JsonObject b, String label) {
        String t1 = Json.str(b, "tag1");
        String t2 = Json.str(b, "tag2");
        return !t1.isEmpty() && label.contains(t1) || !t2.isEmpty() && label.contains(t2);
    }

    /**
     * The category search: channel type1, category type2 (0 all of the channel), word count
     * type3 and state type4 (0 all), as the labels of the app's category search say.
     */
    static List<JsonObject> classify(int type1, int type2, int type3, int type4) {
        String[] labels = type1 == 2 ? WOMAN : MAN;
        List<JsonObject> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject b : Data.books()) {
            boolean kind = false;
            for (int i = 1; i < labels.length; i++) {
                kind |= (type2 == 0 || type2 == i) && inCategory(b, labels[i]);
            }
            int words = 0;
            for (Chapter ch : chapters(b)) {
                words += ch.words();
            }
            long[] wordsFrom = {0, 2_000_000, 1_000_000, 500_000, 300_000, 0};
            long[] wordsTo = {Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, 500_000, 300_000};
            boolean serial = b.get("isSerial").getAsBoolean();
            long age = now - Json.num(b, "updated");
            boolean state = type4 == 0 || type4 == 1 && !serial || type4 == 2 && serial
                    || type4 == 3 && age < 3 * DAY || type4 == 4 && age < 7 * DAY || type4 == 5 && age < 30 * DAY;
            int w = Math.max(0, Math.min(type3, 5));
            if (kind && state && words >= wordsFrom[w] && words < wordsTo[w]) {
                list.add(b);
            }
        }
        return list;
    }

    /** get_book_rank {type3 1 精选 2 畅销 3 新书 4 女频, page}: pages of ten, empty past the end. */
    private static JsonObject rank(Call c) {
        int type = c.i("type3");
        List<JsonObject> list = type == 4 ? classify(2, 0, 0, 0) : Data.books().all();
        Comparator<JsonObject> byScore = Comparator.comparingDouble(BookCommands::score).reversed();
        if (type == 1) {
            list.removeIf(b -> score(b) < 8.5);
        }
        list.sort(type == 2 ? Comparator.comparingInt((JsonObject b) -> collectors(b.get("id").getAsLong())).reversed()
                : type == 3 ? Comparator.comparingLong((JsonObject b) -> b.get("id").getAsLong()).reversed() : byScore);
        return Json.obj("data", Json.of(java.util.Collections.singletonList(
                Json.obj("rankBooks", cards(page(list, c.i("page"), 10), c.user())))));
    }

    /** Books whose name, author or kind holds the key. */
    private static List<JsonObject> matching(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : Data.books()) {
            if (!key.isEmpty() && (Json.str(b, "name").contains(key) || Json.str(b, "author").contains(key)
                    || Json.str(b, "tag1").contains(key) || Json.str(b, "tag2").contains(key))) {
                list.add(b);
            }
        }
        return list;
    }

    /** searchHomePage {target, type 0 all 1 books 2 rooms 3 users, Page}: pages of ten. */
    private static JsonObject searchHomePage(Call c) {
        String key = c.str("target");
        int type = c.i("type");
        int page = c.has("Page") ? c.i("Page") : c.i("page");
        JsonObject result = new JsonObject();
        if (type == 0 || type == 1) {
            result.add("books", cards(page(matching(key), page, 10), c.user()));
        }
        if (type == 0 || type == 2) {
            List<JsonObject> rooms = new ArrayList<>();
            for (JsonObject r : Data.rooms()) {
                if (!key.isEmpty() && (Json.str(r, "name").contains(key) || Json.str(r, "tag2").contains(key))) {
                    rooms.add(r);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject r : page(rooms, page, 10)) {
                List<Long> admins = Json.ids(r, "admins");
                JsonObject admin = admins.isEmpty() ? null : Data.users().get(admins.get(0));
                list.add(Json.obj("id", r.get("id"), "name", r.get("name"), "img", r.get("img"), "tag1", r.get("tag1"),
                        "createType", r.get("createType"), "bookId", r.get("bookId"),
                        "admin", admin == null ? null : SocialCommands.brief(admin)));
            }
            result.add("rooms", list);
        }
        if (type == 0 || type == 3) {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject u : Data.users()) {
                if (!key.isEmpty() && !Json.str(u, "phone").isEmpty()
                        && (Json.str(u, "name").contains(key) || Json.str(u, "uid").equals(key))) {
                    users.add(SocialCommands.brief(u));
                }
            }
            result.add("users", Json.of(page(users, page, 10)));
        }
        return Json.obj("result", result);
    }

    // ---- expert recommendations ----

    /** getTuiShuList {from, to}: the recommendations in their order, 1-based and inclusive. */
    private static JsonObject tuishuList(Call c) {
        List<JsonObject> all = Data.table("tuishu").all();
        all.sort(Comparator.comparingLong((JsonObject t) -> Json.num(t, "order")));
        JsonArray value = new JsonArray();
        for (int i = Math.max(c.i("from"), 1) - 1; i < Math.min(c.i("to"), all.size()); i++) {
            JsonObject t = all.get(i);
            JsonObject b = Data.books().get(Json.num(t, "bookId"));
            value.add(Json.obj("id", t.get("id"), "img", b.get("img"), "introduce", t.get("text"), "miaoshu", b.get("text"),
                    "name", b.get("name"), "tag1", b.get("tag1"), "tuijian", t.get("tjName"), "url", tuishuUrl(t)));
        }
        return Json.obj("data", Json.of(java.util.Collections.singletonList(
                Json.obj("s.styleId", "read_tuijian_book_item", "s.type", "list", "s.value", value))));
    }

    /** A comment or review as JsonParser.json2FloorVo reads it. */
    static JsonObject floor(JsonObject r, JsonObject me) {
        JsonArray replies = new JsonArray();
        for (JsonElement e : Json.arr(r, "replies")) {
            JsonObject p = e.getAsJsonObject();
            replies.add(Json.obj("id", p.get("id"), "content", p.get("content"), "time", p.get("time"),
                    "rname", SocialCommands.brief(Data.users().get(Json.num(p, "uid"))),
                    "tname", SocialCommands.brief(Data.users().get(Json.num(p, "targetUid")))));
        }
        return Json.obj("id", r.get("id"), "title", Json.str(r, "title"), "content", r.get("content"), "time", r.get("time"),
                "agree", Json.arr(r, "agree").size(),
                "hasAgree", me != null && Json.hasId(r, "agree", me.get("uid").getAsLong()),
                "commentNum", replies.size(), "replyNum", replies.size(),
                "user", SocialCommands.brief(Data.users().get(Json.num(r, "uid"))), "replyList", replies);
    }

    /** getTuiShuComment {id, page}: the most liked two on page 1, then all newest first, ten a page. */
    private static JsonObject tuishuComments(Call c) {
        JsonObject t = Data.table("tuishu").get(c.num("id"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : t == null ? new JsonArray() : Json.arr(t, "comments")) {
            all.add(e.getAsJsonObject());
        }
        JsonArray hot = new JsonArray();
        JsonArray newest = new JsonArray();
        List<JsonObject> liked = new ArrayList<>(all);
        liked.removeIf(r -> Json.arr(r, "agree").size() == 0);
        liked.sort(Comparator.comparingInt((JsonObject r) -> Json.arr(r, "agree").size()).reversed());
        for (JsonObject r : c.i("page") <= 1 ? page(liked, 1, 2) : new ArrayList<JsonObject>()) {
            hot.add(floor(r, c.user()));
        }
        for (JsonObject r : page(SocialCommands.newestFirst(all), c.i("page"), 10)) {
            newest.add(floor(r, c.user()));
        }
        return Json.obj("comment1", hot, "comment2", newest);
    }

    /** commentTuiShu {id, title, content}: the new comment as a floor under "result". */
    private static JsonObject commentTuishu(Call c) {
        JsonObject t = Data.table("tuishu").get(c.num("id"));
        if (c.user() == null || t == null || c.str("content").trim().isEmpty()) {
            return Json.obj("result", c.user() == null ? "not login" : "no tuishu");
        }
        long id = 1;
        for (JsonObject other : Data.table("tuishu")) {
            for (JsonElement e : Json.arr(other, "comments")) {
                id = Math.max(id, Json.num(e.getAsJsonObject(), "id") + 1);
            }
        }
        JsonObject r = Json.obj("id", id, "uid", c.uid(), "content", c.str("content"), "time", System.currentTimeMillis(),
                "agree", new JsonArray());
        Json.arr(t, "comments").add(r);
        return Json.obj("result", floor(r, c.user()));
    }

    // ---- the book page ----

    private static JsonArray notices(long bookId) {
        JsonObject all = store().getAsJsonObject("notices");
        return all.has(String.valueOf(bookId)) ? all.getAsJsonArray(String.valueOf(bookId)) : new JsonArray();
    }

    /** getBookAndComments {bookId}: the book, its room, recommendations, reviews, related books and lists. */
    private static JsonObject bookPage(Call c) {
        JsonObject me = c.user();
        JsonObject b = Data.books().get(c.num("bookId"));
        if (b == null) {
            return Json.obj("result", "no book");
        }
        long id = b.get("id").getAsLong();
        JsonObject page = Json.obj("bookInfo", card(b, me));
        JsonArray rooms = new JsonArray();
        for (JsonObject r : Data.rooms().where("bookId", id)) {
            java.util.Set<Long> talkers = new java.util.HashSet<>();
            for (JsonElement m : Json.arr(r, "chats")) {
                talkers.add(Json.num(m.getAsJsonObject(), "uid"));
            }
            rooms.add(Json.obj("id", r.get("id"), "name", r.get("name"), "img", r.get("img"), "num", talkers.size()));
        }
        page.add("rooms", rooms);
        JsonArray tuishu = new JsonArray();
        for (JsonObject t : Data.table("tuishu").where("bookId", id)) {
            tuishu.add(Json.obj("id", t.get("id"), "novelId", id, "novelName", b.get("name"), "authorName", b.get("author"),
                    "order", t.get("order"), "picUrl", b.get("img"), "text", t.get("text"), "tjName", t.get("tjName"),
                    "url", tuishuUrl(t)));
        }
        page.add("tuishu", tuishu);
        List<JsonObject> reviews = SocialCommands.newestFirst(Data.table("reviews").where("bookId", id));
        JsonArray comments = new JsonArray();
        JsonArray scores = new JsonArray();
        for (JsonObject r : reviews) {
            if (me != null && Json.num(r, "uid") == me.get("uid").getAsLong()) {
                page.add("selfComment", floor(r, me));
                page.add("selfScore", r.get("score"));
            }
            if (comments.size() < 3) {
                comments.add(floor(r, me));
                scores.add(r.get("score"));
            }
        }
        page.addProperty("commentTotal", reviews.size());
        page.add("comment", comments);
        page.add("scoreList", scores);
        List<JsonObject> related = Data.books().all();
        related.removeIf(o -> o.get("id").getAsLong() == id || !inCategory(o, Json.str(b, "tag1") + Json.str(b, "tag2")));
        JsonArray books = new JsonArray();
        for (JsonObject o : page(related, 1, 3)) {
            books.add(Json.obj("id", o.get("id"), "name", o.get("name"), "img", o.get("img")));
        }
        page.add("books", books);
        JsonArray shudans = new JsonArray();
        for (JsonObject sd : Data.table("shudans")) {
            JsonArray items = new JsonArray();
            boolean holds = false;
            for (JsonElement e : Json.arr(sd, "books")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject ib = Data.books().get(Json.num(item, "bookId"));
                holds |= Json.num(item, "bookId") == id;
                items.add(Json.obj("bookId", item.get("bookId"), "comment", item.get("comment"), "img", ib.get("img"),
                        "name", ib.get("name"), "author", ib.get("author")));
            }
            if (holds && sd.get("publish").getAsBoolean() && items.size() > 0) {
                shudans.add(Json.obj("id", sd.get("id"), "title", sd.get("title"), "Content", sd.get("content"),
                        "authorId", sd.get("authorId"), "publish", true, "collectNum", Json.arr(sd, "collectors").size(),
                        "hasCollect", me != null && Json.hasId(sd, "collectors", me.get("uid").getAsLong()), "SdList", items,
                        "user", SocialCommands.brief(Data.users().get(Json.num(sd, "authorId")))));
            }
        }
        page.add("shudans", shudans);
        return page;
    }
}
