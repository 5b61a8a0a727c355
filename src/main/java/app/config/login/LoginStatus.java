/*
 * Holds the data-service login flag and session id in static volatile fields, so a write on a
 * worker thread is seen by other threads.
 */
package app.config.login;

/**
 * 数据服务(hstgcep)的会话状态：是否已登录、会话 id。
 * 由 LoginRequester 登录成功后写入；服务端返回 sc==403 时调用方 setLoggedIn(false) 清除。
 */
public class LoginStatus {

    private static volatile boolean loggedIn;
    private static volatile String sessionId = "";

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean logged) {
        loggedIn = logged;
        // Logging out always clears the id; setting true keeps whatever id is stored.
        if (!logged) {
            sessionId = "";
        }
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Package-private, so only classes in app.config.login can set it; the flag becomes true
     * exactly when the id is non-empty.
     */
    static void setSession(String id) {
        sessionId = id == null ? "" : id;
        loggedIn = id != null && id.length() > 0;
    }
}
