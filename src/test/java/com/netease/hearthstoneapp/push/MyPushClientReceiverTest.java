/*
 * Tests push handling, from MainActivity's registration through to a notification tap. setUp
 * serves /push/sub and registers MyPushClientReceiver by hand for the new-device-id and
 * received-message actions. The first test builds MainActivity twice and expects a single pushsub
 * report carrying the PushManager device id. The second sends a message through PushServer, takes
 * the saved intent from the notification and replays it through LauncherActivity; that must lead
 * to MainActivity opening the pushed page.
 */
package com.netease.hearthstoneapp.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonObject;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.launcher.LauncherActivity;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;
import com.netease.pushclient.PushServer;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.start.AppRun;
import app.start.TestLogin;
import app.util2.AppUtils;
import app.util2.PrefStore;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J08: the main screen registers for push, the new device id is reported daily, a pushed message becomes a notification whose tap opens its page. */
@RunWith(RobolectricTestRunner.class)
public class MyPushClientReceiverTest {
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		// /push/sub answers ok, and the reports land in the pushsub list the first test counts.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/push/sub\": \"ok\"}}"));
		// Robolectric does not register the manifest's receivers here; register it as Android would from its entry.
		IntentFilter filter = new IntentFilter(PushClientReceiver.ACTION_NEW_DEVID);
		filter.addAction(PushClientReceiver.ACTION_RECEIVE_MSG);
		RuntimeEnvironment.getApplication().registerReceiver(new MyPushClientReceiver(), filter);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theNewDeviceIdIsReportedOnceADay() {
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle(500);
		assertEquals(1, server.store().list("pushsub").size());
		JsonObject report = server.store().list("pushsub").get(0).getAsJsonObject();
		// The report carries the device id as regid, with status 1.
		assertEquals(PushManager.getDevId(), report.get("regid").getAsString());
		assertEquals("1", report.get("status").getAsString());

		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle(500);
		// A second start on the same day sends no new report, so the count stays at 1.
		assertEquals(1, server.store().list("pushsub").size());
	}

	@Test
	public void aPushedWebPageIsNotifiedAndItsTapOpensThePage() {
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle(300);
		Application app = RuntimeEnvironment.getApplication();
		// These values are set before the tap is replayed, so the launcher finds first use done
		// and the stored version equal to the app's own.
		PrefStore.putString("FIRST_USE_APP", "done");
		PrefStore.putString("EULA_VERSION", "-1");
		PrefStore.putString("MomeryVersion", AppUtils.getVersionName(app));
		// The payload is 1, a bar, then the page url; that url is checked as web_url at the end.
		PushServer.send(app, "版本前瞻", "新卡牌一览", "1|" + server.base() + "/web/touch/news/9");
		AppRun.settle(100);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		// Drains every activity started so far, so the next one read comes from the tap.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// Android resolves the tap to the launcher activity the manifest names.
		Robolectric.buildActivity(LauncherActivity.class, tap).setup();
		// The long settle lets the launcher finish and start MainActivity.
		AppRun.settle(3800);
		Activity main = AppRun.next();
		assertEquals(MainActivity.class, main.getClass());
		// MainActivity passes the pushed url on to the web screen.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.base() + "/web/touch/news/9", web.getStringExtra("web_url"));
	}
}
