/*
 * Wraps the app server's HTTP endpoints for login, profile cards, friends, blacklist, groups,
 * comments, push registration and file-upload tokens. Each URL is the shared base plus a path, and
 * most calls build a query string and pass it to requestWithRelogin. That helper sends a GET with
 * the stored cookie; when the body starts with "login" it posts the saved credentials through
 * login and retries once. The static methods block the calling thread. The instance methods run
 * requests on a new thread and hand results back through a Handler to StringCallback listeners.
 */
package app.net.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.netease.cloud.nos.android.core.CallRet;

import app.account.SessionState;
import app.config.ServerUrls;
import app.net.FormHttpUtil;
import app.net.HttpClientUtil;
import app.net.HttpUtils;
import app.nos.upload.NosUploader;
import app.team.listener.TeamListener;
import app.text.util.StringUtils2;
import app.util2.Md5Util;
import app.util2.TextHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserApi {

    public static UserApi instance;
    public static String loginUrl = ServerUrls.hosappBaseUrl + "login";
    private static String logoutUrl = ServerUrls.hosappBaseUrl + "logout";
    private static String updateVcardUrl = ServerUrls.hosappBaseUrl + "updvcard";
    public static String batchGetVcardUrl = ServerUrls.hosappBaseUrl + "mgetvcard";
    private static String addFriendUrl = ServerUrls.hosappBaseUrl + "addf";
    private static String searchVcardUrl = ServerUrls.hosappBaseUrl + "searchvcard";
    private static String acceptFriendUrl = ServerUrls.hosappBaseUrl + "acceptf";
    private static String deleteFriendUrl = ServerUrls.hosappBaseUrl + "delf";
    private static String receiveCardUrl = ServerUrls.hosappBaseUrl + "recvcard";
    private static String getVcardUrl = ServerUrls.hosappBaseUrl + "getvcard";
    private static String getRequestFriendListUrl = ServerUrls.hosappBaseUrl + "getreqfl";
    private static String getRequestVcardUrl = ServerUrls.hosappBaseUrl + "getreqvcard";
    private static String deleteRequestFriendUrl = ServerUrls.hosappBaseUrl + "delreqf";
    private static String receivePnUrl = ServerUrls.hosappBaseUrl + "recpn";
    private static String getPnVerifyCodeUrl = ServerUrls.hosappBaseUrl + "getpnvfc";
    /**
     * Ends in "num=", so getPushChat appends the count straight after it.
     */
    private static String getPushChatUrl = ServerUrls.hosappBaseUrl + "getpushchat?num=";
    private static String getMsgUrl = ServerUrls.hosappBaseUrl + "getmsg";
    public static String getBlzInfoUrl = ServerUrls.hosappBaseUrl + "getblzinfo";
    public static String getSsProfileUrl = ServerUrls.hosappBaseUrl + "getssprofile";
    public static String deleteRequestsUrl = ServerUrls.hosappBaseUrl + "delreqs";
    public static String getVcardsUrl = ServerUrls.hosappBaseUrl + "getvcards";
    /**
     * These three end in "?", so callers append their first parameter without a separator.
     */
    private static String reportUserUrl = ServerUrls.hosappBaseUrl + "jubaouser?";
    private static String blacklistAddUrl = ServerUrls.hosappBaseUrl + "setbl?";
    private static String blacklistRemoveUrl = ServerUrls.hosappBaseUrl + "unsetbl?";
    public static String getPositionsUrl = ServerUrls.hosappBaseUrl + "getpositions";
    /**
     * Contains literal * and # where the tid and start values go, so the string must be filled in
     * before it is requested.
     */
    public static String getCommentsUrl = ServerUrls.hosappBaseUrl + "post/getcomments?tid=*&start=#";
    public static String commentPostUrl = ServerUrls.hosappBaseUrl + "post/commentpost?";
    public static String groupBaseUrl = ServerUrls.hosappBaseUrl + "group";
    public static String getNimTokenUrl = ServerUrls.hosappBaseUrl + "getnimtoken";
    public static String refreshNimTokenUrl = ServerUrls.hosappBaseUrl + "refnimtoken";
    public static String getGroupMembersUrl = ServerUrls.hosappBaseUrl + "group/getmembers";
    public static String kickGroupMemberUrl = ServerUrls.hosappBaseUrl + "group/kick";
    public static String updateGroupUrl = ServerUrls.hosappBaseUrl + "group/update";
    public static String joinGroupUrl = ServerUrls.hosappBaseUrl + "group/join";
    public static String setLbsGroupUrl = ServerUrls.hosappBaseUrl + "group/set?type=lbs";

    public static String acceptGroupInviteUrl = ServerUrls.hosappBaseUrl + "group/inviteaccept";
    public static String refuseGroupInviteUrl = ServerUrls.hosappBaseUrl + "group/inviterefuse";
    public static String acceptGroupJoinUrl = ServerUrls.hosappBaseUrl + "group/joinaccept";
    public static String refuseGroupJoinUrl = ServerUrls.hosappBaseUrl + "group/joinrefuse";
    public static String exitGroupUrl = ServerUrls.hosappBaseUrl + "group/exit";
    private static String getGroupVcardsUrl = ServerUrls.hosappBaseUrl + "group/getvcards";
    public static String checkGroupSyncUrl = ServerUrls.hosappBaseUrl + "group/checksyn";

    public static String getVcard(String fid) {
        String url = getVcardUrl + "?fid=" + fid;
        return requestWithRelogin(url);
    }

    /**
     * Same request as getVcard, but with no relogin retry; a login prompt comes back as the
     * result.
     */
    public static String getVcardDirect(String fid) {
        String url = getVcardUrl + "?fid=" + fid;
        return HttpUtils.get2(url);
    }

    /**
     * 获取推送的聊天数据
     *
     * @param dm 要拉取的消息数量
     */
    public static String getPushChat(int dm) {
        // dm = 20 gives a URL ending in "getpushchat?num=20"; the request goes through
        // HttpClientUtil.fetch, with no relogin retry.
        String url = getPushChatUrl + dm;
        return HttpClientUtil.fetch(url);
    }

    /**
     * 得到请求列表
     */
    public static String getRequestFriendList() {
        return requestWithRelogin(getRequestFriendListUrl);
    }

    /**
     * 得到圈子信息
     */
    public static String getSsProfile() {
        return requestWithRelogin(getSsProfileUrl);
    }

    /**
     * 得到验证码
     */
    public static String getPnVerifyCode(String pn) {
        String url = getPnVerifyCodeUrl + "?pn=" + pn;
        return requestWithRelogin(url);
    }

    /**
     * 请求好友
     */
    public static String getRequestVcard() {
        String url = getRequestVcardUrl;
        return requestWithRelogin(url);
    }

    /**
     * 登录
     */
    public static String login() {

        // Form body "username=<AT>&password=<P>", built from the account held in SessionState,
        // which must be set before this runs.
        StringBuffer sb = new StringBuffer()
                .append("username")
                .append("=")
                .append(SessionState.account.getAT())
                .append("&")
                .append("password")
                .append("=")
                .append(SessionState.account.getP());

        // Returns the raw body; requestWithRelogin counts the login as successful only when this
        // equals exactly "ok".
        return HttpUtils.postWithCookie(loginUrl, sb, ServerUrls.hosappBaseUrl);
    }

    /**
     * 异步登录
     */
    public static void loginAsync() {

        // The result is discarded, so a caller cannot tell whether the login succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }).start();
    }

    /**
     * 注销
     */
    public static void logout() {
        // Goes through HttpClientUtil rather than the cookie helper, and ignores the response.
        HttpClientUtil.fetch(logoutUrl);
    }

    /**
     * 发表评论
     *
     * @param baseUrl url
     * @param tid     文章id
     * @param comment 评论内容
     * @param type    评论类型
     * @param tobg    被回复人的bg
     * @param toid    被回复人的id
     * @param fromApp 来源
     */
    public static String postComment(String baseUrl, String tid, String comment, String type, String tobg, String toid, String fromApp) {

        StringBuilder url = new StringBuilder();
        // Values are appended without encoding here, so callers must pass them already
        // URL-encoded.
        url.append(baseUrl).append("tid=").append(tid).append("&comment=").append(comment);
        // Optional values are left out when null, and toid is also left out when blank; type=null,
        // tobg="" and toid=" " produce "&tobg=" and nothing for the other two.
        if (type != null) {
            url.append("&type=").append(type);
        }
        if (tobg != null) {
            url.append("&tobg=").append(tobg);
        }
        if (!TextHelper.isBlank(toid)) {
            url.append("&toid=").append(toid);
        }
        if (fromApp != null) {
            url.append("&fromapp=").append(fromApp);
        }

        return requestWithRelogin(url.toString());
    }

    /**
     * 注册推送token
     */
    public static String registerPushToken(final String pn, String pnName) {
        List<NameValuePair> postParamsList = new ArrayList<NameValuePair>();
        postParamsList.add(new BasicNameValuePair("pn", pn));
        // Posted as a form rather than through the GET helper, so there is no relogin retry; only
        // pn is sent.
        return FormHttpUtil.postForm(receivePnUrl, postParamsList);
    }

    /**
     * 收取个人资料
     */
    public static String receiveCard() {
        return requestWithRelogin(receiveCardUrl);
    }

    /**
     * 举报用户
     *
     * @param uid    用户id
     * @param type   举报原因
     * @param time   违规时间
     * @param cont   举报内容
     * @param images 截图地址
     */
    public static int reportUser(String uid, String type, String time, String cont, String images) {

        // Returns -1 without a request only when all four text fields are blank; one non-blank
        // field is enough to send the report.
        if (TextHelper.isBlank(uid) && TextHelper.isBlank(type) && TextHelper.isBlank(time) && TextHelper.isBlank(cont)) {
            return -1;
        }

        // type, time and cont are URL-encoded, while uid and images are appended as given.
        String reportUrl = reportUserUrl + "uid=" + uid + "&type=" + StringUtils2.urlEncode(type) + "&time=" + StringUtils2.urlEncode(time) + "&cont=" + StringUtils2.urlEncode(cont);

        if (images != null) {
            reportUrl += "&images=" + images;
        }
        String str = requestWithRelogin(reportUrl);
        // Gives 0 when the body contains "ok" anywhere, and -1 for a blank body or any other text.
        return TextHelper.isBlank(str) || !str.contains("ok") ? -1 : 0;
    }

    /**
     * 附近人的vcard数组
     */
    public static String getLbsVcards(String pos, String page, String bg) {

        // pos fills the type parameter and bg fills name; none of the three values is encoded.
        String lbsUrl = groupBaseUrl + "/getlbsvcards?type=" + pos + "&page=" + page + "&name=" + bg;
        return requestWithRelogin(lbsUrl);
    }

    /**
     * 上报推送状态
     */
    public static String reportPushStatus(String sub, String pn, String tp) {

        try {
            String uid = "0";
            // uid falls back to "0" when the profile, its information or its uid is missing, or
            // when the uid is the text "null".
            if (SessionState.userProfile != null && SessionState.userProfile.getInformation() != null && SessionState.userProfile.getInformation().getUid() != null && !"null".equals(SessionState.userProfile.getInformation().getUid())) {
                uid = SessionState.userProfile.getInformation().getUid();
            }
            String data = "sub=" + sub + "&regid=" + pn + "&status=" + tp + "&uid=" + uid;
            // The signature covers the unencoded query, with the session key as salt, and is
            // computed before sub and pn are encoded; for sub "a b" it signs "sub=a b" while the
            // URL carries "sub=a+b".
            String sign = Md5Util.md5WithSalt(data, SessionState.sessionKey);
            data = "sub=" + URLEncoder.encode(sub, "utf-8") + "&regid=" + URLEncoder.encode(pn, "utf-8") + "&status=" + tp + "&uid=" + uid;

            // Sent to pushSubUrl, a different base from the other calls, without cookie or
            // relogin; the null return below is reached only through the encoding exception.
            return HttpUtils.get2(ServerUrls.pushSubUrl + "?" + data + "&sign=" + sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新性别
     */
    public static String updateGender(String gender) {
        try {
            String url = updateVcardUrl + "?gender=" + URLEncoder.encode(gender, "utf-8");
            return requestWithRelogin(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 修改头像
     */
    public static String updateIcon(String iconPath) {

        try {
            String url = updateVcardUrl + "?icon=" + URLEncoder.encode(iconPath, "utf-8");
            return requestWithRelogin(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新个人信息
     */
    public static String updateVcard(String signature, String address, String iconPath, String gender, boolean updateSignature, boolean updateAddress, boolean updateIcon, boolean updateGender) {

        try {
            String confusingDataStr = "";
            // Each field is added only when its flag is set, with "&" only after the first one;
            // address and gender alone give "?addr=...&gender=...". With every flag false the URL
            // ends in a bare "?". A field whose flag is set must not be null, since
            // URLEncoder.encode throws on null.
            if (updateSignature) {
                confusingDataStr = "sig=" + URLEncoder.encode(signature, "utf-8");
            }

            if (updateAddress) {
                if (confusingDataStr.equals("")) {
                    confusingDataStr = "addr=" + URLEncoder.encode(address, "utf-8");
                } else {
                    confusingDataStr = confusingDataStr + "&addr=" + URLEncoder.encode(address, "utf-8");
                }
            }

            if (updateIcon) {
                if (confusingDataStr.equals("")) {
                    confusingDataStr = "icon=" + URLEncoder.encode(iconPath, "utf-8");
                } else {
                    confusingDataStr = confusingDataStr + "&icon=" + URLEncoder.encode(iconPath, "utf-8");
                }
            }

            if (updateGender) {
                if (confusingDataStr.equals("")) {
                    confusingDataStr = "gender=" + URLEncoder.encode(gender, "utf-8");
                } else {
                    confusingDataStr = confusingDataStr + "&gender=" + URLEncoder.encode(gender, "utf-8");
                }
            }
            String url = updateVcardUrl + "?" + confusingDataStr;
            return requestWithRelogin(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 启动登录Acticity
     */
    public static void startLoginActivity() {

        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from it.
        Intent intent = new Intent(SessionState.appContext, BtlLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SessionState.appContext.startActivity(intent);
    }

    /**
     * 同意好友请求
     *
     * @param f 好友的uid
     */
    public static String acceptFriend(String f) {
        String url = acceptFriendUrl + "?f=" + f;
        return requestWithRelogin(url);
    }

    /**
     * 添加黑名单
     */
    public static int addBlacklist(String f) {
        String url = blacklistAddUrl + "f=" + f;
        String str = requestWithRelogin(url);
        // "ok" is checked first and gives 0; the exact blacklist-full error text gives -2; a blank
        // body or anything else gives -1.
        return TextHelper.isBlank(str) ? -1 : (str.contains("ok") ? 0 : (str.contains("error:你的黑名单已达到上限") ? -2 : -1));
    }

    /**
     * 添加好友
     */
    public static String addFriend(String fid) {
        String url = addFriendUrl + "?fid=" + fid;
        return requestWithRelogin(url);
    }

    /**
     * 添加好友
     */
    public static String sendFriendRequest(String fid) {
        // Sends the same request as addFriend.
        String url = addFriendUrl + "?fid=" + fid;
        return requestWithRelogin(url);
    }

    /**
     * True only when the body begins with "login"; "please login" gives false, because indexOf
     * returns 7.
     */
    public static boolean isLoginResponse(String str) {
        if (str == null) {
            return false;
        }
        int loginIndex = str.indexOf("login");
        return loginIndex == 0 ? true : false;
    }

    /**
     * A null body, or one containing the substring "java" anywhere, counts as invalid.
     */
    public static boolean isValidResponse(String str) {
        if (str == null) {
            return false;
        }
        return !str.contains("java");
    }

    public static String deleteRequests() {
        return requestWithRelogin(deleteRequestsUrl);
    }

    public static int removeBlacklist(String f) {
        String url = blacklistRemoveUrl + "f=" + f;
        String str = requestWithRelogin(url);
        return TextHelper.isBlank(str) ? -1 : (str.contains("ok") ? 0 : -1);
    }

    public static String deleteFriend(String f) {
        String url = deleteFriendUrl + "?f=" + f;
        String str = requestWithRelogin(url);
        return str;
    }

    public static String deleteRequestFriend(String f) {
        String url = deleteRequestFriendUrl + "?f=" + f;
        String str = requestWithRelogin(url);
        return str;
    }

    /**
     * Generic form of the "ok" check: 0 if the body contains "ok", otherwise -1.
     */
    public static int sendRequest(String url) {
        String str = requestWithRelogin(url);
        return TextHelper.isBlank(str) ? -1 : (str.contains("ok") ? 0 : -1);
    }

    public static String batchGetVcards() {
        return requestWithRelogin(batchGetVcardUrl);
    }

    public static String searchVcard(String btg) {
        String url = searchVcardUrl + "?btg=" + btg;
        return requestWithRelogin(url);
    }

    public static String getBlzInfo() {
        return requestWithRelogin(getBlzInfoUrl);
    }

    public static String getVcardInfo(String fid) {
        String url = getVcardUrl + "?fid=" + fid;
        return requestWithRelogin(url);
    }

    public static String getGroupMembers(String gid) {

        String url = getGroupMembersUrl + "?gid=" + gid;
        return requestWithRelogin(url);
    }

    public static String getGroupVcards(String gids) {

        String url = getGroupVcardsUrl + "?gids=" + gids;
        return requestWithRelogin(url);
    }

    /**
     * The first call creates the instance and, with it, the Handler field, which binds to the
     * calling thread's Looper. Make that first call on the main thread, because a thread without a
     * Looper makes the Handler constructor throw.
     */
    public static UserApi getInstance() {
        if (instance == null) {
            instance = new UserApi();
        }
        return instance;
    }

    // if the server answers with a login prompt, log in again and retry once
    public static String requestWithRelogin(String url) {

        String str = HttpUtils.getWithCookie(url, ServerUrls.hosappBaseUrl);

        if (isLoginResponse(str)) {

            // str now holds the login response; if it is not exactly "ok", that body is what the
            // caller gets back.
            str = login();

            if (str != null && str.equals("ok")) {
                // Retried only once, whatever the second response is.
                str = HttpUtils.getWithCookie(url, ServerUrls.hosappBaseUrl);
            }

            // If the retried body, or the failed login's body, still starts with "login", the
            // login screen is opened; that body is still returned.
            if (isLoginResponse(str)) {
                startLoginActivity();
            }
        }
        return str;
    }

    public static String getMsg() {
        return requestWithRelogin(getMsgUrl);
    }

    /**
     * No cookie helper and no relogin retry.
     */
    public static String getMsgDirect() {
        return HttpClientUtil.fetch(getMsgUrl);
    }

    /**
     * Each method may fire more than once for one upload request, because uploadFileToNos starts
     * one upload per token entry.
     */
    public interface UploadCallback {

        void onSuccess();

        void onFailure();
    }

    /**
     * Message what 0 carries {callback, body} and what 1 carries only the callback; asyncRequest
     * sends both kinds, and a null callback is skipped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                //请求成功
                case 0:
                    Object[] objs = (Object[]) msg.obj;
                    StringCallback stringCallback = (StringCallback) objs[0];
                    String str = (String) objs[1];

                    if (stringCallback != null) {
                        stringCallback.onSuccess(str);
                    }
                    break;

                case 1:
                    stringCallback = (StringCallback) msg.obj;
                    if (stringCallback != null) {
                        stringCallback.onError();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 文件上传至nos
     */
    public void uploadFileToNos(final Context context, String type, String groupId, final String filePath, final UploadCallback callback) {

        // Asks for a single upload token (num=1) for the given type, plus gid when a group id is
        // given.
        StringBuilder url = new StringBuilder();
        url.append(ServerUrls.hosappBaseUrl).append("getnostoken?");
        url.append("type=").append(type).append("&num=").append(1);
        if (groupId != null) {
            url.append("&gid=").append(groupId);
        }

        asyncRequest(url.toString(), new StringCallback() {
            @Override
            public void onSuccess(String str) {

                // A blank body or an empty JSON array means no token was issued.
                if (TextHelper.isBlank(str) || str.equals("[]")) {
                    callback.onFailure();
                    return;
                }

                try {
                    JSONArray jsonArr = new JSONArray(str);
                    // Each array entry starts its own upload of the same file, so callback can
                    // fire once per entry.
                    for (int i = 0; i < jsonArr.length(); ++i) {
                        JSONObject jsonObj = (JSONObject) jsonArr.opt(i);
                        String objectName = jsonObj.getString("objectname");
                        String token = jsonObj.getString("token");
                        long expireTime = jsonObj.getLong("expiretime");
                        NosUploader uploader = new NosUploader(context, ServerUrls.nosBucket);
                        uploader.upload(token, new File(filePath), objectName, expireTime, 2);

                        uploader.setListener(new NosUploader.UploadListener() {

                            @Override
                            public void onSuccess(CallRet callRet) {
                                callback.onSuccess();
                            }

                            @Override
                            public void onProcess(Object mobj, long uploaded, long total) {}

                            @Override
                            public void onFailure(CallRet callRet) {
                                callback.onFailure();
                            }

                            @Override
                            public void onCanceled(CallRet callRet) {
                                callback.onFailure();
                            }

                            @Override
                            public void onUploadContextCreate(Object mobj, String requestKey, String token) {}
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error reports failure, and uploads started by earlier entries may
                    // still report their own results later.
                    callback.onFailure();
                }
            }

            @Override
            public void onError() {
                callback.onFailure();
            }
        });
    }

    /**
     * 字符串回调
     */
    public interface StringCallback {
        /**
         * Runs on the Handler's thread, except that asyncRequest calls onError directly on the
         * caller's thread when no one is logged in.
         */
        void onSuccess(String str);

        void onError();
    }

    /**
     * 踢出群成员
     */
    public void kickGroupMember(String gid, String uid, final TeamListener listener) {

        String url = kickGroupMemberUrl + "?gid=" + gid + "&member=" + uid;
        asyncRequest(url, new StringCallback() {

            @Override
            public void onSuccess(String str) {

                // Success passes on the raw body, which may still be a login prompt or an error
                // text; a request error reaches the listener only as onDone.
                if (listener != null) {
                    listener.onResult(str);
                }
            }

            @Override
            public void onError() {

                if (listener != null) {
                    listener.onDone();
                }
            }
        });
    }

    /**
     * 异步请求
     */
    public void asyncRequest(final String url, final StringCallback callback) {

        //  如果当前是没有登录的,呼叫直接返回,不请求了
        if (!SessionState.loginInfo.isLoggedIn()) {

            // Runs synchronously on the caller's thread, unlike the Handler path below.
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Blocking relogin path on a worker thread; a null body is sent as what 1
                // (onError), and any other body, even a login prompt, as what 0.
                String str = requestWithRelogin(url);
                if (str == null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = callback;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.obj = new Object[]{callback, str};
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 使用UIHandler抛出结果到UI线程
     */
    public void requestNosTokenMessage(final Context context, String type, final int num, String groupId, final Handler uiHandler, final Integer successWhat, final Integer failWhat) {

        StringBuilder url = new StringBuilder();
        url.append(ServerUrls.hosappBaseUrl).append("getnostoken?");
        url.append("type=").append(type).append("&num=").append(num);
        if (groupId != null) {
            url.append("&gid=").append(groupId);
        }
        asyncRequest(url.toString(), new StringCallback() {

            @Override
            public void onSuccess(String str) {

                if (str != null) {
                    if (successWhat != null) {
                        // successWhat or failWhat can be null to suppress that message; uiHandler
                        // must be non-null whenever a message is sent.
                        Message msg = new Message();
                        msg.what = successWhat;
                        // The raw token JSON goes to the UI handler unparsed, leaving the parsing
                        // to its receiver.
                        msg.obj = str;
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    if (failWhat != null) {
                        Message msg = new Message();
                        msg.what = failWhat;
                        uiHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onError() {
                if (failWhat != null) {
                    Message msg = new Message();
                    msg.what = failWhat;
                    uiHandler.sendMessage(msg);
                }
            }

        });
    }
}
