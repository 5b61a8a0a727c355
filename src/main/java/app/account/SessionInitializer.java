/*
 * Starts a session by storing the context and key in SessionState, then triggers head cache and
 * login settings loading, and publishes the profile when loginInfo.isRegect() is true; release
 * only unregisters the unknown-member receiver.
 */
package app.account;

import android.content.Context;

import app.lorrazo.HeadCacheLoader;
import app.headimage.data.UserProfileLoader;
import app.login.LoginTask;
import app.messaging.ReceiverRegistry;

/**
 * 会话初始化：保存上下文与会话参数，并加载相关数据。
 */
public class SessionInitializer {

    public void start(Context context, String token) {
        SessionState.appContext = context;
        SessionState.sessionKey = token;

        new HeadCacheLoader().loadHeads(context);
        new LoginTask().loadLoginSettings();

        if (SessionState.loginInfo.isRegect()) {
            new UserProfileLoader().publishProfile();
        }
    }

    public void release(Context context) {
        ReceiverRegistry.getInstance().unregisterUnknownReceiver(context);
    }
}
