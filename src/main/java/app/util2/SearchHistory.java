/*
 * Keeps a most-recent-first list of search keywords in a SharedPreferences file named by key,
 * stored under that same key as one string with a comma after each entry. add rewrites the whole
 * string with the new keyword at the front and the list cut to maxSize. getHistory parses the
 * stored string back into a list.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHistory {
    private Context context;
    private String key;
    private SharedPreferences prefs;
    private List<String> history;
    private String separator = ",";
    private int maxSize = 10;

    public SearchHistory(Context context, String key) {
        this.context = context;
        this.key = key;
        history = new ArrayList<String>();
        prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }


    /**
     * editor.clear removes every entry in this preferences file, not just the history string.
     */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Refills and returns the same internal list each time, so a list kept from an earlier call
     * changes too; split drops the trailing empty entry, so b,a, gives [b, a].
     */
    public List<String> getHistory() {
        if (history.size() > 0) {
            history.clear();
        }
        String strHistory = prefs.getString(key, "");
        if (!TextUtils.isEmpty(strHistory)) {
            String[] histories = strHistory.split(separator);
            for (int i = 0; i < histories.length; i++) {
                history.add(histories[i]);
            }
        }
        return history;
    }

    /**
     * A keyword that contains a comma comes back as several entries when the history is read.
     */
    public void add(String keyword) {
        String[] strHistory = prefs.getString(key, "").split(separator);
        List<String> temp = new ArrayList<String>(Arrays.asList(strHistory));
        if (temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                // Only the first matching entry is removed before the keyword goes to the front,
                // so repeating a search moves it up instead of duplicating it.
                if (keyword.equals(temp.get(i))) {
                    temp.remove(i);
                    break;
                }
            }
            temp.add(0, keyword);
        }

        if (temp.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < temp.size(); i++) {
                // Entries past maxSize are dropped from the end, so with 10 stored and maxSize 10,
                // adding a new keyword discards the oldest; a maxSize of 0 or less stores an empty
                // string.
                if (i < maxSize) {
                    builder.append(temp.get(i) + separator);
                } else {
                    break;
                }
            }
            prefs.edit().putString(key, builder.toString()).commit();
        } else {
            prefs.edit().putString(key, keyword + separator).commit();
        }
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }


}
