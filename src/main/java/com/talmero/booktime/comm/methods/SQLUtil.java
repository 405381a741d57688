/*
 * Static helpers that turn app objects into rows of one shared SQLite database and rows back into
 * objects, covering friends, chat messages, per-conversation summaries, cached book chapters,
 * bookmarks and game records. Each method builds parallel column-name and value lists, or a where
 * clause, and hands them to the single SQLiteDao held in a static field. Query results come back
 * as typed lists, with the mapping class named by its fully qualified class name. init must run
 * before any other method, because every method reads that shared field. Several methods pair a
 * lookup with an insert or update to give insert-or-update behaviour per key.
 */
package com.talmero.booktime.comm.methods;

import android.content.Context;
import android.text.TextUtils;

import com.talmero.booktime.bookdetail.bean.ShuqianBean;
import com.talmero.booktime.comm.sqlite.SQLiteDao;
import com.talmero.booktime.entity.po.Friend;
import com.talmero.booktime.entity.po.Game;
import com.talmero.booktime.entity.po.Message;
import com.talmero.booktime.entity.po.MessageSort;
import com.talmero.booktime.entity.po.ReadBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keys used here: friends and message summaries by whoId or userId, messages by serverId within a
 * sender/receiver pair, chapters by bid plus ext1, bookmarks by uid, bid, cIndex and pIndex, and
 * games by gameId.
 */
public class SQLUtil {
  private static final String CLASSNAME_READBOOK = "com.talmero.booktime.entity.po.ReadBook";
  private static final String CLASSNAME_MESSAGE = "com.talmero.booktime.entity.po.Message";
  private static final String CLASSNAME_SORT = "com.talmero.booktime.entity.po.MessageSort";
  private static final String TABLE_MESSAGE = "messages";
  private static final String TABLE_SORT = "messagessort";
  private static final String TABLE_READBOOK = "readbook";
  private static final String CLASSNAME_GAME = "com.talmero.booktime.entity.po.Game";
  private static final String CLASSNAME_SHUQIAN = "com.talmero.booktime.bookdetail.bean.ShuqianBean";
  /**
   * Set once by init and shared by every method; while it is null, any other call throws a
   * NullPointerException.
   */
  private static SQLiteDao sqlite;

  /**
   * The null check means repeated calls keep the first instance and ignore later contexts.
   */
  public static void init(Context context) {
    if (sqlite == null) sqlite = SQLiteDao.getInstance(context);
  }

  /**
   * Inserts a placeholder friend row with needsInfo 1, empty name and image, lv 1 and ext1 0, so
   * getFriendsNeedsInfo will return it until updateFriend writes real details.
   */
  public static void addFriendNeedsInfo(int userId) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("userId");
    sortKeys.add("needsInfo");
    sortKeys.add("userName");
    sortKeys.add("userImg");
    sortKeys.add("lv");
    sortKeys.add("ext1");
    sortKeys.add("ext2");

    sortValues.add(userId);
    sortValues.add(1);
    sortValues.add("");
    sortValues.add("");
    sortValues.add(1);
    sortValues.add(0);
    sortValues.add("");
    sqlite.insertData("friends", sortKeys, sortValues);
  }

  /**
   * Keeps only the friends whose ids appear in userIds; the map is used purely as a membership
   * set. For example, with userIds {3, 7} and stored ids 3, 5 and 7, only the row for 5 is
   * deleted.
   */
  public static void deleteFriendHadBeenDeleted(int userIds[]) throws Exception {
    Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    for (int i = 0; i < userIds.length; i++) {
      int key = userIds[i];
      map.put(key, key);
    }
    List<Friend> exist = (List<Friend>) sqlite.queryData("com.talmero.booktime.entity.po.Friend"
      , false, "friends", new String[] { "*" }, null, null, null, null, null, null);
    for (Friend po : exist) {
      // Rows with an id of 0 or below are never deleted here, whatever the input array holds.
      if (po.getUserId().intValue() > 0) {
        if (map.get(new Integer(po.getUserId())) == null) {
          sqlite.deleteData("friends", "userId = " + po.getUserId(), null);
        }
      }
    }
  }

  public static void deleteFriend(int userId) throws Exception {
    sqlite.deleteData("friends", "userId = " + userId, null);
  }

  public static void emptyFriend() throws Exception {
    sqlite.deleteData("friends", null, null);
  }

  /**
   * Returns the first stored row for the id. If there is none, it returns an unsaved Friend with
   * userId 0, a name made of a fixed prefix plus the requested id (42 gives the prefix followed by
   * "42"), and the default photo resource name, so callers always get a non-null object.
   */
  public static Friend getFriendById(int userId) throws Exception {
    List<Friend> exist = (List<Friend>) sqlite.queryData("com.talmero.booktime.entity.po.Friend", false,
      "friends", new String[] { "*" }, "userId = " + userId, null, null, null, null, null);
    Friend po;
    if (exist.size() == 0) {
      po = new Friend();
      po.setUserId(0);
      po.setUserName("好友" + userId);
      po.setUserImg("img_photo_default");
    } else po = exist.get(0);
    return po;
  }

  /**
   * Returns the rows still flagged needsInfo = 1, such as those created by addFriendNeedsInfo.
   */
  public static List<Friend> getFriendsNeedsInfo() throws Exception {
    List<Friend> exist = (List<Friend>) sqlite.queryData("com.talmero.booktime.entity.po.Friend",
      false, "friends", new String[] { "*" }, "needsInfo = 1", null, null, null, null, null);
    return exist;
  }

  /**
   * Stores a fully known friend, so needsInfo is written as 0 and ext1/ext2 get fixed defaults; lv
   * comes from the object rather than the constant 1 used for placeholders.
   */
  public static void addNewFriend(Friend po) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("userId");
    sortKeys.add("needsInfo");
    sortKeys.add("userName");
    sortKeys.add("userImg");
    sortKeys.add("lv");
    sortKeys.add("ext1");
    sortKeys.add("ext2");

    sortValues.add(po.getUserId());
    sortValues.add(0);
    sortValues.add(po.getUserName());
    sortValues.add(po.getUserImg());
    sortValues.add(po.getLv());
    sortValues.add(0);
    sortValues.add("");
    sqlite.insertData("friends", sortKeys, sortValues);
  }

  /**
   * Rewrites only id, needsInfo, name and image for the row matching the object's userId; lv and
   * the ext columns keep their stored values.
   */
  public static void updateFriend(Friend po) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("userId");
    sortKeys.add("needsInfo");
    sortKeys.add("userName");
    sortKeys.add("userImg");

    sortValues.add(po.getUserId());
    sortValues.add(po.getNeedsInfo());
    sortValues.add(po.getUserName());
    sortValues.add(po.getUserImg());
    sqlite.updateData("friends", sortKeys, sortValues, "userId = " + po.getUserId(), null);
  }

  /**
   * groupId is always stored as 0. The returned value is whatever SQLiteDao.insertData reports,
   * which the caller treats as the local client id.
   */
  public static long insertMessage(Message po) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("serverId");
    sortKeys.add("groupId");
    sortKeys.add("sender");
    sortKeys.add("receiver");
    sortKeys.add("sendTime");
    sortKeys.add("text");
    sortValues.add(po.getServerId());
    sortValues.add(0);
    sortValues.add(po.getSender());
    sortValues.add(po.getReceiver());
    sortValues.add(po.getSendTime());
    sortValues.add(po.getText());
    long clientId = sqlite.insertData(TABLE_MESSAGE, sortKeys, sortValues);
    return clientId;
  }

  /**
   * Removes the whole conversation between the two users in both directions, since either one may
   * be the sender.
   */
  public static void deleteMessage(int ownerId, int whoId) throws Exception {
    String wherePart = "(sender=" + ownerId + " and receiver=" + whoId + ") or (receiver=" + ownerId
      + " and sender=" + whoId + ") ";
    sqlite.deleteData(TABLE_MESSAGE, wherePart, null);
  }

  public static void emptyMessage() throws Exception {
    sqlite.deleteData(TABLE_MESSAGE, null, null);
  }

  /**
   * The row is matched on the local id column, not on serverId, so the object must carry the id of
   * an already stored row.
   */
  public static void updateMessage(Message po) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("serverId");
    sortKeys.add("groupId");
    sortKeys.add("sender");
    sortKeys.add("receiver");
    sortKeys.add("sendTime");
    sortKeys.add("text");

    sortValues.add(po.getServerId());
    sortValues.add(0);
    sortValues.add(po.getSender());
    sortValues.add(po.getReceiver());
    sortValues.add(po.getSendTime());
    sortValues.add(po.getText());
    sqlite.updateData(TABLE_MESSAGE, sortKeys, sortValues, "id = " + po.getId(), null);
  }

  /**
   * A message counts as existing when the same serverId is already stored for this pair of users
   * in either direction. In that case it is updated and 0 is returned; otherwise the insert result
   * is returned. Callers can tell the two cases apart only by that value.
   */
  public static long insertOrUpdateMessage(Message msgPo) throws Exception {
    String wherePart =
      "((sender=" + msgPo.getSender() + " and receiver=" + msgPo.getReceiver() + ") or (sender=" + msgPo
        .getReceiver() + " and receiver=" + msgPo.getSender() + ")) and serverId=" + msgPo.getServerId();
    String sortPart = "serverId asc";
    // The row cap only bounds the lookup; any non-empty result switches to the update path.
    String limitPart = "0,20";
    List<Message> exist = (List<Message>) sqlite.queryData(CLASSNAME_MESSAGE, false, TABLE_MESSAGE,
      new String[] { "*" }, wherePart, null, null, null, sortPart, limitPart);
    boolean update = false;
    if (exist.size() > 0) update = true;
    if (update) {
      updateMessage(msgPo);
      return 0;
    } else {
      return insertMessage(msgPo);
    }
  }

  /**
   * Loads a window of up to limitNumber server ids ending at maxServerId for the conversation,
   * oldest first.
   */
  public static List<Message> getMessages(int ownerId, int whoId, int maxServerId, int limitNumber)
    throws Exception {
    // For example, maxServerId 50 and limitNumber 20 give 31 to 50. With maxServerId 10 the start
    // would be -9 and is raised to 0, so the range becomes 0 to 10.
    int minServerId = maxServerId - limitNumber + 1;
    if (minServerId <= 0) minServerId = 0;
    String wherePart = "((sender=" + whoId + " and receiver=" + ownerId + ") or (sender=" + ownerId
      + " and receiver=" + whoId + ")) and (serverId between " + minServerId + " and " + maxServerId + ")";
    String sortPart = "serverId asc";
    List<Message> exist = (List<Message>) sqlite.queryData(CLASSNAME_MESSAGE, false, TABLE_MESSAGE,
      new String[] { "*" }, wherePart, null, null, null, sortPart, null);
    return exist;
  }

  /**
   * Returns the first row of the result, or null when the query yields no rows.
   */
  public static Message getlatestMessage(int ownerId, int whoId) throws Exception {
    String wherePart =
      "(sender=" + whoId + " and receiver=" + ownerId + ") or (sender=" + ownerId + " and receiver=" + whoId
        + ")";
    // Only the max(serverId) aggregate is selected, so the mapped Message is filled from that
    // single column, not from a full row.
    List<Message> exist = (List<Message>) sqlite.queryData(CLASSNAME_MESSAGE, false, TABLE_MESSAGE,
      new String[] { "max(serverId)" }, wherePart, null, null, null, null, null);
    Message po = null;
    if (exist == null || exist.size() == 0) po = null;
    else po = exist.get(0);
    return po;
  }

  public static List<Message> searchMessages(int ownerId, int whoId, String textKey) throws Exception {
    // the search text is bound as an argument, not pasted into the SQL
    String wherePart =
      "((sender=" + whoId + " and receiver=" + ownerId + ") or (sender=" + ownerId + " and receiver=" + whoId
        + ")) and text like ?";
    String sortPart = "serverId desc";
    List<Message> exist = (List<Message>) sqlite.queryData(CLASSNAME_MESSAGE, false, TABLE_MESSAGE,
      new String[] { "*" }, wherePart, new String[] { "%" + textKey + "%" }, null, null, sortPart, null);
    return exist;
  }

  /**
   * Writes every summary column, including whoId. It is reached only through
   * insertOrUpdateMessageSort, when no summary exists yet for that whoId.
   */
  private static void insertMessageSort(MessageSort po) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("whoId");
    sortKeys.add("needsInfo");
    sortKeys.add("whoName");
    sortKeys.add("showImg");
    sortKeys.add("newIndex");
    sortKeys.add("readIndex");
    sortKeys.add("updateText");
    sortKeys.add("updateTime");
    sortValues.add(po.getWhoId());
    sortValues.add(po.getNeedsInfo());
    sortValues.add(po.getWhoName());
    sortValues.add(po.getShowImg());
    sortValues.add(po.getNewIndex());
    sortValues.add(po.getReadIndex());
    sortValues.add(po.getUpdateText());
    sortValues.add(po.getUpdateTime());
    sqlite.insertData(TABLE_SORT, sortKeys, sortValues);
  }

  /**
   * Removes the summary for whoId, then every message between the two users; the summary delete
   * ignores ownerId.
   */
  public static void deleteMessageSort(int ownerId, int whoId) throws Exception {
    sqlite.deleteData(TABLE_SORT, "whoId = " + whoId, null);
    deleteMessage(ownerId, whoId);
  }

  public static void emptyMessageSort() throws Exception {
    sqlite.deleteData(TABLE_SORT, null, null);
  }

  /**
   * Overwrites all summary columns except whoId for the row matching the object's whoId.
   * insertOrUpdateMessageSort calls it with a merged copy of the stored row, so no column is
   * blanked by the merge.
   */
  private static void updateMessageSort(MessageSort po) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("needsInfo");
    sortKeys.add("whoName");
    sortKeys.add("showImg");
    sortKeys.add("newIndex");
    sortKeys.add("readIndex");
    sortKeys.add("updateText");
    sortKeys.add("updateTime");
    sortValues.add(po.getNeedsInfo());
    sortValues.add(po.getWhoName());
    sortValues.add(po.getShowImg());
    sortValues.add(po.getNewIndex());
    sortValues.add(po.getReadIndex());
    sortValues.add(po.getUpdateText());
    sortValues.add(po.getUpdateTime());
    sqlite.updateData(TABLE_SORT, sortKeys, sortValues, "whoId = " + po.getWhoId(), null);
  }

  /**
   * Writes only whoId, needsInfo, newIndex, updateText and updateTime, taken from po and the whoId
   * argument, to the row matched by that whoId. Name, image and readIndex stay as stored.
   */
  public static void updateMessageSort(MessageSort po, int ownerId, int whoId) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("whoId");
    sortKeys.add("needsInfo");
    sortKeys.add("newIndex");
    sortKeys.add("updateText");
    sortKeys.add("updateTime");
    sortValues.add(whoId);
    sortValues.add(po.getNeedsInfo());
    sortValues.add(po.getNewIndex());
    sortValues.add(po.getUpdateText());
    sortValues.add(po.getUpdateTime());
    sqlite.updateData(TABLE_SORT, sortKeys, sortValues, "whoId = " + whoId, null);
  }

  /**
   * Synchronized, so two threads cannot both see no row and insert duplicate summaries through
   * this method. An existing row is merged field by field: only non-null fields of po replace
   * stored values, and the result is written back through the private update.
   */
  public static synchronized void insertOrUpdateMessageSort(MessageSort po) throws Exception {
    List<MessageSort> exist = (List<MessageSort>) sqlite.queryData(CLASSNAME_SORT, false, TABLE_SORT,
      new String[] { "*" }, "whoId = " + po.getWhoId(), null, null, null, null, null);
    boolean update = false;
    if (exist.size() > 0) update = true;
    if (update) {
      MessageSort tempPo = exist.get(0);
      // The stored row starts as the base, so a partial po, such as one carrying only a new
      // updateText and updateTime, keeps the stored name, image and counters.
      if (po.getUpdateTime() != null) tempPo.setUpdateTime(po.getUpdateTime());
      if (po.getUpdateText() != null) tempPo.setUpdateText(po.getUpdateText());
      if (po.getNewIndex() != null) tempPo.setNewIndex(po.getNewIndex());
      if (po.getWhoName() != null) tempPo.setWhoName(po.getWhoName());
      if (po.getNeedsInfo() != null) tempPo.setNeedsInfo(po.getNeedsInfo());
      if (po.getReadIndex() != null) tempPo.setReadIndex(po.getReadIndex());
      if (po.getShowImg() != null) tempPo.setShowImg(po.getShowImg());
      if (po.getWhoId() != null) tempPo.setWhoId(po.getWhoId());
      updateMessageSort(tempPo);
    } else {
      insertMessageSort(po);
    }
  }

  /**
   * A null whoId drops the where clause and returns every summary, newest updateTime first. A
   * value returns at most the rows for that id, in the same order.
   */
  public static List<MessageSort> getMessageSortList(Integer whoId) throws Exception {
    List<MessageSort> exist = (List<MessageSort>) sqlite.queryData(CLASSNAME_SORT, false, TABLE_SORT,
      new String[] { "*" }, whoId == null ? null : "whoId=" + whoId, null, null, null, "updateTime desc",
      null);
    return exist;
  }

  public static List<MessageSort> getMessageSortNeedsInfo() throws Exception {
    List<MessageSort> exist = (List<MessageSort>) sqlite.queryData(CLASSNAME_SORT, false, TABLE_SORT,
      new String[] { "*" }, "needsInfo = 1", null, null, null, null, null);
    return exist;
  }

  /**
   * A summary has unread messages when its newIndex is ahead of readIndex; for example, newIndex
   * 12 with readIndex 9 means three unread.
   */
  public static List<MessageSort> getMessageSortHasNewMessage() throws Exception {
    List<MessageSort> exist = (List<MessageSort>) sqlite.queryData(CLASSNAME_SORT, false, TABLE_SORT,
      new String[] { "*" }, "newIndex>readIndex", null, null, null, null, null);
    return exist;
  }

  /**
   * Setting readIndex to the current newIndex makes the conversation drop out of
   * getMessageSortHasNewMessage.
   */
  public static void setMessageAllRead(int readIndex, int whoId) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("readIndex");
    sortValues.add(readIndex);
    sqlite.updateData(TABLE_SORT, sortKeys, sortValues, "whoId=" + whoId, null);
  }

  /**
   * Creates a chapter row whose content column holds the full subscribed text, keyed by bid plus
   * ext1 as the chapter index.
   */
  public static long insertChapterSubscribed(ReadBook record) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("bid");
    sortKeys.add("ext1");
    sortKeys.add("content");

    sortValues.add(record.getBid());
    sortValues.add(record.getExt1());
    sortValues.add(record.getContent());
    long clientId = sqlite.insertData(TABLE_READBOOK, sortKeys, sortValues);
    return clientId;
  }

  /**
   * Creates a chapter row whose record content is stored in the ext2 column, which holds the
   * preview text, leaving content unset.
   */
  public static long insertChapterPreview(ReadBook record) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("bid");
    sortKeys.add("ext1");
    sortKeys.add("ext2");

    sortValues.add(record.getBid());
    sortValues.add(record.getExt1());
    sortValues.add(record.getContent());
    long clientId = sqlite.insertData(TABLE_READBOOK, sortKeys, sortValues);
    return clientId;
  }

  /**
   * Record content goes to one of two columns, chosen by isNeedSubscribe. When it is false the
   * text goes to content; when true it goes to ext2. Either way, a missing bid/ext1 row is
   * inserted and the insert id is returned, while an existing row has only that one column updated
   * and -1 is returned. Because only one column is touched, a chapter can hold both preview and
   * full text in the same row. Synchronized so that the lookup and the write act together for all
   * callers of this method.
   */
  public static synchronized long insertOrUpdateBookChapter(ReadBook record) throws Exception {
    long msgPo = -1;
    if (!record.isNeedSubscribe()) {
      ReadBook existReadBook = SQLUtil.getReadBookContent(record.getBid(), record.getExt1());
      boolean update = false;
      // Despite the name, update being true here means the row is missing and must be inserted.
      if (existReadBook == null) update = true;
      else {
        update = false;
      }
      if (update) {
        msgPo = SQLUtil.insertChapterSubscribed(record);
      } else {
        List<String> sortKeys = new ArrayList<String>();
        List<Object> sortValues = new ArrayList<Object>();
        sortKeys.add("content");

        sortValues.add(record.getContent());
        // bid and ext1 are bound as arguments, so the match is exact on those two values.
        sqlite.updateData(SQLUtil.TABLE_READBOOK, sortKeys, sortValues,
          "bid=? and ext1=?", new String[] { record.getBid(), record.getExt1() });
      }
      // msgPo stays -1 on the update path, since no new row id exists.
      return msgPo;
    } else {
      ReadBook existReadBook = SQLUtil.getReadBookContent(record.getBid(), record.getExt1());
      boolean update = false;
      if (existReadBook == null) update = true;
      else {
        update = false;
      }
      if (update) {
        msgPo = SQLUtil.insertChapterPreview(record);
      } else {
        List<String> sortKeys = new ArrayList<String>();
        List<Object> sortValues = new ArrayList<Object>();
        sortKeys.add("ext2");

        sortValues.add(record.getContent());
        sqlite.updateData(SQLUtil.TABLE_READBOOK, sortKeys, sortValues,
          "bid=? and ext1=?", new String[] { record.getBid(), record.getExt1() });
      }
      return msgPo;
    }
  }

  //更新正文
  public static void updateReadBook(ReadBook po) throws Exception {
    // Replaces only the content column for the row matching bid and ext1. If no such row exists,
    // nothing is inserted.
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("content");
    sortValues.add(po.getContent());
    sqlite.updateData(TABLE_READBOOK, sortKeys, sortValues, "bid=? and ext1=?",
      new String[] { po.getBid(), po.getExt1() });
  }

  /**
   * 获取章节内容
   */
  public static ReadBook getReadBookContent(String bid, String index) throws Exception {
    String wherePart = "(bid=? and ext1=?) ";
    List<ReadBook> exist =
      (List<ReadBook>) sqlite.queryData(CLASSNAME_READBOOK, false, TABLE_READBOOK, new String[] { "*" },
        wherePart, new String[] { bid, index }, null, null, null, null);
    // When several rows share bid and ext1, the first one returned is used.
    return exist.size() > 0 ? exist.get(0) : null;
  }

  /**
   * @param needSubscribe 是否需要已经订阅
   */
  public static boolean getReadBookContentExist(String bid, String index, boolean needSubscribe)
    throws Exception {
    String wherePart = "(bid=? and ext1=?) ";
    List<ReadBook> exist =
      (List<ReadBook>) sqlite.queryData(CLASSNAME_READBOOK, false, TABLE_READBOOK, new String[] { "*" },
        wherePart, new String[] { bid, index }, null, null, null, null);
    if (exist.size() > 0) {
      ReadBook po = exist.get(0);
      // TextUtils.isEmpty treats null and "" alike, so a row that exists with an empty column
      // still yields false. needSubscribe true checks the preview column ext2; false checks the
      // full content column.
      if (needSubscribe && !TextUtils.isEmpty(po.getExt2())) {
        return true;
      } else if (!needSubscribe && !TextUtils.isEmpty(po.getContent())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same lookup as getReadBookContentExist with needSubscribe false: true only when the full text
   * is present.
   */
  public static boolean getReadBookContentSubscribedExist(String bid, String index) throws Exception {
    String wherePart = "(bid=? and ext1=?) ";
    List<ReadBook> exist =
      (List<ReadBook>) sqlite.queryData(CLASSNAME_READBOOK, false, TABLE_READBOOK, new String[] { "*" },
        wherePart, new String[] { bid, index }, null, null, null, null);
    if (exist.size() > 0) {
      ReadBook po = exist.get(0);
      if (!TextUtils.isEmpty(po.getContent())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same lookup as getReadBookContentExist with needSubscribe true: true only when preview text is
   * stored in ext2.
   */
  public static boolean getReadBookContentPreviewExist(String bid, String index) throws Exception {
    String wherePart = "(bid=? and ext1=?) ";
    List<ReadBook> exist =
      (List<ReadBook>) sqlite.queryData(CLASSNAME_READBOOK, false, TABLE_READBOOK, new String[] { "*" },
        wherePart, new String[] { bid, index }, null, null, null, null);
    if (exist.size() > 0) {
      ReadBook po = exist.get(0);
      if (!TextUtils.isEmpty(po.getExt2())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Collects the chapter indexes (ext1) of this book that have non-empty full content, for example
   * {"1", "3"} when chapter 2 only has a preview.
   */
  public static Set<String> getReadBookContentList(String bid) {

    List<ReadBook> msgList = null;
    try {
      String wherePart = "(bid=?)";
      msgList =
        (List<ReadBook>) sqlite.queryData(CLASSNAME_READBOOK, false, TABLE_READBOOK, new String[] { "*" },
          wherePart, new String[] { bid }, null, null, null, null);
    } catch (Exception e) {
      // A failed query is logged and treated as no rows, so the caller gets an empty set instead
      // of an exception.
      e.printStackTrace();
    }

    Set<String> caches = new HashSet<>();
    if (msgList != null && msgList.size() > 0) {
      for (ReadBook p : msgList) {

        if (!TextUtils.isEmpty(p.getContent())) {
          caches.add(p.getExt1());
        }
      }
    }

    return caches;
  }

  /**
   * Bookmarks for one user and book, newest time first; uid is bound as its decimal string.
   */
  public static List<ShuqianBean> getShuqianList(String bid, int uid) {

    List<ShuqianBean> msgList = null;
    try {
      String wherePart = "bid=? and uid=?";
      msgList =
        (List<ShuqianBean>) sqlite.queryData(CLASSNAME_SHUQIAN, false, "shuqian", new String[] { "*" },
          wherePart, new String[] { bid, String.valueOf(uid) }, null, null, "time desc", null);
    } catch (Exception e) {
      // Here a failure leaves msgList null, so callers must handle a null return as well as an
      // empty list.
      e.printStackTrace();
    }
    return msgList;
  }

  /**
   * Inserts a new row on every call, with no check for an existing bookmark at the same cIndex and
   * pIndex.
   */
  public static long insertShuqian(ShuqianBean shuqianBean) throws Exception {
    List<String> sortKeys = new ArrayList<String>();
    List<Object> sortValues = new ArrayList<Object>();
    sortKeys.add("uid");
    sortKeys.add("bid");
    sortKeys.add("cIndex");
    sortKeys.add("pIndex");
    sortKeys.add("title");
    sortKeys.add("content");
    sortKeys.add("time");
    sortValues.add(shuqianBean.getUid());
    sortValues.add(shuqianBean.getBid());
    sortValues.add(shuqianBean.getCIndex());
    sortValues.add(shuqianBean.getPIndex());
    sortValues.add(shuqianBean.getTitle());
    sortValues.add(shuqianBean.getContent());
    sortValues.add(shuqianBean.getTime());
    return sqlite.insertData("shuqian", sortKeys, sortValues);
  }

  /**
   * Deletes the bookmark at one exact chapter index and position for this user and book; numbers
   * are bound as strings.
   */
  public static void deleteShuqian(int uid, String bid, int cIndex, int pIndex) throws Exception {
    sqlite.deleteData("shuqian", "uid=? and bid=? and cIndex=? and pIndex=?",
      new String[] { String.valueOf(uid), bid, String.valueOf(cIndex), String.valueOf(pIndex) });
  }

  /**
   * Removes every bookmark this user has in the given book.
   */
  public static void deleteShuqianByBid(int uid, String bid) throws Exception {
    sqlite.deleteData("shuqian", "uid=? and bid=?", new String[] { String.valueOf(uid),bid});
  }

  /**
   * Returns the first row with this gameId, or null when none is stored.
   */
  public static Game getGameByGameId(String gameId) throws Exception {
    String wherePart = "(gameId=?)";
    List<Game> exist = (List<Game>) sqlite.queryData(CLASSNAME_GAME, false, "game", new String[] { "*" },
      wherePart, new String[] { gameId }, null, null, null, null);
    return exist.size() > 0 ? exist.get(0) : null;
  }

  /**
   * Looks up by gameId. When a row exists, only version and ext1 are rewritten; otherwise a row is
   * inserted with gameId, version and ext1. Unlike the chapter and summary upserts, this method is
   * not synchronized.
   */
  public static void insertOrUpdateGame(Game game) throws Exception {
    Game po = SQLUtil.getGameByGameId(game.getGameId());
    if (po != null) {
      po.setVersion(game.getVersion());
      po.setExt1(game.getExt1());
      List<String> sortKeys = new ArrayList<String>();
      List<Object> sortValues = new ArrayList<Object>();
      sortKeys.add("version");
      sortKeys.add("ext1");
      sortValues.add(po.getVersion());
      sortValues.add(po.getExt1());
      sqlite.updateData("game", sortKeys, sortValues, "gameId=?", new String[] { po.getGameId() });
    } else {
      List<String> sortKeys = new ArrayList<String>();
      List<Object> sortValues = new ArrayList<Object>();
      sortKeys.add("gameId");
      sortKeys.add("version");
      sortKeys.add("ext1");
      sortValues.add(game.getGameId());
      sortValues.add(game.getVersion());
      sortValues.add(game.getExt1());
      sqlite.insertData("game", sortKeys, sortValues);
    }
  }
}
