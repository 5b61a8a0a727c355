// Stand-in for the QQ SDK's entry point. QQ is never installed here: a share keeps its bundle in
// SENT (as "qq" or "qzone" with the bundle) and answers the listener with an error, as without the app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {
	public static final List<Object[]> SENT = new CopyOnWriteArrayList<Object[]>();
	private final String appId;

	private Tencent(String appId) { this.appId = appId; }

	public static Tencent createInstance(String appId, Context context) { return new Tencent(appId); }

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) { send("qq", params, listener); }

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) { send("qzone", params, listener); }

	private void send(String target, Bundle params, IUiListener listener) {
		SENT.add(new Object[] {target, new Bundle(params)});
		if (listener != null) listener.onError(new UiError(-6, "未安装QQ", target + " app " + appId));
	}
}
