/*
 * Static helpers for the network layer that interpret response strings, read connectivity state,
 * derive a file name from a URL, read a remote Content-Length and hand requests to HttpUtils. None
 * of them keep state, and the request helpers pass their handler straight through to HttpUtils.
 */
package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 网络请求工具
 */
public class NetUtils {

    public interface Callback2 {
        void onSuccess();

        void onError(String msg);
    }

    /**
     * A plain substring test, so any response containing ok anywhere, such as token, counts as
     * success.
     */
    public static boolean isSuccess(String result) {
        return result != null && result.contains("ok");
    }


    /**
     * Valid means non-null, non-empty and free of the substring msg, so any text mentioning msg is
     * rejected.
     */
    public static boolean isValid(String result) {
        return result != null && !result.contains("msg") && !result.equals("");
    }

    /**
     * @param context
     * @return 0: mobile;  1: wifi 2:invalid
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Any active network that is not Wi-Fi, such as Ethernet, is reported as 0, not only
        // mobile data.
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    /**
     * 获取文件名称
     *
     * @param url
     * @return
     */

    public static String getFileName(String url) {
        String fileName;
        int index = url.lastIndexOf('?');
        if (index > 1) {
            fileName = url.substring(url.lastIndexOf('/', index) + 1, index);
        } else {
            fileName = url.substring(url.lastIndexOf('/') + 1);
        }
        // A URL ending in a slash yields an empty name and gets a random UUID instead.
        if (fileName == null || "".equals(fileName.trim())) {// 如果获取不到文件名称
            fileName = UUID.randomUUID() + "";
        }
        return fileName;
    }


    /**
     * 获取远程文件 大小
     *
     * @param url
     * @return
     * @throws java.io.IOException
     */
    public static long getContentLength(URL url) throws IOException {
        URL httpUrl = url;
        HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
        // Reading the header makes the connection send its request; a missing header gives 0, and
        // a non-numeric one throws NumberFormatException.
        String lengthStr = conn.getHeaderField("Content-Length");
        long length = 0;
        if (lengthStr != null) {
            length = Long.valueOf(lengthStr);
        }
        conn.disconnect();
        return length;
    }

    /**
     * 检测网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // Any network in CONNECTED or CONNECTING state counts, so a link that is still being
            // set up already returns true.
            NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED
                            || infos[i].getState() == NetworkInfo.State.CONNECTING) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static void get(String url, ResponseHandlerInterface handler) {
        HttpUtils.getNoParams(url, handler);
    }

    /**
     * Delegates to HttpUtils.getWithHeader, passing user and passwd along with the handler.
     */
    public static void post(String url, String user, String passwd, ResponseHandlerInterface handler) {
        HttpUtils.getWithHeader(url, user, passwd, handler);
    }


    public static void postParams(String url, RequestParams params, ResponseHandlerInterface handler) {
        HttpUtils.post2(url, params, handler);
    }


}
