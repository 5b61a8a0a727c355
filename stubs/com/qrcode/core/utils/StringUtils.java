// Stand-in for the QR library's string helper: isEmpty = null or blank; isUrl = an http(s) or ftp
// address.
package com.qrcode.core.utils;

import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);

	public static boolean isEmpty(String s) { return s == null || s.trim().length() == 0; }

	public static boolean isUrl(String s) { return s != null && URL.matcher(s.trim()).matches(); }
}
