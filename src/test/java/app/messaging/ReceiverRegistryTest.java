/*
 * Checks the app's handling of unknown recent contacts while the main screen runs. The
 * ON_UNKNOWN_BUDDY_RECENT_CONTACT broadcast lists IM ids; the cards the server knows are fetched
 * and stored in CustomerDao, an id with no card stays unknown, and
 * AFTER_UNKNOWN_BUDDY_RECENT_CONTACT is broadcast afterwards. The store is preloaded with two user
 * cards besides the logged-in user.
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.hearthstoneapp.common.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.buddy.BuddyBroadcastActions;
import app.customer.db.CustomerDao;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J10: unknown people in the recent contacts are fetched from the stand-in and kept while the main screen runs. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverRegistryTest {
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		// A card template whose "U", "B" and "N" values are replaced per user. The replacement
		// matches the quoted "U", so "paras" also becomes the user's id.
		String card = "{\"uid\": \"U\", \"btg\": \"B\", \"name\": \"N\", \"icon\": \"2\", \"gender\": \"0\", \"sig\": \"\", \"addr\": \"0\","
				+ " \"paras\": \"U\", \"wow\": \"\", \"sc2\": \"\", \"hos\": \"\", \"d3\": \"\", \"hs\": \"1\"}";
		// Only 10002 and 10003 are in the users list; 10009 below has no card.
		server = StandInServer.start(new Store().loadJson("{\"lists\": {\"users\": ["
				+ card.replace("\"U\"", "\"10002\"").replace("\"B\"", "\"乙#2\"").replace("\"N\"", "\"乙\"") + ","
				+ card.replace("\"U\"", "\"10003\"").replace("\"B\"", "\"丙#3\"").replace("\"N\"", "\"丙\"") + "]}}"));
		TestLogin.login(server.store(), "10001", "甲#1");
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle(300);
		// Clears the broadcasts from startup so the search below finds only the announcement
		// caused by this test.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void unknownRecentContactsAreFetchedKeptAndAnnounced() {
		// The ids are comma-separated in "unknowBuddys_instance" and the team list is empty, so
		// only buddy lookups happen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BuddyBroadcastActions.ON_UNKNOWN_BUDDY_RECENT_CONTACT)
				.putExtra("unknowBuddys_instance", "10002,10003,10009").putExtra("unknowTeams_instance", ""));
		AppRun.settle(400);

		CustomerDao customers = CustomerDao.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("乙#2", customers.getNameByImId("10002"));
		assertEquals("丙#3", customers.getNameByImId("10003"));
		// An id the server has no card for must not be stored with a made-up name.
		assertNull(customers.getNameByImId("10009"));
		boolean announced = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Collects across all broadcasts, so the announcement may come in any position.
			announced |= BuddyBroadcastActions.AFTER_UNKNOWN_BUDDY_RECENT_CONTACT.equals(i.getAction());
		}
		assertTrue(announced);
	}
}
