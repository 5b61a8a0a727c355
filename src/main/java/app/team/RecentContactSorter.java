/*
 * Orders recent contacts in place, with sticky contacts first and newest first inside each group.
 * The comparator tests only bit 1 of the tag, and sort hands it to Collections.sort.
 */
package app.team;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 最近联系人排序：置顶（TAG_STICKY）优先，其次按时间倒序
 */
public class RecentContactSorter {

    public static final long TAG_STICKY = 1;

    private static Comparator<RecentContact> RECENT_ORDER = new Comparator<RecentContact>() {
        @Override
        public int compare(RecentContact d1, RecentContact d2) {
            // Only the TAG_STICKY bit counts; for example, tags 3 and 0 give 1 - 0 > 0, so d1
            // sorts first.
            if ((d1.getTag() & TAG_STICKY) - (d2.getTag() & TAG_STICKY) != 0) {
                return (d1.getTag() & TAG_STICKY) - (d2.getTag() & TAG_STICKY) > 0 ? -1 : 1;
            }
            long tmp = d1.getTime() - d2.getTime();
            // Compares by sign rather than casting the long difference to int, which avoids
            // overflow. For example, times 200 and 100 give tmp = 100, so d1 (newer) comes first.
            return tmp == 0 ? 0 : (tmp > 0 ? -1 : 1);
        }
    };

    /**
     * An empty list returns at once, and equal contacts keep their order because Collections.sort
     * is stable.
     */
    public static void sort(List<RecentContact> list) {
        if (list.size() == 0) {
            return;
        }
        Collections.sort(list, RECENT_ORDER);
    }

}
