/*
 * Opens ReportActivity for comment c2 by user 10002 from a bare host activity and checks what a
 * report sends. The chosen reason checkboxes must reach the server's report list as one
 * comma-terminated type string. With no reason chosen, or when the server refuses, the page stays
 * open and shows a toast. setUp resets the IM server and the login flags, starts the server from
 * the sample file and logs in 10001, so each test begins logged in.
 */
package com.netease.hearthstoneapp.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.netease.hearthstoneapp.R;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J69: reporting a comment with the chosen reasons. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		server = StandInServer.start(new Store().load(StandInServer.sampleFile()));
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * start3 is called on a plain Activity that is built only to launch from; AppRun.next then
	 * builds the ReportActivity it queued.
	 */
	private static Activity open() {
		ReportActivity.start3(Robolectric.buildActivity(Activity.class).setup().get(), "c2", "comment", "10002", "垃圾广告内容");
		return AppRun.next();
	}

	@Test
	public void reportWithReasonsIsSent() {
		Activity report = open();
		((CheckBox) report.findViewById(R.id.report_ljgg)).setChecked(true);
		((CheckBox) report.findViewById(R.id.report_yyrm)).setChecked(true);
		report.findViewById(R.id.report_btn_report).performClick();
		AppRun.settle(400);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		assertTrue(report.isFinishing());
		// Exactly one report is stored, carrying the target id, the reported user and the content
		// passed to start3.
		assertEquals(1, server.store().list("report").size());
		JsonObject sent = server.store().list("report").get(0).getAsJsonObject();
		assertEquals("c2", sent.get("targetid").getAsString());
		assertEquals("10002", sent.get("uid").getAsString());
		assertEquals("垃圾广告内容", sent.get("cont").getAsString());
		// the first reason is chosen from the start
		assertEquals("敏感信息,垃圾广告,言语辱骂,", sent.get("type").getAsString());
	}

	@Test
	public void noReasonOrServerRefusalKeepsThePage() {
		Activity report = open();
		((CheckBox) report.findViewById(R.id.report_mgxx)).setChecked(false);
		// With the preselected reason cleared and nothing else chosen, the click only shows a
		// toast and sends nothing.
		report.findViewById(R.id.report_btn_report).performClick();
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
		// Making the jubaouser endpoint answer "error" makes the next report fail, so the page
		// must stay open and show the failure toast.
		server.store().put("/hosapp/jubaouser", "error");
		((CheckBox) report.findViewById(R.id.report_other)).setChecked(true);
		report.findViewById(R.id.report_btn_report).performClick();
		AppRun.settle(400);
		assertEquals("举报失败，请稍后再试。", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());
	}
}
