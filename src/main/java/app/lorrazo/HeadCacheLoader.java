/*
 * Rebuilds the shared HeadData.heads list from every row of the LorraZoTbl table.
 */
package app.lorrazo;

import android.content.Context;
import android.database.Cursor;

import app.head.data.HeadData;

import java.util.HashMap;

public class HeadCacheLoader {

    public void loadHeads(Context context) {
        // Cleared first, so stale entries never mix with the new rows.
        HeadData.heads.clear();
        Cursor cursor = new LorraZoDbHelper(context).getDatabase()
                .query("LorraZoTbl", null, null, null, null, null, null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String location = cursor.getString(cursor.getColumnIndex("loc"));
            String uploadId = cursor.getString(cursor.getColumnIndex("uploadId"));
            // Rows whose uploadId is "none" are skipped; the rest store uploadId as "headid" and
            // loc as "nameOrLoaction", the keys HeadImageLoader reads.
            if (!uploadId.equals("none")) {
                HashMap<String, Object> head = new HashMap<>();
                head.put("headid", uploadId);
                head.put("nameOrLoaction", location);
                HeadData.heads.add(head);
            }
        }
        cursor.close();
    }

    public interface HeadLoadListener {
        void onBegin();

        void onEnd();

        void onError();
    }
}
