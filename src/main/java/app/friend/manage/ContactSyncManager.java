/*
 * Persists recent ids, turns a JSON array of phone/uid records into contact maps, merges local
 * address-book contacts with server ones and posts a phone-list JSON to a Handler. Contacts travel
 * as HashMaps keyed "name", "phoneNumber" and "uid": parseContacts builds the web-side list that
 * mergeContacts takes as webContacts. mergeContacts reads FriendCacheLists.uids, so those caches
 * should be filled before it runs. queryWebPhone works on a new thread and answers only through
 * the Handler with the caller's message codes.
 */
package app.friend.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.util2.PrefStore;
import app.friend.cache.FriendCacheLists;
import app.contacts.index.ContactIndexer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ContactSyncManager {
	/**
	 * Null and the literal text "null" count as absent; an empty string still counts as present.
	 */
	private boolean isNonEmpty(String value) {
		boolean validValue = (value != null && !value.equals("null"));
		return validValue;
	}

	public void saveRecentIds() {
		// Ids are written newest-last-first with a trailing comma, so ["a","b"] is stored as
		// "b,a,"; an empty list stores "-1", the marker fillFriendCaches checks before splitting.
		if (FriendCacheLists.recentIds.size() == 0) {
			PrefStore.putString(FriendCacheLists.refTagKey, "-1");
			return;
		}
		String recentIdsText = "";
		for (int i = FriendCacheLists.recentIds.size() - 1; i >= 0; i--) {
			recentIdsText += (FriendCacheLists.recentIds.get(i).toString() + ",");
		}
		PrefStore.putString(FriendCacheLists.refTagKey, recentIdsText);
	}

	public void parseContacts(String localPhoneNumbers, ArrayList<HashMap<String, Object>> destContactList) {
		// Cleared first, so null, "null" or unparsable input leaves the list empty; an element
		// lacking "pn" or "u" ends the loop, keeping entries already added.
		destContactList.clear();

		if (isNonEmpty(localPhoneNumbers)) {
			try {
				JSONArray jsonArray = new JSONArray(localPhoneNumbers);
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Placeholder name; mergeContacts replaces it with the local contact's name
					// when numbers match.
					map.put("name", "null");
					// Every "+86" is removed, so "+86123" becomes "123" and can equal a local
					// number stored without the prefix.
					map.put("phoneNumber", jsonArray.getJSONObject(i).getString("pn").toString().replace("+86", ""));
					map.put("uid", jsonArray.getJSONObject(i).getString("u"));
					destContactList.add(map);
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	public void mergeContacts(ArrayList<HashMap<String, Object>> localContacts, ArrayList<HashMap<String, Object>> webContacts, ArrayList<HashMap<String, Object>> unMatchPhoneList, ArrayList<HashMap<String, Object>> matchPhoneList, ArrayList<HashMap<String, Object>> destContactList, Context context) {
		matchPhoneList.clear();
		unMatchPhoneList.clear();
		for (int i = 0; i < localContacts.size(); i++) {
			int j;
			for (j = 0; j < webContacts.size(); j++) {
				// The inner loop stops at the first web entry with the same number. Only a web
				// entry whose uid is not yet in FriendCacheLists.uids becomes a match; a number
				// belonging to an existing friend ends the search and lands in neither list.
				if (localContacts.get(i).get("phoneNumber").equals(webContacts.get(j).get("phoneNumber")) && !FriendCacheLists.uids.contains(webContacts.get(j).get("uid"))) {
					// A number equal to the "HASUPLOADCONTACT" preference is matched but left out
					// of matchPhoneList.
					if (!localContacts.get(i).get("phoneNumber").equals(PrefStore.getString("HASUPLOADCONTACT"))) {
						webContacts.get(j).put("name", localContacts.get(i).get("name"));
						matchPhoneList.add(webContacts.get(j));
					}
					break;
				} else if (localContacts.get(i).get("phoneNumber").equals(webContacts.get(j).get("phoneNumber"))) {
					break;
				}
			}
			// j reaches webContacts.size() only when no web entry shares the number, so only such
			// contacts count as unmatched.
			if (j == webContacts.size()) {
				unMatchPhoneList.add(localContacts.get(i));
			}
		}

		ContactIndexer indexer = new ContactIndexer(context);

		String showParameter = "name,phoneNumber,uid";
		unMatchPhoneList = indexer.sortContacts(unMatchPhoneList, showParameter);
		matchPhoneList = indexer.sortContacts(matchPhoneList, showParameter);

		// Fresh three-key maps are copied out, all matched contacts first and then unmatched ones,
		// each group in the order sortContacts returned.
		destContactList.clear();
		for (int i = 0; i < matchPhoneList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", matchPhoneList.get(i).get("name"));
			map.put("phoneNumber", (matchPhoneList.get(i)).get("phoneNumber"));
			map.put("uid", (matchPhoneList.get(i)).get("uid"));

			destContactList.add(map);
		}

		for (int i = 0; i < unMatchPhoneList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", unMatchPhoneList.get(i).get("name"));
			map.put("phoneNumber", (unMatchPhoneList.get(i)).get("phoneNumber"));
			map.put("uid", (unMatchPhoneList.get(i)).get("uid"));

			destContactList.add(map);
		}

	}

	/**
	 * Builds a comma-joined list of every phoneNumber, then on a background thread stores the
	 * result string under "webPhone" and posts it as msg.obj with successWhat.
	 */
	public void queryWebPhone(ArrayList<HashMap<String, Object>> webContacts, final Handler handler, final int successWhat, final int failWhat) {
		String phoneString = "";
		for (int i = 0; i < webContacts.size(); i++) {
			phoneString += webContacts.get(i).get("phoneNumber") + ",";
		}
		if (phoneString.length() > 0) {
			phoneString.substring(0, phoneString.length() - 1);
		}

		final String resRes = "[]";
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isNonEmpty(resRes)) {

					PrefStore.putString("webPhone", resRes);
					// obtainMessage ties the message to this handler, so handleMessage runs on the
					// handler's own thread, not this worker thread.
					Message msg = handler.obtainMessage();
					msg.obj = resRes;
					msg.what = successWhat;
					handler.sendMessage(msg);
				} else {

					// Without a result, the previously stored "webPhone" text is sent as a
					// success, and failWhat is sent only when that preference holds "-1".
					if (!PrefStore.getString("webPhone").equals("-1")) {
						String webPhoneJsonString = PrefStore.getString("webPhone");

						Message msg = handler.obtainMessage();
						msg.what = successWhat;
						msg.obj = webPhoneJsonString;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(failWhat);
					}
				}
			}
		}).start();

	}
}
