/*
 * Reads avatar data for an account from the messaging SDK's UserService and treats a purely
 * numeric avatar string as an integer code. prefetchUserInfo asks the same service to fetch one
 * account's info.
 */
package app.chat.user;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import app.util.NumberUtils;

import java.util.ArrayList;

public class UserInfoUtils {
    public static String getAvatarUrl(String host) {
        UserInfo user = NIMClient.getService(UserService.class).getUserInfo(host);
        // When the service has no info for the account, the result is an empty string, which
        // isNumeric rejects.
        return user != null ? user.getAvatar() : "";
    }

    public static int getAvatarCode(String host) {
        // 500 is returned when there is no user, the avatar is not an int, or anything throws. For
        // example, avatar "12" gives 12 and "" gives 500.
        int code = 500;
        try {
            String avatar = getAvatarUrl(host);
            if (NumberUtils.isNumeric(avatar)) {
                code = Integer.parseInt(avatar);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return code;
    }

    public static boolean hasNumericAvatar(String host) {
        String avatar = getAvatarUrl(host);
        return NumberUtils.isNumeric(avatar);
    }

    public static void prefetchUserInfo(String host) {
        // fetch host info
        if (NumberUtils.isNumeric(host) && Integer.parseInt(host) > 0) {
            ArrayList<String> accounts = new ArrayList<>();
            accounts.add(host);
            NIMClient.getService(UserService.class).fetchUserInfo(accounts);
        }
    }
}
