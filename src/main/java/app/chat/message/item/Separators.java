/*
 * Holds SEPARATOR, a shared two-semicolon string constant.
 */
package app.chat.message.item;

public class Separators {
    public static String SEPARATOR = ";;";
}
