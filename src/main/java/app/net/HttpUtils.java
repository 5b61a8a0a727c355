/*
 * Wraps HttpURLConnection for GET and POST calls and returns each response body as a string, or
 * null when the status is not the expected one or any exception is thrown. A session cookie is
 * kept in PrefStore under a key the caller picks. The cookie GET methods send the stored value as
 * the Cookie header unless it is "-1", and they store the name=value part of any Set-Cookie they
 * receive, so later calls with the same key reuse that session. clearCookies resets keys to "-1",
 * which stops the header from being sent, and readStream turns response bodies into strings.
 */
package app.net;

import app.util2.PrefStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpUtils {
    /**
     * Writes "-1" under every key in the list; the cookie GET methods treat that value as no
     * cookie and send no Cookie header. A key listed twice is just overwritten with the same
     * value.
     */
    public static void clearCookies(ArrayList<String> paramArrayList) {
        Iterator localIterator = paramArrayList.iterator();
        while (localIterator.hasNext())
            PrefStore.putString((String)localIterator.next(), "-1");
    }

    public static String get2(String url)
    {

        HttpURLConnection urlRequest = null;
        InputStream is = null;
        String str = null;
        try {
            URL url1 = new URL(url);
            urlRequest = (HttpURLConnection) url1.openConnection();
            // Connecting gives up after 5 seconds, but reading the body may take up to 60 seconds
            // before a SocketTimeoutException ends in null.
            urlRequest.setConnectTimeout(5000);
            urlRequest.setReadTimeout(60000);
            urlRequest.setRequestMethod("GET");

            int code = urlRequest.getResponseCode();
            // Only exactly 200 counts as success; any other code returns null, and the finally
            // block still disconnects.
            if (code != 200)
                return null;

                /*
                 * 初始化流
                 */
            is = urlRequest.getInputStream();

            // readStream closes the stream itself and returns null if reading fails, so a 200
            // response with an unreadable body also ends as null.
            str = readStream(is);
            if (is != null)
                is.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (ProtocolException e2) {
            e2.printStackTrace();
            return null;
        } catch (SocketTimeoutException e3) {
            e3.printStackTrace();
            return null;
        } catch (IOException e4) {
            e4.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 code, so the connection
            // is released whichever way the method exits.
            if (urlRequest != null)
                urlRequest.disconnect();
        }
        return str;
    }

    /**
     * get获取信息并支持skey
     */
    public static String getWithCookie(String paramStr, String skey) {
        try {
            URL localURL = new URL(paramStr);
            HttpURLConnection conn = (HttpURLConnection) localURL.openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            // The stored value comes from clearCookies ("-1", no header) or from an earlier
            // Set-Cookie saved by these methods.
            if (!"-1".equals(PrefStore.getString(skey)))
                conn.setRequestProperty("Cookie", PrefStore.getString(skey));
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                InputStream inStream = conn.getInputStream();
                // 得到SESSIONID
                String sessionCookie = conn.getHeaderField("Set-Cookie");
                if (sessionCookie != null)
                    PrefStore.putString(skey, sessionCookie.split(";")[0]);
                String str = readStream(inStream);
                return str;
            } else {
                // A non-200 response returns null and leaves the stored cookie unchanged.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * get获取信息并支持skey
     */
    public static String getWithCookieAndCode(String paramStr, String skey, boolean backResultCode) {
        // Works like getWithCookie but with a 5-second connect timeout. When backResultCode is
        // true, a non-200 status comes back as its decimal text, so a 404 returns "404" and the
        // caller must tell a status string apart from a body.
        try {
            URL localURL = new URL(paramStr);
            HttpURLConnection conn = (HttpURLConnection) localURL.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (!"-1".equals(PrefStore.getString(skey)))
                conn.setRequestProperty("Cookie", PrefStore.getString(skey));
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                InputStream inStream = conn.getInputStream();
                // 得到SESSIONID
                String sessionCookie = conn.getHeaderField("Set-Cookie");
                if (sessionCookie != null)
                    PrefStore.putString(skey, sessionCookie.split(";")[0]);
                String str = readStream(inStream);
                return str;
            } else if (backResultCode)
                return "" + responseCode;
            else {
                return null;
            }

        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    /**
     * post提交信息并支持skey
     */
    public static String postWithCookie(String paramStr, StringBuffer paramStringBuffer, String skey) {
        // Unlike the GET methods, this request carries no stored Cookie header; the session is
        // only captured from the response.
        try {
            URL localURL = new URL(paramStr);
            HttpURLConnection conn = (HttpURLConnection) localURL.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // Redirects are not followed automatically, so a 302 and its Set-Cookie headers reach
            // the code below instead of being lost in a silent follow.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(35000);

            OutputStream sendStream = conn.getOutputStream();
            // getBytes() encodes the body with the platform default charset.
            sendStream.write(paramStringBuffer.toString().getBytes());
            sendStream.flush();
            // The body must be written and closed before getResponseCode, which completes the
            // request and waits for the reply.
            sendStream.close();
            int responseCode = conn.getResponseCode();
            List<String> headerCookies = null;
            // 响应头名不区分大小写（服务端可能发 "Set-cookie" / "set-cookie"）
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    headerCookies = header.getValue();
                }
            }

            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // 保存sessionCookie
                saveSessionCookie(headerCookies, skey);
                // 获得重定向过来的新地址
                String location = conn.getHeaderField("Location");

                return getWithCookie(new URL(localURL, location).toString(), skey);
            } else if (responseCode == HttpURLConnection.HTTP_OK) {

                // 保存sessionCookie
                saveSessionCookie(headerCookies, skey);

                StringBuilder result = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));

                // Lines are joined without their line breaks, so a multi-line body comes back as
                // one line. Decoding uses the platform default charset.
                for (String line = ""; (line = in.readLine()) != null; ) {
                    result.append(line);
                }
                conn.getResponseMessage();
                return result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for any status other than 302 or 200, and after any exception.
        return null;
    }

    /**
     * 存储sessionCookie
     */
    public static void saveSessionCookie(List<String> headerCookies, String skey) {
        // With no Set-Cookie header the list is null and the stored value is left unchanged.
        if (headerCookies == null) {
            return;
        }
        // 保存sessionCookie
        for (int i = 0; i < headerCookies.size(); i++) {

            String cookie = headerCookies.get(i);
            // Only values containing "JSESSIONID" are kept, cut at the first ';'. When several
            // match, the last one wins because each writes the same key.
            if (cookie.contains("JSESSIONID")) {
                PrefStore.putString(skey, cookie.split(";")[0]);
            }
        }
    }

    /**
     * 读取流
     */
    public static String readStream(InputStream inStream) {
        // Copies the stream in 1024-byte chunks until read returns -1, then decodes all bytes at
        // once with the platform default charset. The input stream is closed on success; any
        // exception yields null.
        try {
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            outSteam.close();
            inStream.close();
            byte[] data = outSteam.toByteArray();
            String str = new String(data);

            return str;
        } catch (Exception e) {
            return null;
        }

    }
}
