package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
    }

    static void registerHttp() {
        Http.add("/book.php/Home/Sms/sendAliSms", req -> Http.Reply.text(sendSms(req.p("mobile"))));
        Http.add("/book.php/Home/Sms/verifyCode", req ->
                Http.Reply.text(checkCode(req.p("mobile"), req.p("code")) ? "OK" : "ERROR"));
        Http.add("/pay/order", AccountCommands::order);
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
            long uid = Math.max(users.nextId(), 20001);
            u = users.add(Json.obj("uid", uid, "sid", token(), "phone", "", "name", "书友" + uid,
                    "icon", "http://pic.app.example/avatar/" + uid + ".png", "sex", "保密", "birth", "保密",
                    "from", "", "remark", "", "coin", 0, "cash", 0, "md5Key", token(),
                    "settings", Json.obj("setting_notice", true, "setting_stranger", true)));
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
        String prepay = "wx" + orderNo;
        String sign = Http.md5("appid=booktime-stub&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000001&prepayid="
                + prepay + "&timestamp=" + ts + "&key=" + PAY_KEY).toUpperCase();
        return Http.Reply.json(Json.obj("result", "ok", "data", Json.obj("appId", "booktime-stub", "partnerId", "1900000001",
                "prepayId", prepay, "nonceStr", nonce, "timestamp", ts, "sign", sign, "orderNo", orderNo)));
    }

    private static String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(PAY_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong() | Long.MIN_VALUE).substring(0, 8);
    }
}
