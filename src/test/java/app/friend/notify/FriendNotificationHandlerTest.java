/*
 * Sends custom notifications through NimServer to a logged-in user whose main screen is running,
 * and checks what the app does with each one. "acceptf" stores the new friend, broadcasts
 * "addANewFrd" and later posts a system notification. "delf" broadcasts "alrDeletFriend" with the
 * fid. Text that is not JSON is ignored. "ban" opens BtlLogOutActivity. Each test starts a fresh
 * Store and server and logs in as 10001.
 */
package app.friend.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.push.MyPushClientReceiver;
import com.netease.nimlib.NimServer;
import com.netease.pushclient.PushClientReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.account.SessionState;
import app.friend.store.FriendDao;
import app.start.AppRun;
import app.start.TestLogin;
import netease.ssapp.frame.personalcenter.logout.model.activity.BtlLogOutActivity;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J10: custom notifications the IM stand-in delivers to the main screen update the friends and tell the app. */
@RunWith(RobolectricTestRunner.class)
public class FriendNotificationHandlerTest {
	/**
	 * The user card of 10002 that an "acceptf" notice carries under "uv"; its "btg" value is the
	 * name the friend table and the notification text are checked against.
	 */
	private static final String CARD = "{\"uid\": \"10002\", \"btg\": \"乙#2\", \"name\": \"乙\", \"icon\": \"2\", \"gender\": \"0\","
			+ " \"sig\": \"\", \"addr\": \"0\", \"paras\": \"\", \"wow\": \"\", \"sc2\": \"\", \"hos\": \"\", \"d3\": \"\", \"hs\": \"1\"}";
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		server = StandInServer.start(new Store());
		TestLogin.login(server.store(), "10001", "甲#1");
		// Robolectric does not register the manifest's receivers; register the push receiver as Android would.
		IntentFilter filter = new IntentFilter(PushClientReceiver.ACTION_NEW_DEVID);
		filter.addAction(PushClientReceiver.ACTION_RECEIVE_MSG);
		RuntimeEnvironment.getApplication().registerReceiver(new MyPushClientReceiver(), filter);
		// MainActivity must be created, because the assertions depend on what the running main
		// screen does with the notices.
		Robolectric.buildActivity(MainActivity.class).setup();
		// settle lets the main screen's startup requests finish. The two clears then drop their
		// broadcasts and started activities, so the assertions see only what the notices cause.
		AppRun.settle(300);
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void notify(String content) {
		// The notice goes from 10002 to the logged-in account's IM id. The settle afterwards gives
		// the delivery and the app's handling time to run on the main looper.
		NimServer.sendCustomNotification("10002", SessionState.account.getIAT(), content, false);
		AppRun.settle(200);
	}

	/**
	 * Returns the first broadcast with this action since the last clear, or null when none was
	 * sent.
	 */
	private Intent broadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (Intent i : sent) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void anAcceptedFriendIsStoredAnnouncedAndNotifiedByALocalAlarm() {
		notify("{\"act\": \"acceptf\", \"uv\": " + CARD + "}");
		assertEquals("乙#2", FriendDao.getInstance(RuntimeEnvironment.getApplication()).getBtgNameByFid("10002"));
		// The new friend must be both stored and announced by the same notice.
		assertTrue(broadcast("addANewFrd") != null);

		// The system notification is posted by a delayed local alarm, so the main looper's clock
		// is advanced two seconds before the notifications are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// Exactly one notification is expected; a second one would mean the accept was handled
		// twice.
		assertEquals(1, shown.size());
		assertEquals("乙#2通过了你的好友请求", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aDeletionIsAnnouncedABanLogsOutAndABrokenNoticeIsIgnored() {
		notify("{\"act\": \"delf\", \"uid\": \"10002\"}");
		assertEquals("10002", broadcast("alrDeletFriend").getStringExtra("fid"));

		// The broken notice is checked before the ban. After the ban a started activity is
		// expected, so this null check proves that the non-JSON text started nothing and did not
		// crash the handler.
		notify("not json");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A ban must start the logout activity; the component's class name is compared because the
		// intent carries no other marker.
		notify("{\"act\": \"ban\"}");
		assertEquals(BtlLogOutActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
