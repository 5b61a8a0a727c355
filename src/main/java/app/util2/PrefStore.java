/*
 * Static access to one private SharedPreferences file named by PREFS_NAME. init must run before
 * any other method, since all of them use the prefs field it sets. Every write is committed
 * synchronously with commit.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

    private static SharedPreferences prefs;

    public static final String PREFS_NAME = "SaveDate";

    public static void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns "-1" when the key is absent, so callers can tell a missing key from a stored value.
     */
    public static String getString(String key) {
        if (prefs.contains(key) == true)
            return prefs.getString(key, "0");
        else
            return "-1";
    }

    /**
     * A missing key reads as 0.
     */
    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    public static void putString(String key, String data) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, data);
        editor.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

}
