/*
 * Wraps data-service requests. The constants are addresses that callers complete themselves, while
 * each fetch method passes a path under /data/ and a query string to signedGet. The session id
 * comes either from the caller or from LoginStatus, so pk, pk/notify and updbtg depend on an
 * earlier successful LoginRequester.login.
 */
package app.config.login;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.config.ServerUrls;
import app.net.HttpUtils;
import app.util2.Md5Util;

/**
 * 社区与数据服务地址（在 ServerUrls.hstgcepUrl 之下）。
 * fetch* 方法按 "参数&签名密钥" 的 MD5 签名，带数据服务 cookie 同步请求，返回服务端应答正文（失败为 null），
 * 因此须在工作线程调用。
 */
public class SocialApi {

    /**
     * The fetch methods don't use these address constants; callers append their own paths or
     * parameters.
     */
    public static final String baseUrl = ServerUrls.hstgcepUrl + "/decks/";
    public static final String deckUrl = ServerUrls.hstgcepUrl + "/deck/";
    public static final String contentUrl = ServerUrls.hstgcepUrl + "/content/";
    public static final String achievementUrl = ServerUrls.hstgcepUrl + "/data/achievement/detail?id=";
    public static final String configNotifyUrl = ServerUrls.hstgcepUrl + "/message/config";
    public static final String replyListUrl = ServerUrls.hstgcepUrl + "/message/replies?";
    public static final String likeListUrl = ServerUrls.hstgcepUrl + "/message/likes?";
    public static final String topListUrl = ServerUrls.hstgcepUrl + "/comment/top?";
    public static final String topicListUrl = ServerUrls.hstgcepUrl + "/comment/topic?";

    private static final String dataUrl = ServerUrls.hstgcepUrl + "/data/";

    /** 自己的战绩数据 */
    public static String fetchSimple(String timestamp, Object sessionId) {
        // The session id goes in as its string form without encoding, while user ids in the other
        // methods pass through encode.
        return signedGet("user/simple", "ts=" + timestamp + "&sessionid=" + sessionId);
    }

    /** 其他玩家的战绩数据 */
    public static String fetchSimpleOther(String timestamp, String userId) {
        return signedGet("user/other", "ts=" + timestamp + "&uid=" + encode(userId));
    }

    /** 新获得的成就 */
    public static String fetchNewAchievement(String timestamp, Object sessionId) {
        return signedGet("achievement/new", "ts=" + timestamp + "&sessionid=" + sessionId);
    }

    /** 按用户 id 查玩家 */
    public static String fetchSearchUser(Context context, String userId, String timestamp) {
        return signedGet("user/search", "ts=" + timestamp + "&uid=" + encode(userId));
    }

    /** 向某个用户展示自己的成就 */
    public static String fetchShowAchievement(String userId, String timestamp, Object sessionId) {
        return signedGet("achievement/show", "ts=" + timestamp + "&uid=" + encode(userId) + "&sessionid=" + sessionId);
    }

    /** 与好友的对比数据 */
    public static String fetchPk(Context context, String timestamp, String friendUid) {
        return signedGet("pk", "ts=" + timestamp + "&fuid=" + encode(friendUid) + "&sessionid=" + LoginStatus.getSessionId());
    }

    /** 对比提醒 */
    public static String fetchPkNotify(String timestamp) {
        return signedGet("pk/notify", "ts=" + timestamp + "&sessionid=" + LoginStatus.getSessionId());
    }

    /** 通知服务端该账号的战网昵称需要更新；不等结果 */
    public static void sendUpdateBtg(final String timestamp, final String accid) {
        // Runs the request on a new thread and drops the response, so this one may be called from
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                signedGet("user/updbtg", "ts=" + timestamp + "&accid=" + encode(accid) + "&sessionid=" + LoginStatus.getSessionId());
            }
        }).start();
    }

    private static String signedGet(String path, String query) {
        // The signature covers the exact query text, including encoded values and parameter order;
        // e.g. for ts=1&uid=a the hashed text is "ts=1&uid=a&" followed by signKey, and swapping
        // the parameters gives a different sign.
        String sign = Md5Util.md5(query + "&" + ServerUrls.signKey);
        // The sign parameter is added last, after the query it signs.
        return HttpUtils.getWithCookie(dataUrl + path + "?" + query + "&sign=" + sign, ServerUrls.hstgcepUrl);
    }

    private static String encode(String value) {
        // Null becomes an empty value, so the parameter is still sent.
        try {
            return URLEncoder.encode(value == null ? "" : value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
