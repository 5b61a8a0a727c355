/*
 * Creates and opens the SQLite file behind FriendDao, holding one table of friend rows that
 * FriendDao treats as keyed by the fid and uid columns. One process-wide instance and its cached
 * writable database are shared by every caller. An upgrade drops and recreates the table,
 * discarding stored friends.
 */
package app.friend.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FriendDbHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database;
	public static FriendDbHelper instance;
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "frienddb.db";
	public static final String TABLE_NAME = "frienddb";
	private static final String CREATE_SQL = " create table "
			+ TABLE_NAME
			+ "(autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "headImg text ,"
			+ "gender text, fname text, fsig text,fbtgName text, floc text,fwowLogo text, fscLogo text,fhosLogo text,fhsLogo text, fd3Logo text,fIMID text, fid text, uid text) ";

	/**
	 * The Context passed on the first call is kept for the life of the process; later contexts are
	 * ignored.
	 */
	public static FriendDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new FriendDbHelper(context, DB_NAME, null, DB_VERSION);
		}
		return instance;
	}

	public FriendDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public SQLiteDatabase getDatabase() {
		if (database == null)
			database = this.getWritableDatabase();
		return database;
	}

	/**
	 * Caches the handle given by the framework so getDatabase does not reopen it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		database = db;
		db.execSQL(CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
