package app.auth.login;

import com.netease.nimlib.sdk.StatusCode;

/**
 * 在线状态通知
 */
public interface OnlineStatusListener {
    /**
     * 在线状态改变通知
     *
     * @param statusCode KICKOUT 或 PWD_ERROR
     */
    void onStatusChanged(StatusCode statusCode);
    
}
