/*
 * Reports whether a string parses as a Java int: null, empty, decimal or out-of-range text gives
 * false.
 */
package app.util;

public class NumberUtils {
    public static boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
