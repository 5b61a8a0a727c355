/*
 * One process-wide, mutable recent-contact list held in a static field.
 */
package app.chat.recent.adapter;

import java.util.ArrayList;

import ne.sh.chat.ugdRcentcontact.recentBean.RecentContactBean_ugd;

public class RecentContactCache {
    public static ArrayList<RecentContactBean_ugd> contacts = new ArrayList<>();
}
