/*
 * Runs insert, update, delete and query calls against the database opened by AppSQLiteOpenHelper,
 * through one shared instance returned by getInstance. Column values arrive as parallel key and
 * value lists, and query rows are turned into objects of a named class through its setters. Every
 * data method is synchronized on the instance and gets the database from the helper before use,
 * and insertData and updateData close it afterwards.
 */
package com.talmero.booktime.comm.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SQLiteDao {
    private static SQLiteDao dao;
    private SQLiteDatabase sqLiteDB;
    private AppSQLiteOpenHelper openHelper;

    /**
     * Creates the shared instance and its helper on the first call only; the context passed on any
     * later call is ignored.
     */
    public static SQLiteDao getInstance(Context context) {
        if (dao == null) {
            dao = new SQLiteDao();
            dao.openHelper = new AppSQLiteOpenHelper(context);
        }
        return dao;
    }

    private SQLiteDao() {
        super();
    }

    /**
     * Unlike insertData and updateData, this leaves the database open after deleting. A null
     * whereClause deletes every row in the table.
     */
    public synchronized void deleteData(String table, String whereClause, String[] whereArgs) {
        sqLiteDB = openHelper.getWritableDatabase();
        sqLiteDB.delete(table, whereClause, whereArgs);
    }

    /**
     * keys and values are parallel: values.get(i) is stored under keys.get(i), so values needs at
     * least as many entries as keys. Only String and Integer values are stored, and a value of any
     * other type, null included, leaves its column out. Returns the new row id, or -1 if SQLite
     * rejects the row.
     */
    public synchronized long insertData(String table, List<String> keys, List<Object> values) throws Exception {
        long result = 0;
        sqLiteDB = openHelper.getWritableDatabase();
        ContentValues params = new ContentValues();
        int i = 0;
        while (i < keys.size()) {
            if (values.get(i) instanceof String) params.put(keys.get(i), (String) values.get(i));
            else if (values.get(i) instanceof Integer)
                params.put(keys.get(i), (Integer) values.get(i));
            i++;
        }
        // Passing "id" as the nullColumnHack lets an empty params set still insert a row, with a
        // null id that the integer primary key fills in.
        result = sqLiteDB.insert(table, "id", params);
        params.clear();
        sqLiteDB.close();
        return result;
    }

    /**
     * Uses the same key and value pairing and the same String or Integer filter as insertData,
     * writing the values to the rows that whereClause and whereArgs select.
     */
    public synchronized void updateData(String table, List<String> keys, List<Object> values, String whereClause, String[] whereArgs) throws Exception {
        sqLiteDB = openHelper.getWritableDatabase();
        ContentValues params = new ContentValues();
        int i = 0;
        while (i < keys.size()) {
            if (values.get(i) instanceof String) params.put(keys.get(i), (String) values.get(i));
            else if (values.get(i) instanceof Integer)
                params.put(keys.get(i), (Integer) values.get(i));
            i++;
        }
        sqLiteDB.update(table, params, whereClause, whereArgs);
        params.clear();
        sqLiteDB.close();
    }

    /**
     * 查询并通过反射调用 className 的 setXxx 方法把每行映射为对象
     */
    public synchronized List<?> queryData(String className, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) throws Exception {
        List<Object> list = new ArrayList<>();
        sqLiteDB = openHelper.getReadableDatabase();
        Cursor cursor = sqLiteDB.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        try {
        Class<?> clazz = Class.forName(className);
        // An empty result ends the loop at once and an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Object model = clazz.newInstance();
            Method method;
            int columnIndex;
            for (String foldName : cursor.getColumnNames()) {
                columnIndex = cursor.getColumnIndex(foldName);
                if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_NULL) {
                    continue;
                }
                String methodName = "set" + foldName.substring(0, 1).toUpperCase() + foldName.substring(1, foldName.length());
                if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_STRING) {
                    method = clazz.getMethod(methodName, String.class);
                    method.invoke(model, cursor.getString(columnIndex));
                } else if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_INTEGER) {
                    try {
                        method = clazz.getMethod(methodName, Integer.class);
                    } catch (NoSuchMethodException e) {
                        method = clazz.getMethod(methodName, int.class);
                    }
                    method.invoke(model, cursor.getInt(columnIndex));
                }
            }
            list.add(model);
        }
        } finally {
            // Closing the cursor in finally releases it even when a reflective call throws; the
            // database itself stays open.
            cursor.close();
        }
        return list;
    }

    /**
     * Returns true only when the query yields at least one row; the cursor is closed before
     * returning and the database stays open.
     */
    public synchronized boolean queryDataExist(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) throws Exception {
        boolean exist = false;
        sqLiteDB = openHelper.getReadableDatabase();
        Cursor cursor = sqLiteDB.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (cursor != null && cursor.getCount() > 0) {
            exist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exist;
    }
    
}
