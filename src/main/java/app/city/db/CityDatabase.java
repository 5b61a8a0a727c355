/*
 * Serves city lookups from a SQLite file shipped as a raw resource. The first getInstance call
 * builds the single instance, which copies that resource into the app's data directory unless a
 * file of that name is already there. After that, each query method opens the file through
 * openDatabase, runs one query against T_City and closes cursor and database in finally, so no
 * connection is held between calls. Lookups go from CityName to num and back, and getAllCities
 * turns every row into a CityItem ordered by NameSort.
 */
package app.city.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.city.model.CityItem;
import com.netease.hearthstoneapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CityDatabase {

    private static CityDatabase instance;
    /**
     * Copy chunk size in bytes; it only changes how many read and write rounds the copy takes, not
     * the copied content.
     */
    private final int bufferSize = 400000;
    /**
     * Also the name on disk; because the copy is skipped whenever this file exists, shipping
     * changed city data to an existing install needs a different file name.
     */
    private final String dbFileName = "china_city_name5.db";
    private final String tableName = "T_City";
    private SQLiteDatabase database;
    private Context context;
    private String packageName;
    private String dataPath;

    private CityDatabase(Context context) {
        this.context = context;
        packageName = context.getPackageName();
        // The app's own data directory, usually "/data/data/<package name>".
        dataPath = context.getApplicationInfo().dataDir;
        // Runs during construction, so the file is in place before any query opens it.
        copyDatabaseFile(dataPath + "/" + dbFileName);
    }

    private void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Keeps whatever Context came with the first call; later arguments are ignored once the
     * instance exists.
     */
    public static CityDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CityDatabase(context);
        }
        return instance;
    }

    // copies the bundled database from the raw resources on first use
    private void copyDatabaseFile(String destinationPath) {
        File file = new File(destinationPath);
        // Any existing file at the path stops the copy, including one left behind by an earlier
        // copy that failed partway.
        if (!file.exists()) {
            InputStream inputStream = context.getResources().openRawResource(
                    R.raw.china_city_name5);
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(destinationPath);
                byte[] buffer = new byte[bufferSize];
                int count = 0;
                // read returns -1 at end of stream; the > 0 test also ends the loop on a zero-byte
                // read.
                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
                outputStream.close();
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns num from the first row whose CityName equals the argument, or -1 when none matches.
     * It has no catch, so a query error reaches the caller after finally has closed the cursor and
     * database.
     */
    public int getCityNumber(String cityName) {
        int number = -1;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.rawQuery(
                    "SELECT * FROM " + tableName + " where CityName=?",
                    new String[]{cityName});
            if (cursor.moveToFirst()) {
                number = cursor.getInt(cursor.getColumnIndex("num"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return number;
    }

    /**
     * Reverse lookup, with num passed as a string bind argument; the placeholder text is returned
     * when no row matches or the query throws.
     */
    public String getCityName(String number) {
        String cityName = "尚未选定地区";
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.rawQuery(
                    "SELECT * FROM " + tableName + " where num=?",
                    new String[]{number});
            if (cursor.moveToFirst()) {
                cityName = cursor.getString(cursor.getColumnIndex("CityName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return cityName;
    }

    /**
     * Ordering by NameSort keeps equal sort keys next to each other, which the list adapter's
     * header logic relies on; after an error, the rows read so far are returned.
     */
    public ArrayList<CityItem> getAllCities() {
        ArrayList<CityItem> list = new ArrayList<CityItem>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database
                    .rawQuery("SELECT * FROM " + tableName + " ORDER BY NameSort", null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CityItem cityItem = new CityItem();
                cityItem.setName(cursor.getString(cursor.getColumnIndex("CityName")));

                cityItem.setSortKey(cursor.getString(cursor.getColumnIndex("NameSort")));

                cityItem.setNumber(cursor.getInt(cursor.getColumnIndex("num")));
                list.add(cityItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * Replaces the database field with a fresh handle on each call; the query methods pair every
     * call with closeDatabase in finally.
     */
    public void openDatabase() {
        database = SQLiteDatabase.openOrCreateDatabase(dataPath + "/" + dbFileName, null);
    }
}
