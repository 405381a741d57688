/*
 * Builds the chapter list and chapter content URLs from the build-config server host, and a signed
 * identity query string.
 */
package com.talmero.booktime.bookdetail;

import com.talmero.booktime.comm.StringUtil;

public class BookApi {

    public static final String BASE = "http://" + com.talmero.booktime.BuildConfig.SERVER_HOST + ":18081/";

    public static final String CHAPTER_LIST = "chatapp/intf/yuewen/chapter.go";

    public static final String CHAPTER_CONTENT = "chatapp/intf/yuewen/content.go";

    public static String getChapterListUrl(){
        return BASE+CHAPTER_LIST;
    }

    public static String getChapterContentUrl(){
        return BASE + CHAPTER_CONTENT;
    }

    public static String getIdentifyInfo() {
        StringBuilder sb = new StringBuilder();
        String account = "ACCOUNT_PLACEHOLDER";

        sb.append("account=").append(StringUtil.encode(account));

        long time = System.currentTimeMillis()/1000;
        String timestamp = String.valueOf(time);
        sb.append("&timestamp=").append(StringUtil.encode(timestamp));

        // The sign is the MD5 of the account, the literal v1 and the timestamp joined with no
        // separators, uppercased after hashing; the raw values are hashed, not the encoded ones.
        String sign = StringUtil.MD5(account + "v1" + timestamp);
        sb.append("&sign=").append(sign.toUpperCase());

        return sb.toString();
    }
}
