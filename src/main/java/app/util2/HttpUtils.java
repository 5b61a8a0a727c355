/*
 * Thin wrappers over the loopj AsyncHttpClient for GET and POST calls, whose results go to the
 * supplied response handler. Every wrapper builds a fresh client through createClient.
 * Client-level settings, such as the header added in getWithHeader, therefore apply only to that
 * one request.
 */
package app.util2;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;

public class HttpUtils {

    public static void getWithContext(Context context, String url, RequestParams paramsmap,
                                      ResponseHandlerInterface handler) {
        AsyncHttpClient api = createClient();
        api.get(context, url, paramsmap, handler);
    }

    public static void getWithContextNoParams(Context context, String url,

                                              ResponseHandlerInterface handler) {
        AsyncHttpClient api = createClient();
        api.get(context, url, handler);
    }

    public static void getWithContextHeaders(Context context, String url, Header[] headers,
                                             RequestParams params, ResponseHandlerInterface handler) {
        AsyncHttpClient api = createClient();
        api.get(context, url, headers, params, handler);
    }

    public static void get3(String url, RequestParams paramsmap,
                            ResponseHandlerInterface handler) {

        AsyncHttpClient api = createClient();

        api.get(url, paramsmap, handler);

    }

    public static void getNoParams(String url,

                                   ResponseHandlerInterface handler) {
        AsyncHttpClient api = createClient();
        api.get(url, handler);
    }

    /**
     * The header is set on the client rather than the request; it affects no other request because
     * this client is created here and not reused.
     */
    public static void getWithHeader(String url,
                                     String headerName, String userToken, ResponseHandlerInterface handler) {
        AsyncHttpClient api = createClient();
        api.addHeader(headerName, userToken);
        api.get(url, handler);
    }

    /**
     * Every request goes through a client configured here with ports 80 and 443 and a 10-second
     * timeout. The Apache client params are also set to allow redirects that revisit a URL already
     * seen.
     */
    public static AsyncHttpClient createClient() {
        AsyncHttpClient api = new AsyncHttpClient(false, 80, 443);
        final int socketTimeout = 10000;
        api.setTimeout(socketTimeout);
        api.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        return api;
    }

    public static void post2(String url, RequestParams params,

                             ResponseHandlerInterface handler) {
        AsyncHttpClient api = createClient();
        api.post(url, params, handler);

    }
}
