/*
 * Logs the user out by clearing the cached profile and friend lists, the SessionState login flags
 * and the login status, plus cookies in both the HTTP layer, for two server URLs, and the WebView
 * cookie store.
 */
package app.logout;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.config.ServerUrls;
import app.config.login.LoginStatus;
import app.friend.manage.FriendListLoader;
import app.headimage.data.UserProfileLoader;
import app.login.LoginTask;
import app.net.HttpUtils;

import java.util.ArrayList;

public class LogoutHelper {
    public static void logout(Context context) {
        UserProfileLoader loader = new UserProfileLoader();
        loader.clearProfile();
        FriendListLoader friendLoader = new FriendListLoader();
        friendLoader.clearCachedFriendLists();
        LoginTask loginTask = new LoginTask();
        loginTask.clearLoginFlags();
        LoginStatus.setLoggedIn(false);
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(ServerUrls.hstgcepUrl);
        urls.add(ServerUrls.hosappBaseUrl);
        // HTTP client cookies are cleared per base URL. The WebView cookie store is separate, so
        // it is cleared next.
        HttpUtils.clearCookies(urls);
        clearCookies(context);
    }

    public static void clearCookies(Context context) {
        try {
            // createInstance has to run before CookieSyncManager.getInstance(). Any exception is
            // swallowed, so logout and the ban handling in LoginTask carry on.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {

        }
    }
}
