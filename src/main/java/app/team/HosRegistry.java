/*
 * Holds a key constant and a process-wide mutable list that any caller may read or change.
 */
package app.team;

import java.util.ArrayList;

public class HosRegistry {

    public static final String HOS = "hos";

    public static ArrayList<String> hosList = new ArrayList<>();
}
