/*
 * Static string helpers: UTF-8 URL encoding and decoding, a display length that counts non-ASCII
 * characters as two, removal of characters outside the Basic Multilingual Plane, UUID strings,
 * percent formatting, URL and emptiness checks, query-string joining and whitespace removal.
 */
package app.text.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import ne.sh.utils.nim.util.TextConverter;

public class StringUtils2 {
	
	private static String charset = "UTF-8";
	
	/**
	 * If the charset is unsupported, the stack trace is printed and the input comes back
	 * unchanged; UTF-8 is a charset every Java platform must support.
	 */
	public static String urlDecode(String str){
		try {
			str = URLDecoder.decode(str, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * Form encoding, so a space becomes "+" and, for example, "a b" gives "a+b".
	 */
	public static String urlEncode(String str){
		try {
			str = URLEncoder.encode(str, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return str;
	}

    /**
     * 获取字符串长度，中文算2，英文算1
     */
    public static int getByteLength(String value){
        if(TextUtils.isEmpty(value)){
            return 0;
        }
        int totalCount = 0;
        for(int i = 0; i < value.length(); i ++){
            char c = value.charAt(i);
            // Only characters 1 to 126 count as 1; 0, 127 and everything else count as 2. For
            // example, "ab中" gives 1+1+2 = 4, and an emoji stored as a surrogate pair gives 4.
            if(c > 0 && c < 127){
                totalCount += 1;
            }else{
                totalCount += 2;
            }
        }
        return totalCount;
    }

    public static final String removeSupplementaryChars(String str) {
        // 如果字符串中没有代理对(surrogate pair),则返回原值。
        if(TextUtils.isEmpty(str) || str.codePointCount(0, str.length()) == str.length()){
            return str;
        }

        StringBuilder sb = new StringBuilder();
        for (int offset = 0; offset  < str.length();) {
            int codepoint = str.codePointAt(offset);
            // Advances by two chars for a supplementary code point, so the pair is skipped as a
            // unit; "a😀b" becomes "ab".
            offset += Character.charCount(codepoint);
            // Skip all code points above the Basic Multilingual Plane (BMP)
            if (!Character.isSupplementaryCodePoint(codepoint)) {
                sb.appendCodePoint(codepoint);
            }
        }

        return sb.toString();
    }

	/**
	 * 将UUID转换为对应的String字符串（去掉分隔符）
     */
    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        // Removing the four dashes turns the 36-character form into 32 hex characters.
        return uuid.toString().replaceAll("-", "");
    }

	/**
	 * 将UUID转换为字符串，但不去掉分隔符
	 */
	public static String generateUuidWithDashes() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 格式化百分比
	 */
	public static String formatPercent(float percent) {
		// The cast truncates rather than rounds, so 0.256f gives "25%" and 0.999f gives "99%".
		return String.format(Locale.US, "%d%%", (int)(percent * 100));
	}

	/**
	 * 等同于 TextUtils.isEmpty
	 */
	public static boolean isEmpty(String str){
		return TextUtils.isEmpty(str);
	}

	/**
	 * 是否是 http/https 网址
	 */
	public static boolean isUrl(String str){
		if (str == null) {
			return false;
		}
		String s = str.trim().toLowerCase(Locale.US);
		return s.startsWith("http://") || s.startsWith("https://");
	}

	/**
	 * 按 map 的顺序拼成 k1=v1&k2=v2（不做编码）
	 */
	public static String toQueryString(Map<String, String> params){
		StringBuilder sb = new StringBuilder();
		// The pair order follows the map's own iteration order; an empty map gives "", and a null
		// value is appended as "null".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
	
	/**
	 * 对文字进行一定的转换
	 */
	public static String convertString(String str){
		return TextConverter.convert(str);
	}
	
	/**
	 * 去除字符串中的空格回车换行符制表符  
	 */
	public static String removeWhitespace(String str)
    {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        // Walking from the end means each deletion shifts only positions already checked; "a b\n"
        // becomes "ab".
        for (int i = sb.length() - 1; i >= 0; i--) {
            if (' ' == sb.charAt(i) || '\n' == sb.charAt(i) || '\t' == sb.charAt(i) || '\r' == sb.charAt(i)) {
                sb.deleteCharAt(i);
            }
        }
        return sb.toString();
    }
}
