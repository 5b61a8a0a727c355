// Stand-in for the Vitamio library's time formatter: ms as "mm:ss", or "hh:mm:ss" from an hour on.
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {
	public static String generateTime(long ms) {
		long total = ms / 1000, s = total % 60, m = (total / 60) % 60, h = total / 3600;
		return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}
}
