/*
 * Presents WebView's global CookieManager as an Apache HttpClient CookieStore, so HTTP calls and
 * web pages share one cookie jar. addCookie turns each cookie into a Set-Cookie style string,
 * stores it under the cookie's shortened domain and syncs. getCookies reads the cookie header for
 * the host of the URL given at construction and parses each pair with an RFC 2109 spec.
 * CookieSyncManager.createInstance must have run before cookies are added.
 */
package com.bririvia.bohaojingling.util;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.RFC2109Spec;
import org.apache.http.message.BasicHeader;

public class HttpClientCookieStoreProxy implements CookieStore {

	private static TimeZone timezone=TimeZone.getTimeZone("GMT");
	
    private static final SimpleDateFormat httpExpiryDateFormatter=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	
    /**
     * Netscape-style expires format with English day and month names; the static block pins both
     * formatters to GMT.
     */
    public static final SimpleDateFormat systemExpiryDateFormatter=new SimpleDateFormat("EEE,dd-MMM-yyyy HH:mm:ss 'GMT'",Locale.US);
    
	static{
		httpExpiryDateFormatter.setTimeZone(timezone);
		systemExpiryDateFormatter.setTimeZone(timezone);
	}
	
	private CookieManager webkitCookieManager=CookieManager.getInstance();
	
	private String cUrl;
	
	public HttpClientCookieStoreProxy(String url) {
		cUrl=url;
	}
	
	/***
	 *	 使用这个方法之前确保已经使用了CookieSyncManager.createInstance(context)创建了实例
	 */
	@Override
	public void addCookie(Cookie cookie) {
		
		// The $Version pseudo-cookie that RFC 2109 parsing produces is not stored.
		if (!"$Version".equals(cookie.getName())) {
			
			String cookieString=cookie.getName()+"="+cookie.getValue();
			String domain=cookie.getDomain();
			// Cookies with no domain are never stored.
			if (domain!=null) {
				domain= domain.replaceAll(".*\\.(?=.*\\.)", "");
				cookieString+="; domain="+domain;
				String path=cookie.getPath();
				Date expiry=cookie.getExpiryDate();
				boolean secure=cookie.isSecure();
				if (path!=null) {
					cookieString += "; path=" + path;
				}
				if (expiry != null) {
					cookieString += "; expires=" + systemExpiryDateFormatter.format(expiry);
				}

				if (secure) {
					cookieString += "; secure";
				}
				// store the cookie in WebKit
				webkitCookieManager.setCookie(domain, cookieString);
				// Flushes the in-memory jar to storage now rather than at the next periodic sync.
				CookieSyncManager.getInstance().sync();
			}
		}
		
	}

	@Override
	public List<Cookie> getCookies() {

        RFC2109Spec rfc2109Spec=new RFC2109Spec();
		
		// A MalformedURLException or MalformedCookieException ends the method with an empty list,
		// dropping any cookies already parsed.
		try {
			
			URL url=new URL(cUrl);
			String domain=url.getHost();
			// Uses the same two-label trimming as addCookie, so reads and writes use one key.
			domain=domain.replaceAll(".*\\.(?=.*\\.)", "");
		    String rawCookieHeader = webkitCookieManager.getCookie(domain);
		 // 如果没有获取到 返回空的ArrayList
		    if (rawCookieHeader==null) {
				return new ArrayList<Cookie>();
			}
		    
		    int port=url.getPort(); 
		    // getPort is -1 when the URL names no port, so the scheme default is used, for example
		    // 443 for https.
		    if (port==-1) {
				port=url.getDefaultPort();
			}
		    
		    CookieOrigin cookieOrigin=new CookieOrigin(domain, port,"/", false);
		    
		    // 解析为 HttpClient 需要的Cookie列表
		    List<Cookie> cookies=new ArrayList<Cookie>();
		    // WebKit returns every pair in one "a=1; b=2" string, so each piece is parsed as its
		    // own set-cookie header.
		    for (String rawCookie : rawCookieHeader.split(";")) {
				cookies.addAll(rfc2109Spec.parse(new BasicHeader("set-cookie", rawCookie.trim()),cookieOrigin));
			}
		    // HttpClient 4.5 lets a cookie reach sub-domains only when its domain attribute is given.
		    for (Cookie cookie : cookies) {
				((BasicClientCookie) cookie).setAttribute(ClientCookie.DOMAIN_ATTR, domain);
			}
		    return cookies;
			
		} catch (MalformedURLException e) {
		}catch (MalformedCookieException e) {
		}
		// 返回空的ArrayList
		return new ArrayList<Cookie>();
	}

	@Override
	public boolean clearExpired(Date date) {
		// The date argument is ignored; WebView drops its own expired cookies, and the result is
		// always true.
		webkitCookieManager.removeExpiredCookie();
		return true;
	}

	@Override
	public void clear() {
		// Removes every WebView cookie, not only those for cUrl.
		webkitCookieManager.removeAllCookie();
	}

}
