/*
 * Loads the user's friends from the server into FriendDao, reads them back into
 * SessionState.friends and the parallel FriendCacheLists, and mirrors them into CustomerDao.
 * refreshFriendsFromNetwork is the network path: fetch, validate, rewrite the friend table, refill
 * the caches, then save customers; setCurrentFriend does the refill from the table alone. Because
 * the cache lists are shared static state, fillFriendCaches clears all of them before appending so
 * their indices stay aligned. It also copies friend JSON into UserInformation beans and resolves a
 * poster's display name.
 */
package app.friend.manage;

import android.content.Context;

import app.util2.PrefStore;
import app.account.SessionState;
import app.customer.db.CustomerDao;
import app.friend.cache.FriendCacheLists;
import app.friend.store.FriendDao;
import app.net.api.UserApi;

import java.util.ArrayList;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListLoader {

	private boolean loadCachedFriends(Context context, String currentUid) {
		// The friend table is written only when UserApi.isValidResponse accepts the reply; the
		// returned flag tells the caller whether rebuilding the caches is worthwhile.
		String mCachedFriendsJson = UserApi.batchGetVcards();

		boolean succeeded = UserApi.isValidResponse(mCachedFriendsJson);

		if (succeeded == true) {
			storeFriendArray(context, mCachedFriendsJson, currentUid);
		}
		return succeeded;
	}

	private void saveFriendsToDb(Context context, ArrayList<UserInformation> userInformations) {
		for (UserInformation userInfo : userInformations) {
			// The uid goes in as both first and fourth argument, with a fixed "hos" last.
			CustomerDao.getInstance(context).saveCustomer(userInfo.getUid(), userInfo.getIcon(), userInfo.getBtg(), userInfo.getUid(), userInfo.getGender(), userInfo.getName(), userInfo.getSig(), userInfo.getAddr(), userInfo.getWow(), userInfo.getSc2(), userInfo.getHos(), userInfo.getHs(), userInfo.getD3(), "hos");
		}

	}

	public void clearCachedFriendLists() {
		FriendCacheLists.recentIds.clear();
		FriendCacheLists.icons.clear();
		FriendCacheLists.genders.clear();
		FriendCacheLists.names.clear();
		FriendCacheLists.signs.clear();
		FriendCacheLists.btgs.clear();
		FriendCacheLists.addresses.clear();
		FriendCacheLists.wows.clear();
		FriendCacheLists.sc2List.clear();
		FriendCacheLists.hosList.clear();
		FriendCacheLists.hsList.clear();
		FriendCacheLists.d3List.clear();
		FriendCacheLists.paramsList.clear();
		FriendCacheLists.uids.clear();
	}

	/**
	 * Returns "" for a null postImId; otherwise the lookup by im id is used unless it yields "",
	 * in which case the name is looked up by posterId.
	 */
	public String getFriendDisplayName(String postImId, String posterId) {
		String posterName = "";
		if (postImId != null) {
			if (!FriendDao.getInstance(SessionState.appContext).getBtgNameByImid(postImId).equals("")) {
				posterName = FriendDao.getInstance(SessionState.appContext).getBtgNameByImid(postImId);
			} else {
				posterName = FriendDao.getInstance(SessionState.appContext).getBtgNameByFid(posterId);
			}
		}
		return posterName;
	}

	public ArrayList<UserInformation> getFriendList(String currentUid) {
		return FriendDao.getInstance(SessionState.appContext).getFriendsByUid(currentUid);
	}

	/**
	 * Checks the cached uids, so the answer reflects the last fillFriendCaches run, not the
	 * current table.
	 */
	public boolean isFriendAdded(String friendUid) {
		return FriendCacheLists.uids.contains(friendUid);
	}

	public void setCurrentFriend(String currentUid) {
		SessionState.friends = getFriendList(currentUid);
		fillFriendCaches(currentUid);
	}

	public boolean refreshFriendsFromNetwork(Context context, String currentUid) {
		boolean loadCachedFriendSucceeded = loadCachedFriends(context, currentUid);
		if (loadCachedFriendSucceeded) {
			// Runs only after storeFriendArray has rewritten the table, so SessionState.friends
			// and the caches read the new rows.
			SessionState.friends = getFriendList(currentUid);
			fillFriendCaches(currentUid);
			saveFriendsToDb(SessionState.appContext, SessionState.friends);
		}
		return loadCachedFriendSucceeded;
	}

	public void fillFriendCaches(String currentUid) {
		clearCachedFriendLists();
		ArrayList<UserInformation> userInfoList = getFriendList(currentUid);
		for (int i = 0; i < userInfoList.size(); i++) {
			UserInformation userInformation = userInfoList.get(i);
			FriendCacheLists.icons.add(userInformation.getIcon());
			FriendCacheLists.genders.add(userInformation.getGender());
			FriendCacheLists.names.add(userInformation.getName());
			FriendCacheLists.signs.add(userInformation.getSig());
			FriendCacheLists.btgs.add(userInformation.getBtg());
			FriendCacheLists.addresses.add(userInformation.getAddr());
			FriendCacheLists.wows.add(userInformation.getWow());
			FriendCacheLists.sc2List.add(userInformation.getSc2());
			FriendCacheLists.hosList.add(userInformation.getHos());
			FriendCacheLists.hsList.add(userInformation.getHs());
			FriendCacheLists.d3List.add(userInformation.getD3());
			FriendCacheLists.paramsList.add(userInformation.getParas());
			FriendCacheLists.uids.add(userInformation.getUid());
		}

		// Restores the order saveRecentIds wrote: "b,a," splits to ["b","a"] because String.split
		// drops trailing empty strings, while "-1" leaves recentIds empty.
		String recentIdsText = PrefStore.getString(FriendCacheLists.refTagKey);
		if (!recentIdsText.equals("-1")) {
			String[] data = recentIdsText.split(",");
			for (int i = 0; i < data.length; i++) {
				FriendCacheLists.recentIds.add(data[i]);
			}
		}
	}

	/**
	 * An empty "[]" clears the table at once. Otherwise a trial pass saves each element and
	 * returns at the first one saveFriendFromJson rejects, skipping the clear; only when all
	 * succeed is the table cleared and every element saved again. urlString is passed through to
	 * saveFriendFromJson, and loadCachedFriends supplies the current uid there.
	 */
	public void storeFriendArray(Context context, String jsonText, String urlString) {
		if (jsonText != null && jsonText.equals("[]")) {
			FriendDao.getInstance(SessionState.appContext).clearAll();
		}

		try {
			// Null or non-array text throws here, and the exception is only printed.
			JSONArray friendsArray = new JSONArray(jsonText);
			for (int i = 0; i < friendsArray.length(); i++) {
				boolean savedSuccessfully = FriendDao.getInstance(context).saveFriendFromJson(context, friendsArray.getJSONObject(i), urlString);
				if (!savedSuccessfully) {
					return;
				}
			}

			FriendDao.getInstance(SessionState.appContext).clearAll();
			for (int i = 0; i < friendsArray.length(); i++) {
				FriendDao.getInstance(SessionState.appContext).saveFriendFromJson(context, friendsArray.getJSONObject(i), urlString);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void fillUserInfoFromJson(UserInformation userInformation, JSONObject jsonObject) {
		try {
			// All thirteen keys are read before any setter runs, so one missing key leaves the
			// bean untouched, unlike parseUserInfo, which fills fields up to the missing key.
			String currentUid = jsonObject.getString("uid");
			String sig = jsonObject.getString("sig");
			String addr = jsonObject.getString("addr");
			String btg = jsonObject.getString("btg");
			String icon = jsonObject.getString("icon");
			String name = jsonObject.getString("name");
			String gender = jsonObject.getString("gender");
			String paras = jsonObject.getString("paras");
			String wow = jsonObject.getString("wow");
			String sc2 = jsonObject.getString("sc2");
			String d3 = jsonObject.getString("d3");
			String hos = jsonObject.getString("hos");
			String hs = jsonObject.getString("hs");
			setUserInfoFields(userInformation, currentUid, sig, addr, btg, icon, name, gender, paras, wow, sc2, d3, hos, hs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setUserInfoFields(UserInformation userInformation, String currentUid, String sig, String addr, String btg, String icon, String name, String gender, String paras, String wow, String sc2, String d3, String hos, String hs) {
		userInformation.setUid(currentUid);
		userInformation.setBtg(btg);
		userInformation.setIcon(icon);
		// The gender argument is stored through setUser_sex.
		userInformation.setUser_sex(gender);
		userInformation.setSig(sig);
		userInformation.setAddr(addr);
		userInformation.setWow(wow);
		userInformation.setSc2(sc2);
		userInformation.setHos(hos);
		userInformation.setHs(hs);
		userInformation.setD3(d3);
		userInformation.setName(name);
		userInformation.setParas(paras);
	}
}
