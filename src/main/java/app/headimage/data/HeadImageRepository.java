/*
 * Keeps the head-image id lists: a fixed default list, a collected list held in the CollHITbl
 * table of HeadDbHelper's database, and a save step that rewrites that table from a bitmask of
 * selected icons. submitAndNotify sends a chosen icon id to the server on a new thread and reports
 * the outcome through a Handler. Ids are strings in the lists and integers when stored, and "500"
 * heads both returned lists.
 */
package app.headimage.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import app.lorrazo.HeadDbHelper;
import app.head.data.HeadData;
import app.net.api.UserApi;

import java.util.ArrayList;

public class HeadImageRepository {

    public ArrayList<String> defaultHeadImageIds() {
        ArrayList<String> result = new ArrayList<String>();
        result.add("500");
        // Adds "1" through "14", so the list holds 15 ids counting the leading "500".
        for (int i = 1; i < 15; i++) {
            result.add(i + "");
        }
        return result;
    }

    public ArrayList<String> loadCollectedIds(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        result.add("500");
        Cursor cursor = HeadDbHelper.getInstance(context).getDatabase()
                .query("CollHITbl", null, "headImageId", null, null, null, null);
        while (cursor.moveToNext()) {
            int id_index = cursor.getColumnIndex("headImageId");
            result.add(cursor.getString(id_index));
        }
        cursor.close();
        return result;
    }

    /**
     * Wipes the table first, so afterwards it holds exactly the ids of the set bits; -1 leaves it
     * empty. Bit i, counted from the least significant end, stores id i + 1 when i is below
     * HeadData.heads.size(). For example 5 is "101", so ids 1 and 3 are stored.
     */
    public void saveCollectedIds(int selectedIcons, Context context) {
        int index = 0;
        HeadDbHelper.getInstance(context).clearTable();
        Cursor cursor = null;
        if (selectedIcons != -1) {
            String binaryStr = Integer.toBinaryString(selectedIcons);
            for (int i = 0; i < binaryStr.length(); i++) {
                // len1 turns the loop count into a position counted from the right end of the
                // string, so i walks the bits from lowest to highest.
                final int len1 = binaryStr.length() - i - 1;
                if (!(len1 < 0 || len1 >= binaryStr.length())) {
                    if (String.valueOf(binaryStr.charAt(len1)).equals("1")) {
                        if (i < HeadData.heads.size()) {
                            index = i + 1;
                            if (index >= 0) {
                                cursor = HeadDbHelper.getInstance(context)
                                        .getDatabase()
                                        .query("CollHITbl", null,
                                                " headImageId = ? ",
                                                new String[] {
                                                        String.valueOf(index)
                                                }, null, null, null);
                                if (cursor.getCount() <= 0) {
                                    ContentValues values = new ContentValues();
                                    values.put("headImageId", index);
                                    HeadDbHelper.getInstance(context)
                                            .getDatabase()
                                            .insert("CollHITbl", null, values);
                                }
                            }
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void submitAndNotify(final String index, final Handler handler,
            final int sendsuccess, final int sendfail) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String str = UserApi.updateVcard("", "", index, "", false,
                        false, true, false);
                // Anything but an exact "ok", including a null reply, is reported as sendfail.
                if (str == null || !str.equals("ok")) {
                    handler.sendEmptyMessage(sendfail);
                } else
                    handler.sendEmptyMessage(sendsuccess);
            }

        }).start();
    }
}
