/*
 * Off and on flag strings, the push log tag, and a mutable default value.
 */
package app.push;

public class PushConstants {
    public static final String FLAG_OFF = "0";

    public static final String FLAG_ON = "1";

    public static final String LOG_TAG = "NGPush_";

    public static String defaultValue = "";
}
