/*
 * Builds ServiceContractActivity against a server whose /config/eula.json gives version 4 and
 * agreement and privacy addresses under ${base}. tapLink finds a word in the content's Spanned
 * text, invokes the first ClickableSpan covering it and returns the next activity started on the
 * application. Each link must open BaseWebViewActivity with the configured address plus a _t
 * query. Agreeing without the checkbox must not go on and must record no consent, while exit
 * finishes with RESULT_OK and starts nothing.
 */
package com.netease.hearthstoneapp.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.start.AppRun;
import app.start.TestLogin;
import app.util2.PrefStore;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J03: the EULA screen's links open the stand-in's agreement and privacy pages; only agreeing goes on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceContractActivityTest {
	private StandInServer server;
	private ServiceContractActivity screen;

	@Before
	public void setUp() {
		TestLogin.reset();
		// ${base} makes the addresses resolve under server.base(), which the link test compares
		// against.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/config/eula.json\": {\"eula\": \"4\","
				+ " \"user_agreement\": \"${base}/web/eula4\", \"privacy_policy\": \"${base}/web/privacy4\"}}}"));
		screen = Robolectric.buildActivity(ServiceContractActivity.class).setup().get();
		// Settling lets the EULA config be fetched before the tests read the contract text.
		AppRun.settle(300);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Intent tapLink(String word) {
		TextView text = (TextView) screen.findViewById(R.id.service_contract_content);
		Spanned spanned = (Spanned) text.getText();
		// If the word were absent, indexOf would give -1; the span lookup would then find nothing,
		// and [0] would fail the test with an exception.
		int at = spanned.toString().indexOf(word);
		spanned.getSpans(at, at + word.length(), ClickableSpan.class)[0].onClick(text);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theLinksOpenTheAgreementAndThePrivacyPage() {
		Intent eula = tapLink("用户协议");
		assertEquals(BaseWebViewActivity.class.getName(), eula.getComponent().getClassName());
		// Only the prefix up to _t= is compared, so whatever the screen appends after it is not
		// checked.
		assertTrue(eula.getStringExtra("web_url").startsWith(server.base() + "/web/eula4?_t="));
		assertTrue(tapLink("隐私政策").getStringExtra("web_url").startsWith(server.base() + "/web/privacy4?_t="));
	}

	@Test
	public void agreeingNeedsTheCheckboxAndExitLeavesWithoutConsent() {
		// The checkbox is still unchecked, so the click only shows service_contract_text, the
		// screen stays, and FIRST_USE_APP keeps "-1".
		screen.findViewById(R.id.service_contract_enter).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.service_contract_text).getVisibility());
		assertFalse(screen.isFinishing());
		assertEquals("-1", PrefStore.getString("FIRST_USE_APP"));

		screen.findViewById(R.id.service_contract_exit).performClick();
		assertTrue(screen.isFinishing());
		// Exit finishes with RESULT_OK but queues no further activity.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
