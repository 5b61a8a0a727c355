/*
 * HttpURLConnection helpers that keep a session cookie in PrefStore under "CookieStr". fetch sends
 * that cookie and replaces it from Set-Cookie on success; post stores any JSESSIONID cookie from
 * its reply and follows a 302 by calling fetch on the Location. Other status codes and failures
 * return null.
 */
package app.net;

import app.util2.PrefStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class UrlConnectionUtil {

	/**
	 * GET with a 5 s connect timeout; returns the decoded body on 200 and null otherwise.
	 */
	public static String fetch(String urlStr) {

		String str = null;
		HttpURLConnection urlcon = null;
		try {
			URL url = new URL(urlStr);
			
			urlcon = (HttpURLConnection) url.openConnection();  
			    
	        urlcon.setConnectTimeout(5000);  
	        urlcon.setRequestMethod("GET");
	        urlcon.setRequestProperty("Cookie", PrefStore.getString("CookieStr"));
	        
	        int code=urlcon.getResponseCode();
	        if(code == 200){
	        	InputStream response=urlcon.getInputStream();
	        	//读取sessionId 并保存
	        	String cookieValue = urlcon.getHeaderField("Set-Cookie");
	        	if(cookieValue!=null){
	        		// Keeps only the part before the first ';', e.g. "JSESSIONID=abc; Path=/"
	        		// becomes "JSESSIONID=abc".
	        		PrefStore.putString("CookieStr", cookieValue.split(";")[0]);
	        	}
            	str=readStream(response);
            	return str;
	        }else{
	        	return null;
	        }

			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	public static String post(String urlStr,StringBuffer params) {

		URL url = null;
		HttpURLConnection urlcon = null;
		OutputStream out = null;
    	
		try {
			url = new URL(urlStr);
			
			urlcon = (HttpURLConnection) url.openConnection();  
			    
			urlcon.setDoOutput(true);
			urlcon.setDoInput(true);
			urlcon.setRequestMethod("POST");
			urlcon.setUseCaches(false);
			// Redirects are handled by hand so the 302 reply's cookies can be saved before
			// Location is followed.
			urlcon.setInstanceFollowRedirects(false);   
			urlcon.setConnectTimeout(35000);
			
			out = urlcon.getOutputStream();
			// Parameters are written as given, encoded with the platform default charset.
			out.write(params.toString().getBytes());
			out.flush();
			out.close();
			
			int code=urlcon.getResponseCode();
			Map<String, List<String>> map = urlcon.getHeaderFields(); 
			List<String> cookie = map.get("Set-Cookie");
			if(code==302){
				saveCookies(cookie);
				// Location is resolved against the posted URL, so a relative path works; the
				// follow-up GET through fetch sends the cookie just saved.
				return fetch(new URL(url, urlcon.getHeaderField("Location")).toString());
			}else if(code == 200){
				saveCookies(cookie);
				StringBuilder builder = new StringBuilder();  
		        BufferedReader in = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));  
		        String s;  
		        // readLine drops line breaks, so the lines are joined without separators.
		        while (( s = in.readLine()) != null) {  
		            builder.append(s);  
		        }
		        urlcon.getResponseMessage();
		        return builder.toString();
			}
			return null;
     
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	
	/**
	 * Scans every Set-Cookie value, storing any that contains JSESSIONID up to its first ';', with
	 * a later match replacing an earlier one; a null list does nothing.
	 */
	public static void saveCookies(List<String> cookie){
		if (cookie == null) {
			return;
		}
		
		for(int i = 0; i < cookie.size(); i++) {
			 String cooks = cookie.get(i);
			 if(cooks.contains("JSESSIONID")){
				 PrefStore.putString("CookieStr", cooks.split(";")[0]);
			 }
			} 
	}
	

	/**
	 * Reads byte by byte until end of stream, closes the stream and decodes with the platform
	 * default charset; returns null if any step throws.
	 */
	public static String readStream(InputStream is) {           
	    try {              
	        ByteArrayOutputStream bo = new ByteArrayOutputStream();               
	        int i = is.read();               
	        while(i != -1) {            
	            bo.write(i);                 
	            i = is.read();
	        }              
	        bo.close();              
	        is.close();              
	        byte[] sss= bo.toByteArray();
	        String str = new String(sss);              
	        return str;         
	    } catch (Exception e) {
	        return null;          
	    }        
	}               
}
