/*
 * Creates and opens the myTeam.db SQLite file used by TeamDao, with one table of team rows whose
 * data columns, coordinates included, are all declared as text types. A single process-wide
 * instance caches its writable database. At schema version 2, opening a file made by an older
 * version runs onUpgrade, which drops the table and recreates it empty. Stored teams stay lost
 * until syncTeams fills them again.
 */
package app.team.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TeamDbHelper extends SQLiteOpenHelper {
	public SQLiteDatabase database;
	public static TeamDbHelper instance;
	private static int DB_VERSION = 2;
	private static final String DB_NAME = "myTeam.db";
	public static final String TABLE_NAME = "myTeam";
	private static final String CREATE_SQL = " create table  "
			+ TABLE_NAME
			+ "(autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "gid varchar, "
			+ "name varchar, "
			+ "num varchar, "
			+ "intro text,"
			+ "longitude varchar ,"
			+ "latitude varchar,"
			+ "location text,"
			+ "owner varchar,"
			+ "uid varchar,"
			+ "tag varchar,"
      + "maxnum varchar) ";

  private TeamDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                       int version) {
    super(context, name, factory, version);
  }

  /**
   * Only the first caller's Context is used; later ones are ignored.
   */
  public static TeamDbHelper getInstance(Context context) {
    if (instance == null) {
      instance = new TeamDbHelper(context);
    }
    return instance;
  }

  private TeamDbHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }


  public SQLiteDatabase getDatabase() {
    if (database == null)
      database = this.getWritableDatabase();
    return database;
  }

  /**
   * Keeps the framework's handle so getDatabase reuses it instead of reopening.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    database = db;
    db.execSQL(CREATE_SQL);
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion,
                        int newVersion) {
    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    onCreate(database);
  }

}
