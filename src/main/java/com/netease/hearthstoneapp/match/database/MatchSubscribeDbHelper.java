/*
 * Opens one app-wide SQLite database holding a single table of match subscriptions, reached
 * through the static getDatabase.
 */
package com.netease.hearthstoneapp.match.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MatchSubscribeDbHelper extends SQLiteOpenHelper {

	/**
	 * Serves as the table name and also as the database file name passed to the superclass.
	 */
	public final static String TABLE_NAME = "match_subscibe";
	/**
	 * Raising this runs onUpgrade, which drops the table.
	 */
	private final static int DATABASE_VERSION = 2;
	private volatile static SQLiteDatabase instance = null;

	public MatchSubscribeDbHelper(Context mContext) {
		super(mContext, TABLE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "flag_id varchar(256), "
				+ "dateid varchar(100), " 
				+ "type char(10), " 
				+ "match_id varchar(256), "
				+ "content varchar(128), " 
				+ "subscibe_time varchar(64) " 
				+ ") ");
	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored subscription row is discarded before the table is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Opens the writable database on the first call and returns that same handle afterwards; if
	 * nothing is open yet and ctx is null, it returns null.
	 */
	public static SQLiteDatabase getDatabase(Context ctx) {
		if (instance == null) {
			synchronized (SQLiteOpenHelper.class) {
				if (ctx != null) {
					MatchSubscribeDbHelper dbHelper = new MatchSubscribeDbHelper(ctx);
					instance = dbHelper.getWritableDatabase();
				}
			}
		}
		return instance;
	}
}
