package com.netease.hearthstoneapp.common.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.fragment.BigDataFragmentNoLogin;
import com.netease.hearthstoneapp.common.fragment.DeckFragment;
import com.netease.hearthstoneapp.common.fragment.MineMainFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.StatisticsHelper;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J05: the main screen's tabs host their pages, and at its start it uploads the pending play counts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/hosapp/rstats\": \"ok\"}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theTabsShowTheirPagesAndTheDataTabAsksToLogIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_deck).performClick();
		AppRun.settle(100);
		assertEquals(DeckFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
		main.findViewById(R.id.main_tab_bigdata).performClick();
		AppRun.settle(100);
		assertEquals(BigDataFragmentNoLogin.class, main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
		main.findViewById(R.id.main_tab_mine).performClick();
		AppRun.settle(100);
		assertEquals(MineMainFragment2.class, main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
	}

	@Test
	public void pendingPlayCountsAreUploadedOnceAtStart() {
		SQLiteDatabase db = StatisticsHelper.getDatabase(RuntimeEnvironment.getApplication());
		db.delete("video_statistics", null, null);
		play(db, "v1", 10, 3);
		play(db, "v2", 5, 0);

		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle(300);
		assertEquals(1, server.store().list("playcounts").size());
		assertEquals(3, server.store().first("playcounts", "id", "v1").get("count").getAsInt());
		Cursor c = db.query("video_statistics", new String[]{"play_amount", "play_increment"}, "video_id = ?", new String[]{"v1"}, null, null, null);
		c.moveToFirst();
		assertEquals(13, c.getInt(0));
		assertEquals(0, c.getInt(1));
		c.close();
	}

	private static void play(SQLiteDatabase db, String id, int amount, int increment) {
		ContentValues v = new ContentValues();
		v.put("video_id", id);
		v.put("play_amount", amount);
		v.put("play_increment", increment);
		db.insert("video_statistics", null, v);
	}
}
