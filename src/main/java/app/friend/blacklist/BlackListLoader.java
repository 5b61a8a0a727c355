/*
 * Refreshes the blacklist cache in two steps. fetchBlackList copies blocked ids from the NIM
 * FriendService into BlackListCache.blackListIds. loadBlackList then joins those ids, asks
 * MessageLoader for their user details, stores the result in blackListUsers and signals the
 * handler with the given what.
 */
package app.friend.blacklist;

import android.content.Context;
import android.os.Handler;

import app.friend.blacklist.cache.BlackListCache;
import app.messaging.MessageLoader;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.ArrayList;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class BlackListLoader {
	private MessageLoader dataSource = new MessageLoader();

	/**
	 * Joins ids with commas and drops the trailing comma, e.g. ["a","b"] gives "a,b"; null or
	 * empty gives "".
	 */
	private String joinIds(ArrayList<String> ids) {
		String str = "";
		if (ids != null && ids.size() > 0) {
			for (String id : ids) {
				str += id + ",";
			}
			return str.substring(0, str.length() - 1);
		}
		return "";
	}

	public void loadBlackList(Context context, final Handler handler, final int what) {
		fetchBlackList();
		// With no blocked ids, the user list is cleared and the handler is signalled at once,
		// without calling MessageLoader.
		if (BlackListCache.blackListIds == null || 0 == BlackListCache.blackListIds.size()) {
			BlackListCache.blackListUsers.clear();
			handler.sendEmptyMessage(what);
			return;
		}
		String str = joinIds(BlackListCache.blackListIds);
		dataSource.loadUserInfo(context, str, new MessageLoader.ResultCallback() {
			@Override
			public void onLoaded(ArrayList<UserInformation> userInformations) {
				// The cached list is replaced by the callback's list rather than filled in place.
				BlackListCache.blackListUsers = userInformations;
				handler.sendEmptyMessage(what);
			}
		});
	}

	public void fetchBlackList() {
		BlackListCache.blackListIds = (ArrayList<String>) NIMClient.getService(FriendService.class).getBlackList();
	}
}
