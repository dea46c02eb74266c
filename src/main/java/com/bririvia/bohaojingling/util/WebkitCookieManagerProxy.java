/*
 * Routes java.net cookie handling through the WebKit cookie jar. put copies each Set-Cookie or
 * Set-Cookie2 value into it for the response URI, and get returns its stored cookies for a URI as
 * one Cookie header.
 */
package com.bririvia.bohaojingling.util;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * java.net CookieHandler backed by the WebKit cookie jar, so URLConnection requests and WebViews
 * share cookies. HttpClientCookieStoreProxy is the HttpClient counterpart.
 */
public class WebkitCookieManagerProxy extends java.net.CookieManager {

	private final CookieManager webkitCookieManager = CookieManager.getInstance();

	public WebkitCookieManagerProxy() {
		// The null store and the policy only satisfy the superclass; the overridden put and get
		// never use them.
		super(null, CookiePolicy.ACCEPT_ALL);
	}

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		if (uri == null || responseHeaders == null) {
			return;
		}
		String url = uri.toString();
		for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
			// Header names match case-insensitively, and all other headers are skipped.
			if ("Set-Cookie".equalsIgnoreCase(header.getKey()) || "Set-Cookie2".equalsIgnoreCase(header.getKey())) {
				for (String cookie : header.getValue()) {
					webkitCookieManager.setCookie(url, cookie);
				}
			}
		}
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
		String cookie = uri == null ? null : webkitCookieManager.getCookie(uri.toString());
		// A null URI or no stored cookie gives an empty map, so no Cookie header is added.
		if (cookie == null) {
			return Collections.emptyMap();
		}
		return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
	}

	public static void clearAllCookie() {
		CookieManager.getInstance().removeAllCookie();
	}
}
