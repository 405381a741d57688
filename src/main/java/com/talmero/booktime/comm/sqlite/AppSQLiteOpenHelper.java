/*
 * Creates and upgrades the app's SQLite database through Android's SQLiteOpenHelper, which calls
 * onCreate when the file does not exist and onUpgrade when its stored version is below
 * DATABASE_VERSION. onCreate builds all seven tables for a fresh install, while onUpgrade adds
 * only the tables introduced after the stored version, so both paths end with readbook, shuqian
 * and game present. SQLiteDao opens the database through this helper.
 */
package com.talmero.booktime.comm.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppSQLiteOpenHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "sinyeegame_chat.db"; //数据库名称
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, so a new
     * table needs both a create statement in onCreate and a matching version step in onUpgrade.
     */
    private final static int DATABASE_VERSION = 4;
    /**
     * These are public so callers can pass them as table names to SQLiteDao; the other tables
     * appear only as literal names.
     */
    public final static String TABLE_SHUQIAN = "shuqian";
    public final static String TABLE_GAME = "game";

    public AppSQLiteOpenHelper(Context context) {
        //CursorFactory设置为null,使用默认值
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("ChatApp", "创建数据库");
        // --表名messages，私聊消息表
        db.execSQL("create table if not exists messages(id integer primary key AUTOINCREMENT," +
                "groupId integer,serverId integer,sender integer," +
                "receiver integer,senderName varchar(50),senderImg varchar(200)," +
                "senderDistance integer,sendTime varchar(50)," +
                "isRead integer,text varchar(200)  )");

        // --表名messagessort，私聊会话
        db.execSQL("create table if not exists messagessort(id integer primary key AUTOINCREMENT," +
                "whoId integer,whoName varchar(50),showImg varchar(200)," +
                "needsInfo integer,readIndex integer default 0,newIndex integer default 0," +
                "updateDistance integer default 0,updateTime varchar(50),updateText varchar(200)  )");

        // --表名roomchats，聊天室消息
        db.execSQL("create table if not exists roomchats(id integer primary key AUTOINCREMENT," +
                "roomId integer,chatId integer,userId integer default 0," +
                "userName varchar(50),userImg varchar(200),chatType integer default 0," +
                "chatTime varchar(50),chatText varchar(200)  )");

        // --表名friends，好友
        db.execSQL("create table if not exists friends(id integer primary key AUTOINCREMENT," +
                "userId integer default 0,needsInfo integer," +
                "userName varchar(50),userImg varchar(200)," +
                "lv integer default 1,ext1 int default 0,ext2 varchar(200)  )");

        // --表名readbook,阅读章节
        db.execSQL("create table if not exists readbook(id integer primary key AUTOINCREMENT," +
                "bid varchar(50) ,chapter integer,content text," +
                " ext1 varchar(200), ext2 varchar(200)  )");
        // --表名shuqian
        db.execSQL("create table if not exists " + TABLE_SHUQIAN + "(id integer primary key AUTOINCREMENT," +
                "uid integer,bid varchar(50),cIndex integer,pIndex integer," +
                "title varchar(50),content text,time integer," +
                "ext1 varchar(200), ext2 varchar(200)  )");
        db.execSQL("create table if not exists " + TABLE_GAME + "(id integer primary key AUTOINCREMENT," +
                "gameId varchar(100),version integer," +
                "ext1 varchar(500))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-if, so they add up: a database at version 1 runs
        // all three blocks and one at version 3 runs only the game block. "if not exists" lets a
        // block run without error when its table is already there.
        if (oldVersion <= 1) {
            db.execSQL("create table if not exists readbook(id integer primary key AUTOINCREMENT," +
                    "bid varchar(50) ,chapter integer,content text," +
                    " ext1 varchar(200), ext2 varchar(200)  )");
        }
        if (oldVersion <= 2) {
            // Same columns as the shuqian table in onCreate; a schema change has to be made in
            // both places.
            db.execSQL("create table if not exists shuqian(id integer primary key AUTOINCREMENT," +
                    "uid integer ,bid varchar(50) ,cIndex integer,pIndex integer," +
                    "title varchar(50),content text,time integer," +
                    " ext1 varchar(200), ext2 varchar(200)  )");
        }
        if (oldVersion <= 3) {
            db.execSQL("create table if not exists game(id integer primary key AUTOINCREMENT," +
                    "gameId varchar(100),version integer," +
                    "ext1 varchar(500))");
        }
    }

}
