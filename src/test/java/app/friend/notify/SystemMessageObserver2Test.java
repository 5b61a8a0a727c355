/*
 * A "groupinvite" system message delivered while MainActivity runs is stored once per group in the
 * CollTbl_drarodex table. Repeating an invite for the same gid adds no row. After the main screen
 * is destroyed, new invites are no longer stored. The test reads the table directly through
 * DraroDexDbHelper.
 */
package app.friend.notify;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.account.SessionState;
import app.drarodex.DraroDexDbHelper;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J10: a group invitation the IM stand-in delivers while the main screen runs is kept once in the message board. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageObserver2Test {
	private StandInServer server;
	/**
	 * The controller is kept so the test can later pause, stop and destroy the same main screen it
	 * created.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		TestLogin.reset();
		server = StandInServer.start(new Store());
		TestLogin.login(server.store(), "10001", "甲#1");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle(300);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The message body names the group id. The attachment's "tinfo" object carries the gid under
	 * key "1" and the group name under key "3", and the stored gname comes from there.
	 */
	private void invite(String gid, String name) {
		NimServer.sendSystemMessage(SessionState.account.getIAT(), "{\"act\": \"groupinvite\", \"gid\": \"" + gid + "\", \"msg\": \"邀请你加入\"}",
				"{\"tinfo\": {\"1\": \"" + gid + "\", \"3\": \"" + name + "\"}}");
		AppRun.settle(100);
	}

	private String invites() {
		// Selects the gnames stored for user 10001 with type "1", ordered by gid. Groups 301 and
		// 302 therefore always read in that order, whatever order they arrived in.
		Cursor c = DraroDexDbHelper.getInstance(SessionState.appContext).getDatabase().query("CollTbl_drarodex",
				new String[]{"gname"}, "personId = ? and type = ?", new String[]{"10001", "1"}, null, null, "gid");
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			out.append(c.getString(0)).append(';');
		}
		c.close();
		return out.toString();
	}

	@Test
	public void invitationsAreKeptOncePerGroupWhileTheMainScreenRuns() {
		invite("301", "周末开黑群");
		invite("302", "竞技场交流");
		// The second invite to 301 must not add a row, so the string still lists each group once.
		invite("301", "周末开黑群");
		assertEquals("周末开黑群;竞技场交流;", invites());

		// Destroying the main screen must stop the observer; the invite to 303 sent afterwards
		// leaves the table unchanged.
		main.pause().stop().destroy();
		invite("303", "新群");
		assertEquals("周末开黑群;竞技场交流;", invites());
	}
}
