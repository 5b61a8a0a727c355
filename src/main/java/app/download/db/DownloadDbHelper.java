/*
 * Creates and versions the SQLite database "download", whose single table download_info holds one
 * row per download thread with its start and end positions, completed size, url and id.
 */
package app.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

	// 数据库名
	private final static String DB_NAME = "download";
	// 版本号
	private static final int DB_VERSION = 3;

	public DownloadDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String dbInfo = "create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "thread_id integer, start_pos integer, "
				+ "end_pos integer, compelete_size integer,url char, id integer )";
		db.execSQL(dbInfo);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from any older version discards every stored row, then rebuilds the table
		// empty through onCreate.
		String sql = "DROP TABLE IF EXISTS download_info";
		db.execSQL(sql);
		onCreate(db);
	}

}
