package app.auth.login;

/**
 * 登录成功回调
 */
public interface LoginSuccessCallback {
    /**
     * Runs after the IM login succeeds, after the message callback.
     */
    void onSuccess();
    
}
