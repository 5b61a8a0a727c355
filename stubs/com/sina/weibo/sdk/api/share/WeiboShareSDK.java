// Stand-in for the Weibo share SDK's factory. The Weibo app is never installed here: the API
// reports no supported client (-1) and sendRequest answers false; every request sent is kept in SENT.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeiboShareSDK {
	public static final List<BaseRequest> SENT = new CopyOnWriteArrayList<BaseRequest>();

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() { return false; }

			public boolean isWeiboAppSupportAPI() { return false; }

			public int getWeiboAppSupportAPI() { return -1; }

			public boolean sendRequest(Activity activity, BaseRequest request) {
				SENT.add(request);
				return false;
			}
		};
	}
}
