/*
 * Registers a ContentProvider under the contacts authority so AddContactFriendActivity reads a
 * controlled address book. The tests then check the rows it lists and the SMS intents started by
 * their invite buttons. Each test logs in as 10001 against a StandInServer built from the sample
 * file and stops it in tearDown. The expected counts show one row per phone number and no row for
 * a contact without one. The last test registers no provider, so the contacts read fails and the
 * screen reports it.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J61: phone contacts listed for an SMS invitation (no contact is matched to an app account). */
@RunWith(RobolectricTestRunner.class)
public class AddContactFriendActivityTest {
	/**
	 * Started fresh in every setUp and stopped in tearDown, so stored requests never leak between
	 * tests.
	 */
	private StandInServer server;

	/** The device's address book: two people with a phone number, one without. */
	public static class AddressBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Queries on the Phone content uri get a one-row cursor of numbers; any other uri is
			// answered as the contacts query.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
				// The number is chosen only by the selection's last character: a selection ending
				// in "1" gets the first person's number, anything else the second's. The spaces,
				// dashes and +86 prefix must be stripped by the screen, since the test expects
				// "13800000001".
				phones.addRow(new Object[]{selection.endsWith("1") ? "+86 138-0000-0001" : "139 0000 0002"});
				return phones;
			}
			MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
			// The third person has HAS_PHONE_NUMBER 0, and the tests expect two rows, so the
			// screen skips contacts without a number.
			people.addRow(new Object[]{"1", "张三", 1});
			people.addRow(new Object[]{"2", "李四", 1});
			people.addRow(new Object[]{"3", "王五", 0});
			return people;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's address book: one person with two phone numbers. */
	public static class TwoNumbers extends AddressBook {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Both numbers come back whatever the selection, so the single contact yields two
			// rows, one per number.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
				phones.addRow(new Object[]{"138 0000 0001"});
				phones.addRow(new Object[]{"139 0000 0002"});
				return phones;
			}
			MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
			people.addRow(new Object[]{"1", "张三", 1});
			return people;
		}
	}

	@Before
	public void setUp() {
		// Clears the NimServer and login state left by earlier tests before a new server is
		// started and logged into.
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		server = StandInServer.start(new Store().load(StandInServer.sampleFile()));
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void contactsListedAndInvitedBySms() {
		// The provider must be created under ContactsContract.AUTHORITY before the activity is
		// built, because the list is read while the activity is set up.
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(AddressBook.class).create(info);
		AddContactFriendActivity screen = Robolectric.buildActivity(AddContactFriendActivity.class).setup().get();
		// Lets the background contacts load finish and post its rows before the adapter is
		// inspected.
		AppRun.settle(400);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		View row = null;
		// Finds the row by its name instead of assuming a position, so the test doesn't rely on
		// the order of the two entries.
		for (int i = 0; i < 2; i++) {
			View v = list.getAdapter().getView(i, null, list);
			if ("张三".equals(((TextView) v.findViewById(R.id.tv_name)).getText().toString())) {
				row = v;
			}
		}
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_invite).getVisibility());
		row.findViewById(R.id.tv_invite).performClick();
		AppRun.settle(50);
		// Invite starts an ACTION_SEND intent whose "address" extra holds the number with its +86
		// prefix, spaces and dashes removed, and whose text mentions the app.
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertEquals("13800000001", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).contains("随身炉石传说"));
	}

	@Test
	public void aContactWithTwoNumbersIsListedAndInvitedOnEach() {
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(TwoNumbers.class).create(info);
		AddContactFriendActivity screen = Robolectric.buildActivity(AddContactFriendActivity.class).setup().get();
		AppRun.settle(400);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		Set<String> invited = new HashSet<String>();
		// Each intent is read right after its click, so it pairs with the row that sent it; the
		// set then compares both addresses regardless of row order.
		for (int i = 0; i < 2; i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.tv_invite).performClick();
			AppRun.settle(50);
			invited.add(shadowOf(screen).getNextStartedActivity().getStringExtra("address"));
		}
		assertEquals(new HashSet<String>(Arrays.asList("13800000001", "13900000002")), invited);
	}

	@Test
	public void unreadableAddressBookIsTold() {
		// No provider is registered in this test, so the contacts query can't be answered and the
		// screen's permission toast is expected.
		Robolectric.buildActivity(AddContactFriendActivity.class).setup();
		AppRun.settle(300);
		assertEquals("请检查通讯录权限", ShadowToast.getTextOfLatestToast());
	}
}
