/*
 * Builds an "addf" friend-request JSON from the first entry of the vcard array UserApi returns and
 * hands it to FriendVerifyNotifier with the current time, unless MessageBoardManager already holds
 * that message for the logged-in user's uid.
 */
package app.friend.manage;

import android.content.Context;

import app.account.SessionState;
import app.friend.notify.FriendVerifyNotifier;
import app.drarodex.MessageBoardManager;
import app.net.api.UserApi;

import app.util2.TimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendAddSender {
	private FriendVerifyNotifier messageSender = new FriendVerifyNotifier();
	
	public void sendAddFriendRequest(Context context) {
		if (context == null) {
			return;
		}

		String uidArray = UserApi.getRequestVcard();
		// The JSON is built twice, once for the duplicate check and once to send; the same
		// uidArray yields the same text both times.
		if (!MessageBoardManager.getInstance(context).hasFriendMessage(buildAddFriendJson(uidArray), SessionState.userProfile.getInformation().getUid())) {
			messageSender.handleFriendVerify(context, buildAddFriendJson(uidArray), TimeFormatter.currentTime());
		}
	}

	private String buildAddFriendJson(String uidArray) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("act", "addf");
			obj.put("msg", "好友添加申请");
			JSONArray original = new JSONArray(uidArray);
			// Only element 0 is sent; if the array fails to parse or is empty, the object is
			// returned with "act" and "msg" but no "uv".
			obj.put("uv", original.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

}
