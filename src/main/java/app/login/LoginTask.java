/*
 * Finishes a login from a server response on a background thread and reports the outcome to a
 * Handler. It posts code 1 on success; code 2 with a message for bans, rejected results and
 * exceptions during parsing; and code 3 when profile or friend loading fails or the IM login
 * reports failure. parseLoginResponse stores the account fields in SessionState, loads the profile
 * and friends through checkLoginStatus, saves the user locally, starts the IM login and applies
 * stored settings. onMessage handles an IM login result with the same post-login steps.
 * clearLoginFlags and loadLoginSettings reset or restore the login flags kept in SessionState.
 */
package app.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.account.SessionState;
import app.auth.login.LoginManager;
import app.auth.login.LoginMessageCallback;
import app.customer.db.CustomerDao;
import app.friend.manage.FriendListLoader;
import app.friend.notify.FairyMessageSender;
import app.headimage.data.HeadImageRepository;
import app.headimage.data.UserProfileLoader;
import app.logout.LogoutHelper;
import app.unread.UnreadCounter;
import app.util2.PrefStore;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask implements LoginMessageCallback {
    /**
     * Set only by the four-argument constructor. onMessage posts to it, so onMessage relies on an
     * instance built that way.
     */
    private Handler handler;
    private Context context;

    @Override
    public void onMessage(String messages) {
        // Any text containing "success" counts as a successful IM login; anything else is reported
        // as code 3, with the text appended to a failure prefix.
        if (messages.contains("success")) {
            SessionState.loginInfo.setLogged(true);
            // One-time welcome. When the stored flag is "-1", the system letter count is
            // incremented and a welcome letter is sent with loadSysLetterCount() + 1, read after
            // the increment, as its last argument. The flag is then overwritten, so later logins
            // skip this block.
            if (PrefStore.getString("LoginBefore").equals("-1") ) {
                UnreadCounter.getInstance().incrementSysLetterCount();
                FairyMessageSender fairyMessageSender = new FairyMessageSender();
                fairyMessageSender.sendFairyMessage("hoself3","","欢迎使用随身炉石传说。你不仅可以通过战网昵称添加好友，还可以和其他随身系列APP好友聊天互动哟~",""+(UnreadCounter.getInstance().loadSysLetterCount()+1));
                PrefStore.putString("LoginBefore","LoginBefore");
            }

            loadLoginSettings();

            HeadImageRepository headImageRepository = new HeadImageRepository();
            // The stored "icons" value must parse as an int; otherwise parseInt throws
            // NumberFormatException, which this method does not catch.
            headImageRepository.saveCollectedIds(Integer.parseInt(PrefStore.getString("icons")), context);
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        } else {
            Message message = handler.obtainMessage();
            message.what = 3;
            message.obj = "登录云信服务器失败" + messages;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the constructor's worker thread. The JSON must hold result, uid, nimps, name and ps;
     * bnac is optional and becomes an empty string when absent. Any exception, such as a missing
     * key or unparsable text, ends in code 2 with the generic failure text.
     */
    private void parseLoginResponse(final Context context,
                                    final String loginResponse, final Handler loginHandler,
                                    final boolean forceUserProfile) throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(loginResponse); // json对象
            // indexOf(...) == 0 means the result starts with "ok", so both "ok" and "okay" pass
            // while "not ok" does not. "ban" is tested the same way before the generic failure
            // branch.
            if (jsonObject.getString("result").indexOf("ok") == 0) {
                String uid = "" + jsonObject.getString("uid");
                String nimps = jsonObject.getString("nimps");
                String nimat = jsonObject.getString("name");
                String nimps2 = jsonObject.getString("ps");
                String baNick = jsonObject.optString("bnac");

                // These fields must be stored before checkLoginStatus runs, because it reads
                // getIAT() for the friend refresh.
                SessionState.account.setAT(nimat);
                SessionState.account.setP(nimps2);
                SessionState.account.setIAT(uid);
                SessionState.account.setIP(nimps);
                SessionState.account.setBnac(baNick);

                // login sucessfully
                if (checkLoginStatus(context, forceUserProfile)) {
                    UserInformation userInformation = SessionState.userProfile.getInformation();

                    CustomerDao customerDao = CustomerDao.getInstance(context);
                    // userInformation holds the profile that checkLoginStatus just loaded; its uid
                    // fills both the first and the fourth argument, and the fixed tag "hos" comes
                    // last.
                    customerDao.saveCustomer(userInformation.getUid(), userInformation.getIcon(), userInformation.getBtg(), userInformation.getUid(), userInformation.getGender(),
                            userInformation.getName(), userInformation.getSig(), userInformation.getAddr(), userInformation.getWow(), userInformation.getSc2(), userInformation.getHos(), userInformation.getHs(), userInformation.getD3(), "hos"
                    );
                    // IM login with the account's IM id and token
                    LoginManager.getInstance().login2(uid, nimps, null, null);

                    // From here the steps match onMessage's success path: the logged flag, the
                    // one-time welcome letter, stored settings, collected icon ids, then code 1.
                    SessionState.loginInfo.setLogged(true);
                    if (PrefStore.getString("LoginBefore").equals("-1")) {
                        UnreadCounter.getInstance().incrementSysLetterCount();
                        FairyMessageSender fairyMessageSender = new FairyMessageSender();
                        fairyMessageSender.sendFairyMessage("hoself3", "", "欢迎使用随身炉石传说。你不仅可以通过战网昵称添加好友，还可以和其他随身系列APP好友聊天互动哟~", "" + (UnreadCounter.getInstance().loadSysLetterCount() + 1));
                        PrefStore.putString("LoginBefore", "LoginBefore");
                    }
                    loadLoginSettings();
                    HeadImageRepository headImageRepository = new HeadImageRepository();
                    headImageRepository.saveCollectedIds(Integer.parseInt(PrefStore.getString("icons")), context);
                    Message message = loginHandler.obtainMessage();
                    message.what = 1;
                    loginHandler.sendMessage(message);
                } else {
                    // Profile or friend loading failed, which is reported as code 3, unlike the
                    // code 2 used when the server rejects the login.
                    loginHandler.sendMessage(loginHandler.obtainMessage(
                            3, "登录失败，请稍后重试"));
                }                // login error
            } else if (jsonObject.getString("result").indexOf("ban") == 0) {
                // A banned account has its WebView cookies cleared, and the server's msg becomes
                // the code 2 text.
                LogoutHelper.clearCookies(context);
                loginHandler.sendMessage(loginHandler.obtainMessage(
                        2, jsonObject.getString("msg")));
            } else {
                loginHandler.sendMessage(loginHandler.obtainMessage(
                        2, "登录失败，请稍后重试"));
            }
        } catch (Exception e) {
            loginHandler.sendMessage(loginHandler.obtainMessage(
                    2, "登录失败，请稍后重试"));
        }
    }

    /**
     * Resets the four SessionState login flags to logged-out values, with login time set to -1.
     * LogoutHelper.logout calls this on an instance from the no-argument constructor, since it
     * needs no handler or context.
     */
    public void clearLoginFlags() {
        SessionState.loginInfo.saveRegect(false);
        SessionState.loginInfo.setFooterViewStatusOnoff(false);
        SessionState.loginInfo.setLoginTime(-1);
        SessionState.loginInfo.setLogged(false);
    }

    public LoginTask() {
    }

    /**
     * Both loaders run even if the first fails, because &= does not short-circuit; the result is
     * true only when the profile load and the friend refresh both succeed.
     */
    public boolean checkLoginStatus(Context context, boolean forceRefresh) {
        final UserProfileLoader loader = new UserProfileLoader();
        boolean success = loader.loadProfile(context, forceRefresh);
        FriendListLoader friendLoader = new FriendListLoader();
        success &= friendLoader.refreshFriendsFromNetwork(context, SessionState.account.getIAT());
        return success;
    }

    /**
     * Restores the flags from preferences. Only the exact text "true" turns a boolean on, and
     * LoginTime must parse as a long, or Long.parseLong throws NumberFormatException.
     */
    public void loadLoginSettings() {
        SessionState.loginInfo.setFooterViewStatusOnoff(PrefStore.getString("LoginFooterViewStatusOnoff").equals("true") ? true : false);//Footer
        SessionState.loginInfo.setLoginTime(Long.parseLong(PrefStore.getString("LoginTime")));//LoginTime
        SessionState.loginInfo.saveRegect(PrefStore.getString("regect_v2").equals("true") ? true : false);//reNotify
    }

    /**
     * The work starts at once on a new thread, so the caller returns immediately and learns the
     * result only through loginHandler messages, which arrive on the handler's thread.
     */
    public LoginTask(final Context context, final String loginResponse, final Handler loginHandler, final boolean forceUserProfile) {
        this.handler = loginHandler;
        this.context = context;
        new Thread(new Runnable() {
            public void run() {
                try {
                    parseLoginResponse(context, loginResponse, loginHandler, forceUserProfile);
                } catch (Exception e) {
                    e.printStackTrace();
                    // parseLoginResponse catches its own exceptions and reports code 2; this catch
                    // reports code 3.
                    Message message = loginHandler.obtainMessage(3, "登录失败，请稍后重试");
                    loginHandler.sendMessage(message);
                }
            }
        }).start();
    }
}
