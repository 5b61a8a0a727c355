package app.auth.login;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;

import app.util2.PrefStore;

/**
 * 管理IM登录、登出及在线状态监听
 */
public class LoginManager {
    /**
     * Created lazily on the first getInstance call, without synchronization.
     */
    public static LoginManager instance;
    /**
     * Holds only the observer from the latest addOnlineStatusObserver call.
     */
    private Observer<StatusCode> statusObserver;
    
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }
    
    /**
     * 删除网易IM观察者
     */
    public void removeOnlineStatusObserver() {
        // Unregisters only the observer stored by the most recent addOnlineStatusObserver call.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
    }
    
    /**
     * 登录IM
     */
    public void login2(String account,
                       String token,
                       final LoginMessageCallback messageCallback,
                       final LoginSuccessCallback successCallback) {
        LoginInfo info = new LoginInfo(account, token);
        // The message callback gets "success:" plus the login info, or "failed:" plus a code or
        // exception. Only success reaches successCallback. Either callback may be null.
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                if (messageCallback != null) {
                    messageCallback.onMessage("success:" + loginInfo);
                }
                if (successCallback != null) {
                    successCallback.onSuccess();
                }
            }
            
            @Override
            public void onFailed(int code) {
                if (messageCallback != null) {
                    messageCallback.onMessage("failed:" + code);
                }
                
            }
            
            @Override
            public void onException(Throwable exception) {
                if (messageCallback != null) {
                    messageCallback.onMessage("failed:" + exception.toString());
                }
            }
        };
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);
    }
    
    /**
     * 在线状态
     */
    public StatusCode getStatus() {
        return NIMClient.getStatus();
    }
    
    /**
     * 账号
     */
    public String getAccount() {
        // The key must match the one written in saveCredentials.
        return PrefStore.getString( "IMAccount");
    }
    
    /**
     * token 密码
     */
    public String getToken() {
        // The key must match the one written in saveCredentials.
        return  PrefStore.getString("IMToken");
    }
    
    /**
     * 登出IM
     */
    public void logout2() {
        NIMClient.getService(AuthService.class).logout();
    }
    
    /**
     * 保存登陆用户的账号和token
     */
    public void saveCredentials(String account,
                                String token) {
        PrefStore.putString( "IMAccount", account);
        PrefStore.putString("IMToken", token);
    }
    
    /**
     * 在线状态改变的监听
     *
     * @param listener 监听回调
     */
    public void addOnlineStatusObserver(final OnlineStatusListener listener) {
        // Each call replaces the stored observer, so only the newest one can be removed later.
        statusObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode status) {
                // Only KICKOUT and PWD_ERROR reach the listener and other statuses are dropped.
                // The listener must be non-null when these arrive.
                switch (status) {
                    case KICKOUT:
                        listener.onStatusChanged(StatusCode.KICKOUT);
                        break;
                    case PWD_ERROR:
                        //密码错误
                        listener.onStatusChanged(StatusCode.PWD_ERROR);
                        break;
                    default:
                        break;
                }
            }
        };
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
    }
    
}
