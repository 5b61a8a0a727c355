/*
 * Opens and creates the SQLite file holding the customer table, and gives CustomerDao one writable
 * connection through a process-wide instance. The table has an autoincrement key plus text
 * columns, and nothing in the schema makes fid or fIMID unique, so uniqueness depends on
 * CustomerDao checking before it inserts.
 */
package app.customer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CustomerDbHelper extends SQLiteOpenHelper {
	private final static String dbName = "chatlibraycustomer.db";
	public static CustomerDbHelper instance = null;

	public static final String tableName = "chatlibraycustomer";
	private static final int dbVersion = 1;
	private static final String createTableSql = " create table chatlibraycustomer(autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT,fid text, headImg text,fbtgName text, fIMID text, gender text, fname text, fsig text, floc text, fwowLogo text,fscLogo text, fhosLogo text, fhsLogo text, fd3Logo text, appname text)";
	private SQLiteDatabase database;

	public CustomerDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * The context given on the first call is kept; contexts passed on later calls are ignored.
	 */
	public static CustomerDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CustomerDbHelper(context, dbName, null, dbVersion);
		}
		return instance;
	}

	/**
	 * The writable database is opened once and cached, so every caller shares one connection.
	 */
	public SQLiteDatabase getDatabase()
	{
		if (this.database == null)
			this.database = getWritableDatabase();
		return this.database;
	}

	public void insert(ContentValues values) {
		if (this.database == null)
			this.database = getWritableDatabase();
		this.database.insert(CustomerDbHelper.tableName, null, values);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Storing the handle here keeps the connection opened during the first getWritableDatabase
		// call.
		this.database = db;
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Any version change drops the table and its rows, then recreates it empty.
		database.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(database);
	}


}
