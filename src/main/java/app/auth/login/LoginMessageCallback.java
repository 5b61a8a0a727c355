package app.auth.login;

/**
 * 登陆结果回调
 */
public interface LoginMessageCallback {
    /**
     * Receives text starting with "success:" or "failed:" describing the login outcome.
     */
    void onMessage(String message);
}
