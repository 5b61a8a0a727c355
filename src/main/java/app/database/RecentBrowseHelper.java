/*
 * Keeps a local SQLite history of recently browsed items in the "recent_browse" table, one row per
 * type and collection_id pair. Callers get the shared helper through getInstance, then save,
 * remove, clear or list records. Each of these opens the writable database and closes it again
 * before returning.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.ssapp.resource.bean.CollectionItem;

import java.util.List;

public class RecentBrowseHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "app_recent_browse";
	private final static int DATABASE_VERSION = 1;

	/**
	 * The record methods use this field rather than this, so getInstance must have created it
	 * before any of them is called.
	 */
	private volatile static RecentBrowseHelper instance;

	public RecentBrowseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Uses double-checked locking: the volatile field makes the first instance visible to other
	 * threads. Returns null when context is null and no instance exists yet. The lock is
	 * SQLiteOpenHelper.class, which the other helpers' getters also use.
	 */
	public static RecentBrowseHelper getInstance(Context context) {
		if (instance == null)
			synchronized (SQLiteOpenHelper.class) {
				if (context != null && instance == null) {
					instance = new RecentBrowseHelper(context);
				}
			}
		return instance;
	}

	/**
	 * 保存浏览记录
	 */
	public void saveRecord(String type, String collection_id, String title, String deck_code, String deck_author) {
		SQLiteDatabase database = instance.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		Cursor cursor = database.query("recent_browse", null, " type = ? and collection_id = ? ",
				new String[] { type, collection_id }, null, null, null);
		// An existing row only gets a new timestamp, which moves it to the top of queryRecords.
		// Its title, deck_code and deck_author keep the values from the first save.
		if (cursor.moveToNext()) {
			contentValues.put("currentTimeMillis", System.currentTimeMillis());
			database.update("recent_browse", contentValues, " type = ? and collection_id = ? ",
					new String[] { type, collection_id });
		} else {
			contentValues.put("type", type);
			contentValues.put("collection_id", collection_id);
			contentValues.put("title", title);
			contentValues.put("deck_code", deck_code);
			contentValues.put("deck_author", deck_author);
			contentValues.put("currentTimeMillis", System.currentTimeMillis());
			database.insert("recent_browse", null, contentValues);
		}
		cursor.close();
		if (database != null) {
			database.close();
		}
	}

	/**
	 * 清除浏览记录
	 */
	public void clearRecords() {
		SQLiteDatabase database = instance.getWritableDatabase();
		database.delete("recent_browse", null, null);
		if (database != null) {
			database.close();
		}
	}

	/**
	 * 移除浏览记录
	 */
	public void removeRecord(String type, String collection_id) {
		SQLiteDatabase database = instance.getWritableDatabase();
		Cursor cursor = database.query("recent_browse", null, " type = ? and collection_id = ? ",
				new String[] { type, collection_id }, null, null, null);
		if (cursor.moveToNext()) {
			database.delete("recent_browse", " type = ? and collection_id = ? ", new String[] { type, collection_id });
		}
		cursor.close();
		if (database != null) {
			database.close();
		}
	}

	/**
	 * 查询浏览记录
	 */
	public void queryRecords(List<CollectionItem> list) {
		SQLiteDatabase database = instance.getWritableDatabase();
		// Rows come newest first, capped at 100. Each row is appended to the caller's list, which
		// is not cleared first.
		Cursor cursor = database.query("recent_browse", null, null, null, null, null,
				"currentTimeMillis desc", "100");
		while (cursor.moveToNext()) {
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String collection_id = cursor.getString(cursor.getColumnIndex("collection_id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String deck_code = cursor.getString(cursor.getColumnIndex("deck_code"));
			String deck_author = cursor.getString(cursor.getColumnIndex("deck_author"));
			CollectionItem item = new CollectionItem();
			item.setType(type);
			item.setId(collection_id);
			item.setTitle(title);
			item.setDeck_code(deck_code);
			item.setDeck_author(deck_author);
			list.add(item);
		}
		cursor.close();
		if (database != null) {
			database.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The schema has no unique constraint; only saveRecord keeps one row per type and
		// collection_id. currentTimeMillis has text affinity, so ordering compares strings, and
		// millisecond values with the same number of digits sort the same as numbers.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "recent_browse" + " "
				+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, type char(19), "
				+ " collection_id bigint(20), title varchar(64), deck_code char(512), deck_author char(256), "
				+ " currentTimeMillis char(19) "
				+ " )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all browsing history and recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + "recent_browse");
		onCreate(db);
	}
}
