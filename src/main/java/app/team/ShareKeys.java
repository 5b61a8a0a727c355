/*
 * String key constants for common message fields; each value is its constant name in lowercase.
 */
package app.team;

/**
 * 消息通用字段
 */

public class ShareKeys {
    public static final String ID = "id";
    public static final String CONTENT = "content";
    public static final String TIME = "time";
    public static final String TITLE = "title";
    public static final String CREATOR = "creator";
}
