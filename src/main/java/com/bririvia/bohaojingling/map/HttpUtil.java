/*
 * Sends one synchronous HttpURLConnection request, turning a Bundle into form-encoded pairs, and
 * returns the response body as a string. Every failure, including a non-200 status, gives null
 * instead of an exception.
 */
package com.bririvia.bohaojingling.map;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 简单的 HTTP 请求。
 */
public class HttpUtil {

	/**
	 * 以 method ("GET" 或 "POST") 请求 url, params 按 enc 编码成 k=v&k=v (GET 接在 ? 后, POST 作为正文)。
	 * 返回应答正文 (按 enc 解码); 出错或应答码不是 200 时返回 null。
	 */
	public static String openUrl(String url, String method, Bundle params, String enc) {
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (String key : params.keySet()) {
					if (query.length() > 0) {
						query.append('&');
					}
					query.append(URLEncoder.encode(key, enc)).append('=')
							.append(URLEncoder.encode(String.valueOf(params.get(key)), enc));
				}
			}
			boolean isGet = "GET".equalsIgnoreCase(method);
			// For GET, the pairs are appended to the URL, for example "/a" with q="x y" becomes
			// "/a?q=x+y".
			if (isGet && query.length() > 0) {
				url = url + "?" + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// Any method other than GET writes a body, even an empty one.
			if (!isGet) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(query.toString().getBytes(enc));
				os.close();
			}
			// Only 200 counts as success; 201 or 204 also return null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// An unsupported enc raises UnsupportedEncodingException, an IOException, and so the
			// method returns null.
			return bos.toString(enc);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
