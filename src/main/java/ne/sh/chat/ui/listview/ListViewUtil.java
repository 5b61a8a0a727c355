/*
 * Static helpers that put a ListView on its last row, test whether that row is showing, and fetch
 * the tag of an on-screen row.
 */
package ne.sh.chat.ui.listview;

import android.view.View;
import android.widget.ListView;

public class ListViewUtil {

    public static void scrollToBottom(ListView listView) {
        if (listView.getCount() > 0) {
            // getCount includes header and footer rows, so this selects the very last row.
            listView.setSelection(listView.getCount() - 1);
        }
    }

    /** True when the last item is on screen (or the list is empty). */
    public static boolean isAtBottom(ListView listView) {
        return listView.getCount() == 0 || listView.getLastVisiblePosition() >= listView.getCount() - 1;
    }

    /** The tag (view holder) of the row showing adapter item index, or null when it is off screen. */
    public static Object getViewHolderByIndex(ListView listView, int index) {
        // Index 5 with one header and first visible position 4 gives child 2; a row off screen
        // gives a null child.
        View child = listView.getChildAt(index + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        return child == null ? null : child.getTag();
    }
}
