/*
 * Holds friend data as static string lists that other classes fill and read directly;
 * fillFriendCaches appends one entry per friend to each list in the same order, so index i in
 * uids, names, icons and the game lists describes one friend.
 */
package app.friend.cache;

import java.util.ArrayList;
import java.util.List;

public class FriendCacheLists {
    /**
     * Preference key for the comma-joined recentIds text; a stored "-1" marks an empty list.
     */
    public static String refTagKey = "REFTAG";

    public static List<String> recentIds = new ArrayList<String>();
    public static List<String> uids = new ArrayList<String>();
    public static List<String> icons = new ArrayList<String>();
    public static List<String> genders = new ArrayList<String>();
    public static List<String> names = new ArrayList<String>();
    public static List<String> signs = new ArrayList<String>();
    public static List<String> btgs = new ArrayList<String>();
    public static List<String> addresses = new ArrayList<String>();

    public static List<String> wows = new ArrayList<String>();
    public static List<String> hsList = new ArrayList<>();
    public static List<String> sc2List = new ArrayList<>();
    public static List<String> hosList = new ArrayList<>();
    public static List<String> d3List = new ArrayList<>();
    public static List<String> paramsList = new ArrayList<>();
}
