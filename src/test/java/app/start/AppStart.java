/*
 * Walks the app the way a user would and prints each screen. It opens LauncherActivity against a
 * StandInServer loaded with sample data and waits out the splash. It then follows each newly
 * started activity, ticking the agreement checkbox or pressing the guide button where present,
 * until MainActivity appears. Then it clicks through the seven bottom tabs. Each screen is printed
 * as its class name plus AppRun.texts, and the server is always stopped.
 */
package app.start;

import android.app.Activity;
import android.widget.CheckBox;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.backend.StandInServer;

/**
 * The start (README: mvn -B test -Pstart; not part of mvn test). Robolectric has created the
 * application from the manifest (MainApplication.onCreate); this opens the launcher activity against
 * the stand-in backend holding the sample content of stubs/standin/backend/sample.json, lets the
 * splash time pass, agrees to the EULA on first use as a user would, goes through the guide pages,
 * reaches the main screen, opens each tab and prints every screen with its visible texts.
 * A phone-sized screen (360x640dp), as a user would have.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() {
		// The finally block stops the server even when a screen throws, so its port is not left
		// held.
		StandInServer server = StandInServer.startWithSample();
		try {
			Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			show(screen);
			// 3.5 s of looper time lets the splash's delayed start of the next activity run.
			AppRun.settle(3500);
			// The loop ends either at the main screen or when no activity was started; for the
			// latter, screen is null.
			while ((screen = AppRun.next()) != null && !(screen instanceof MainActivity)) {
				AppRun.settle(500);
				show(screen);
				CheckBox agree = (CheckBox) screen.findViewById(R.id.service_contract_checkbox);
				// A screen with the agreement checkbox must have it ticked before its enter button
				// is clicked; otherwise the guide button, if present, is clicked instead.
				if (agree != null) {
					agree.setChecked(true);
					screen.findViewById(R.id.service_contract_enter).performClick();
				} else if (screen.findViewById(R.id.guidance_interbtn) != null) {
					screen.findViewById(R.id.guidance_interbtn).performClick();
				}
			}
			// A null here means the run ended on some screen other than the main one; this is
			// printed rather than failing the test.
			if (screen == null) {
				System.out.println("[start] the app did not reach the main screen");
				return;
			}
			int[] tabs = {R.id.main_tab_home, R.id.main_tab_video, R.id.main_tab_deck, R.id.main_tab_match,
					R.id.main_tab_bigdata, R.id.main_tab_friend, R.id.main_tab_mine};
			for (int tab : tabs) {
				screen.findViewById(tab).performClick();
				// 1.5 s per tab gives each tab's requests time to answer before its texts are
				// printed.
				AppRun.settle(1500);
				show(screen);
			}
		} finally {
			server.stop();
		}
	}

	private static void show(Activity screen) {
		System.out.println("[start] " + screen.getClass().getSimpleName() + ": " + AppRun.texts(screen));
	}
}
