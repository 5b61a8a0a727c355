/*
 * Robolectric tests of the older statistics fragment, placed into MainActivity's content area with
 * a fragment transaction. One test checks that a refresh rejected with 403 keeps the stored
 * statistics on screen. The other checks the rendering and the database copy, the screenshot share
 * panel, and the achievement grid that opens the chooser and grows by the chosen entry. Database
 * and toast singletons are reset by reflection before each test so that state from an earlier test
 * does not carry over.
 */
package com.netease.hearthstoneapp.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.activity.ChooseBigDataActivity;
import com.netease.hearthstoneapp.bigdata.bean.UserBigData2;
import com.netease.hearthstoneapp.bigdata.dao.UserBigDataDao;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.database.AchievementDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import app.config.ServerUrls;
import app.config.login.LoginStatus;
import app.start.AppRun;
import app.util2.Toaster;
import app.start.TestLogin;
import com.netease.hearthstoneapp.database.BigDataDbHelper;
import standin.backend.StandInServer;
import standin.backend.Store;

/**
 * J47: the older statistics page (hosted, as its casts say, in MainActivity's content area): the user's data from the
 * data service, kept in BigData.db, the screenshot share and the achievement grid opening the chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class BigDataFragmentTest {
	/**
	 * An earned achievement; the placeholders are the id and the name.
	 */
	private static final String AC = "{\"id\": %d, \"name\": \"%s\", \"illustration\": \"说明\", \"type\": 4, \"ac\": 1, \"num\": 1, \"t\": 0, \"desc\": \"\", \"icon\": \"\"}";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		TestLogin.reset();
		// Clears the private singleton so the helper is created again for this test's application.
		Field helper = BigDataDbHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		// The same reset for the achievement helper, whose field can be set directly.
		AchievementDbHelper.instance = null;
		Field toast = Toaster.class.getDeclaredField("lastMessage"); // a repeated toast is dropped for a second
		toast.setAccessible(true);
		// Clearing the remembered message lets this test's toast show even if an earlier test
		// showed the same text.
		toast.set(null, null);
		// rank "37" is shown as "37%"; ac_list [1] marks achievement 1 as chosen; achievement 2 is
		// 5 of 10 and has a null first sub-achievement.
		server = StandInServer.start(new Store().loadJson("{\"denied\": {\"/hstgcep/data/\": {\"sc\": \"403\"}}, \"docs\": {"
				+ "\"/hstgcep/data/user/simple\": {\"sc\": \"200\", \"uid\": \"$uid\", \"accid\": \"acc-20001\", \"uname\": \"数据玩家\","
				+ " \"btg\": \"数据玩家#5188\", \"rank\": \"37\", \"last_update\": \"2026-12-01\", \"ac_list\": [1],"
				+ " \"score\": [{\"name\": \"经验\", \"value1\": 0.5}, {\"name\": \"套路\", \"value1\": 0.3}, {\"name\": \"能力\", \"value1\": 0.7},"
				+ " {\"name\": \"活跃\", \"value1\": 0.2}, {\"name\": \"胜率\", \"value1\": 0.6}],"
				+ " \"careers\": [{\"name\": \"猎人\", \"icon\": \"\", \"num\": 3}],"
				+ " \"game_statistics\": [{\"name\": \"总场次\", \"icon\": \"\", \"num\": 120, \"patch\": 2}, {\"name\": \"胜场\", \"icon\": \"\", \"num\": 66, \"patch\": 0}],"
				+ " \"fun_facts\": [{\"name\": \"最长连胜\", \"icon\": \"\", \"num\": 9, \"patch\": 0}],"
				+ " \"achievement\": [" + String.format(AC, 1, "传说之路") + ", {\"id\": 2, \"name\": \"百胜将军\", \"illustration\": \"说明\", \"type\": 2,"
				+ " \"ac\": 0, \"num\": 5, \"t\": 10, \"desc\": \"\", \"icon\": \"\", \"sub_achievements\": [null, {\"id\": 21, \"name\": \"十胜\", \"icon\": \"\"}]}]}}}"));
		TestLogin.login(server.store(), "20001", "数据玩家#5188");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A user's pull-down on a pull-to-refresh view. */
	@Test
	public void anExpiredSessionOnRefreshKeepsTheStoredStatistics() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// commitNow runs the transaction at once, so the fragment's views exist before the wait.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new BigDataFragment()).commitNow();
		AppRun.settle(1500);
		// Only after the first load succeeds does the endpoint start answering 403.
		server.store().put("/hstgcep/data/user/simple", "{\"sc\": \"403\", \"msg\": \"登录已过期\"}");
		AppRun.pullDown(main.findViewById(R.id.bigdata_scrollView));
		AppRun.settle(1000);
		assertEquals("网络错误，请刷新重试", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginStatus.isLoggedIn());
		// The statistics stored by the first load stay on screen after the failed refresh.
		assertTrue(AppRun.texts(main).contains("更新时间：2026-12-01"));
	}

	@Test
	public void statisticsAreShownAndStoredAndTheGridOpensTheChooser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new BigDataFragment()).commitNow();
		AppRun.settle(1500);
		String texts = AppRun.texts(main);
		assertTrue(texts, texts.contains("数据玩家") && texts.contains("更新时间：2026-12-01") && texts.contains("37%"));
		assertTrue(texts, texts.contains("总场次") && texts.contains("最长连胜"));
		// the fun fact's number is drawn digit by digit, and a progress tag reads 5/10
		ViewGroup fact = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bigdata_fun_facts)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		// Walks down the first fun fact to its first digit image, which must have a drawable.
		assertTrue(((ImageView) ((ViewGroup) ((ViewGroup) fact.getChildAt(0)).getChildAt(1)).getChildAt(0)).getDrawable() != null);
		ViewGroup achievements = (ViewGroup) main.findViewById(R.id.bigdata_achievement_list);
		// "5/10" is four characters, each shown as its own child view.
		assertEquals(4, ((ViewGroup) achievements.getChildAt(1).findViewById(R.id.achievement_tag_num_layout)).getChildCount());

		// Reads back what the fragment stored for user 20001.
		UserBigData2 stored = UserBigDataDao.getInstance().loadUserBigData(main, "20001");
		assertEquals("acc-20001", stored.getAccid());
		assertEquals(2, stored.getAchievement().size());

		main.findViewById(R.id.mian_title_bar_right_view).performClick(); // share a screenshot of the page
		// Runs the main looper for 600 ms for the screenshot, then waits for the share panel to
		// appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		AppRun.settle(800);
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		panel.dismiss(); // closing the panel deletes the screenshot file
		assertFalse(new File(ServerUrls.dataDirPath + "temp.png").exists());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bigdata_achievement_list).getVisibility());

		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount()); // the chosen achievement and the edit cell
		// The first cell opens the chooser.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChooseBigDataActivity.class.getName(), open.getComponent().getClassName());

		Activity chooser = Robolectric.buildActivity(ChooseBigDataActivity.class, open).setup().get();
		ListView choices = (ListView) chooser.findViewById(R.id.choose_big_data_list);
		// Picks the second row and confirms, which finishes the chooser.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		chooser.findViewById(R.id.mian_title_bar_right_view).performClick();
		assertTrue(chooser.isFinishing());
		// The chooser's result is handed to MainActivity by hand; afterwards two achievements are
		// chosen and the grid has three cells.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent());
		assertEquals(2, UserBigDataDao.getInstance().loadUserBigData(main, "20001").getAc_list().size());
		assertEquals(3, grid.getAdapter().getCount());
	}
}
