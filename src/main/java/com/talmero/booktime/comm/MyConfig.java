/*
 * Stores per-user settings in a SharedPreferences file named after the saved user's id. These
 * cover automatic chapter subscription, the last chosen server, a reading position per book,
 * reader display and behavior options, and the last book read stored as JSON. The single enum
 * instance reads the id from the locally saved user info on first access. Calling loadUserConfig
 * again rebinds every getter and setter to the file of whichever user is saved at that moment.
 * Each setter writes one key with apply, and each getter supplies a default for an unset key.
 */
package com.talmero.booktime.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.talmero.booktime.base.BaseApplication;
import com.talmero.booktime.bookdetail.readbook.BookRecordBean;
import com.talmero.booktime.bookdetail.readbook.PageMode;
import com.talmero.booktime.bookdetail.readbook.PageStyle;
import com.talmero.booktime.bookdetail.readbook.ScreenUtils;
import com.talmero.booktime.bookdetail.readbook.TextSpace;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.entity.vo.BookV3;
import com.chemanman.lib_mgson.MGson;

import org.json.JSONObject;

/**
 * 存储用户的配置信息
 * 用户所有行为相关的
 */
public enum MyConfig {
    INSTANCE;

    public static final String[] SERVER_HOST_ITEMS = {"InnerServerDefault","InnerServer228","InnerServer8","CheckServer","OuterServer"};

    //服务器配置
    private static String KEY_AUTO_SUBSCRIBE = "autoSubscribe";//自动订阅
    private static String KEY_SERVER_HOST = "server_host";//最后一次使用的服务器地址
    private static String KEY_BOOK_CHAPTER_ = "lastReadBookChapter";//最后一次阅读章节
    SharedPreferences preferences;
    /**
     * Starts at 0 and is only overwritten when the saved user info has a uid, so with no user
     * saved the file is named 0. A later reload without a uid keeps the previous value.
     */
    private int userId;

    MyConfig() {
        loadUserConfig();
    }

    public void loadUserConfig(){
        JSONObject obj = LocalFileUtil.INSTANCE.getUserInfo();
        if (obj != null && obj.has("uid")) {
            userId = obj.optInt("uid");
        }
        // The file name is the id as a string, so uid 123 gives a file named 123 and each user's
        // settings stay apart.
        preferences = BaseApplication.getInstance().getSharedPreferences(String.valueOf(userId),
                Context.MODE_PRIVATE);
    }

    public int getUserId() {
        return userId;
    }

    public boolean getChapterAutoSubscribe() {
        return preferences.getBoolean(KEY_AUTO_SUBSCRIBE, false);
    }

    public void setChapterAutoSubscribe(boolean auto){
        Editor editor = preferences.edit();
        editor.putBoolean(KEY_AUTO_SUBSCRIBE,auto);
        editor.apply();
    }

    /**
     * 获取最后一次使用的服务器地址
     */
    public String getLastHost(){
        // Returns null rather than an empty string when no server has been saved.
        return preferences.getString(KEY_SERVER_HOST,null);
    }

    public void setLastHost(String serverName){
        Editor editor = preferences.edit();
        editor.putString(KEY_SERVER_HOST,serverName);
        editor.apply();
    }

    public void setLastReadBookChapter(long bookId,int chapterId,int offset){
        Editor editor = preferences.edit();
        // The position is stored under the book id itself as the key, with chapter and offset
        // joined by a comma. For example, book 42 at chapter 7, offset 350 is stored as key 42
        // with value 7,350.
        editor.putString(String.valueOf(bookId),chapterId+","+offset);
        editor.apply();
    }

    public int[] getLastReadBookChapter(long bookId){
        // Defaults to chapter 0, offset 0 and is replaced only when both parts parse. A missing
        // key, or a malformed value such as 7 or 7,x, therefore also yields {0,0}.
        int[] lastReadChapter = new int[]{0,0};
        String reader = preferences.getString(String.valueOf(bookId),null);
        if (reader != null){
            try {
                String[] intages = reader.split(",");
                lastReadChapter = new int[]{Integer.parseInt(intages[0]),Integer.parseInt(intages[1])};
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return lastReadChapter;
    }

    /**
     * 获取上次阅读的书籍记录,没有记录时返回null
     */
    public BookRecordBean getLastReadBook(long bookId){
        // Reads the same comma-joined value as getLastReadBookChapter. A stored 7,350 for book 42
        // gives a record for book 42, chapter 7, offset 350, while a missing or unparsable value
        // gives null.
        BookRecordBean b = null;
        String reader = preferences.getString(String.valueOf(bookId),null);
        if (reader != null){
            try {
                String[] intages = reader.split(",");
                b = new BookRecordBean(bookId, Integer.parseInt(intages[0]), Integer.parseInt(intages[1]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /*----------------阅读器本地配置------------------*/
    public static final String SHARED_READ_BG = "shared_read_bg";
    /**
     * These reader keys live in the same per-user file as the values above.
     */
    public static final String SHARED_READ_BRIGHTNESS = "shared_read_brightness";
    public static final String SHARED_READ_IS_BRIGHTNESS_AUTO ="shared_read_is_brightness_auto";
    public static final String SHARED_READ_TEXT_SIZE = "shared_read_text_size";
    public static final String SHARED_READ_IS_TEXT_DEFAULT = "shared_read_text_default";
    public static final String SHARED_READ_PAGE_MODE = "shared_read_mode";
    public static final String SHARED_READ_NIGHT_MODE = "shared_night_mode";
    public static final String SHARED_READ_VOLUME_TURN_PAGE = "shared_read_volume_turn_page";
    public static final String SHARED_READ_FULL_SCREEN = "shared_read_full_screen";
    public static final String SHARED_READ_CONVERT_TYPE = "shared_read_convert_type";//是否简体
    public static final String SHARED_READ_TEXTSPACE = "shared_read_text_space";//字间距
    public static final String SHARED_READ_HUYAN = "shared_read_huyan";//护眼
    public static final String SHARED_READ_SHOW_ADV = "shared_read_show_adv";
    public static final String SHARED_READ_CONTINUE = "shared_read_last_continue";//最后一次阅读的书籍,以便导航阅读

    /**
     * 底色
     */
    public void setPageStyle(PageStyle pageStyle) {
        SharedPreferences.Editor e = preferences.edit();
        // Stored as the enum ordinal, so reordering the PageStyle constants changes which style an
        // already saved value selects; setPageMode stores PageMode the same way.
        e.putInt(SHARED_READ_BG, pageStyle.ordinal());
        e.apply();
    }

    /**
     * 亮度
     */
    public void setBrightness(int progress) {
        SharedPreferences.Editor e = preferences.edit();
        e.putInt(SHARED_READ_BRIGHTNESS, progress);
        e.apply();
    }

    /**
     * 自动亮度
     */
    public void setAutoBrightness(boolean isAuto) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(SHARED_READ_IS_BRIGHTNESS_AUTO, isAuto);
        e.apply();
    }

    /**
     * 默认的字体
     */
    public void setDefaultTextSize(boolean isDefault) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(SHARED_READ_IS_TEXT_DEFAULT, isDefault);
        e.apply();
    }

    public void setTextSize(int textSize) {
        SharedPreferences.Editor e = preferences.edit();
        e.putInt(SHARED_READ_TEXT_SIZE, textSize);
        e.apply();
    }

    public void setPageMode(PageMode pageMode) {
        SharedPreferences.Editor e = preferences.edit();
        e.putInt(SHARED_READ_PAGE_MODE, pageMode.ordinal());
        e.apply();
    }

    public void setNightMode(boolean isNightMode) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(SHARED_READ_NIGHT_MODE, isNightMode);
        e.apply();
    }

    public int getBrightness() {
        // Unset brightness reads as 40, and automatic brightness defaults to off.
        return preferences.getInt(SHARED_READ_BRIGHTNESS, 40);
    }

    public boolean isBrightnessAuto() {
        return preferences.getBoolean(SHARED_READ_IS_BRIGHTNESS_AUTO, false);
    }

    public int getTextSize() {
        // The default is 16sp converted to pixels for the current screen at the time of reading.
        return preferences.getInt(SHARED_READ_TEXT_SIZE, ScreenUtils.spToPx(16));
    }

    public boolean isDefaultTextSize() {
        return preferences.getBoolean(SHARED_READ_IS_TEXT_DEFAULT, false);
    }

    public int getPageMode() {
        // Returns the raw ordinal rather than a PageMode, defaulting to the ordinal of SIMULATION;
        // getPageStyle likewise defaults to the ordinal of BG_1.
        return preferences.getInt(SHARED_READ_PAGE_MODE, PageMode.SIMULATION.ordinal());
    }

    public int getPageStyle() {
        return preferences.getInt(SHARED_READ_BG, PageStyle.BG_1.ordinal());
    }

    public boolean isNightMode() {
        return preferences.getBoolean(SHARED_READ_NIGHT_MODE, false);
    }

    public void setVolumeTurnPage(boolean isVolumeTurnPage) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(SHARED_READ_VOLUME_TURN_PAGE, isVolumeTurnPage);
        e.apply();
    }

    public boolean isVolumeTurnPage() {
        return preferences.getBoolean(SHARED_READ_VOLUME_TURN_PAGE, false);
    }

    public void setFullScreen(boolean isFullScreen) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(SHARED_READ_FULL_SCREEN, isFullScreen);
        e.apply();
    }

    public boolean isFullScreen() {
        return preferences.getBoolean(SHARED_READ_FULL_SCREEN, false);
    }

    public void setChineseSimplified(boolean isChineseSimplified) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(SHARED_READ_CONVERT_TYPE, isChineseSimplified);
        e.apply();
    }

    public boolean getChineseSimplified() {
        // Unlike the other flags, this one defaults to true when unset.
        return preferences.getBoolean(SHARED_READ_CONVERT_TYPE, true);
    }

    public int getTextSpace() {
        // Holds a TextSpace ordinal written by setTextSpace, and an unset key reads as ordinal 1.
        return preferences.getInt(SHARED_READ_TEXTSPACE, 1);
    }

    public void setTextSpace(TextSpace style) {
        Editor edit = preferences.edit();
        edit.putInt(SHARED_READ_TEXTSPACE, style.ordinal());
        edit.apply();
    }

    public void setHuyan(boolean isHuyan) {
        Editor edit = preferences.edit();
        edit.putBoolean(SHARED_READ_HUYAN, isHuyan);
        edit.apply();
    }

    public boolean getHuyan() {
        return preferences.getBoolean(SHARED_READ_HUYAN,false);
    }

    public void setShowAdv(boolean isShow) {
        Editor edit = preferences.edit();
        edit.putBoolean(SHARED_READ_SHOW_ADV, isShow);
        edit.apply();
    }

    public boolean getShowAdv() {
        return preferences.getBoolean(SHARED_READ_SHOW_ADV,false);
    }

    /**
     * 用于记录最后一次颜阅读的书籍,以便导航阅读
     */
    public void setContinueReadBook(BookV3 book){
        Editor edit = preferences.edit();
        // Passing null stores an empty string, which getContinueReadBook reads as no book.
        String jsonBook = "";
        if (book != null){
            // The list is cleared on the caller's own object before serializing, so its contents
            // are not stored.
            book.setList(null);
            jsonBook = MGson.newGson().toJson(book);
        }
        edit.putString(SHARED_READ_CONTINUE,jsonBook);
        edit.apply();
    }

    /**
     * 获取最后一次阅读的书籍信息
     * Nullable
     */
    public BookV3 getContinueReadBook(){
        BookV3 lastReadBook = null;
        String bookJson = preferences.getString(SHARED_READ_CONTINUE,"");
        // An unset key and a stored empty string both give null.
        if (!TextUtils.isEmpty(bookJson)){
            lastReadBook = MGson.newGson().fromJson(bookJson,BookV3.class);
        }
        return  lastReadBook;
    }
}
