/*
 * Stores group records in their own SQLite file and returns them either as ContentValues or as a
 * single name. saveGroup writes a row keyed by the pair gid and uid, updating when a match exists
 * and inserting otherwise. getGroupValues and getGroupName look up by gid alone and fall back to
 * placeholder text when nothing matches. The constructors are private, so all access goes through
 * the lazily created instance and its one cached writable connection.
 */
package app.customer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GroupDbHelper extends SQLiteOpenHelper {
	private final static String dbName = "CustomerGroup.db";
	public static GroupDbHelper instance = null;

	public static final String tableName = "CustomerGroup";
	/**
	 * At version 2, opening a file created at version 1 runs onUpgrade, which discards the
	 * existing groups.
	 */
	private static int dbVersion = 2;
	private static final String createTableSql = " create table  CustomerGroup(autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT,gid varchar, name varchar, num varchar, intro text,longitude varchar ,latitude varchar,location text,owner varchar,uid varchar,tag varchar,maxnum varchar) ";
	public SQLiteDatabase database = null;

	private GroupDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	private GroupDbHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}

	public static GroupDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new GroupDbHelper(context);
		}
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		if (this.database == null) {
			this.database = getWritableDatabase();
		}
		return this.database;
	}
	/**
	 * Copies the first row with this gid into a new ContentValues; when several uids saved the
	 * same gid, whichever row the cursor returns first wins. Coordinates are stored as strings of
	 * millionths of a degree and come back as Double degrees, so "121473700" becomes 121.4737. A
	 * null or non-numeric coordinate makes Double.valueOf throw. With no match, every key gets
	 * placeholder text except longitude and latitude, which get the String "-1" rather than a
	 * Double.
	 */
	public ContentValues getGroupValues(Context context,String gid){
		Cursor query = GroupDbHelper.getInstance(context).getDatabase().query(GroupDbHelper.tableName, null, "gid = ? ", new String[]{gid}, null, null, null, null);
		ContentValues values = new ContentValues();
		if(query.moveToNext()){
			String fgid = query.getString(query.getColumnIndex("gid"));
			String name = query.getString(query.getColumnIndex("name"));
			String num = query.getString(query.getColumnIndex("num"));
			String intro = query.getString(query.getColumnIndex("intro"));
			Double longitude = Double.valueOf(query.getString(query.getColumnIndex("longitude")))/1E6;
			Double latitude = Double.valueOf(query.getString(query.getColumnIndex("latitude")))/1E6;
			String location = query.getString(query.getColumnIndex("location"));
			String owner = query.getString(query.getColumnIndex("owner"));
			String uid = query.getString(query.getColumnIndex("uid"));
			String tag  = query.getString(query.getColumnIndex("tag"));
			String maxnum = query.getString(query.getColumnIndex("maxnum"));

			values.put("gid", fgid);
			values.put("name" ,name);
			values.put("num", num);
			values.put("intro", intro);
			values.put("longitude", longitude);
			values.put("latitude", latitude);
			values.put("location", location);
			values.put("owner", owner);
			values.put("uid", uid);
			values.put("tag", tag);
			values.put("maxnum", maxnum);

		}else{
			values.put("gid", "未知");
			values.put("name","未知");
			values.put("num", "未知");
			values.put("intro", "未知");
			values.put("longitude",  "-1");
			values.put("latitude",  "-1");
			values.put("location", "未知");
			values.put("owner", "未知");
			values.put("uid", "未知");
			values.put("tag", "未知");
			values.put("maxnum", "未知");

		}
		query.close();
		return values;
	}
	public String getGroupName(Context context,String gid){
		String name = null;
		// Returns the stored name, which may be null, or a fixed placeholder group name when no
		// row has this gid.
		Cursor query = GroupDbHelper.getInstance(context).getDatabase().query(GroupDbHelper.tableName, null, "gid = ?", new String[]{gid}, null, null, null, null);
		if(query.moveToNext()){
			 name = query.getString(query.getColumnIndex("name"));
		}else{
			name = "未知圈子";
		}
		query.close();
		return name;
	}
	/**
	 * All eleven columns are written in both branches, so an update overwrites every field of the
	 * matched row. Coordinates are saved as given, and getGroupValues later divides them by one
	 * million.
	 */
	public void saveGroup(String gid,String name,String num,String intro,String longitude,String latitude,String location,String owner,String uid,String tag,String maxnum,Context context){
		// Because the constructors are private, this object is the shared instance, so the
		// existence check here and the write through getInstance(context) use the same cached
		// connection.
		Cursor query = getDatabase().query(GroupDbHelper.tableName, null, "gid= ? and uid = ?", new String[]{gid,uid}, null, null, null);
		ContentValues values = new ContentValues();
		values.put("gid", gid);
		values.put("name",name);
		values.put("num", num);
		values.put("intro", intro);
		values.put("longitude", longitude);
		values.put("latitude", latitude);
		values.put("location", location);
		values.put("owner", owner);
		values.put("uid", uid);
		values.put("tag", tag);
		values.put("maxnum", maxnum);
		if(query.moveToNext()){
			GroupDbHelper.getInstance(context).getDatabase().update(GroupDbHelper.tableName,values , "gid= ? and uid = ?", new String[]{gid,uid});
		}else{
			GroupDbHelper.getInstance(context).getDatabase().insert(GroupDbHelper.tableName, null, values);
		}
		query.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.database = db;
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Drops the table with all saved groups before recreating it, so an upgrade keeps no data.
		database.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(database);
	}

}
