/*
 * Fetches the alert configuration and shows a PopupAlertDialog when the alert is available and its
 * version differs from the one stored last time. checkPopup makes a request that returns the body
 * directly, then posts it to the handler, where parsing, the shouldShow check, showing the dialog
 * and saving the version happen in that order. Saving the version after showing means the same
 * version is not shown again.
 */
package com.netease.hearthstoneapp.popup.alert;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.config.ServerUrls;

import com.netease.hearthstoneapp.adpop.bean.AlertPopup;
import com.netease.hearthstoneapp.popup.PopupAlertDialog;

import app.util2.PrefStore;

import org.json.JSONObject;

import app.net.api.UserApi;

public class AlertPopupChecker {

	/**
	 * Built with the no-argument constructor, it is bound to the looper of the thread that creates
	 * the checker, so the dialog is created on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				if (msg.what == 1) {
					String data = (String) msg.obj;
					JSONObject obj = new JSONObject(data);
					AlertPopup alert = new AlertPopup();

					// optString gives empty strings for missing keys, so the equals calls in
					// shouldShow do not throw on null.
					alert.alert_url = obj.optString("alert-url");
					alert.alert_redirect = obj.optString("alert-redirect");
					alert.alert_version = obj.optString("alert-version");
					alert.available = obj.optString("available");
					

					if (shouldShow(alert)) {
						PopupAlertDialog popupAlertDialog = new PopupAlertDialog(context,alert.alert_redirect);
						popupAlertDialog.showDialog();
						popupAlertDialog.loadImage(alert.alert_url);
						
						saveVersion(alert.alert_version);
					}
				}
			} catch (Exception e) {
				System.out.println("alertPopup e="+e.toString());
			}
		}
	};

	private Context context;

	public AlertPopupChecker(Context context) {

		this.context = context;
	}

	public boolean shouldShow(AlertPopup alert) {

		// Shows only when available is exactly "y" and a non-null saved version differs from the
		// incoming one; for example, saved "3" and incoming "4" shows, while incoming "3" does
		// not.
		if (alert.available.equals("y") && getSavedVersion()!=null) {
			if (!alert.alert_version.equals(getSavedVersion())) {
				return true;
			}
		}
		return false;
	}

	public String getSavedVersion() {
		return PrefStore.getString("alert-version");
	}

	public void checkPopup() {

		// The call returns the response body as a string, so it blocks the calling thread; a null
		// response posts nothing and no popup appears.
		String response = UserApi.requestWithRelogin(ServerUrls.alertJsonUrl);
		if (response != null) {
			handler.obtainMessage(1, response).sendToTarget();
		}
	}

	public void saveVersion(String version) {
		PrefStore.putString("alert-version",version);
	}
}
