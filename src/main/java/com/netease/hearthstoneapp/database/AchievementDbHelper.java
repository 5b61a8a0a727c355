/*
 * Opens achievement.db at schema version 3 and creates the achievement table. The table has a
 * surrogate autoincrement key, so the same achievement id can repeat across uids. One helper and
 * one cached writable handle serve every caller.
 */
package com.netease.hearthstoneapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AchievementDbHelper extends SQLiteOpenHelper {
    public static AchievementDbHelper instance;

    private SQLiteDatabase database;

    public static final String TABLE_NAME = "AchievementTbl";
    private static final String CREATE_TABLE_SQL = " create table  " +
            TABLE_NAME + "(autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id integer, " +
            "icon text ," +
            "num integer, " +
            "desc text, " +
            "t integer," +
            "name text ," +
            "ac integer, " +
            "la text, " +
            "fa text, " +
            "type Integer, " +
            "uid text, " +
            "illustration text, " +
            "sub_achievements varchar" +
            ") ";
    private static final String DATABASE_NAME = "achievement.db";

    private AchievementDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 3);
    }

    /**
     * The first call's context builds the helper; later calls return it and ignore their context
     * argument.
     */
    public static AchievementDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AchievementDbHelper(context);
        }
        return instance;
    }

    /**
     * Opens the writable database once and caches it, so every caller shares one handle.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null) {
            database = getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Stores the handle being created, so the cache already points at it.
        database = sqLiteDatabase;
        database.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {


        //简单实现，直接删除表格
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // An upgrade from an older version drops the table and rebuilds it empty, so stored
        // achievements are lost.
        onCreate(sqLiteDatabase);
    }

}
