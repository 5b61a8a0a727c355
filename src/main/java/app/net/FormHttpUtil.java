/*
 * Sends a blocking form POST: the parameters are URL-encoded as UTF-8 into the body, and the
 * response body is read through HttpUtils.readStream, so it must run off the main thread. Any
 * non-200 status or exception yields null, so callers cannot tell a server error from a network
 * failure.
 */
package app.net;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 表单 POST（同步），返回响应正文，失败返回 null。
 */
public class FormHttpUtil {

    public static String postForm(String url, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // URLEncodedUtils.format joins the pairs as name=value with & and percent-encodes them
            // in UTF-8.
            out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
            out.flush();
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            String result = HttpUtils.readStream(in);
            in.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
