/*
 * Fetches profile data for user ids and group ids the app does not know yet, stores it in local
 * databases and tells the requester when done. User ids arrive as one comma-separated string;
 * getUserInfoUnionList splits it into chunks no larger than RequestLimit's cap, getUserInfoList
 * requests each chunk asynchronously through UserApi, parseResponse and parseUsers turn the reply
 * into UserInformation objects, and saveUsers writes each entry to CustomerDao. Chunk results are
 * merged under a lock and the ResultCallback fires once all chunks have answered. Groups are
 * fetched on a plain background thread, saved through GroupDbHelper and announced with a
 * broadcast.
 */
package app.messaging;

import android.content.Context;
import android.content.Intent;

import app.account.SessionState;
import app.buddy.BuddyBroadcastActions;
import app.customer.db.CustomerDao;
import app.customer.db.GroupDbHelper;
import app.friend.manage.FriendListLoader;
import app.net.api.UserApi;
import app.util2.Md5Util;
import app.util2.TextHelper;

import com.netease.resourcelib.Constant;

import java.util.ArrayList;
import java.util.List;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;
import netease.ssapp.frame.personalcenter.group.model.bean.Group;
import netease.ssapp.frame.personalcenter.letter.dataHelper.FriendGroupRequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未知用户/群组信息的拉取与入库编排。
 */
public class MessageLoader {

    public static MessageLoader instance;

    /**
     * Lazily created shared instance, so loads started from different receivers go through the
     * same object.
     */
    public static MessageLoader getInstance() {
        if (instance == null) {
            instance = new MessageLoader();
        }
        return instance;
    }

    /**
     * Receives the merged users of one loadUserInfo call. With several chunks it fires once all
     * have answered, even if some failed; with a single request it fires only when that request
     * produced a list.
     */
    public interface ResultCallback {
        void onLoaded(ArrayList<UserInformation> result);
    }

    // ============================= Public API =============================

    /** 批量加载群组信息，入库后广播。 */
    public void loadGroups(final String unknownGroupIds, final Context context) {
        // An empty id list means nothing to fetch, so no thread is started and no broadcast is
        // sent.
        if (unknownGroupIds.equals("")) return;
        // getGroupVcards returns its result directly, so the network call and the database writes
        // are kept off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String groupJson = app.net.api.UserApi.getGroupVcards(unknownGroupIds);
                saveGroups(groupJson, context);
                Intent intent = new Intent();
                // The broadcast is sent whether or not saveGroups stored anything, for example
                // also when the lookup returned null.
                intent.setAction(BuddyBroadcastActions.AFTER_UNKNOWN_BUDDY_RECENT_CONTACT);
                context.sendBroadcast(intent);
            }
        }).start();
    }

    /** 批量加载用户名片，入库并回调。 */
    public void loadUserInfo(Context context, final String accidStrs, final ResultCallback callback) {
        // Empty input returns at once and the callback is never invoked.
        if (accidStrs.equals("")) return;
        getUserInfoUnionList(context, accidStrs, callback);
    }

    // ============================= Core fetch =============================

    private void getUserInfoUnionList(final Context context,
                                      final String accidStrs,
                                      final ResultCallback callback) {
        // Shared by all chunk callbacks and also used as the lock that guards it together with
        // doneCount.
        final ArrayList<UserInformation> userInformations = new ArrayList<>();
        // One-element array so the anonymous callbacks can increment a counter captured from this
        // method.
        final int[] doneCount = {0};
        String[] idStrs = accidStrs.split(",");
        // Number of chunks: with a cap of 50 and 120 ids, (120 - 1) / 50 + 1 = 3. Subtracting one
        // keeps an exact multiple from gaining an empty chunk, e.g. 100 ids give 99 / 50 + 1 = 2.
        final int n = Math.abs(idStrs.length - 1) / RequestLimit.loadMaxRequestNum() + 1;
        int idCount;
        // Fewer ids than the cap go out as one request with the original string; exactly the cap
        // takes this path with a single chunk.
        if (idStrs.length >= RequestLimit.loadMaxRequestNum()) {
            for (int index = 0; index < n; index++) {
                // Only the last chunk carries the remainder: for 120 ids the chunks hold 50, 50
                // and 120 % 50 = 20 ids.
                if (index == Math.abs(idStrs.length - 1) / RequestLimit.loadMaxRequestNum()) {
                    idCount = idStrs.length % RequestLimit.loadMaxRequestNum();
                } else {
                    idCount = RequestLimit.loadMaxRequestNum();
                }
                // When the count divides evenly the remainder is 0, so the last chunk is set back
                // to a full cap, e.g. 100 ids give chunks of 50 and 50.
                if (idCount == 0 && idStrs.length % RequestLimit.loadMaxRequestNum() == 0) {
                    idCount = RequestLimit.loadMaxRequestNum();
                }
                String str = "";
                for (int i = 0; i < idCount; i++) {
                    // Ids are taken from offset cap * index and joined with trailing commas; the
                    // final comma is cut off before the request.
                    str = str + idStrs[RequestLimit.loadMaxRequestNum() * index + i] + ",";
                }
                final int sn = index;
                // All chunks are sent without waiting, so answers may arrive in any order and the
                // merged list is not ordered by chunk.
                getUserInfoList(context, str.substring(0, str.length() - 1),
                        new UserInformation.GetBattleInfoListInterfaces() {
                            @Override
                            public void getBattleInfoList(List<UserInformation> battleInfo) {
                                // Callbacks for different chunks may run concurrently, so adding
                                // and counting happen under one lock on the shared list.
                                synchronized (userInformations) {
                                    if (battleInfo != null) {
                                        userInformations.addAll(battleInfo);
                                    }
                                    // Failed chunks (battleInfo null) are counted too, so the
                                    // caller is notified exactly once, after the nth answer, with
                                    // whichever users succeeded.
                                    if (++doneCount[0] == n) {
                                        notifyCallback(userInformations, callback);
                                    }
                                }
                            }
                        });
            }
        } else {
            getUserInfoList(context, accidStrs,
                    new UserInformation.GetBattleInfoListInterfaces() {
                        @Override
                        public void getBattleInfoList(List<UserInformation> battleInfo) {
                            if (battleInfo != null) {
                                userInformations.addAll(battleInfo);
                                notifyCallback(userInformations, callback);
                            }
                        }
                    });
        }
    }

    private void getUserInfoList(final Context context,
                                 final String ids,
                                 final UserInformation.GetBattleInfoListInterfaces callback) {
        // The request is signed with a digest of the exact id string, so the ids parameter and the
        // token must come from the same string.
        String token = Md5Util.md5WithSalt(ids, "TOKEN_SALT_PLACEHOLDER");
        String url = UserApi.getVcardsUrl + "?ids=" + ids + "&token=" + token;
        if (Constant.appTag.equals(Constant.AppTagEume.WOW)) {
            url = url + "&fromapp=wowapp";
        }
        // Each branch below ends in exactly one call to callback, which the chunk counter in
        // getUserInfoUnionList relies on to reach n.
        app.net.api.UserApi.getInstance().asyncRequest(url, new app.net.api.UserApi.StringCallback() {
            @Override
            public void onError() {
                callback.getBattleInfoList(null);
            }

            @Override
            public void onSuccess(String message) {
                if (message != null) {
                    // parseUsers itself passes the parsed list to callback; a null return means
                    // msg was not ok or the body did not parse, and callback then gets null
                    // instead.
                    if (parseUsers(callback, parseResponse(message)) == null) {
                        callback.getBattleInfoList(null);
                    }
                    // The body is parsed again here to write the same users into CustomerDao,
                    // after callback has already run.
                    MessageLoader.getInstance().saveUsers(context, parseResponse(message));
                } else {
                    callback.getBattleInfoList(null);
                }
            }
        });
    }

    /**
     * Converts each uv entry with FriendListLoader.fillUserInfoFromJson and hands the list to
     * callback before returning it.
     */
    private ArrayList parseUsers(UserInformation.GetBattleInfoListInterfaces callback, JSONArray uv) {
        if (uv == null) return null;
        ArrayList<UserInformation> userInformations = new ArrayList<>();
        for (int i = 0; i < uv.length(); i++) {
            JSONObject user1 = (JSONObject) uv.opt(i);
            UserInformation user = new UserInformation();
            new FriendListLoader().fillUserInfoFromJson(user, user1);
            userInformations.add(user);
        }
        if (callback != null) callback.getBattleInfoList(userInformations);
        return userInformations;
    }

    /**
     * Returns the uv array only when msg is "ok"; msg and pagesize must both be present, since a
     * missing key throws into the catch and yields null.
     */
    private JSONArray parseResponse(String response) {
        JSONObject jsons;
        JSONArray uv = null;
        try {
            jsons = new JSONObject(response);
            String msg = jsons.getString("msg");
            String maxRequestNum = jsons.getString("pagesize");
            // A positive integer pagesize replaces the stored cap, so later calls to
            // getUserInfoUnionList split by the new size; zero, negatives and non-numbers leave it
            // unchanged.
            if (TextHelper.isInteger(maxRequestNum)) {
                int pageSize = Integer.parseInt(maxRequestNum);
                if (pageSize > 0) {
                    RequestLimit.saveMaxRequestNum(pageSize);
                }
            }
            if (msg.equals("ok")) {
                uv = jsons.getJSONArray("uv");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uv;
    }

    // ============================= Persistence =============================

    private void saveGroups(String json, Context context) {
        // The reply is expected to be a JSON array of group objects; an exception ends the loop,
        // keeping the groups already saved.
        if (json == null) return;
        JSONArray array;
        try {
            array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Group group = FriendGroupRequestHelper.getInstance(context).parseGroup(jsonObject);
                // Owner uid for the row: the group's own uid when present, otherwise the current
                // user's uid from SessionState; if both are null the group is skipped.
                if (group.getUid() != null) {
                    // Coordinates are stored as strings, and the fixed "hos" value is passed for
                    // every row.
                    GroupDbHelper.getInstance(context).saveGroup(
                            group.getGid(), group.getName(), group.getNum(), group.getIntro(),
                            group.getLongitude() + "", group.getLatitude() + "", group.getLocation(),
                            group.getOwner(), group.getUid(), "hos", group.getMaxnum(), context);
                } else if (SessionState.userProfile.getInformation().getUid() != null) {
                    GroupDbHelper.getInstance(context).saveGroup(
                            group.getGid(), group.getName(), group.getNum(), group.getIntro(),
                            group.getLongitude() + "", group.getLatitude() + "", group.getLocation(),
                            group.getOwner(),
                            SessionState.userProfile.getInformation().getUid(),
                            "hos", group.getMaxnum(), context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 批量写入用户缓存（JSONArray 形式）。 */
    private void saveUsers(Context context, JSONArray uvs) {
        // A null array, as parseResponse returns on failure, writes nothing.
        if (uvs == null) return;
        try {
            for (int i = 0; i < uvs.length(); i++) {
                JSONObject jsonObject;
                // An exception on one entry ends the loop, so later entries of the same reply are
                // not saved.
                jsonObject = (JSONObject) uvs.get(i);
                saveUser(context, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 把单个用户的 JSON 写入 CustomerDao。 */
    public void saveUser(Context context, JSONObject jsonObject) {
        // Both the JSON object and a context are required; otherwise nothing is written.
        if (!(jsonObject == null) && !(context == null)) {
            try {
                // Every key below must be present: getString throws on a missing key, and the
                // whole user is then skipped rather than saved with partial fields.
                String uid = jsonObject.getString("uid");
                String sig = jsonObject.getString("sig");
                String addr = jsonObject.getString("addr");
                String btg = jsonObject.getString("btg");
                String icon = jsonObject.getString("icon");
                String name = jsonObject.getString("name");
                String gender = jsonObject.getString("gender");
                jsonObject.getString("paras");
                String wow = jsonObject.getString("wow");
                String sc2 = jsonObject.getString("sc2");
                String d3 = jsonObject.getString("d3");
                String hos = jsonObject.getString("hos");
                String hs = jsonObject.getString("hs");
                String paras = jsonObject.getString("paras");
                // saveCustomer takes the values in a different order than they are read, so keep
                // argument positions in step when adding a field.
                CustomerDao.getInstance(context).saveCustomer(uid, icon, btg, paras, gender, name,
                        sig, addr, wow, sc2, hos, hs, d3, "hos");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback is not null-checked, so loadUserInfo must always be given one.
     */
    private void notifyCallback(ArrayList<UserInformation> userInformations, ResultCallback callback) {
        callback.onLoaded(userInformations);
    }
}
