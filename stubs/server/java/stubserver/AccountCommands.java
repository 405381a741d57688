package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Account, "me" and pay: sign-in (WebSocket "login", the SMS code pages standing in for the SMS
 * service), the UI templates, the user's obTree, location, and the order pages the billing code
 * calls. Orders are recorded and signed but never paid: no payment service stands behind them.
 */
public final class AccountCommands {

    static final Map<String, long[]> SMS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String PAY_KEY = "stub-server-pay-key";

    private AccountCommands() {
    }

    static void register() {
        Commands.add("login", AccountCommands::login);
        Commands.add("getTempletVersion", c -> {
            JsonObject t = Data.json("templates.json").getAsJsonObject();
            return Json.obj("version", t.get("version"), "first_img", t.get("first_img"));
        });
        Commands.add("getTemplet", c -> {
            JsonObject t = Data.json("templates.json").getAsJsonObject();
            return Json.obj("version", t.get("version"), "templets", t.get("templets"));
        });
        Commands.add("setLocation", c -> {
            JsonObject u = c.user();
            if (u == null) {
                return Json.obj("result", "not login");
            }
            u.add("location", Json.obj("longitude", c.get("longitude"), "latitude", c.get("latitude"),
                    "address", c.str("address"), "time", System.currentTimeMillis()));
            return Json.obj("result", "ok");
        });
        Commands.add("loginByPhone", AccountCommands::loginByPhone);
        Commands.add("rename", AccountCommands::rename);
        Commands.add("modifyUserInfo", AccountCommands::modifyUserInfo);
        Commands.add("uploadHead", AccountCommands::uploadHead);
        Commands.add("setting", c -> {
            JsonObject settings = c.user().getAsJsonObject("settings");
            if (!settings.has(c.str("key")) || !c.has("value")) {
                return Json.obj("result", "no such setting");
            }
            settings.addProperty(c.str("key"), c.bool("value"));
            return Json.obj("result", "ok");
        });
        Commands.add("getCollectBookList", c -> {
            JsonArray list = new JsonArray();
            for (long id : slice(Json.ids(c.user(), "collectBooks"), c.i("from"), c.i("to"))) {
                list.add(book(Data.books().get(id)));
            }
            return Json.obj("collect", list);
        });
        Commands.add("guanzhu", AccountCommands::guanzhu);
        Commands.add("getFansList", c -> {
            List<Long> ids = new ArrayList<>();
            for (JsonObject u : Data.users()) {
                if (Json.hasId(u, "guanzhu", c.uid())) {
                    ids.add(u.get("uid").getAsLong());
                }
            }
            JsonArray list = new JsonArray();
            for (long id : slice(ids, c.i("from"), c.i("to"))) {
                JsonObject fan = person(Data.users().get(id));
                fan.addProperty("guanzhu", Json.hasId(c.user(), "guanzhu", id));
                list.add(fan);
            }
            return Json.obj("fansList", list);
        });
        Commands.add("getGuanZhuList", c -> {
            JsonArray list = new JsonArray();
            for (long id : slice(Json.ids(c.user(), "guanzhu"), c.i("from"), c.i("to"))) {
                list.add(person(Data.users().get(id)));
            }
            return Json.obj("guanzhuList", list);
        });
        Commands.add("applyForFriend", AccountCommands::applyForFriend);
        Commands.add("deleteFriend", c -> {
            JsonObject other = Data.users().get(c.num("friendId"));
            if (other == null || !Json.setId(c.user(), "friends", c.num("friendId"), false)) {
                return Json.obj("result", "not friend");
            }
            Json.setId(other, "friends", c.uid(), false);
            return Json.obj("result", "ok", "data", Json.obj("friendId", c.num("friendId")));
        });
        Commands.add("openQianBao", c -> Json.obj("coin", c.user().get("coin"), "cash", c.user().get("cash"),
                "award", history(c.uid(), "orders", "paid").isEmpty()));
        Commands.add("exchange", AccountCommands::exchange);
        Commands.add("openWithdraw", c -> {
            StubServer.push(c.uid(), 12, Json.obj("add", "http://api.example/wallet/withdraw?uid=" + c.uid(),
                    "title", "提现", "type", 1 | 4 | 0x20));
            return Json.obj("result", "ok");
        });
        Commands.add("paymentHistory", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject o : page(history(c.uid(), "orders", "paid"), c.i("pageNumber"))) {
                list.add(Json.obj("time", o.get("time").getAsLong() / 1000, "amount", o.get("amount"),
                        "payType", o.get("payType").getAsInt() == 1 ? "支付宝" : "微信", "order", o.get("orderNo"),
                        "trueAmount", o.get("amount")));
            }
            return Json.obj("result", list);
        });
        Commands.add("exchangeHistory", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject e : page(history(c.uid(), "exchanges", null), c.i("pageNumber"))) {
                list.add(Json.obj("getNum", e.get("coin"), "useNum", e.get("rmb"), "time", e.get("time")));
            }
            return Json.obj("result", list);
        });
        Commands.add("withDrawHistory", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject w : page(history(c.uid(), "withdrawals", null), c.i("pageNumber"))) {
                list.add(Json.obj("money", String.format("提现%.2f元", w.get("money").getAsInt() / 100.0),
                        "time", w.get("time"), "state", w.get("state")));
            }
            return Json.obj("result", list);
        });
    }

    static void registerHttp() {
        Http.add("/book.php/Home/Sms/sendAliSms", req -> Http.Reply.text(sendSms(req.p("mobile"))));
        Http.add("/book.php/Home/Sms/verifyCode", req ->
                Http.Reply.text(checkCode(req.p("mobile"), req.p("code")) ? "OK" : "ERROR"));
        Http.add("/pay/order", AccountCommands::order);
        Http.add("/upload/", req -> {
            JsonObject up = Data.table("uploads").get(Long.parseLong("0" + req.path.replaceAll("\\D", "")));
            return up == null ? Http.Reply.notFound()
                    : new Http.Reply(200, "image/jpeg", Base64.getDecoder().decode(Json.str(up, "content")));
        });
        Http.add("/wallet/withdraw", req -> {
            JsonObject u = Data.users().get(req.n("uid"));
            return u == null ? Http.Reply.notFound() : Http.Reply.html("<html><head><meta charset=\"utf-8\"><title>提现"
                    + "</title></head><body><p>可提现余额：" + String.format("%.2f", Json.num(u, "cash") / 100.0)
                    + "元</p><p>提现申请提交后，1-3个工作日内审核到账。</p></body></html>");
        });
        Http.add("/pay/alipaySign", req -> !req.signed() ? Http.Reply.json(Json.obj("result", "sign error"))
                : Http.Reply.json(Json.obj("result", "ok", "data", Json.obj("sign", hmac(req.p("orderInfo"))))));
    }

    /**
     * Signs in the user named by uid and sid, or the one a phone login switched to; anyone else
     * (guest uid 0) gets a new guest account. The answer is what the app keeps as
     * chat_storage_userinfo.
     */
    private static JsonElement login(Call c) {
        Table users = Data.users();
        JsonObject u = null;
        if (c.session.switchTo != null) {
            u = users.get(c.session.switchTo);
            c.session.switchTo = null;
        }
        if (u == null && c.num("uid") > 0) {
            JsonObject known = users.get(c.num("uid"));
            if (known != null && Json.str(known, "sid").equals(c.str("sid"))) {
                u = known;
            }
        }
        if (u == null) {
            u = newUser();
        }
        if (c.has("uuid")) {
            u.addProperty("uuid", c.str("uuid"));
        }
        int uid = u.get("uid").getAsInt();
        c.session.setUid(uid);
        String phone = Json.str(u, "phone");
        JsonObject info = Json.obj("uid", uid, "sid", u.get("sid"), "phone", phone.isEmpty() ? "" : (Object) Long.parseLong(phone),
                "name", u.get("name"), "icon", u.get("icon"));
        return Json.obj("userInfo", info, "friendsId", Json.arr(u, "friends"), "newChat", newChat(uid));
    }

    /**
     * Phone sign-in after the SMS code: a known number switches the session to its account
     * ("loginok"); a new one is bound to the signed-in account if it has no number yet, or else
     * opens a new account ("bindok"). The following "login" answers for that account. The answer
     * comes wrapped in an array, which the app strips before reading it.
     */
    private static JsonElement loginByPhone(Call c) {
        String phone = c.str("phone");
        JsonObject u = Data.users().find("phone", phone);
        JsonObject answer;
        if (!checkCode(phone, c.str("sn"))) {
            answer = Json.obj("result", "验证码错误");
        } else if (u != null) {
            answer = Json.obj("result", "loginok", "uid", u.get("uid"), "phone", phone);
            c.session.switchTo = u.get("uid").getAsInt();
        } else {
            u = c.user();
            if (u == null || !Json.str(u, "phone").isEmpty()) {
                u = newUser();
                c.session.switchTo = u.get("uid").getAsInt();
            }
            u.addProperty("phone", phone);
            answer = Json.obj("result", "bindok", "uid", u.get("uid"), "phone", phone);
        }
        SMS.remove(phone);
        JsonArray wrapped = new JsonArray();
        wrapped.add(answer);
        return wrapped;
    }

    /** A nickname of 1 to 12 characters that no other user has. */
    private static JsonElement rename(Call c) {
        String name = c.str("target").trim();
        JsonObject other = Data.users().find("name", name);
        if (name.isEmpty() || name.length() > 12) {
            return Json.obj("result", "昵称长度应为1-12个字符");
        } else if (other != null && other.get("uid").getAsInt() != c.uid()) {
            return Json.obj("result", "该昵称已被使用");
        }
        c.user().addProperty("name", name);
        return Json.obj("result", "ok");
    }

    /** user_sex (1 or 男, 2 or 女) or user_birth (yyyy-MM-dd, not in the future). */
    private static JsonElement modifyUserInfo(Call c) {
        String value = c.str("value");
        if (c.str("key").equals("user_sex") && value.matches("[12男女]")) {
            c.user().addProperty("sex", value.matches("[1男]") ? "1" : "2");
        } else if (c.str("key").equals("user_birth") && value.matches("(19|20)\\d\\d-\\d\\d-\\d\\d")
                && value.compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) <= 0) {
            c.user().addProperty("birth", value);
        } else {
            return Json.obj("result", "参数错误");
        }
        return Json.obj("result", "ok");
    }

    /** Keeps the picture (base64 in "content") and makes it the user's icon. */
    private static JsonElement uploadHead(Call c) {
        try {
            if (Base64.getMimeDecoder().decode(c.str("content")).length == 0) {
                return Json.obj("result", "图片为空");
            }
        } catch (IllegalArgumentException e) {
            return Json.obj("result", "图片格式错误");
        }
        JsonObject up = Data.table("uploads").add(Json.obj("uid", c.uid(),
                "content", c.str("content").replaceAll("\\s", "")));
        c.user().addProperty("icon", "http://api.example/upload/" + up.get("id").getAsLong() + ".jpg");
        return Json.obj("result", "ok");
    }

    /** Follows or unfollows; the followed user hears of a change by push 5. */
    private static JsonElement guanzhu(Call c) {
        long target = c.num("target");
        if (Data.users().get(target) == null || target == c.uid()) {
            return Json.obj("result", "no such user");
        }
        follow(c, target, c.bool("guanzhu"));
        return Json.obj("result", "ok");
    }

    private static void follow(Call c, long target, boolean on) {
        if (Json.setId(c.user(), "guanzhu", target, on)) {
            StubServer.push((int) target, 5, Json.obj("guanzhu", on, "uid", c.uid()));
        }
    }

    /**
     * Records a friend request (and the follow it may carry) and pushes it to the target as push 3,
     * with the target's red points as push 14.
     */
    private static JsonElement applyForFriend(Call c) {
        long target = c.num("targetId");
        if (Data.users().get(target) == null || target == c.uid()) {
            return Json.obj("result", "no such user");
        } else if (Json.hasId(c.user(), "friends", target)) {
            return Json.obj("result", "already friend");
        }
        Table apps = Data.table("applications");
        JsonObject a = null;
        for (JsonObject old : apps.where("from", c.uid())) {
            if (old.get("to").getAsLong() == target && old.get("state").getAsInt() == 0) {
                a = old;
            }
        }
        if (a == null) {
            a = apps.add(Json.obj("from", c.uid(), "to", target, "state", 0));
        }
        a.addProperty("msg", c.str("attach"));
        a.addProperty("remark", c.str("remark"));
        a.addProperty("time", System.currentTimeMillis());
        if (c.bool("guanzhu")) {
            follow(c, target, true);
        }
        JsonObject push = SocialCommands.brief(c.user());
        push.add("id", a.get("id"));
        push.add("msg", a.get("msg"));
        push.add("time", a.get("time"));
        StubServer.push((int) target, 3, push);
        StubServer.push((int) target, 14, obTree(Data.users().get(target)).get("redpoint"));
        return Json.obj("result", "ok");
    }

    /** Moves rmb fen of cash to diamonds, 6 diamonds for 5 fen, never past the balance. */
    private static JsonElement exchange(Call c) {
        JsonObject u = c.user();
        long rmb = c.num("rmb");
        if (rmb <= 0) {
            return Json.obj("result", "金额错误");
        } else if (rmb > Json.num(u, "cash")) {
            return Json.obj("result", "余额不足");
        }
        long coin = rmb * 6 / 5;
        u.addProperty("cash", Json.num(u, "cash") - rmb);
        u.addProperty("coin", Json.num(u, "coin") + coin);
        Data.table("exchanges").add(Json.obj("uid", c.uid(), "rmb", rmb, "coin", coin, "time", System.currentTimeMillis()));
        return Json.obj("result", "ok", "coin", u.get("coin"), "cash", u.get("cash"));
    }

    /** Rows of a table for the user, newest first, only those in the given state when one is given. */
    private static List<JsonObject> history(long uid, String table, String state) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : Data.table(table).where("uid", uid)) {
            if (state == null || state.equals(Json.str(r, "state"))) {
                rows.add(r);
            }
        }
        return SocialCommands.newestFirst(rows);
    }

    /** Page n (from 1) of ten rows; past the end it is empty. */
    private static <T> List<T> page(List<T> rows, int n) {
        return slice(rows, (n - 1) * 10 + 1, n * 10);
    }

    /** Entries from..to (1-based, inclusive) of a list. */
    static <T> List<T> slice(List<T> rows, int from, int to) {
        int start = Math.max(from, 1) - 1;
        int end = Math.min(to, rows.size());
        return start < end ? rows.subList(start, end) : new ArrayList<T>();
    }

    /** A book as json2BookV3 reads it, with its rooms as the reader's link needs them. */
    static JsonObject book(JsonObject b) {
        JsonArray rooms = new JsonArray();
        for (long id : Json.ids(b, "rooms")) {
            rooms.add(Json.obj("id", id, "name", Data.rooms().get(id).get("name")));
        }
        return Json.obj("id", b.get("id"), "bid", b.get("bid"), "name", b.get("name"), "author", b.get("author"),
                "img", b.get("img"), "tag1", b.get("tag1"), "tag2", b.get("tag2"), "text", b.get("text"),
                "score", b.get("score"), "isSerial", b.get("isSerial"), "rooms", rooms);
    }

    /** uid, name and img (the key the follow lists read) of a user. */
    private static JsonObject person(JsonObject u) {
        return Json.obj("uid", u.get("uid"), "name", u.get("name"), "img", u.get("icon"));
    }

    /** A new account with no phone number. */
    private static JsonObject newUser() {
        Table users = Data.users();
        long uid = Math.max(users.nextId(), 20001);
        return users.add(Json.obj("uid", uid, "sid", token(), "phone", "", "name", "书友" + uid,
                "icon", "http://pic.app.example/avatar/" + uid + ".png", "sex", "保密", "birth", "保密",
                "from", "", "remark", "", "coin", 0, "cash", 0, "md5Key", token(),
                "settings", Json.obj("setting_notice", true, "setting_stranger", true)));
    }

    /** Senders of unread private messages to the user. */
    static Set<Long> newChat(long uid) {
        Set<Long> from = new LinkedHashSet<>();
        for (JsonObject m : Data.table("messages").where("to", uid)) {
            if (!m.get("read").getAsBoolean()) {
                from.add(m.get("from").getAsLong());
            }
        }
        return from;
    }

    /** The signed-in user's values that GlobalValue keeps, sent as obTree with every answer. */
    static JsonObject obTree(JsonObject u) {
        long uid = u.get("uid").getAsLong();
        boolean applications = false;
        for (JsonObject a : Data.table("applications").where("to", uid)) {
            applications |= a.get("state").getAsInt() == 0;
        }
        String phone = Json.str(u, "phone");
        String from = Json.str(u, "from");
        JsonObject tree = Json.obj("user_id", uid, "user_phone", phone.isEmpty() ? "未绑定" : phone,
                "user_name", u.get("name"), "user_icon", u.get("icon"),
                "user_collect_num", Json.arr(u, "collectBooks").size(),
                "user_guanzhu_num", Json.arr(u, "guanzhu").size(), "user_beguanzhu_num", SocialCommands.fans(uid),
                "collect_chatroom_ids", Json.arr(u, "collectRooms"), "guanzhuIds", Json.arr(u, "guanzhu"),
                "redpoint", Json.obj("4", !newChat(uid).isEmpty(), "5", applications),
                "MD5Key", u.get("md5Key"), "user_sex", u.get("sex"), "user_birth", u.get("birth"),
                "user_from", from.isEmpty() ? "" : "来自：" + from);
        if (u.has("settings")) {
            for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("settings").entrySet()) {
                tree.add(e.getKey(), e.getValue());
            }
        }
        return tree;
    }

    /** Issues a six-digit code to a phone number, at most once a minute. */
    private static String sendSms(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            return "ERROR";
        }
        long now = System.currentTimeMillis();
        long[] sent = SMS.get(mobile);
        if (sent != null && now - sent[1] < 60_000) {
            return "FREQUENT";
        }
        // No text message leaves this server. The code only sits in SMS, where checkCode and
        // smsCode read it back, whereas an SMS service delivers it to the phone.
        SMS.put(mobile, new long[]{100000 + RANDOM.nextInt(900000), now});
        return "OK";
    }

    /** True when the code is the one last issued to the number, within ten minutes. */
    public static boolean checkCode(String mobile, String code) {
        long[] sent = SMS.get(mobile);
        return sent != null && String.valueOf(sent[0]).equals(code.trim())
                && System.currentTimeMillis() - sent[1] < 600_000;
    }

    static String smsCode(String mobile) {
        long[] sent = SMS.get(mobile);
        return sent == null ? "" : String.valueOf(sent[0]);
    }

    /** Records an unpaid order: payType 1 answers its number, 2 the prepay fields. */
    private static Http.Reply order(Http.Req req) {
        JsonObject u = Data.users().get(req.n("uid"));
        int type = (int) req.n("payType");
        if (!req.signed()) {
            return Http.Reply.json(Json.obj("result", "sign error"));
        } else if (u == null || req.n("amount") <= 0 || (type != 1 && type != 2)) {
            return Http.Reply.json(Json.obj("result", "bad order"));
        }
        Table orders = Data.table("orders");
        long id = orders.nextId();
        long now = System.currentTimeMillis();
        String orderNo = "BT" + now + id;
        orders.add(Json.obj("id", id, "orderNo", orderNo, "uid", req.n("uid"), "amount", req.n("amount"),
                "payType", type, "body", req.p("body"), "state", "unpaid", "time", now));
        if (type == 1) {
            return Http.Reply.json(Json.obj("result", "ok", "data", Json.obj("orderNo", orderNo)));
        }
        String nonce = token();
        String ts = String.valueOf(now / 1000);
        // The prepay id is made here from the order number, and the app id, partner id and key are
        // fixed. WeChat Pay instead issues the prepay id when the order is placed with it. The
        // sign follows WeChat Pay's app-payment format: the fields in name order plus the key,
        // MD5, upper case.
        String prepay = "wx" + orderNo;
        String sign = Http.md5("appid=booktime-stub&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000001&prepayid="
                + prepay + "&timestamp=" + ts + "&key=" + PAY_KEY).toUpperCase();
        return Http.Reply.json(Json.obj("result", "ok", "data", Json.obj("appId", "booktime-stub", "partnerId", "1900000001",
                "prepayId", prepay, "nonceStr", nonce, "timestamp", ts, "sign", sign, "orderNo", orderNo)));
    }

    /**
     * Signs with HMAC-SHA256 under the fixed PAY_KEY. Alipay's order signing instead uses RSA with
     * the merchant's private key.
     */
    private static String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(PAY_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong() | Long.MIN_VALUE).substring(0, 8);
    }
}
