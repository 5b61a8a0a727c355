// Stand-in for the NetEase push SDK's notification message (id, title, text, ext). It travels as
// intent extras: in the broadcast to the app's PushClientReceiver and in the intent that tapping the
// notification opens, from which getFrom reads it back.
package com.netease.push.utils;

import android.content.Intent;

public class NotifyMessage {
	private static final String ID = "com.netease.push.id", TITLE = "com.netease.push.title",
			MSG = "com.netease.push.msg", EXT = "com.netease.push.ext";
	private final String id, title, msg, ext;

	public NotifyMessage(String id, String title, String msg, String ext) {
		this.id = id;
		this.title = title;
		this.msg = msg;
		this.ext = ext;
	}

	/** The message an intent carries, or null when the intent did not come from a push. */
	public static NotifyMessage getFrom(Intent intent) {
		if (intent == null || !intent.hasExtra(ID)) return null;
		return new NotifyMessage(intent.getStringExtra(ID), intent.getStringExtra(TITLE), intent.getStringExtra(MSG),
				intent.getStringExtra(EXT));
	}

	/** Puts this message on the intent, for getFrom. */
	public Intent putTo(Intent intent) {
		return intent.putExtra(ID, id).putExtra(TITLE, title).putExtra(MSG, msg).putExtra(EXT, ext);
	}

	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getMsg() { return msg; }
	public String getExt() { return ext; }

	@Override
	public String toString() {
		return "NotifyMessage{id=" + id + ", title=" + title + ", msg=" + msg + ", ext=" + ext + "}";
	}
}
