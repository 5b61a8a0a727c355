/*
 * Provides one shared writable SQLite database holding the video_statistics table. Its public
 * constants for the table name, column names and where clauses let callers read and write play
 * amounts and increments per video and fetch time.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticsHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "statistics";
	private static final int DATABASE_VERSION = 1;

	private volatile static SQLiteDatabase database;

	public static final String TABLE_VIDEO_STATISTICS = "video_statistics";

	public static final String WHERE_VIDEO_ID = " video_id=? ";
	/**
	 * Selects the row for one video at one get_time; the video id must be bound first and the time
	 * second.
	 */
	public static final String WHERE_VIDEO_AND_TIME = " video_id = ? and get_time = ?  ";
	public static final String COLUMN_VIDEO_ID = "video_id";
	public static final String COLUMN_PLAY_AMOUNT = "play_amount";
	public static final String COLUMN_PLAY_INCREMENT = "play_increment";
	public static final String COLUMN_GET_TIME = "get_time";

	public StatisticsHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Opens the database once, under the lock the other helpers also use, and keeps it open; later
	 * calls return the cached handle. Returns null when context is null before the first open.
	 */
	public static SQLiteDatabase getDatabase(Context context) {
		if (database == null)
			synchronized (SQLiteOpenHelper.class) {
				if (context != null && database == null) {
					StatisticsHelper instance = new StatisticsHelper(context);
					database = instance.getWritableDatabase();
				}
			}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_STATISTICS + "" +
				"( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"video_id varchar(64), " +
				"play_amount INTEGER, " +
				"play_increment INTEGER, " +
				"get_time varchar(64) )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all stored statistics and recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO_STATISTICS);
		onCreate(db);
	}
}
