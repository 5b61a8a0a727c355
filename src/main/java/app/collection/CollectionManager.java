/*
 * Adds or removes an item in the signed-in user's server-side collection, and asks whether an item
 * is collected, reporting results through CollectionCallback. updateCollection disables the given
 * views and sends a GET request with the session id on a new thread. Back on the UI thread it
 * re-enables the views, parses the JSON reply, calls the callback for its branch and shows the
 * reply's "msg" text. A reply whose "sc" is "403" marks the user as logged out through
 * LoginStatus.
 */
package app.collection;

import android.app.Activity;
import android.view.View;

import app.config.ServerUrls;
import app.config.login.LoginStatus;
import app.config.login.SocialApi;
import app.net.HttpUtils;
import app.text.util.StringUtils2;
import app.util2.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionManager {
	public static final String STATUS_0 = "0";
	public static final String STATUS_1 = "1";
	public static final String STATUS_2 = "2";
	public static final String STATUS_3 = "3";

	private Activity activity;

	public CollectionManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * remove chooses the endpoint: true calls "del", false calls "add" and also sends the title.
	 * Only the callback for the chosen branch is used, and either callback may be null. Null
	 * entries in views are skipped.
	 */
	public void updateCollection(final boolean remove, final String type, final String id, final String title,
			final CollectionCallback removeCallback, final CollectionCallback addCallback, final View... views) {
		for (View v : views) {
			if (v != null) {
				v.setEnabled(false);
			}
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (remove) {
					// id and type go into the URL as given; only title, in the add branch, passes
					// through StringUtils2.urlEncode.
					final String response = HttpUtils.getWithCookie(SocialApi.contentUrl + "del?id=" + id + "&type=" + type
							+ "&sessionid=" + LoginStatus.getSessionId(), ServerUrls.hstgcepUrl);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							for (View v : views) {
								if (v != null) {
									v.setEnabled(true);
								}
							}
							// A null response means the request failed, so only a fixed failure
							// toast is shown and neither callback runs. A reply that isn't valid
							// JSON is only logged and likewise runs no callback.
							if (response != null) {
								try {

									JSONObject jsonObject = new JSONObject(response);
									String sc = jsonObject.optString("sc");
									String msg = jsonObject.optString("msg");
									// optString returns "" for a missing key, so a reply without
									// "sc" counts as a failure.
									if (sc.equals("200")) {
										if (removeCallback != null) {
											removeCallback.onSuccess();
										}

									} else {
										if (sc.equals("403")) {
											LoginStatus.setLoggedIn(false);
										}
										if (removeCallback != null) {
											removeCallback.onFailure();
										}
									}
									Toaster.showText(activity, msg);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toaster.showText(activity, "取消收藏失败，请重新尝试");
							}
						}
					});
				} else {
					final String response = HttpUtils.getWithCookie(SocialApi.contentUrl + "add?id=" + id + "&type=" + type
							+ "&title=" + StringUtils2.urlEncode(title) + "&sessionid=" + LoginStatus.getSessionId(),
							ServerUrls.hstgcepUrl);

					activity.runOnUiThread(new Runnable() {
						public void run() {
							for (View v : views) {
								if (v != null) {
									v.setEnabled(true);
								}
							}
							if (response != null) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									String sc = jsonObject.optString("sc");
									String msg = jsonObject.optString("msg");
									if (sc.equals("200")) {
										if (addCallback != null) {
											addCallback.onSuccess();
										}
									} else {
										if (sc.equals("403")) {
											LoginStatus.setLoggedIn(false);
										}
										if (addCallback != null) {
											addCallback.onFailure();
										}
									}
									Toaster.showText(activity, msg);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toaster.showText(activity, "收藏失败，请重新尝试");
							}
						}
					});
				}
			}
		}).start();

	}
	
	/**
	 * The request runs on the calling thread, so this must not be called from the UI thread; only
	 * the result handling is posted to the UI thread. callback must be non-null once a parseable
	 * reply arrives. The views are only re-enabled here, never disabled first.
	 */
	public void queryCollectStatus(final String type, final String id, final CollectionCallback callback, View... view) {
		final View[] views = view;

		final String response = HttpUtils.getWithCookie(
				SocialApi.contentUrl + "status?id=" + id + "&type=" + type + "&sessionid=" + LoginStatus.getSessionId(),
				ServerUrls.hstgcepUrl);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				for (View v : views) {
					if (v != null) {
						v.setEnabled(true);
					}
				}
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.optInt("status");
						String sc = jsonObject.optString("sc");
						if (sc.equals("403")) {
							LoginStatus.setLoggedIn(false);
						}
						// optInt gives 0 when "status" is absent, so anything but exactly 1 calls
						// onFailure, including after a 403.
						if (status == 1) {
							callback.onSuccess();
						} else {
							callback.onFailure();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public interface CollectionCallback {
		void onSuccess();

		void onFailure();
	}
}
