// Stand-in for the Yixin share SDK's factory (a = createYXAPI). The Yixin app is never installed
// here: registerApp and sendRequest answer false, as the real SDK does without the app; every
// request sent is kept in SENT.
package im.yixin.sdk.api;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class k {
	public static final List<h.a_2> SENT = new CopyOnWriteArrayList<h.a_2>();

	public static e_2 a(Context context, final String appId) {
		return new e_2() {
			public boolean registerApp() { return false; }

			public boolean f(h.a_2 req) {
				SENT.add(req);
				return false;
			}
		};
	}
}
