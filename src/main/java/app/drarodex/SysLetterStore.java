/*
 * Marks one system letter as pushed by setting its push column to '1' in the shared
 * DraroDexDbHelper database, through a lazily created singleton.
 */
package app.drarodex;

import android.content.ContentValues;
import android.content.Context;

/**
 * 系统信件状态：标记为已推送（已读），之后不再出现在列表里。
 */
public class SysLetterStore {
    private static SysLetterStore instance;
    private Context context;

    private SysLetterStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SysLetterStore getInstance(Context context) {
        if (instance == null) {
            instance = new SysLetterStore(context);
        }
        return instance;
    }

    /**
     * autoincrement_id is the primary key, so at most one row changes; a null id is bound as an
     * empty string.
     */
    public void markPushed(String autoincrementId) {
        ContentValues values = new ContentValues();
        values.put("push", "1");
        DraroDexDbHelper.getInstance(context).getDatabase().update(DraroDexDbHelper.TABLE_SYSLETTER, values,
                "autoincrement_id = ?", new String[]{autoincrementId == null ? "" : autoincrementId});
    }
}
