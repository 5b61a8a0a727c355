/*
 * SQLiteOpenHelper base that holds one table per database: subclasses supply the table name and
 * the CREATE statement, which the constructor caches before any database is opened.
 */
package ne.sh.utils.commom.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class NeDataBase extends SQLiteOpenHelper {
	public SQLiteDatabase db;
	
	public String DB_NAME;
	public int version; // 数据库版本
	
	public String TBL_NAME; // 数据库表名称
	
	public String CREATE_TBL;
	
	public NeDataBase(Context context, String dbNmae, SQLiteDatabase.CursorFactory cusor, int version) {
		super(context, dbNmae, cusor, version);
		this.DB_NAME = dbNmae;
		this.version = version;
		
		// These call abstract methods from the constructor, before subclass field initializers
		// run, so implementations must not rely on subclass instance fields.
		TBL_NAME = getTBL_NAME();
		CREATE_TBL = getCREATE_TBL();
	}
	
	public abstract String setTBL_NAME();
	
	public abstract String setCREATE_TBL();
	
	public String getCREATE_TBL() {
		return setCREATE_TBL();
	}
	
	public SQLiteDatabase getDB() {
		// Opens lazily; onCreate also stores the handle it receives.
		if (db == null) db = getWritableDatabase();
		return db;
	}
	
	public String getDB_NAME() {
		return DB_NAME;
	}
	
	public SQLiteDatabase getDb() {
		return db;
	}
	
	public String getTBL_NAME() {
		
		return setTBL_NAME();
	}
	
	public int getVersion() {
		return version;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		this.db.execSQL(CREATE_TBL);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it empty, so stored rows are lost.
		String sql = "DROP TABLE IF EXISTS " + TBL_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	
	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}
}
