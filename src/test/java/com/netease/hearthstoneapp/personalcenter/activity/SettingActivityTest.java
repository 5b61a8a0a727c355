/*
 * Tests SettingActivity and the MessageSettingActivity it opens. The server serves the message
 * config read and save paths, and a notifyconfig list. That list has a wildcard owner "*" with
 * both switches on and a row for 10002 with both off. The logged-in 10001 has no row of its own.
 * The first test works the settings toggles and opens each linked screen, collecting the started
 * intents through next(). The second test saves the notice switches.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.settings.NotificationSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.start.AppRun;
import app.start.TestLogin;
import netease.ssapp.frame.personalcenter.logout.model.activity.BtlLogOutActivity;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J53: settings toggles, clears the cache and opens feedback, message settings and logout; message settings are read and saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/hstgcep/message/config\": {\"sc\": \"200\", \"data\": \"$item\"},"
				+ " \"/hstgcep/message/config/and\": {\"sc\": \"200\"}}, \"lists\": {\"notifyconfig\": [{\"owner\": \"*\", \"systemnotify\": 1, \"commentnotify\": 1},"
				+ " {\"owner\": \"10002\", \"systemnotify\": 0, \"commentnotify\": 0}]}}"));
		// Logged in as 10001, which has no notifyconfig row until a switch is saved.
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Settles 20 ms at a time and takes the next started activity from the application's shadow,
	 * for up to 100 rounds. It returns null if nothing started, and the caller's getComponent()
	 * would then throw.
	 */
	private Intent next() {
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			AppRun.settle(20);
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return started;
	}

	@Test
	public void settingsActAndOpenTheirScreens() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The exit row is only checked here after login; the logout entry is clicked at the end.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.exitBattleNet_layout).getVisibility());

		// Each click flips the instant message notification, which starts on: off after the first
		// click, on again after the second.
		settings.findViewById(R.id.sv_chatMsg).performClick();
		assertFalse(NotificationSettings.isInstantMsgNotificationOn());
		settings.findViewById(R.id.sv_chatMsg).performClick();
		assertTrue(NotificationSettings.isInstantMsgNotificationOn());

		settings.findViewById(R.id.tv_clean).performClick();
		// After cleaning, the cache size label reads "0M" and a completion toast shows.
		assertEquals("0M", ((TextView) settings.findViewById(R.id.count_crash)).getText().toString());
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

		// Each entry starts one screen. next() consumes them in order, so each click is checked
		// before the next one.
		settings.findViewById(R.id.rela_suggest).performClick();
		assertEquals(FeedbackActivity.class.getName(), next().getComponent().getClassName());
		settings.findViewById(R.id.pc_setting_message).performClick();
		assertEquals(MessageSettingActivity.class.getName(), next().getComponent().getClassName());
		settings.findViewById(R.id.btnExitBattleNet).performClick();
		assertEquals(BtlLogOutActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void messageSettingsAreReadAndSaved() {
		// The message settings screen needs the data service login before it can read or save.
		assertTrue(TestLogin.loginDataService());
		MessageSettingActivity screen = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
		AppRun.settle(300);

		// system notices on (the default): turning them off saves it and locks the comment switch
		screen.findViewById(R.id.message_setting_system).performClick();
		AppRun.settle(300);
		// The first save creates a row owned by 10001, with systemnotify stored as "0".
		JsonObject mine = server.store().first("notifyconfig", "owner", "10001");
		assertEquals("0", mine.get("systemnotify").getAsString());
		// The row saved with the first click carries commentnotify 1, and a click on the locked
		// switch leaves it at 1.
		screen.findViewById(R.id.message_setting_comment).performClick();
		AppRun.settle(200);
		assertEquals(1, mine.get("commentnotify").getAsInt());
	}
}
