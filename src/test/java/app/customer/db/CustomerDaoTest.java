/*
 * Checks CustomerDao against Robolectric's SQLite. Saving a second customer with the same IM id
 * updates the one row in place, and lookups of unknown or null ids return the defaults: null name,
 * head image "500", and a fallback name in the intent extras.
 */
package app.customer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerDaoTest {
	private CustomerDao dao;

	@Before
	public void setUp() {
		// Clearing the helper singleton makes the DAO open a database on this test's application
		// rather than keeping an earlier test's context.
		CustomerDbHelper.instance = null;
		Context context = RuntimeEnvironment.getApplication();
		dao = CustomerDao.getInstance(context);
	}

	@Test
	public void savingTheSameImIdTwiceUpdatesTheRow() {
		// The arguments are read by the assertions as fid first, head image second, name third and
		// IM id fourth; the last one is the area id passed to lookups.
		dao.saveCustomer("u1", "7", "Alice#1", "im1", "0", "alice", "hi", "杭州", "", "", "", "", "", "hos");
		// This second save with the same IM id "im1" carries a new head image "9" and a new name,
		// so the lookups below must see the newer values.
		dao.saveCustomer("u1", "9", "Alice#2", "im1", "0", "alice", "hi", "杭州", "", "", "", "", "", "hos");
		dao.saveCustomer("u2", "3", "Bob#1", "im2", "1", "bob", "yo", "北京", "", "", "", "", "", "hos");

		assertEquals("Alice#2", dao.getNameByImId("im1"));
		assertEquals("9", dao.getHeadImg("im1", "hos"));
		assertEquals("u2", dao.getFidByImId("im2", "hos"));
		// Querying the table directly proves that the two saves left one row for "im1" rather than
		// two rows whose newest one merely wins the lookups.
		assertEquals(1, CustomerDbHelper.getInstance(null).getDatabase()
				.query(CustomerDbHelper.tableName, null, "fIMID = ?", new String[]{"im1"}, null, null, null).getCount());
	}

	@Test
	public void unknownOrMissingIdsFallBackToDefaults() {
		assertNull(dao.getNameByImId("nobody"));
		assertEquals("500", dao.getHeadImg("nobody", "hos"));
		// A null IM id must return null instead of throwing.
		assertNull(dao.getFidByImId(null, "hos"));

		// putCustomerExtras fills its defaults for an unknown id, and fId passes through
		// unchanged.
		Intent intent = dao.putCustomerExtras(new Intent(), "nobody");
		assertEquals("500", intent.getStringExtra("fHImage"));
		assertEquals("未知", intent.getStringExtra("fBtlName"));
		assertEquals("nobody", intent.getStringExtra("fId"));
	}
}
