package com.talmero.booktime.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * Answers kept on the device: the socket answers of the commands that may be read offline, and
 * the book catalogues. Each get call opens the store; close it after use.
 */
public class RequestCache extends SQLiteOpenHelper {

    private static final String DB_NAME = "request_cache.db";
    private static final String TABLE_SOCKET = "socket_cache";
    private static final String TABLE_BOOK_CATALOG = "book_catalog_cache";

    private final String table;

    private RequestCache(Context context, String table) {
        super(context, DB_NAME, null, 1);
        this.table = table;
    }

    public static RequestCache getSocketCache() {
        return new RequestCache(BaseApplication.getInstance(), TABLE_SOCKET);
    }

    public static RequestCache getBookCatalogCache() {
        return new RequestCache(BaseApplication.getInstance(), TABLE_BOOK_CATALOG);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_SOCKET + "(cacheKey text primary key, value text)");
        db.execSQL("create table if not exists " + TABLE_BOOK_CATALOG + "(cacheKey text primary key, value text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The answer last written for this command and these parameters, or null. */
    public String readCache(String cmd, Map<String, Object> params) {
        return readCache(keyOf(cmd, params));
    }

    public void writeCache(String cmd, Map<String, Object> params, String value) {
        writeCache(keyOf(cmd, params), value);
    }

    public String readCache(String key) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{"value"}, "cacheKey=?",
                new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void writeCache(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("cacheKey", key);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The command with its parameters in key order. uid and sid are left out: the socket adds
     * them to the map only when it sends, so an offline read would never carry them.
     */
    private static String keyOf(String cmd, Map<String, Object> params) {
        Map<String, Object> sorted = new TreeMap<>();
        if (params != null) {
            sorted.putAll(params);
        }
        sorted.remove("uid");
        sorted.remove("sid");
        return cmd + sorted;
    }
}
