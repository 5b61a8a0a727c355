/*
 * Stores a head-image collection in the CollHITbl table through HeadDbHelper, rewriting the table
 * entirely on each save.
 */
package app.lorrazo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.head.data.HeadData;

// Head image collection data access
public class HeadCollectionDao {

    /**
     * Created by the first getInstance call.
     */
    public static HeadCollectionDao instance;

    public static HeadCollectionDao getInstance() {
        if (instance == null) {
            instance = new HeadCollectionDao();
        }
        return instance;
    }

    /**
     * Deletes by the autoincrement row id, not by headImageId.
     */
    public void deleteById(int headImageId, Context ctx) {
        HeadDbHelper.getInstance(ctx).getDatabase()
                .delete(HeadDbHelper.TABLE_NAME, "autoincrement_id=?", new String[]{String.valueOf(headImageId)});
    }

    public void saveCollection(Context ctx, int headImageId, ContentValues values) {

        // The table is emptied first, so after a save it holds only the decoded ids and the values
        // row.
        HeadDbHelper.getInstance(ctx).clearTable();
        if (headImageId != -1) {
            // Each set bit i (counted from the lowest) marks head id i + 1
            String headIdBin = Integer.toBinaryString(headImageId);
            Cursor cursor = null;
            // Bits are read from the lowest: 5 is "101", giving ids 1 and 3. A negative mask other
            // than -1 gives a 32-character string.
            for (int i = 0; i < headIdBin.length(); i++) {
                if (headIdBin.length() - i - 1 >= 0 && headIdBin.length() - i - 1 < headIdBin.length()
                        && "1".equals(String.valueOf(headIdBin.charAt(headIdBin.length() - i - 1)))) {
                    int currentHeadImageId = i + 1;
                    // Ids beyond the number of loaded heads are dropped.
                    if (currentHeadImageId < HeadData.heads.size() + 1 && currentHeadImageId >= 0) {
                        cursor = HeadDbHelper.getInstance(ctx).getDatabase()
                                .query(HeadDbHelper.TABLE_NAME, null, " headImageId = ? ", new String[]{String.valueOf(currentHeadImageId)}, null, null, null);
                        if (cursor.getCount() <= 0) {
                            ContentValues headValues = new ContentValues();
                            headValues.put("headImageId", currentHeadImageId);
                            HeadDbHelper.getInstance(ctx).getDatabase().insert("CollHITbl", null, headValues);
                        }
                    }
                }
            }
            if (cursor != null)
                cursor.close();
        }
        // The caller's values are inserted last, also when the mask is -1.
        HeadDbHelper.getInstance(ctx).getDatabase().insert(HeadDbHelper.TABLE_NAME, null, values);
    }
}
