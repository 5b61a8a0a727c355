/*
 * Creates and caches one writable SQLite database for video data. Its tables hold categories,
 * video entries, per-video state such as collected, downloaded and watch date, live channels, and
 * per-channel live state. getDatabase opens it on first use and returns the same handle
 * afterwards. The schemas are defined in onCreate, and callers refer to the tables by name.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.ArticleUrls;

import app.util2.FileUtils;

public class VideoDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "video";
	private static final int DATABASE_VERSION = 1;

	private volatile static SQLiteDatabase database;

	public static final String TABLE_VIDEO_LIVE_STATE = "video_live_state";

	public VideoDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns null when context is null before the first open. The lock is SQLiteOpenHelper.class,
	 * the same one StatisticsHelper and RecentBrowseHelper use.
	 */
	public static SQLiteDatabase getDatabase(Context context) {
		if (database == null)
			synchronized (SQLiteOpenHelper.class) {
				if (context != null && database == null) {
					VideoDatabaseHelper instance = new VideoDatabaseHelper(context);
					database = instance.getWritableDatabase();
				}
			}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 视频分类栏目
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "video_type" + " ( _id bigint(20), name varchar(64), "
				+ "columnAlias varchar(64), updateTime varchar(64)) ");
		// Here _id is not a primary key, so nothing in the schema prevents two rows with the same
		// id. video_state instead gets its own autoincrement key and links to a video through
		// video_id.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "video"
				+ " ( _id bigint(20) NOT NULL, type char(10), title varchar(64), "
				+ " label varchar(64), publisher varchar(64), "
				+ " thumbnailUrl varchar(256), videoUrl varchar(256), videoUrl_middle varchar(256), videoUrl_high varchar(256), publishTime char(19), description text, "
				+ "videoLength varchar(256), columnAlias varchar(256), sort_id int(11), "
				+ "shareUrl varchar(256), keywords varchar(256))");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "video_state"
				+ " "
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT, type char(10), video_id bigint(20), "
				+ "isCollect char(2), isDownload char(2), video_quality char(2), watch_date char(19), "
				+ " title varchar(64), "
				+ " label varchar(64), publisher varchar(64), "
				+ " thumbnailUrl varchar(256), videoUrl varchar(256), videoUrl_middle varchar(256), videoUrl_high varchar(256), publishTime char(19), description text, "
				+ "videoLength varchar(256), columnAlias varchar(256), sort_id int(11), "
				+ "shareUrl varchar(256), keywords varchar(256) )");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "video_live"
				+ " ( _id varchar(64), platform varchar(64), status varchar(64), livetv_period varchar(64), "
				+ " platform_desc varchar(64), title varchar(64), barrage_url varchar(64), livetv_icon_url varchar(64), livetv_480p_url varchar(64), "
				+ " livetv_720p_url varchar(64), livetv_1080p_url varchar(64), up_order varchar(64), up_platform_id varchar(64), up varchar(64), "
				+ " up_icon varchar(64), up_tag varchar(64), up_desc varchar(64), click bigint, im_chatroom_id varchar(64), "
				+ " ext varchar(256) )");
		// Has the same columns as video_live, plus collection_date, watch_date and isCollect.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_VIDEO_LIVE_STATE
				+ "( _id varchar(64), platform varchar(64), status varchar(64), livetv_period varchar(64), "
				+ " platform_desc varchar(64), title varchar(64), barrage_url varchar(64), livetv_icon_url varchar(64), livetv_480p_url varchar(64), "
				+ " livetv_720p_url varchar(64), livetv_1080p_url varchar(64), up_order varchar(64), up_platform_id varchar(64), up varchar(64), "
				+ " up_icon varchar(64), up_tag varchar(64), up_desc varchar(64), click bigint, im_chatroom_id varchar(64), "
				+ " collection_date char(19), watch_date char(19), isCollect char(2), ext varchar(256) )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops tables, then recreates them through onCreate. A table not dropped here keeps its
		// rows and columns, since onCreate only creates missing tables.
		db.execSQL("DROP TABLE IF EXISTS " + "video_type");
		db.execSQL("DROP TABLE IF EXISTS " + "video");
		db.execSQL("DROP TABLE IF EXISTS " + "video_state");
		db.execSQL("DROP TABLE IF EXISTS " + "video_live");
		db.execSQL("DROP TABLE IF EXISTS " + "video_live_collection");
		// FileUtils.deleteFile on ArticleUrls.articleBaseUrl runs on its own thread, so onUpgrade
		// does not wait for it, and it may still be running after the database is open.
		new Thread(new Runnable() {
			public void run() {
				FileUtils.deleteFile(ArticleUrls.articleBaseUrl);
			}
		}).start();
		onCreate(db);
	}
}
