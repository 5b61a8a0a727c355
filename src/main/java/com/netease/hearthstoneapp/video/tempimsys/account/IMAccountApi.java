/*
 * Builds signed GET requests to the IM account server for borrowing a random account and for
 * returning one. Each request's parameters go into a map. The map's query-string form, followed by
 * "&" and ServerUrls.secondarySignKey, is MD5-hashed and lowercased to make the sign. The URL
 * itself is written out by hand with the same values plus the sign, and the raw response body is
 * returned for ChatRoomManager to parse.
 */
package com.netease.hearthstoneapp.video.tempimsys.account;

import android.content.Context;

import app.config.ServerUrls;

import app.net.HttpUtils;
import app.text.util.StringUtils2;
import app.util2.DeviceIdUtils;
import lib.app.common.helper.util.MapUtils;
import app.util2.Md5Util;

import java.util.Map;

public class IMAccountApi {
    public static final String randomUrl = ServerUrls.imAccountUrl + "/imaccount/random?";
    public static final String releaseUrl = ServerUrls.imAccountUrl + "/imaccount/release?";

    public static String sendRandomRequest(Context context, String timestamp, String nonce) {
        Map<String, String> parmasMap = MapUtils.newMap();
        parmasMap.put("timestamp", timestamp);
        parmasMap.put("nonce", nonce);
        parmasMap.put("dev_type", "android");
        parmasMap.put("dev_id", DeviceIdUtils.getDeviceId(context));

        // The sign covers the map's query string, not the hand-built URL text, so the map entries
        // and the URL parameters must carry the same values. dev_id is read once for each.
        String sign = Md5Util.md5(StringUtils2.toQueryString(parmasMap) + "&" + ServerUrls.secondarySignKey).toLowerCase();
        String url = randomUrl +
                "timestamp=" + timestamp +
                "&nonce=" + nonce +
                "&dev_type=android&dev_id=" + DeviceIdUtils.getDeviceId(context) +
                "&sign=" + sign;

        // The request is sent with ServerUrls.hstgcepUrl as the second argument, and whatever
        // string comes back is passed on unchecked.
        String result = HttpUtils.getWithCookie(url, ServerUrls.hstgcepUrl);
        return result;
    }
    //im_accid=xxx&im_token=yyy
    public static String sendReleaseRequest(Context context,String timestamp, String nonce, String imAccid, String imToken) {
        Map<String, String> parmasMap = MapUtils.newMap();
        parmasMap.put("timestamp", timestamp);
        parmasMap.put("nonce", nonce);
        parmasMap.put("dev_type", "android");
        parmasMap.put("dev_id", DeviceIdUtils.getDeviceId(context));
        // The account id and token are signed as well as sent, so a release request cannot name a
        // different account than the one signed.
        parmasMap.put("im_accid", imAccid);
        parmasMap.put("im_token", imToken);

        String sign = Md5Util.md5(StringUtils2.toQueryString(parmasMap) + "&" + ServerUrls.secondarySignKey).toLowerCase();
        String url = releaseUrl +
                "timestamp=" + timestamp +
                "&nonce=" + nonce +
                "&dev_type=android&dev_id=" + DeviceIdUtils.getDeviceId(context) +
                "&im_accid=" + imAccid + "&im_token=" + imToken +
                "&sign=" + sign;

        String result = HttpUtils.getWithCookie(url, ServerUrls.hstgcepUrl);
        return result;
    }
}
