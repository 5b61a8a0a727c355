/*
 * Exercises the PK comparison opened from another player's profile, and the PK notices that follow
 * a login, all against a local server. setUp serves profile data and a PK answer for player 20002
 * and logs 20001 in. profile() adds the data-service login, opens OthersInfoDetailActivity for
 * 20002 and settles so its data loads. Tapping the PK bar fetches the comparison and shows
 * PKDialog, whose pager holds an ability page and an achievement page; its share button leads to
 * the share screen. The last test starts MainActivity logged out, logs in, and waits for
 * PkNotifyDialog.
 */
package com.netease.hearthstoneapp.pk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.activity.BigDateShareActivity;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.notice.dialog.PkNotifyDialog;
import com.netease.hearthstoneapp.personalcenter.activity.OthersInfoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J48: from a player's profile, the PK dialog compares both players' abilities and achievements and shares the result; after a login the main screen shows the PK notices. */
@RunWith(RobolectricTestRunner.class)
public class PKDialogTest {
	/**
	 * One compared item, where %s fills in the name and %d the result.
	 */
	private static final String ITEM = "{\"name\": \"%s\", \"desc\": \"\", \"icon\": \"\", \"illustration\": \"\", \"desc_imgv1\": \"\", \"desc_imgv2\": \"\", \"result\": %d}";
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		// The docs are served for their exact paths under the denied /hstgcep/data/ prefix. The PK
		// path uses acc-20002, the accid from the profile doc. In the PK answer, ability 30
		// against 10 makes the left player win the ability page, and achieve 2 against 6 makes the
		// right player win the achievement page.
		server = StandInServer.start(new Store().loadJson("{\"denied\": {\"/hstgcep/data/\": {\"sc\": \"403\"}}, \"lists\": {\"users\": [{\"uid\": \"20002\","
				+ " \"btg\": \"对手#7777\", \"name\": \"对手\", \"icon\": \"2\", \"gender\": \"1\", \"sig\": \"\", \"addr\": \"\", \"paras\": \"\", \"wow\": \"\","
				+ " \"sc2\": \"\", \"hos\": \"\", \"d3\": \"\", \"hs\": \"1\"}]}, \"docs\": {"
				+ "\"/hstgcep/data/user/other?uid=20002\": {\"sc\": \"200\", \"uid\": \"20002\", \"accid\": \"acc-20002\", \"uname\": \"对手\", \"btg\": \"对手#7777\","
				+ " \"ac_list\": [], \"achievement\": [], \"score\": []},"
				+ "\"/hstgcep/data/pk?fuid=acc-20002\": {\"sc\": \"200\", \"ability1\": \"30\", \"ability2\": \"10\", \"achieve1\": \"2\", \"achieve2\": \"6\","
				+ " \"btg1\": \"数据玩家#5188\", \"btg2\": \"对手#7777\", \"icon1\": \"1\", \"icon2\": \"2\", \"uid1\": \"20001\", \"uid2\": \"20002\","
				+ " \"score\": [{\"name\": \"经验\", \"value1\": 0.5, \"value2\": 0.7}, {\"name\": \"胜率\", \"value1\": 0.6, \"value2\": 0.4}],"
				+ " \"gamewin\": [" + String.format(ITEM, "天梯胜场", 1) + "," + String.format(ITEM, "竞技场胜场", 2) + "],"
				+ " \"achievement\": [" + String.format(ITEM, "传说之路", 2) + "," + String.format(ITEM, "百胜将军", 0) + "]}}}"));
		// 20001 matches uid1 in the PK answer, so this player is the left side.
		TestLogin.login(server.store(), "20001", "数据玩家#5188");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The profile of player 20002, opened after the data service login (its data is read with that session). */
	private Activity profile() {
		assertTrue(TestLogin.loginDataService());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersInfoDetailActivity.class).putExtra("fid", "20002");
		Activity profile = Robolectric.buildActivity(OthersInfoDetailActivity.class, intent).setup().get();
		// The settle lets the profile data arrive, including the accid the PK request needs.
		AppRun.settle(800);
		return profile;
	}

	@Test
	public void bothPlayersAreComparedAndTheWinningPageIsShared() {
		Activity profile = profile();
		profile.findViewById(R.id.pkbottombar).performClick();
		AppRun.settle(800);
		// The dialog appears only once the PK answer arrives, hence the settle before it is
		// fetched.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PKDialog);
		ViewPager pages = (ViewPager) dialog.findViewById(R.id.pkpages);
		View ability = pages.getChildAt(0);
		// The names show without the # part of btg1 and btg2.
		assertEquals("数据玩家", ((TextView) ability.findViewById(R.id.pk_left_player_name)).getText().toString());
		assertEquals("对手", ((TextView) ability.findViewById(R.id.pk_right_player_name)).getText().toString());
		assertEquals(View.VISIBLE, ability.findViewById(R.id.pk_left_player_winner).getVisibility());
		assertEquals(2, ((ListView) ability.findViewById(R.id.pk_ab_listview)).getAdapter().getCount());
		View achievement = pages.getChildAt(1);
		assertEquals(View.VISIBLE, achievement.findViewById(R.id.pk_right_player_winner).getVisibility());
		// Each page shows only its own winner's badge.
		assertEquals(View.GONE, achievement.findViewById(R.id.pk_left_player_winner).getVisibility());

		dialog.findViewById(R.id.pk_share).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the capture waits for the redraw
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BigDateShareActivity.class.getName(), share.getComponent().getClassName());
		// The text has 数据玩家 beating 对手, which is the ability page's result of 30 against 10.
		assertEquals("数据玩家在炉石大数据pk中击败了对手，6666！快来【随身炉石传说】挑战我吧～", share.getStringExtra("shareContent"));
		assertEquals("比一比", share.getStringExtra("name"));
	}

	@Test
	public void theAbilityChartDrawsTheTwoServedScores() {
		Activity profile = profile();
		profile.findViewById(R.id.pkbottombar).performClick();
		AppRun.settle(800);
		ViewGroup spider = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pk_spider);
		assertEquals(3, spider.getChildCount()); // the crystal's shadow, the crystal and the chart
		// Drawing onto a 300 by 300 bitmap runs the chart's drawing with the two served score
		// sets, and the test passes as long as it doesn't throw.
		spider.getChildAt(2).draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void anErrorAnswerShowsTheErrorToast() {
		// The PK answer is replaced with sc 500 before the profile opens, so the bar's request
		// gets the error.
		server.store().put("/hstgcep/data/pk?fuid=acc-20002", "{\"sc\": \"500\", \"msg\": \"服务繁忙\"}");
		Activity profile = profile();
		profile.findViewById(R.id.pkbottombar).performClick();
		AppRun.settle(800);
		assertEquals("获取信息有误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLoginWithNoticesServedShowsThemAndTheirRowsOpenTheProfiles() {
		// Two notices are served: 20002 first, whose row is checked below, and then 20003.
		server.store().put("/hstgcep/data/pk/notify", "{\"sc\": \"200\", \"data\": [{\"uid\": \"20002\", \"btg\": \"对手#7777\", \"icon\": \"2\","
				+ " \"gender\": \"1\", \"ability\": 1, \"achieve\": -1}, {\"uid\": \"20003\", \"btg\": \"路人\", \"icon\": \"3\", \"gender\": \"2\","
				+ " \"ability\": 0, \"achieve\": 2}]}");
		TestLogin.reset(); // the main screen starts logged out; the notices follow the login
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestLogin.login(server.store(), "20001", "数据玩家#5188");
		// Polls at most 100 times at 50 ms, about 5 seconds, because the notices load only after
		// the login completes.
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof PkNotifyDialog); i++) {
			AppRun.settle(50);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PkNotifyDialog);
		ListView list = (ListView) dialog.findViewById(R.id.pknotify_list);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("对手", ((TextView) first.findViewById(R.id.pknotify_btg)).getText().toString());
		// Tapping the head image opens that row's profile, with its uid as the fid.
		first.findViewById(R.id.notify_headImage).performClick();
		Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OthersInfoDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("20002", profile.getStringExtra("fid"));
		dialog.findViewById(R.id.pknotify_sure).performClick();
		// The confirm button closes the dialog.
		assertTrue(!dialog.isShowing());
	}
}
