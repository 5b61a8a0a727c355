/*
 * Builds every server address as a constant string from one base value, so all services move
 * together when the base changes. ArticleUrls, SocialApi and LoginRequester build on these fields.
 * Two helpers assemble the external login and logout addresses with URL-encoded version and
 * redirect parameters, and one local folder is given for saved images.
 */
package app.config;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.util2.AppUtils;
import app.util2.FileUtils;

/**
 * 各服务地址。所有地址都由一个基准地址拼出：系统属性 app.server（只在类加载时读一次），
 * 默认是应用自己的服务域名；测试和启动时把它设成 127.0.0.1 上替身服务的地址。
 * 以 "/" 结尾的地址由调用方直接接路径，以 "?" / "&" 结尾的地址由调用方直接接参数。
 */
public class ServerUrls {

    /**
     * Key of the system property that overrides the base address; it must be set before this class
     * is first used, or the default stays for the whole process.
     */
    public static final String SERVER_PROPERTY = "app.server";

    /** 基准地址，其余地址都由它拼出 */
    public static final String serverBase = trimSlash(System.getProperty(SERVER_PROPERTY, "https://hsapp.example"));

    // 用户、好友、评论、群组（会话 cookie 以此地址为键保存）
    public static final String hosappBaseUrl = serverBase + "/hosapp/";
    // 数据服务：收藏、卡组、战绩、成就（会话 id 以 sessionid 参数或 cookie 带上）
    public static final String hstgcepUrl = serverBase + "/hstgcep";
    /**
     * version3Url extends hstgcepUrl, which has no trailing slash, so callers add their own
     * separator.
     */
    public static final String version3Url = hstgcepUrl + "/v3";
    public static final String API_BASE_URL = serverBase + "/api/";

    // 网页
    public static final String appWebUrl = serverBase + "/web";
    public static final String webBaseUrl = serverBase + "/www";
    public static final String goldWebUrl = serverBase + "/gold";

    // 启动、配置类 JSON
    public static final String previewJsonUrl = serverBase + "/config/preview.json";
    public static final String scrollJsonUrl = serverBase + "/config/scroll.json";
    public static final String eulaUpgradeUrl = serverBase + "/config/eula.json";
    public static final String campaignUrl = serverBase + "/config/campaign.json";
    public static final String dimBarcodeUrl = serverBase + "/config/qrwhitelist.json";
    public static final String alertJsonUrl = serverBase + "/config/alert.json";
    public static final String versionUrl = serverBase + "/version/check?app=hstgc&platform=android";
    public static final String pushSubUrl = serverBase + "/push/sub";
    public static final String imAccountUrl = serverBase + "/im";

    // 图片存储：上传到 nosBaseUrl + 桶名 + "/" + 对象名，头像按同样的路径读取
    public static final String nosBaseUrl = serverBase + "/nos/";
    /**
     * nosBucket and NOS_BUCKET are separate bucket names; the upload path depends on which one a
     * caller passes.
     */
    public static final String nosBucket = "ssapp";
    public static final String NOS_BUCKET = "hsfeedback";

    // 请求签名用的密钥
    public static final String signKey = "hstgc-app-sign";
    /**
     * A second signing secret; SocialApi signs its requests with signKey.
     */
    public static final String secondarySignKey = "hstgc-im-sign";

    // 战网登录：登录页完成后跳到 nebnLoginUrl，页面正文就是登录结果
    public static final String nebnLoginUrl = hosappBaseUrl + "nebnlogin";
    /**
     * Private base for the external login pages, reached only through the two builders below.
     */
    private static final String bnetUrl = serverBase + "/bnet/";

    // 应用自己保存图片的目录
    public static final String dataDirPath = FileUtils.STORAGE_ROOT + "hstgc/images/";

    /**
     * Builds the login address with the app version and nebnLoginUrl as redirect. Both values are
     * URL-encoded, so the slashes, colon and question mark inside the redirect don't break the
     * query.
     */
    public static String buildNebnLoginUrl(Context context) {
        return bnetUrl + "login?app=hstgc&version=" + encode(AppUtils.getVersionName(context))
                + "&redirect=" + encode(nebnLoginUrl);
    }

    /**
     * Same shape as the login address, but redirects to hosappBaseUrl plus "logout" after
     * sign-out.
     */
    public static String buildLogoutUrl(Context context) {
        return bnetUrl + "logout?app=hstgc&version=" + encode(AppUtils.getVersionName(context))
                + "&redirect=" + encode(hosappBaseUrl + "logout");
    }

    private static String encode(String value) {
        try {
            // A null value is sent as empty. The catch only satisfies the checked exception, since
            // UTF-8 is always available in Java.
            return URLEncoder.encode(value == null ? "" : value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String trimSlash(String url) {
        // Removes at most one trailing slash, so fields joined with "/" don't get a double slash;
        // a base ending in two slashes keeps one.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
