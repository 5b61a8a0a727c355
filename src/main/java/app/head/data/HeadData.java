/*
 * Holds the shared in-memory list of head entries, each a map keyed by strings.
 */
package app.head.data;

import java.util.ArrayList;
import java.util.HashMap;

public class HeadData {
    public static ArrayList<HashMap<String, Object>> heads;
    public static final String PREFIX = "hos";

    static {
        heads = new ArrayList<>();
    }
}
