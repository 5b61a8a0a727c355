// Stand-in for the Vitamio video player library's set-up check: the stand-in player needs no
// native libraries, so it is always initialized.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean isInitialized(Context context) { return true; }
}
