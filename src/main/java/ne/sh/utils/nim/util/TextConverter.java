/*
 * Maps full-width ASCII forms and the ideographic space to plain ASCII, leaving other characters
 * as they are.
 */
package ne.sh.utils.nim.util;

public class TextConverter {

    /**
     * 全角字符转半角（全角空格转普通空格）
     */
    public static String convert(String str) {
        if (str == null) {
            return null;
        }
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                // U+FF01..U+FF5E lie 0xFEE0 above '!'..'~', e.g. U+FF21 minus 0xFEE0 is 0x41, 'A'.
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }
}
