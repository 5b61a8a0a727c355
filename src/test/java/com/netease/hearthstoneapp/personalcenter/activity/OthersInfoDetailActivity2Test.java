/*
 * Opens a profile by uid through OthersInfoDetailActivity2.openUserDetail from a blank host
 * activity, without logging in. The store holds one user, 10002, and that user's achievement
 * document. The tests check the card name, the ratio text and the achievement grid. A 403
 * achievement response must show the error layout while the card still loads, and an unknown uid
 * must start no activity.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginTask;
import app.start.AppRun;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J63: a player's profile opened by uid (scan, comment avatar); no login needed. */
@RunWith(RobolectricTestRunner.class)
public class OthersInfoDetailActivity2Test {
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		// acratio 0.456 is expected as "45%": scaled by 100 to 45.6 and then shown without its
		// fraction, not rounded to 46.
		server = StandInServer.start(new Store().loadJson("{\"lists\":{\"users\":[{\"uid\":\"10002\",\"btg\":\"酒馆老板#2020\",\"name\":\"酒馆老板\","
				+ "\"icon\":\"2\",\"gender\":\"0\",\"sig\":\"\",\"addr\":\"0\",\"paras\":\"10002\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"}]},"
				+ "\"docs\":{"
				+ "\"/hstgcep/data/achievement/other?uid=10002\":{\"sc\":\"200\",\"data\":{\"acratio\":0.456,\"aclist\":["
				+ "{\"id\":1,\"name\":\"传说\",\"icon\":\"\"},{\"id\":2,\"name\":\"百胜\",\"icon\":\"\"}]}}}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The first settle covers the lookup before anything starts. AppRun.next then returns the
	 * started activity, or null when none was started, and the second settle covers that screen's
	 * own loading.
	 */
	private static Activity openByUid(String uid) {
		OthersInfoDetailActivity2.openUserDetail(Robolectric.buildActivity(Activity.class).setup().get(), uid);
		AppRun.settle(400);
		Activity next = AppRun.next();
		AppRun.settle(400);
		return next;
	}

	@Test
	public void cardAndAchievements() {
		Activity profile = openByUid("10002");
		assertEquals("酒馆老板#2020", ((TextView) profile.findViewById(R.id.bltName)).getText().toString());
		assertEquals("45%", ((TextView) profile.findViewById(R.id.bigdata_usernumber)).getText().toString());
		assertEquals(2, ((GridView) profile.findViewById(R.id.other_achievement_grid)).getAdapter().getCount());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.otherInfo_layout).getVisibility());
	}

	@Test
	public void expiredDataSessionShowsTheErrorPage() {
		// Only the achievement document fails; the user card is still served, so the name is shown
		// alongside the error page.
		server.store().put("/hstgcep/data/achievement/other?uid=10002", "{\"sc\":\"403\",\"msg\":\"登录已过期，请重新登录\"}");
		Activity profile = openByUid("10002");
		assertEquals("酒馆老板#2020", ((TextView) profile.findViewById(R.id.bltName)).getText().toString());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.otherInfo_error_layout).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.otherInfo_layout).getVisibility());
	}

	@Test
	public void unknownUidOpensNothing() {
		assertNull(openByUid("19999"));
	}
}
