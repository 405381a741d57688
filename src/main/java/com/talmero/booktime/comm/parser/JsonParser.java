/*
 * Turns JSON response text, or already-parsed org.json objects and arrays, into the app's entity
 * and view objects such as books, book lists, messages, friends, chat rooms and comment floors.
 * Each static method builds new objects and keeps no state between calls. Fields read with get*
 * are required and throw JSONException when absent, while opt* reads fall back to empty strings,
 * zero or a given default. Larger parsers hand each array element to a smaller one:
 * json2BookV3List uses json2BookV3, json2ShuDanList uses json2ShuDan and then json2ShuDanItem, and
 * json2FloorVo uses json2Reply. Methods that format timestamps create their own SimpleDateFormat
 * on each call.
 */
package com.talmero.booktime.comm.parser;

import com.talmero.booktime.comm.GsonUtil;
import com.talmero.booktime.entity.po.Friend;
import com.talmero.booktime.entity.po.Message;
import com.talmero.booktime.entity.po.MessageSort;
import com.talmero.booktime.entity.vo.Book;
import com.talmero.booktime.entity.vo.BookV3;
import com.talmero.booktime.entity.vo.FloorVo;
import com.talmero.booktime.entity.vo.HuaTi;
import com.talmero.booktime.entity.vo.Reply;
import com.talmero.booktime.entity.vo.ShuDan;
import com.talmero.booktime.entity.vo.ShuDanItem;
import com.talmero.booktime.entity.vo.Tuijian;
import com.talmero.booktime.entity.vo.Tuishu;
import com.talmero.booktime.entity.vo.chatroom.ChatItemVo;
import com.talmero.booktime.entity.vo.chatroom.ChatRoomVo;
import com.talmero.booktime.entity.vo.chatroom.ChatroomUserItemVo;
import com.talmero.booktime.entity.vo.friend.FriendRequestItemVo;
import com.talmero.booktime.entity.vo.message.LikeMeItemVo;
import com.talmero.booktime.entity.vo.message.SystemMessageVo;
import com.talmero.booktime.entity.vo.message.TopicV3;
import com.talmero.booktime.entity.vo.userinfo.UserinfoVo;
import com.talmero.booktime.novelpage.ChatRoomItem;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parse methods, so callers never create an instance.
 */
public class JsonParser {
    /**
     * Reads the "shuping" array. A missing array key throws JSONException instead of returning an
     * empty list, while absent fields inside an item become 0 or "" through the opt* reads.
     */
    public static List<Tuijian> json2TuijianList(String json) throws Exception {
        List<Tuijian> tuijianList = new ArrayList<Tuijian>();

        JSONObject jo = new JSONObject(json);
        JSONArray tuijianArr = jo.getJSONArray("shuping");
        if (tuijianArr != null) {
            for (int i = 0, n = tuijianArr.length(); i < n; i++) {
                Tuijian item = new Tuijian();
                JSONObject tuijianJson = tuijianArr.getJSONObject(i);
                item.setId(tuijianJson.optInt("id"));
                item.setBookId(tuijianJson.optInt("novelId"));
                // The book name is filled with the novel id as text, not a title, so novelId 42
                // gives bookName "42" and a missing id gives "0".
                item.setBookName(tuijianJson.optInt("novelId") + "");
                item.setText(tuijianJson.optString("text"));
                item.setAuthorName(tuijianJson.optString("authorName"));
                item.setTjName(tuijianJson.optString("tjName"));
                item.setPicUrl(tuijianJson.optString("bigicon"));
                // The "bigicon" image is used first. "picUrl" is read only when "bigicon" is
                // missing or empty, because optString yields "" for a missing key.
                if (item.getPicUrl() == null || item.getPicUrl().equals("")) {
                    item.setPicUrl(tuijianJson.optString("picUrl"));
                }
                if (item.getBookId() != null && item.getBookName() != null) {//id和名字必存
                    tuijianList.add(item);
                }
            }
        }
        return tuijianList;
    }

    /**
     * 小说详情的序列化
     */
    public static Book json2Book(String json) throws Exception {
        // The "info" object is required, and getJSONObject throws when it is missing. Every field
        // below is read with get*, so any single missing key aborts the whole parse with
        // JSONException.
        Book book = new Book();
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.getJSONObject("info") == null) {
            book = null;
        } else {
            JSONObject temp = jsonObject.getJSONObject("info");
            book.setId(temp.getLong("id"));
            book.setAuthorName(temp.getString("authorName"));
            book.setCollectNum(temp.getInt("collectNum"));
            book.setCreateTime(temp.getString("createTime"));
            book.setDescription(temp.getString("description"));
            book.setHot(temp.getInt("hot"));
            book.setName(temp.getString("name"));
            book.setReadUrl(temp.getString("readUrl"));
            book.setSmallIcon(temp.getString("smallIcon"));
            book.setTag(temp.getString("tag"));
            book.setTips1(temp.getString("tips1"));
        }
        return book;
    }

    /**
     * 小说搜索结果的序列化
     */
    public static List<Book> json2SearchBookItemList(String json) throws Exception {
        // Maps the search response keys author, text and url onto authorName, description and
        // readUrl. Each entry must carry all seven keys read here, or the whole call throws.
        JSONObject jsonObject = new JSONObject(json);
//        搜索得到的结果->得到的书结果集合(此时得到的是json格式的)。
        List<Book> list = new ArrayList<Book>();
        JSONArray ja = jsonObject.getJSONArray("data");
//        将json格式的书结果集合序列化成Book对象的集合，因为id和name是必须字段这里直接做调用。
        if (ja != null) {
            for (int i = 0, n = ja.length(); i < n; i++) {
                JSONObject jo = ja.getJSONObject(i);
                Book item = new Book();
                item.setAuthorName(jo.getString("author"));
                // Search results carry no collect count, so it is set to 0 for every item.
                item.setCollectNum(0);
                item.setDescription(jo.getString("text"));
                item.setId(jo.getLong("id"));
                item.setName(jo.getString("name"));
                item.setReadUrl(jo.getString("url"));
                item.setSmallIcon(jo.getString("smallIcon"));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * whoId is the other party in the conversation and myId is the current user. Together they
     * fill in the receiver, because each entry carries only a sender.
     */
    public static List<Message> json2MessagePoList(String json, int whoId, int myId) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Message> msgPoList = new ArrayList<Message>();
        JSONObject jo = new JSONObject(json);
        JSONArray chatListArr = jo.getJSONArray("data");
        if (chatListArr != null) {
            for (int i = 0, n = chatListArr.length(); i < n; i++) {
                Message msgPo = new Message();
                JSONObject chatJson = chatListArr.getJSONObject(i);
                // When "senderId" is absent, the message is treated as coming from whoId.
                msgPo.setSender(chatJson.optInt("senderId", whoId));
                // The receiver is the opposite party. With whoId=7 and myId=3, a senderId of 7
                // gives receiver 3, and a senderId of 3 gives receiver 7.
                if (msgPo.getSender() == whoId) {
                    msgPo.setReceiver(myId);
                } else {
                    msgPo.setReceiver(whoId);
                }

                // "time" is taken as epoch milliseconds. DateFormat.format accepts a Number, so 0
                // prints as "1970-01-01 00:00:00" when the default time zone is UTC.
                long time = chatJson.getLong("time");
                msgPo.setSendTime(sdf.format(time));
                msgPo.setText(chatJson.getString("msg"));

                msgPo.setServerId(chatJson.getInt("id"));
                msgPoList.add(msgPo);
            }
        }
        return msgPoList;
    }

    /**
     * Parses a single pushed message whose top-level "id" is the sender and whose "chatId" is the
     * server message id. The receiver is always myId.
     */
    public static Message json2MessagePoSingle(String json, int myId) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject chatJson = new JSONObject(json);
        Message msgPo = new Message();
        msgPo.setSender(chatJson.getInt("id"));

        msgPo.setReceiver(myId);
        msgPo.setText(chatJson.getString("msg"));
        msgPo.setServerId(chatJson.getInt("chatId"));

        long time = chatJson.getLong("time");
        msgPo.setSendTime(sdf.format(time));
        return msgPo;
    }

    /**
     * Builds one summary per conversation. friendId becomes whoId, chatId becomes newIndex, and
     * msg and time describe the newest message.
     */
    public static List<MessageSort> json2MsgSortList(String json) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<MessageSort> msgPoList = new ArrayList<MessageSort>();
        JSONObject jo = new JSONObject(json);
        JSONArray chatListArr = jo.getJSONArray("data");
        if (chatListArr != null) {
            for (int i = 0, n = chatListArr.length(); i < n; i++) {
                MessageSort msgPo = new MessageSort();
                JSONObject chatJson = chatListArr.getJSONObject(i);
                msgPo.setWhoId(chatJson.getInt("friendId"));
                msgPo.setNewIndex(chatJson.getInt("chatId"));

                msgPo.setUpdateText(chatJson.getString("msg"));
                long time = chatJson.getLong("time");
                // Formatted the same way as in json2MessagePoList: time is in milliseconds and
                // rendered in the default time zone.
                msgPo.setUpdateTime(sdf.format(time));
                msgPoList.add(msgPo);
            }
        }
        return msgPoList;
    }

    /**
     * Reads the "rooms" array. Each room supplies its id and its member count "num", and both are
     * required.
     */
    public static List<ChatRoomItem> json2ChatRoomItemList(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        List<ChatRoomItem> list = new ArrayList<ChatRoomItem>();
        JSONArray ja = jsonObject.getJSONArray("rooms");
        if (ja != null) {
            for (int i = 0, n = ja.length(); i < n; i++) {
                JSONObject jo = ja.getJSONObject(i);
                ChatRoomItem item = new ChatRoomItem();
                item.setSumPeople(jo.getInt("num"));
                item.setChatRoomId(jo.getInt("id"));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Converts every element with json2BookV3. An element that is not an object throws and drops
     * the whole list.
     */
    public static List<BookV3> json2BookV3List(JSONArray ja) throws Exception {
        //        将json数组序列化成Book实体类的List
        List<BookV3> list = new ArrayList<BookV3>();
        for (int i = 0, n = ja.length(); i < n; i++) {
            list.add(json2BookV3(ja.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Every field is optional. Keys are checked with has() or read with opt*, so an empty object
     * yields a BookV3 with default values. A key that is present but has the wrong type still
     * throws from get*.
     */
    public static BookV3 json2BookV3(JSONObject json) throws JSONException {
        BookV3 book = new BookV3();
        if (json.has("author")) {
            book.setAuthorName(json.getString("author"));
        }
        if (json.has("id")) {
            book.setId(json.getLong("id"));
        }
        if (json.has("img")) {
            book.setImg(json.getString("img"));
        }
        if (json.has("name")) {
            book.setBookName(json.getString("name"));
        }
        if (json.has("tag1")) {
            book.setTag1(json.getString("tag1"));
        }
        if (json.has("tag2")) {
            book.setTag2(json.getString("tag2"));
        }
        if (json.has("text")) {
            book.setIntroduce(json.getString("text"));
        }
        if (json.has("url")) {
            book.setReadURL(json.getString("url"));
        }
        if (json.has("collectNum")) {
            book.setCollectNum(json.getInt("collectNum"));
        }
        if (json.has("hasCollect")) {
            book.setHasCollect(json.getBoolean("hasCollect"));
        }
        // "score" defaults to 0 and "hasscore" (lowercase, as sent) defaults to false when absent.
        book.setScore(json.optDouble("score", 0));
        book.setHasScore(json.optBoolean("hasscore", false));
        book.setUpdated(json.optString("updated"));
        book.setLastChapter(json.optString("lastChapter"));
        book.setBid(json.optString("bid"));

        // isSerial is stored both as a boolean and as a state code: true maps to 1 and false maps
        // to 2. When the key is absent, neither is set.
        if (json.has("isSerial")) {
            boolean res = json.getBoolean("isSerial");
            book.setSerial(res);
            book.setnSerialState(res ? 1 : 2);
        }
        book.setChapterURL(json.optString("chapter"));
        book.setReadbookURL(json.optString("readbook"));

        // The rooms value is passed as text to GsonUtil for parsing into RoomsBean objects. If
        // Gson rejects it with JsonSyntaxException, the trace is printed and the empty list
        // created here is set instead.
        if (json.has("rooms")) {
            List<BookV3.RoomsBean> info = new ArrayList<BookV3.RoomsBean>();
            try {
                info = GsonUtil.jsonToArrayList(json.getString("rooms"), BookV3.RoomsBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            book.setRooms(info);
        }
        return book;
    }

    /**
     * The "shudans" array is required. Each element is parsed by json2ShuDan, so one malformed
     * list fails the whole call.
     */
    public static List<ShuDan> json2ShuDanList(JSONObject json) throws Exception {
        List<ShuDan> sdList = new ArrayList<ShuDan>();
        JSONArray shudans = json.getJSONArray("shudans");
        for (int i = 0, n = shudans.length(); i < n; i++) {
            sdList.add(json2ShuDan(shudans.getJSONObject(i)));
        }
        return sdList;
    }

    /**
     * title, authorId, id and "Content" (capitalised as sent) are required. The other fields are
     * optional.
     */
    public static ShuDan json2ShuDan(JSONObject json) throws JSONException {
        ShuDan sd = new ShuDan();
        sd.setName(json.getString("title"));
        sd.setAuthorId(json.getInt("authorId"));
        sd.setId(json.getInt("id"));
        sd.setDesc(json.getString("Content"));
        sd.setPublish(json.optBoolean("publish", false));
        sd.setCollectConut(json.optInt("collectNum", 0));
        sd.setCollect(json.optBoolean("hasCollect", false));

        // The item array key is "SdList". When it is missing, the list is set to an empty list
        // rather than left unset.
        JSONArray ja = json.optJSONArray("SdList");
        List<ShuDanItem> list = new ArrayList<ShuDanItem>();
        if (ja != null) {
            for (int i = 0, n = ja.length(); i < n; i++) {
                list.add(json2ShuDanItem(ja.getJSONObject(i)));
            }
        }
        sd.setSDList(list);

        JSONObject user = json.optJSONObject("user");

        // When a "user" object is present, its uid replaces the authorId read above. A user object
        // without "uid" resets authorId to 0.
        if (user != null) {
            sd.setAuthorIcon(user.optString("icon"));
            sd.setAuthorName(user.optString("name"));
            sd.setAuthorId(user.optInt("uid"));
        }
        return sd;
    }

    /**
     * bookId and "comment" (the recommendation reason) are required. Image, name and author are
     * copied only when present.
     */
    public static ShuDanItem json2ShuDanItem(JSONObject json) throws JSONException {
        ShuDanItem item = new ShuDanItem();
        item.setBookId(json.getLong("bookId"));
        item.setRecommndReason(json.getString("comment"));
        if (json.has("img")) {
            item.setImg(json.getString("img"));
        }
        if (json.has("name")) {
            item.setBookName(json.getString("name"));
        }
        if (json.has("author")) {
            item.setAuthorName(json.getString("author"));
        }
        return item;
    }

    /**
     * Maps each entry of "data" to a chat row. Title, chat id and chat time are always set to "",
     * and level defaults to 1 when absent.
     */
    public static List<ChatItemVo> json2ChatVoList(String json) throws Exception {
        List<ChatItemVo> chatList = new ArrayList<ChatItemVo>();
        JSONObject jo = new JSONObject(json);
        JSONArray chatListArr = jo.getJSONArray("data");
        if (chatListArr != null) {
            for (int i = 0, n = chatListArr.length(); i < n; i++) {
                ChatItemVo vo = new ChatItemVo();
                JSONObject chatJson = chatListArr.getJSONObject(i);
                vo.setText(chatJson.optString("msg"));
                vo.setUserId(chatJson.optInt("uid"));
                vo.setTitle("");
                vo.setMsgType(chatJson.optInt("msgType"));

                vo.setName(chatJson.optString("name"));
                vo.setChatId("");
                vo.setIcon(chatJson.optString("icon"));
                vo.setChatTime("");
                vo.setLevel(chatJson.optInt("level", 1));
                chatList.add(vo);
            }
        }
        return chatList;
    }

    /**
     * Each request needs uid, icon, name and msg. requestType is fixed at 0 for every entry built
     * here.
     */
    public static List<FriendRequestItemVo> json2NewFriendsVoList(String json) throws Exception {
        List<FriendRequestItemVo> newsList = new ArrayList<FriendRequestItemVo>();
        JSONObject jo = new JSONObject(json);
        JSONArray chatListArr = jo.getJSONArray("data");
        if (chatListArr != null) {
            for (int i = 0, n = chatListArr.length(); i < n; i++) {
                FriendRequestItemVo vo = new FriendRequestItemVo();
                JSONObject chatJson = chatListArr.getJSONObject(i);
                vo.setUserId(chatJson.getInt("uid"));
                vo.setUserImg(chatJson.getString("icon"));
                vo.setUserName(chatJson.getString("name"));

                vo.setMsg(chatJson.getString("msg"));
                vo.setRequestType(0);
                newsList.add(vo);
            }
        }
        return newsList;
    }

    /**
     * Unlike its neighbours, this method expects the input to be a top-level JSON array. The "sex"
     * value, or "" when absent, is stored in the msg field.
     */
    public static List<FriendRequestItemVo> json2TuijianVoList(String json) throws Exception {
        List<FriendRequestItemVo> newsList = new ArrayList<FriendRequestItemVo>();
        JSONArray chatListArr = new JSONArray(json);
        if (chatListArr != null) {
            for (int i = 0, n = chatListArr.length(); i < n; i++) {
                FriendRequestItemVo vo = new FriendRequestItemVo();
                JSONObject chatJson = chatListArr.getJSONObject(i);
                vo.setUserId(chatJson.getInt("uid"));
                vo.setUserImg(chatJson.getString("icon"));
                vo.setUserName(chatJson.getString("name"));

                vo.setMsg(chatJson.optString("sex"));

                newsList.add(vo);
            }
        }
        return newsList;
    }

    /**
     * Reads the "detail" array into Friend records. needsInfo is set to 0 on each record, and uid,
     * icon and name are required.
     */
    public static List<Friend> json2FriendPoList(String json) throws Exception {
        List<Friend> friendsList = new ArrayList<Friend>();
        JSONObject jo = new JSONObject(json);
        JSONArray chatListArr = jo.getJSONArray("detail");
        if (chatListArr != null) {
            for (int i = 0, n = chatListArr.length(); i < n; i++) {
                Friend po = new Friend();
                JSONObject jo1 = chatListArr.getJSONObject(i);
                po.setUserId(jo1.getInt("uid"));
                po.setNeedsInfo(0);
                po.setUserImg(jo1.getString("icon"));
                po.setUserName(jo1.getString("name"));
                friendsList.add(po);
            }
        }
        return friendsList;
    }

    /**
     * Parses every entry of "detail" but returns only the first. An empty array ends in
     * IndexOutOfBoundsException from get(0).
     */
    public static ChatroomUserItemVo json2FriendChatroomUserItemVo(String json) throws Exception {
        List<ChatroomUserItemVo> userList = new ArrayList<ChatroomUserItemVo>();
        JSONObject jo = new JSONObject(json);
        JSONArray chatListArr = jo.getJSONArray("detail");
        if (chatListArr != null) {
            for (int i = 0, n = chatListArr.length(); i < n; i++) {
                ChatroomUserItemVo po = new ChatroomUserItemVo();
                JSONObject jo1 = chatListArr.getJSONObject(i);
                po.setUserId(jo1.getInt("uid"));
                po.setGuanzhu(jo1.getBoolean("guanzhu"));
                po.setUserImg(jo1.getString("icon"));
                po.setUserName(jo1.getString("name"));
                userList.add(po);
            }
        }

        return userList.get(0);
    }

    /**
     * Same mapping as json2FriendPoList but reads the "data" array. Only the first friend is
     * returned, and an empty array throws IndexOutOfBoundsException.
     */
    public static Friend json2FriendPoSingle(String json) throws Exception {
        List<Friend> friendsList = new ArrayList<Friend>();
        JSONObject jo = new JSONObject(json);
        JSONArray chatListArr = jo.getJSONArray("data");
        if (chatListArr != null) {
            for (int i = 0, n = chatListArr.length(); i < n; i++) {
                Friend po = new Friend();
                JSONObject jo1 = chatListArr.getJSONObject(i);
                po.setUserId(jo1.getInt("uid"));
                po.setNeedsInfo(0);
                po.setUserImg(jo1.getString("icon"));
                po.setUserName(jo1.getString("name"));
                friendsList.add(po);
            }
        }

        return friendsList.get(0);
    }

    /**
     * Reads the array under the key "addFiend", spelled as the response sends it, and returns its
     * first entry. An empty array throws IndexOutOfBoundsException.
     */
    public static Friend json2AddFriendPo(String json) throws Exception {
        List<Friend> friendsList = new ArrayList<Friend>();
        JSONObject jo = new JSONObject(json);
        JSONArray chatListArr = jo.getJSONArray("addFiend");
        if (chatListArr != null) {
            for (int i = 0, n = chatListArr.length(); i < n; i++) {
                Friend po = new Friend();
                JSONObject jo1 = chatListArr.getJSONObject(i);
                po.setUserId(jo1.getInt("uid"));
                po.setNeedsInfo(0);
                po.setUserImg(jo1.getString("icon"));
                po.setUserName(jo1.getString("name"));
                friendsList.add(po);
            }
        }
        return friendsList.get(0);
    }

    /**
     * Reads a flat recommendation object using opt* only, so missing keys give "" or 0 instead of
     * an exception. Here novelName is the book name and picUrl is the background image.
     */
    public static Tuishu json2TuishuV4(JSONObject json) throws JSONException {
        Tuishu ts = new Tuishu();

        ts.setAuthorName(json.optString("authorName"));
        ts.setId(json.optInt("id"));
        ts.setBookId(json.optLong("novelId"));
        ts.setBookName(json.optString("novelName"));
        ts.setOrder(json.optInt("order"));
        ts.setBgImg(json.optString("picUrl"));

        ts.setTjContent(json.optString("text"));
        ts.setTjName(json.optString("tjName"));

        ts.setReadURL(json.optString("url"));
        return ts;
    }

    /**
     * Unlike json2TuishuV4, the recommendation lives in a nested "info" object and the book in a
     * "book" object. Both objects and all of their fields read here are required. Only the agree
     * flag and number are optional, defaulting to false and 0.
     */
    public static Tuishu json2Tuishu(JSONObject json) throws Exception {
        Tuishu ts = new Tuishu();
        ts.setAgree(json.optBoolean("agree", false));
        ts.setNumber(json.optInt("number", 0));

        JSONObject tmp = json.getJSONObject("info");

        ts.setId(tmp.getInt("id"));
        ts.setBookId(tmp.getLong("novelId"));
        ts.setBookName(tmp.getString("novelName"));
        ts.setAuthorName(tmp.getString("authorName"));
        ts.setOrder(tmp.getInt("order"));
        ts.setBgImg(tmp.getString("picUrl"));
        ts.setTjContent(tmp.getString("text"));
        ts.setTjName(tmp.getString("tjName"));
        ts.setTjTime(tmp.getString("tjTime"));

        // tmp is reused for the "book" object. Its "text" becomes the book introduction, while the
        // "text" in info above was the recommendation content.
        tmp = json.getJSONObject("book");
        ts.setBookIcon(tmp.getString("img"));
        ts.setBookTag1(tmp.getString("tag1"));
        ts.setBookTag2(tmp.getString("tag2"));
        ts.setBookIntroduce(tmp.getString("text"));
        ts.setReadURL(tmp.getString("url"));
        return ts;
    }

    /**
     * agree, authorId, commentNum, content, id and title are required. roomId and time fall back
     * to 0.
     */
    public static HuaTi json2HuaTi(JSONObject json) throws JSONException {
        HuaTi huaTi = new HuaTi();
        huaTi.setAgree(json.getInt("agree"));
        huaTi.setAuthorId(json.getInt("authorId"));
        huaTi.setCommentNum(json.getInt("commentNum"));
        huaTi.setContent(json.getString("content"));
        huaTi.setId(json.getInt("id"));
        huaTi.setTitle(json.getString("title"));
        huaTi.setRoomId(json.optInt("roomId"));
        huaTi.setTimestamp(json.optLong("time"));
        return huaTi;
    }

    public static TopicV3 json2TopicV3(JSONObject comment) throws Exception {
        TopicV3 topic = new TopicV3();
        return topic;
    }

    /**
     * Copies exactly the first six integers of the array, which the name orders as year, month,
     * day, hour, minute and second. [1,2,3,4,5,6,7] gives {1,2,3,4,5,6}, and an array shorter than
     * six throws JSONException.
     */
    public static int[] jsonArr2YYMMDDHHmmss(JSONArray ja) throws Exception {
        int[] time = new int[6];
        for (int i = 0; i < time.length; i++) {
            time[i] = ja.getInt(i);
        }
        return time;
    }

    /**
     * Every field is optional. The admin's icon, name and uid are filled only when an "admin"
     * object is present, and tag1 is read as an int.
     */
    public static ChatRoomVo json2ChatRoomVo(JSONObject json) throws JSONException {
        ChatRoomVo chatRoomVo = new ChatRoomVo();
        chatRoomVo.setBookId(json.optLong("bookId"));
        chatRoomVo.setCreateType(json.optString("createType"));
        chatRoomVo.setId(json.optInt("id"));
        chatRoomVo.setImg(json.optString("img"));
        chatRoomVo.setName(json.optString("name"));
        chatRoomVo.setTag1(json.optInt("tag1"));
        JSONObject admin = json.optJSONObject("admin");
        if (admin != null) {
            chatRoomVo.setAdminIcon(admin.optString("icon"));
            chatRoomVo.setAdminName(admin.optString("name"));
            chatRoomVo.setAdminUid(admin.optInt("uid"));
        }
        return chatRoomVo;
    }

    /**
     * The counts and the timestamp default to 0 and hasAgree defaults to false. "user" and
     * "replyList" must be present.
     */
    public static FloorVo json2FloorVo(JSONObject data) throws JSONException {
        FloorVo floor = new FloorVo();
        floor.setAgree(data.optInt("agree", 0));
        floor.setContent(data.optString("content"));
        floor.setId(data.optInt("id"));
        floor.setTitle(data.optString("title"));
        floor.setHasAgree(data.optBoolean("hasAgree", false));
        floor.setCommentNum(data.optInt("commentNum", 0));
        floor.setReplyNum(data.optInt("replyNum", 0));
        floor.setTimestamp(data.optLong("time", 0));

        // The floor owner's fields are read without a null check, so input without a "user" object
        // fails with NullPointerException.
        JSONObject user = data.optJSONObject("user");
        floor.setCzIcon(user.optString("icon"));
        floor.setCzName(user.optString("name"));
        floor.setCzUid(user.optInt("uid"));

        JSONArray replyJa = data.getJSONArray("replyList");
        List<Reply> replyList = new ArrayList<Reply>();
        // The floor owner and floor id are copied into every reply. These floor fields must
        // therefore be set before this loop runs.
        for (int j = 0; j < replyJa.length(); j++) {
            JSONObject replyJs = replyJa.getJSONObject(j);
            Reply reply = json2Reply(replyJs);
            reply.setCzUid(floor.getCzUid());
            reply.setCzName(floor.getCzName());
            reply.setCommentId(floor.getId());
            replyList.add(reply);
        }
        floor.setReplyList(replyList);
        return floor;
    }

    /**
     * "rname" holds the user who wrote the reply and "tname" holds the user being replied to. Both
     * objects and their icon, name and uid are required, and only time is optional.
     */
    public static Reply json2Reply(JSONObject json) throws JSONException {
        Reply reply = new Reply();
        reply.setContent(json.getString("content"));
        reply.setId(json.getInt("id"));
        reply.setTime(json.optLong("time", 0));
        JSONObject user = json.getJSONObject("rname");
        reply.setReplyIcon(user.getString("icon"));
        reply.setReplyName(user.getString("name"));
        reply.setReplyUid(user.getInt("uid"));
        user = json.getJSONObject("tname");
        reply.setTargetIcon(user.getString("icon"));
        reply.setTargetName(user.getString("name"));
        reply.setTargetUid(user.getInt("uid"));
        return reply;
    }

    /**
     * Takes the first element of the "detail" array. An empty array throws JSONException, and a
     * non-object element throws ClassCastException at the cast.
     */
    public static UserinfoVo json2OtherUser(String str) throws JSONException {
        JSONObject jo = new JSONObject(str);
        JSONArray jsonArray = jo.getJSONArray("detail");
        jo = (JSONObject) jsonArray.get(0);

        UserinfoVo info = new UserinfoVo();
        info.setDongtai(jo.optString("dongtai"));
        info.setGuanzhudu(jo.optInt("guanzhudu", 0));
        // The response's "guanzhu" flag is stored as meGuanzhu, and it defaults to false.
        info.setMeGuanzhu(jo.optBoolean("guanzhu", false));
        info.setFrom(jo.optString("from"));
        info.setRemark(jo.optString("remark"));
        // Only uid and name are required here. The remaining profile fields fall back to "" or 0.
        info.setUserId(jo.getInt("uid"));
        info.setUserName(jo.getString("name"));
        info.setUserImg(jo.optString("icon"));

        return info;
    }


    /**
     * Follow-list entries carry the avatar under "img" rather than "icon". All three fields are
     * required.
     */
    public static UserinfoVo json2FollowUser(JSONObject jsonObject) throws JSONException {
        UserinfoVo info = new UserinfoVo();
        info.setUserImg(jsonObject.getString("img"));
        info.setUserId(jsonObject.getInt("uid"));
        info.setUserName(jsonObject.getString("name"));
        return info;
    }

    /**
     * Reads "msglist". Only each message's id is required, and every other field falls back to 0
     * or "".
     */
    public static List<SystemMessageVo> json2SystemMessageVoList(String json) throws Exception {
        List<SystemMessageVo> chatList = new ArrayList<SystemMessageVo>();
        JSONObject jo = new JSONObject(json);
        JSONArray chatListArr = jo.getJSONArray("msglist");
        if (chatListArr != null) {
            for (int i = 0, n = chatListArr.length(); i < n; i++) {
                SystemMessageVo vo = new SystemMessageVo();
                JSONObject chatJson = chatListArr.getJSONObject(i);
                vo.setAction(chatJson.optInt("action"));
                vo.setContext(chatJson.optString("context"));
                vo.setId(chatJson.getInt("id"));
                vo.setLink(chatJson.optString("link"));
                vo.setPicUrl(chatJson.optString("picUrl"));
                vo.setTarget(chatJson.optInt("target"));
                vo.setTitle(chatJson.optString("title"));
                vo.setType(chatJson.optInt("type"));
                chatList.add(vo);
            }
        }
        return chatList;
    }


    /**
     * Each "agreeList" entry must carry a "comment" object, but only that object's content is
     * used, and it becomes "" when the content is absent. targetId, time, type, whoName and whoUid
     * are also required.
     */
    public static List<LikeMeItemVo> json2LikeMeItemVoList(String json) throws Exception {
        List<LikeMeItemVo> chatList = new ArrayList<LikeMeItemVo>();
        JSONObject jo = new JSONObject(json);
        JSONArray chatListArr = jo.getJSONArray("agreeList");
        if (chatListArr != null) {
            for (int i = 0; i < chatListArr.length(); i++) {
                LikeMeItemVo vo = new LikeMeItemVo();
                JSONObject chatJson = chatListArr.getJSONObject(i);
                vo.setSourceContent(chatJson.getJSONObject("comment").optString("content"));
                vo.setSourceId(chatJson.getInt("targetId"));
                vo.setTime(chatJson.getLong("time"));
                vo.setType(chatJson.getString("type"));
                vo.setWhoName(chatJson.getString("whoName"));
                vo.setWhoUid(chatJson.getInt("whoUid"));
                chatList.add(vo);
            }
        }
        return chatList;
    }

    /**
     * Applies the same mapping as one element of json2ChatVoList, but to a single top-level
     * object. Title, chat id and chat time are "" and level defaults to 1.
     */
    public static ChatItemVo json2ChatVoSingle(String json) throws Exception {
        ChatItemVo vo = new ChatItemVo();
        JSONObject jsonObject = new JSONObject(json);
        vo.setText(jsonObject.optString("msg"));
        vo.setMsgType(jsonObject.optInt("msgType"));

        vo.setUserId(jsonObject.optInt("uid"));

        vo.setTitle("");

        vo.setName(jsonObject.optString("name"));
        vo.setChatId("");
        vo.setIcon(jsonObject.optString("icon"));
        vo.setChatTime("");

        vo.setLevel(jsonObject.optInt("level", 1));
        return vo;
    }
}
