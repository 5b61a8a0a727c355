/*
 * Singleton SQLite helper that owns one database file with three tables: friend-verification and
 * group messages, message-board letters, and system letters. The store classes get the shared
 * instance through getInstance and call getDatabase on each use, so all of them work on the same
 * open database. Every table is created with IF NOT EXISTS, which lets onUpgrade run onCreate
 * again without failing on tables that already exist.
 */
package app.drarodex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 留言板/验证消息/系统信件数据库。
 * CollTbl_drarodex：好友验证与群消息（MessageBoardManager）；
 * CollTbl_msgbroad：留言板信件（DraroDexStore）；
 * CollTbl_sysletter：系统信件（SysLetterStore, SysLetterRepository）。
 */
public class DraroDexDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "drarodex.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_DRARODEX = "CollTbl_drarodex";
    public static final String TABLE_MSGBROAD = "CollTbl_msgbroad";
    public static final String TABLE_SYSLETTER = "CollTbl_sysletter";

    private static DraroDexDbHelper instance;

    private DraroDexDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Keeps the application context rather than the caller's, so an Activity passed here is not
     * held by the static instance; synchronized so two threads cannot create two helpers.
     */
    public static synchronized DraroDexDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DraroDexDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 可写数据库；被 close 之后再次调用会重新打开
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DRARODEX + " ("
                + "autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "personId TEXT, type TEXT, msgContent TEXT, msgTime INTEGER, aldAF TEXT, aldIg TEXT, "
                + "uid TEXT, user_header TEXT, user_sex TEXT, user_btg TEXT, paras TEXT, sig TEXT, addr TEXT, "
                + "name TEXT, wow TEXT, sc2 TEXT, d3 TEXT, hos TEXT, hs TEXT, gid TEXT, gname TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MSGBROAD + " ("
                + "autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "MsgBId TEXT, receiverId TEXT, uid TEXT, btg TEXT, act TEXT, type TEXT, content TEXT, msgTime INTEGER)");
        // push starts at '0'; SysLetterStore sets it to '1' when a letter is marked as pushed.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SYSLETTER + " ("
                + "autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sysTitle TEXT, sysMsg TEXT, sysData TEXT, sysTime TEXT, push TEXT DEFAULT '0')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
