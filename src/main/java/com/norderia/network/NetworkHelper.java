/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as a UTF-8 string. POST
 * sends the parameters as a form body, and GET puts them in the query string. Any IOException is
 * logged under the tag "NetworkHelper" and gives "". checkResult passes that "" on to the
 * listener's onError, so callers can pass a request's result straight to it.
 */
package com.norderia.network;

import com.norderia.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP requests; call them off the UI thread. A failed request gives "", never null.
 */
public class NetworkHelper {

	private static final String TAG = "NetworkHelper";

	/**
	 * Created lazily on the first call to sharedNetwork. After that, every caller shares this one
	 * instance.
	 */
	private static NetworkHelper networkHelper = null;
	private String https = null;

	public static NetworkHelper sharedNetwork() {
		if (networkHelper == null) {
			networkHelper = new NetworkHelper();
		}
		return networkHelper;
	}

	public void initNetworkHelper(String https) {
		this.https = https;
	}

	/**
	 * type is not read, so a POST always sends params as an application/x-www-form-urlencoded
	 * body.
	 */
	public String dopost(String url, Map<String, String> params, int type) {
		return request(url, "POST", params);
	}

	/**
	 * type is not read. The parameters are appended after "?", so the url must not already carry a
	 * query.
	 */
	public String doGet(String url, Map<String, String> params, int type) {
		return request(url + "?" + encode(params), "GET", null);
	}

	/**
	 * Both null and "" count as failure, so a request that failed reaches onError("empty result").
	 */
	public void checkResult(String result, INetworkListener listener) {
		if (result == null || result.length() == 0) {
			listener.onError("empty result");
		} else {
			listener.onComplete(result);
		}
	}

	private String request(String url, String method, Map<String, String> form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			if (form != null) {
				// setDoOutput must come before getOutputStream, or the body cannot be written.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(encode(form).getBytes("UTF-8"));
				out.close();
			}
			// For an error status, HttpURLConnection throws an IOException here, so an error
			// page's body is never returned.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which stops the loop. The 4096-byte buffer only
			// sets the chunk size.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, method + " " + url + " failed: " + e);
			return "";
		}
	}

	/**
	 * Joins the URL-encoded pairs with "&". For example, {a=1, b=x y} gives a=1&b=x+y, since
	 * URLEncoder turns a space into "+". Pairs follow the map's iteration order.
	 */
	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch does not run in practice.
			throw new AssertionError(e);
		}
		return sb.toString();
	}
}
