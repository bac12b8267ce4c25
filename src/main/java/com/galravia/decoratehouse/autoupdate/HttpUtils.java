/*
 * Fetches a URL with a blocking HTTP GET and returns the body as a string, or null on any failure.
 */
package com.galravia.decoratehouse.autoupdate;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	
	
	public static String get(String urlAddr){
		String response=null;
		HttpURLConnection con = null;
		InputStream is = null;
		BufferedReader reader=null;
		try {
			URL url = new URL(urlAddr);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			is = con.getInputStream();
			// InputStreamReader without a charset uses the platform default, which is UTF-8 on
			// Android.
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine strips line breaks, so a multi-line body comes back joined with no
			// separators.
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			response=sb.toString();
		} catch (Exception e) {
			// The exception is swallowed here, so response stays null.
			Log.e(Constants.TAG, "http post error");
		} finally {
			// Close failures are ignored so that the remaining resources still get released.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return response;
	}
	
}
