/*
 * Static helpers that run HTTP GET and form POST requests with Apache HttpClient and return the
 * response body as a String. A session cookie is kept in PrefStore under "CookieStr": fetch and
 * post send it as a Cookie header and replace it from the client's cookie store after a 200 reply.
 * fetch and fetchOrNull build their client through createClient, which routes https through
 * TlsSocketFactory. Failure signals differ per method: null, an empty string, the status code as
 * text, or exception text.
 */
package app.net;

import app.util2.PrefStore;

import java.io.IOException;
import java.security.KeyStore;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	/**
	 * These fields are reassigned by each call rather than kept per request; lastBody holds the
	 * most recent body read.
	 */
	private static HttpClient client;
	private static HttpGet getRequest;
	private static HttpPost postRequest;
	private static DefaultHttpClient postClient;
	private static HttpParams params;
	private static HttpResponse lastResponse;
	private static CookieStore cookieStore;
	private static String lastBody;
	/**
	 * Given in seconds and multiplied by 1000 for the millisecond setters; it is read at each
	 * call, so a change affects later requests.
	 */
	public static int timeoutSeconds = 35;
	
	public static String postForm(String url, List<NameValuePair> nameValuePairs){
		
		try {
			// Reset first so a non-200 reply returns an empty string, while an exception returns
			// null.
			lastBody="";
			params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, timeoutSeconds * 1000);
			HttpConnectionParams.setSoTimeout(params, timeoutSeconds * 1000);
			HttpClientParams.setRedirecting(params, true);

			client = new DefaultHttpClient(params);
			
			postRequest=new HttpPost(url);

			// Form pairs are URL-encoded as UTF-8 into the request body.
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

			HttpResponse httpResponse = client.execute(postRequest);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				lastBody = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			return null;
		} finally {
			try {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lastBody;
	}

	/**
	 * Plain GET with fixed 11 s connect and read timeouts and no cookie header; returns the body
	 * on 200 and null on any other status or exception.
	 */
	public static String fetchPlain(String url) {
		String body = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 11000);
			HttpConnectionParams.setSoTimeout(httpParameters, 11000);
			HttpClientParams.setRedirecting(httpParameters, true);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(url);
			HttpResponse httpresponse = httpclient.execute(httpget);
			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				body = EntityUtils.toString(httpresponse.getEntity());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return body;
	}

	/**
	 * Like fetchPlain, but readTimeout, in milliseconds, sets the socket read timeout, while
	 * connecting and waiting for a pooled connection each get 11 s.
	 */
	public static String fetchWithTimeout(String url, int readTimeout) {

		String body = null;
		int timeout = 11 * 1000;

		try {
			HttpParams httpParameters = new BasicHttpParams();
			ConnManagerParams.setTimeout(httpParameters, timeout);
			int timeoutConnection = timeout;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = readTimeout;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClientParams.setRedirecting(httpParameters, true);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpGet httpget = new HttpGet(url);
			HttpResponse httpresponse = httpclient.execute(httpget);
			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				body = EntityUtils.toString(httpresponse.getEntity());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return body;
	}

	/**
	 * GET carrying the stored session cookie; returns the body on 200, the status code as text
	 * (for example "404") otherwise, or the exception's toString when a step throws.
	 */
	public static String fetch(String url) {

		try {

			params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, timeoutSeconds * 1000);
			HttpConnectionParams.setSoTimeout(params, timeoutSeconds * 1000);
			HttpClientParams.setRedirecting(params, true);

			client = createClient();
			getRequest = new HttpGet(url);
			//将sessionID放到header 而不设置而cookie
			getRequest.setHeader("Cookie", PrefStore.getString("CookieStr"));

			// createClient builds its own parameters without timeouts, so they are applied to the
			// client's parameters here.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutSeconds * 1000);
			HttpConnectionParams.setSoTimeout(client.getParams(), timeoutSeconds * 1000);
			HttpResponse httpResponse = client.execute(getRequest);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				lastBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

				// The cast holds for both client types that createClient can return.
				cookieStore = ((AbstractHttpClient) client).getCookieStore();

				List<Cookie> cookies = cookieStore.getCookies();
				for (Cookie c : cookies) {
					String domain = c.getDomain().toString();	
					String cookiename= c.getName().toString();
					String cookievalue =c.getValue().toString();
					String domainurl = getRequest.getURI().getHost();
					String petit= cookiename+"="+cookievalue;
					
					// Only cookies whose domain equals the request host exactly are stored, as
					// "name=value"; each match overwrites the previous one, so the last in the
					// store wins.
					if(domain.equals(domainurl)){
						PrefStore.putString("CookieStr", petit);
					}

				}
			} else {
				return "" + httpResponse.getStatusLine().getStatusCode();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}

		return lastBody;

	}

	/**
	 * POST of UTF-8 form pairs carrying the stored cookie, where setcookie is the cookie domain to
	 * capture; returns the body on 200, the status code as text otherwise, and null if an
	 * IOException occurs.
	 */
	public static String post(String url,	List<NameValuePair> nameValuePairs, boolean post,String setcookie) {
		
		HttpPost request = new HttpPost(url);
		String result=null;

		try {
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			
			//将sessionID放到header 而不设置而cookie
			request.setHeader("Cookie", PrefStore.getString("CookieStr"));
			postClient = new DefaultHttpClient();
			// These are the parameter names behind HttpConnectionParams' connect and socket
			// timeouts, in milliseconds.
			postClient.getParams().setParameter("http.connection.timeout", timeoutSeconds * 1000);
			postClient.getParams().setParameter("http.socket.timeout", timeoutSeconds * 1000);
			
			lastResponse = postClient.execute(request);
			
			int statusCode = lastResponse.getStatusLine().getStatusCode();
			
			if(statusCode == 200){
				lastBody = EntityUtils.toString(lastResponse.getEntity());
				cookieStore = postClient.getCookieStore();
	            
				List<Cookie> cookies = cookieStore.getCookies();
				for (Cookie c : cookies) {
					String domain = c.getDomain().toString();	
					String cookiename= c.getName().toString();
					String cookievalue =c.getValue().toString();
					String petit= cookiename+"="+cookievalue;
					// Same capture rule as fetch, but matched against setcookie instead of the
					// request host.
					if(domain.equals(setcookie)){
						System.out.println("CookieStr post "+cookiename);
						PrefStore.putString("CookieStr", petit);	
					}
				}
				return lastBody;
			}else {
				result = "" + statusCode;
			}
		} catch (IOException e) {}
		return result;
	}
	

	/**
	 * Same request as fetch, but returns null on a non-200 status or exception and captures no
	 * cookies.
	 */
	public static String fetchOrNull(String url) {

		try {

			params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, timeoutSeconds * 1000);
			HttpConnectionParams.setSoTimeout(params, timeoutSeconds * 1000);
			HttpClientParams.setRedirecting(params, true);

			client = createClient();
			getRequest = new HttpGet(url);
			//将sessionID放到header 而不设置而cookie
			getRequest.setHeader("Cookie", PrefStore.getString("CookieStr"));

			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutSeconds * 1000);
			HttpConnectionParams.setSoTimeout(client.getParams(), timeoutSeconds * 1000);
			HttpResponse httpResponse = client.execute(getRequest);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				lastBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return lastBody;

	}

	/**
	 * Builds a client whose https scheme uses TlsSocketFactory with browser-compatible hostname
	 * checks, pooled by a thread-safe connection manager; if any step throws, a default
	 * DefaultHttpClient is returned instead.
	 */
	public static HttpClient createClient() {
		HttpClient ret = null;

		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with nulls initialises an empty key store, which is passed to the parent
			// SSLSocketFactory constructor.
			trustStore.load(null, null);

			SSLSocketFactory sf = new TlsSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			ret = new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			ret = new DefaultHttpClient();
		}

		return ret;
	}

}
