/*
 * Drives the friends page of the Mine pager inside a Robolectric host activity, against a local
 * server whose store holds two users and two friend links owned by uid 41001. Each test adds a
 * MineMainFragment, waits for its pager to build its pages, and picks out the ContactFragment
 * among them. The logged-out test checks the login prompt and where its button leads. The
 * logged-in test checks the count header and the rows, then the reaction to a delete broadcast,
 * and finally the launches from a row and from the add-friend bar. setUp and tearDown bracket
 * every test with resets and a server stop, so no session or server outlives a test.
 */
package com.netease.hearthstoneapp.personalcenter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.fragment.MineMainFragment;
import com.netease.hearthstoneapp.personalcenter.activity.AddFriendActivity;
import com.netease.hearthstoneapp.personalcenter.activity.OthersInfoDetailActivity;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.SessionState;
import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J60: the friends page of the older Mine pager (MineMainFragment's third page). */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {
	private StandInServer server;

	@Before
	public void setUp() {
		// Both resets run before the server starts, so a session left by an earlier test can't
		// make this one start logged in.
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		// The store marks /hosapp/ as denied with login, and its friends list ties both users to
		// 41001, the uid the second test logs in with.
		server = StandInServer.start(new Store().loadJson("{\"lists\":{\"users\":["
				+ "{\"uid\":\"10002\",\"btg\":\"酒馆老板#2020\",\"name\":\"酒馆老板\",\"icon\":\"2\",\"gender\":\"0\",\"sig\":\"\",\"addr\":\"0\",\"paras\":\"10002\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"},"
				+ "{\"uid\":\"10003\",\"btg\":\"旅店老板#3030\",\"name\":\"旅店老板\",\"icon\":\"3\",\"gender\":\"1\",\"sig\":\"\",\"addr\":\"0\",\"paras\":\"10003\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"}],"
				+ "\"friends\":[{\"uid\":\"41001\",\"fid\":\"10002\"},{\"uid\":\"41001\",\"fid\":\"10003\"}]},"
				+ "\"denied\":{\"/hosapp/\":\"login\"}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ContactFragment openContacts(FragmentActivity host) {
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineMainFragment()).commitNow();
		// Gives the pager time to add its child pages, which the search below depends on.
		AppRun.settle(300);
		MineMainFragment mine = (MineMainFragment) host.getSupportFragmentManager().getFragments().get(0);
		for (Fragment f : mine.getChildFragmentManager().getFragments()) {
			if (f instanceof ContactFragment) {
				return (ContactFragment) f;
			}
		}
		// The test fails here rather than returning null when the pager holds no ContactFragment.
		throw new AssertionError("no ContactFragment in the Mine pager");
	}

	@Test
	public void loggedOutShowsTheLoginPrompt() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ContactFragment contacts = openContacts(host);
		assertEquals(View.VISIBLE, contacts.getView().findViewById(R.id.layout_unlogin).getVisibility());
		contacts.getView().findViewById(R.id.LoginBtn).performClick();
		assertTrue(shadowOf(host).getNextStartedActivity().getComponent().getClassName().endsWith("BtlLoginActivity"));
	}

	@Test
	public void friendsListedDeletedAndOpened() {
		TestLogin.login(server.store(), "41001", "炉石玩家#5123");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ContactFragment contacts = openContacts(host);
		TextView count = (TextView) contacts.getView().findViewById(R.id.tv_friendconut);
		// The two friend links for 41001 in the store give the count of 2.
		assertEquals("我的随身APP好友(2)", count.getText().toString());
		ListView list = (ListView) ((com.netease.ssapp.resource.pullrefresh.PullToRefreshListView) contacts.getView()
				.findViewById(R.id.chat_contacts_listview)).getRefreshableView();
		// The adapter holds one row more than the two friends, which is why position 1 below lands
		// on the first friend.
		assertEquals(3, list.getAdapter().getCount());

		// the profile page deletes a friend and tells the others
		host.sendBroadcast(new Intent("alrDeletFriend").putExtra("fid", "10003"));
		// The broadcast is handled on the main looper, so the count only changes after settling.
		AppRun.settle(50);
		assertEquals("我的随身APP好友(1)", count.getText().toString());
		// The delete also updates the shared SessionState.friends, so only 10002 is left in it.
		assertEquals(1, SessionState.friends.size());
		assertEquals("10002", SessionState.friends.get(0).getUid());

		// After the delete, position 1 is the only remaining friend, 10002, so its uid is the fid
		// that must be passed on.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(OthersInfoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("10002", open.getStringExtra("fid"));

		contacts.getView().findViewById(R.id.rela_addfriend).performClick();
		assertEquals(AddFriendActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
