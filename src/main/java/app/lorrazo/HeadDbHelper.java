/*
 * Opens the collHI.db SQLite database holding the single CollHITbl table, each row an
 * autoincrement id plus a headImageId stored as text. One shared instance serves the DAO.
 */
package app.lorrazo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Database helper for head image collection table
public class HeadDbHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "CollHITbl";
    private static final String CREATE_SQL = " create table  " + TABLE_NAME + "(autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "headImageId text) ";
    public static HeadDbHelper instance;
    private SQLiteDatabase database;

    private static final int VERSION = 3;
    private static final String DB_NAME = "collHI.db";


    public HeadDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Keeps the first caller's context; contexts passed on later calls are ignored.
     */
    public static HeadDbHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new HeadDbHelper(ctx);
        }
        return instance;
    }

    public void clearTable() {
        // Caches the writable database so close can release it.
        if (database == null)
            database = getWritableDatabase();
        database.delete(TABLE_NAME, null, null);
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the database handed over on creation so close can release it.
        database = db;
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it, so stored rows are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
