// Stand-in for the NetEase push server side, for runs and tests: send() delivers a notification
// message to the app's PushClientReceiver by a broadcast, as the push service does on a device.
package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

import java.util.UUID;

public class PushServer {
	public static NotifyMessage send(Context context, String title, String msg, String ext) {
		NotifyMessage m = new NotifyMessage(UUID.randomUUID().toString(), title, msg, ext);
		deliver(context, m);
		return m;
	}

	static void deliver(Context context, NotifyMessage m) {
		context.sendBroadcast(m.putTo(new Intent(PushClientReceiver.ACTION_RECEIVE_MSG).setPackage(context.getPackageName())));
	}
}
