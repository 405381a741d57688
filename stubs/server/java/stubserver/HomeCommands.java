package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The find tab: the feed of articles (tables/articles.json) with the banners, tiles and ticker
 * of home.json, the article pages and their comments, and the signed sign-in of the H5 game. The
 * articles a user has been sent since the first page are kept in their "homeSeen", so a refresh
 * brings only articles they have not seen and paging skips those.
 */
public final class HomeCommands {

    private static final int PAGE = 5;
    private static final int FRESH = 3;
    private static final int COMMENTS_PER_PAGE = 10;
    private static final String WZ_KEY = "stub-wz-key";

    private HomeCommands() {
    }

    static void register() {
        Commands.add("getHomePage", HomeCommands::homePage);
        Commands.add("refreshNewData", c -> Json.obj("toplist", section(top(), c), "topiclist",
                section(unseen(c, 0, FRESH), c)));
        Commands.add("getHomeTopicCommentList", HomeCommands::comments);
        Commands.add("commentHomeTopic", HomeCommands::comment);
        Commands.add("getWzLogin", c -> {
            long time = System.currentTimeMillis() / 1000;
            return c.user() == null ? Json.obj("result", "not login")
                    : Json.obj("uid", c.uid(), "time", time, "sign", wzSign(c.uid(), time));
        });
    }

    static void registerHttp() {
        Http.add("/article/", HomeCommands::articlePage);
        Http.add("/h5/qds", HomeCommands::gamePage);
    }

    /** start 0: the header and the first page, and the user has seen nothing else; else the articles before start. */
    private static JsonElement homePage(Call c) {
        long start = c.num("start");
        if (start == 0 && c.user() != null) {
            c.user().add("homeSeen", new JsonArray());
        }
        JsonObject answer = Json.obj("topiclist", section(unseen(c, start, PAGE), c));
        if (start == 0) {
            JsonObject home = Data.json("home.json").getAsJsonObject();
            answer.add("banners", home.get("banners"));
            answer.add("bannersdown", home.get("bannersdown"));
            answer.add("news", home.get("news"));
            answer.add("toplist", section(top(), c));
        }
        return answer;
    }

    private static List<JsonObject> top() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : Data.table("articles")) {
            if (a.has("top")) {
                list.add(a);
            }
        }
        return list;
    }

    /** Up to max articles the user has not been sent, newest first, before start when it is set; now sent. */
    private static List<JsonObject> unseen(Call c, long start, int max) {
        List<JsonObject> all = Data.table("articles").all();
        Collections.reverse(all);
        JsonObject u = c.user() == null ? new JsonObject() : c.user();
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject a : all) {
            long id = Json.num(a, "id");
            if (page.size() < max && !a.has("top") && (start == 0 || id < start) && Json.setId(u, "homeSeen", id, true)) {
                page.add(a);
            }
        }
        return page;
    }

    /** A feed section as ViewFactory builds it: news rows, or recommendation rows in their own style. */
    private static JsonObject section(List<JsonObject> articles, Call c) {
        JsonArray rows = new JsonArray();
        for (JsonObject a : articles) {
            JsonObject v = Json.obj("id", a.get("id"), "title", a.get("title"), "time", a.get("time"),
                    "pics", a.get("pics"), "link", link(a));
            if (a.has("name")) {
                v.add("name", a.get("name"));
                v.add("miaoshu", a.get("miaoshu"));
                v.add("read", a.get("read"));
                rows.add(Json.obj("s.styleId", "s.find_recommend_item", "s.value", v));
            } else {
                v.add("source", a.get("source"));
                v.addProperty("comment", Json.arr(a, "comments").size());
                v.addProperty("label", a.has("top") ? 2 : a.has("hot") ? 3 : 1);
                rows.add(v);
            }
        }
        JsonArray data = new JsonArray();
        data.add(Json.obj("s.styleId", "s.find_new_item", "s.type", "list", "s.value", rows));
        return Json.obj("data", data);
    }

    private static String link(JsonObject a) {
        return "http://api.example/article/" + Json.num(a, "id");
    }

    /** topicId, page: the most agreed comments on the first page, and a page of the newest. */
    private static JsonElement comments(Call c) {
        JsonObject a = Data.table("articles").get(c.num("topicId"));
        JsonArray hot = new JsonArray();
        JsonArray newest = new JsonArray();
        if (a != null) {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : Json.arr(a, "comments")) {
                all.add(e.getAsJsonObject());
            }
            SocialCommands.newestFirst(all);
            int from = (int) Math.max(0, c.num("page") - 1) * COMMENTS_PER_PAGE;
            for (int i = from; i < all.size() && i < from + COMMENTS_PER_PAGE; i++) {
                newest.add(floor(all.get(i), c.uid()));
            }
            all.sort((x, y) -> Json.arr(y, "agree").size() - Json.arr(x, "agree").size());
            for (JsonObject cm : all) {
                if (from == 0 && hot.size() < 3 && Json.arr(cm, "agree").size() >= 2) {
                    hot.add(floor(cm, c.uid()));
                }
            }
        }
        return Json.obj("comment1", hot, "comment2", newest);
    }

    /** topicId, content: the new comment as a floor. */
    private static JsonElement comment(Call c) {
        JsonObject a = Data.table("articles").get(c.num("topicId"));
        if (a == null || c.user() == null || c.str("content").trim().isEmpty()) {
            return Json.obj("result", "no comment");
        }
        JsonArray list = Json.arr(a, "comments");
        JsonObject cm = Json.obj("id", list.size() + 1, "uid", c.uid(), "content", c.str("content"),
                "time", System.currentTimeMillis(), "agree", new JsonArray());
        list.add(cm);
        return Json.obj("result", floor(cm, c.uid()));
    }

    private static JsonObject floor(JsonObject cm, long me) {
        JsonArray agree = Json.arr(cm, "agree");
        return Json.obj("id", cm.get("id"), "content", cm.get("content"), "title", "", "agree", agree.size(),
                "hasAgree", Json.hasId(cm, "agree", me), "commentNum", 0, "replyNum", 0, "time", cm.get("time"),
                "user", SocialCommands.brief(Data.users().get(Json.num(cm, "uid"))), "replyList", new JsonArray());
    }

    /** /article/ID: the article as a page that talks to the app through native.js. */
    private static Http.Reply articlePage(Http.Req req) {
        String id = req.path.substring(req.path.lastIndexOf('/') + 1);
        JsonObject a = id.matches("\\d+") ? Data.table("articles").get(Long.parseLong(id)) : null;
        if (a == null) {
            return Http.Reply.notFound();
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(Json.str(a, "title")).append("</title></head><body><h2>").append(Json.str(a, "title"))
                .append("</h2><p>").append(Json.str(a, "source")).append("</p>");
        for (JsonElement p : a.getAsJsonArray("body")) {
            html.append("<p>").append(p.getAsString()).append("</p>");
        }
        return Http.Reply.html(html.append("<script src=\"http://chatapp-assets.app.example/js/native.js\"></script>")
                .append("</body></html>").toString());
    }

    static String wzSign(long uid, long time) {
        return Http.md5(uid + "|" + time + "|" + WZ_KEY);
    }

    /** /h5/qds?loginType=7&uid&time&sign: the game greets a user whose sign is good and under ten minutes old. */
    private static Http.Reply gamePage(Http.Req req) {
        JsonObject u = Data.users().get(req.n("uid"));
        boolean fresh = Math.abs(System.currentTimeMillis() / 1000 - req.n("time")) < 600;
        String body = u != null && fresh && "7".equals(req.p("loginType")) && wzSign(req.n("uid"), req.n("time")).equals(req.p("sign"))
                ? "<p>欢迎你，" + Json.str(u, "name") + "！抢到大神，赢书币。</p>" : "<p>登录已失效，请从书时光重新进入。</p>";
        return Http.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>抢大神</title></head><body><h2>抢大神</h2>"
                + body + "<script src=\"http://chatapp-assets.app.example/js/native.js\"></script></body></html>");
    }
}
