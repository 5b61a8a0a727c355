/*
 * Exchanges the account's AT and P values for a data-service session id in one blocking POST. On
 * success the id is stored in LoginStatus; otherwise the login state is cleared. When a callback
 * is given, it is told the outcome only after LoginStatus has been updated.
 */
package app.config.login;

import org.json.JSONObject;

import java.net.URLEncoder;

import app.config.ServerUrls;
import app.net.HttpUtils;

/**
 * 数据服务(hstgcep)登录：用账号的 AT / P 换取会话 id，写入 LoginStatus。
 * 同步执行（调用方在工作线程里调用），结束时回调 LoginCallback。
 */
public class LoginRequester {

    public interface LoginCallback {
        void onLoginSuccess();

        void onFailed();
    }

    public static void login(String at, String p, LoginCallback callback) {
        boolean ok = false;
        try {
            StringBuffer sb = new StringBuffer()
                    .append("username=").append(URLEncoder.encode(at == null ? "" : at, "UTF-8"))
                    .append("&password=").append(URLEncoder.encode(p == null ? "" : p, "UTF-8"));
            // Sends the form-encoded fields and keeps cookies under the hstgcepUrl key, the same
            // key SocialApi passes when it reads them back.
            String response = HttpUtils.postWithCookie(ServerUrls.hstgcepUrl + "/app/login", sb, ServerUrls.hstgcepUrl);
            if (response != null) {
                JSONObject json = new JSONObject(response);
                String sessionId = json.optString("sessionid");
                // Success needs sc equal to "200" and a non-empty sessionid; optString returns an
                // empty string for missing keys, so a missing id counts as failure.
                if ("200".equals(json.optString("sc")) && sessionId.length() > 0) {
                    LoginStatus.setSession(sessionId);
                    ok = true;
                }
            }
        } catch (Exception e) {
            // Network, encoding and JSON errors are printed and treated as a failed login.
            e.printStackTrace();
        }
        if (!ok) {
            LoginStatus.setLoggedIn(false);
        }
        if (callback != null) {
            if (ok) {
                callback.onLoginSuccess();
            } else {
                callback.onFailed();
            }
        }
    }
}
