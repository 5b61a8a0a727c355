/*
 * Opens BigData.db at schema version 3 and creates the profile table that UserBigDataDao keeps at
 * one row per uid, with list fields stored as JSON text. One helper and one cached writable handle
 * serve every caller.
 */
package com.netease.hearthstoneapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BigDataDbHelper extends SQLiteOpenHelper {
    private static BigDataDbHelper instance;

    private SQLiteDatabase database;

    public static final String TABLE_NAME = "BDTbl";
    /**
     * uid gets INTEGER affinity because its declared type contains INT, so uid strings that look
     * like integers are stored as integers and getString returns their decimal text. The varchar
     * columns get TEXT affinity.
     */
    private static final String CREATE_TABLE_SQL = " create table  " +
            TABLE_NAME + "(autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "uid bigint(20)," +
            " accid varchar," +
            " careers varchar," +
            " ac_list varchar," +
            " uname varchar," +
            " score varchar," +
            " rank varchar, " +
            " last_update varchar," +
            " sc varchar," +
            " msg varchar," +
            " btg varchar, " +
            " game_statistics varchar, " +
            " fun_facts varchar" +
            ")";
    private static final String DATABASE_NAME = "BigData.db";

    private BigDataDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 3);
    }

    /**
     * Built from the first context passed; later calls reuse it.
     */
    public static BigDataDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BigDataDbHelper(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        if (database == null) {
            database = getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Keeps the handle being created, so getDatabase reuses it.
        database = sqLiteDatabase;
        database.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {


        //简单实现，直接删除表格
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // An upgrade from an older stored version drops the table and recreates it empty, so every
        // saved profile is lost.
        onCreate(sqLiteDatabase);
    }
}
