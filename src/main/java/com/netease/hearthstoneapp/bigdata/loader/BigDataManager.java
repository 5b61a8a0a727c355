/*
 * A singleton that fetches big-data resources through SocialApi and parses the JSON with Gson or
 * JSONObject. These are the current user's stats, which are cached through UserBigDataDao, plus
 * new achievements, another user's data, and a request to show an achievement. Most entry points
 * check LoginStatus first. When it is not logged in, they log in again through withAccessToken and
 * do the request inside the login callback. Results reach callers either as return values or as
 * Handler messages with what codes the caller chooses. A response code "sc" of 403 marks the login
 * as expired.
 */
package com.netease.hearthstoneapp.bigdata.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.netease.hearthstoneapp.bigdata.bean.Achievement;
import com.netease.hearthstoneapp.bigdata.bean.NewAchievements;
import com.netease.hearthstoneapp.bigdata.bean.OthersBigData;
import com.netease.hearthstoneapp.bigdata.bean.Statistic;
import com.netease.hearthstoneapp.bigdata.bean.UserBigData2;
import com.netease.hearthstoneapp.bigdata.dao.UserBigDataDao;

import app.account.SessionState;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;
import app.config.login.SocialApi;
import app.util2.PrefStore;
import app.util2.TextHelper;

import java.util.ArrayList;
import java.util.List;

import app.util2.TimeFormatter;

import org.json.JSONObject;

/**
 * 大数据管理类<br>
 * 异步读取大数据<br>
 */
public class BigDataManager {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    public static BigDataManager instance;
    private NewAchievements achievements;
    private Gson gson;

    public static BigDataManager getInstance() {
        if (instance == null) {
            instance = new BigDataManager();
        }
        return instance;
    }

    private BigDataManager() {
        if (null == gson) {
            gson = new Gson();
        }
    }

    /**
     * 解析Json<br>
     * 缓存本地
     */
    private UserBigData2 parseAndCacheUserData(String jsonStr,
                                               Context activity) {
        // Parses the whole response into UserBigData2, saves it through UserBigDataDao, and
        // returns the same object.
        UserBigData2 data = gson.fromJson(jsonStr, UserBigData2.class);
        UserBigDataDao.getInstance().saveUserBigData(activity, data);
        return data;
    }

    /**
     * 外部调用此方法<br>
     * 异步获取UserData信息
     */
    public void loadUserDataAsync(final Context activity,
                                  final Handler handler,
                                  final int handlerWhatSuccess,
                                  final int handlerWhatFail) {

        // Starts a new thread for each call. Results come back only through the handler, using the
        // success or fail what code.
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadUserData(activity, handler, handlerWhatSuccess,
                        handlerWhatFail);
            }
        }).start();
    }

    private String fetchAchievements() {
        // The current time in milliseconds goes along with the session id as a request parameter.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        return SocialApi.fetchNewAchievement(timeStamp, LoginStatus.getSessionId());
    }

    public static void withAccessToken(LoginRequester.LoginCallback cb) {
        // Logs in again with the AT and P values of the stored account, then reports the outcome
        // to cb.
        LoginRequester.login(SessionState.account.getAT(), SessionState.account.getP(), cb);
    }

    /**
     * 获取新成就数据
     */
    public NewAchievements getAchievements() {
        // The field is reset first, so an early return or a failed fetch cannot return data from
        // an earlier call.
        achievements = null;
        // Requires both the account login info and the session state. If the account is not logged
        // in, null comes back at once with no request made.
        if (!SessionState.loginInfo.isLoggedIn()) {
            return null;
        }
        if (LoginStatus.isLoggedIn()) {
            String response = fetchAchievements();
            if (!TextHelper.isBlank(response)) {
                achievements = gson.fromJson(
                        response, NewAchievements.class);
                if (achievements != null) {
                    // A code of 403 keeps the parsed object but marks the session as expired. Any
                    // other code that is not "200" discards it. For example, "200" returns the
                    // data, "403" returns an object whose sc is 403, and "500" returns null.
                    String sc = achievements.getSc();
                    if ("403".equals(sc)) {
                        LoginStatus.setLoggedIn(false); // 标记登录过期
                    } else if (!"200".equals(achievements.getSc())) {
                        achievements = null;
                    }
                }
            }
        } else {
            // After a successful login, the response is parsed into the achievements field inside
            // the callback. The method returns whatever that field holds when execution reaches
            // the return.
            withAccessToken(new LoginRequester.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    String response = fetchAchievements();
                    if (response != null) {
                        achievements = gson.fromJson(
                                response, NewAchievements.class);
                    }
                }

                @Override
                public void onFailed() {
                }
            });
        }
        return achievements;
    }

    /**
     * 获取其他用户的大数据
     *
     * @param context 上下文
     * @param userId  用户Id
     */
    public OthersBigData getOthersBigData(Context context, String userId) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Makes the request with a timestamp and the other user's id, with no login check.
        String response = SocialApi.fetchSimpleOther(timestamp, userId);
        return gson.fromJson(response, OthersBigData.class);
    }

    public void loadUserData(Context context, Handler handler, int what, int failWhat) {

        // Without profile information, failWhat is sent right away and no request is made.
        if (SessionState.userProfile.getInformation() == null) {
            handler.sendEmptyMessage(failWhat);
            return;
        }

        if (LoginStatus.isLoggedIn()) {
            fetchUserData(context, handler, what, failWhat);
        } else {
            withAccessToken(new LoginRequester.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    fetchUserData(context, handler, what, failWhat);
                }

                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(failWhat);
                }
            });
        }

    }

    ////////////////////
    // 以下是加载userData
    ////////////////////

    /**
     * 更新用户数据
     */
    private void fetchUserData(Context context,
                               Handler handler,
                               int what,
                               int failWhat) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The request carries a millisecond timestamp and the current session id.
        String response = SocialApi.fetchSimple(timeStamp, LoginStatus.getSessionId());

        try {
            // optInt gives 0 when "sc" is absent, so such a response takes the final failure
            // branch.
            int scInt = new JSONObject(response).optInt("sc");
            // Codes 200 and 404 are handled alike: the response is parsed and cached, the refresh
            // time is saved, and the data is sent as msg.obj under what. Code 403 marks the
            // session as expired and sends failWhat.
            if (scInt == 200) {
                UserBigData2 data = parseAndCacheUserData(response,
                        context);
                saveRefreshTime(TimeFormatter.currentTime());
                // 通过handler发送information
                Message msg = new Message();
                msg.what = what;
                msg.obj = data;
                handler.sendMessage(msg);
            } else if (scInt == 403) {
                // 标记登录态过期
                LoginStatus.setLoggedIn(false);
                handler.sendEmptyMessage(failWhat);// 发送空信息
            } else if (scInt == 404) {
                UserBigData2 data = parseAndCacheUserData(response,
                        context);
                saveRefreshTime(TimeFormatter.currentTime());
                // 通过handler发送information
                Message msg = new Message();
                msg.what = what;
                msg.obj = data;
                handler.sendMessage(msg);
                return;
            } else {
                handler.sendEmptyMessage(failWhat);// 发送失败信息
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(failWhat);// 发送失败信息
            e.printStackTrace();
        }
    }

    /**
     * 筛选成就UserItem<br>
     *
     * @return id在achievIdList中的成就, 如果有一个参数为空那么就返回null
     */
    public ArrayList<Achievement> filterAchievements(List<Achievement> userAchieve,
                                                     List<Integer> achievIdList) {
        if (userAchieve == null || achievIdList == null) {
            return null;
        }
        // Keeps the order of userAchieve and keeps only items whose id appears in achievIdList.
        // For example, ids [2, 5] against items with ids 1, 2 and 3 give just the item with id 2.
        ArrayList<Achievement> resultList = new ArrayList<Achievement>();

        for (Achievement item : userAchieve) {
            if (achievIdList.contains(item.getId())) {
                resultList.add(item);
            }
        }

        return resultList;
    }

    /**
     * 返回patch大于0的数据集
     */
    public List<Statistic> filterPatchStatistics(List<Statistic> stats) {
        // A null input gives an empty list, not null, unlike filterAchievements.
        ArrayList<Statistic> finalResults = new ArrayList<Statistic>();
        if (stats != null) {
            for (Statistic item : stats) {
                if (item.getPatch() > 0) {
                    finalResults.add(item);
                }
            }
        }
        return finalResults;
    }

    /**
     * Preference key under which saveRefreshTime stores the time as a decimal string.
     */
    private String refreshTimeKey = "TAG_refreshTime";

    /**
     * 获得最近一次数据更新的时间
     */
    public long getRefreshTime() {
        // Long.parseLong throws if the stored string is not a decimal number.
        String longStr = PrefStore.getString(refreshTimeKey);
        return Long.parseLong(longStr);
    }

    public String searchUser(String friendUserId, Context activity) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        return SocialApi.fetchSearchUser(activity, friendUserId, timeStamp);
    }

    public void saveRefreshTime(long time) {
        // The time is stored as text, and getRefreshTime parses it back.
        PrefStore.putString(refreshTimeKey, time + "");
    }

    public void sendRequest(final Context context,
                            final Handler handler,
                            final String userId,
                            final int successWhat,
                            final int failWhat) {
        // If the account is not logged in, this returns at once and sends no handler message at
        // all.
        if (!SessionState.loginInfo.isLoggedIn()) {
            return;
        }
        if (LoginStatus.isLoggedIn()) {
            postRequest(context, handler, userId, successWhat, failWhat);
        } else {
            withAccessToken(new LoginRequester.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    postRequest(context, handler, userId, successWhat, failWhat);
                }

                @Override
                public void onFailed() {
                    // A failed login sends failWhat with a null obj. A server failure in
                    // postRequest sends the server's "msg" text instead.
                    Message msg = handler.obtainMessage(failWhat, null);
                    handler.sendMessage(msg);
                }
            });
        }
    }

    public void postRequest(Context context, Handler handler, String userId, int successWhat, int failWhat) {

        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The request carries the target user id, a millisecond timestamp and the session id.
        String response = SocialApi.fetchShowAchievement(userId, timeStamp, LoginStatus.getSessionId());
        try {
            JSONObject obj = new JSONObject(response);
            // "sc" is read as a string, and getString throws if it is missing. That case and any
            // other parse error go to the catch, which sends failWhat with a null obj.
            if ("200".equals(obj.getString("sc"))) {
                handler.sendEmptyMessage(successWhat);
            } else {
                // A code of 403 marks the session as expired before the failure message is sent,
                // so later calls log in again first.
                if ("403".equals(obj.getString("sc"))) { // 标记登录态过期
                    LoginStatus.setLoggedIn(false);
                }
                Message msg = handler.obtainMessage(failWhat, obj.getString("msg"));
                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage(failWhat, null);
            handler.sendMessage(msg);
        }
    }
}
