/*
 * Application that, at process start, creates the WebView CookieSyncManager and installs
 * WebkitCookieManagerProxy as the default java.net CookieHandler, and holds two public fields
 * reachable through getApplication.
 */
package com.bririvia.bohaojingling;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.bririvia.bohaojingling.util.WebkitCookieManagerProxy;

import java.net.CookieHandler;

public class DialerApp extends Application {
    public long mYaoyiyaoShareContactId = -1;
    public boolean mYaoyiyaoShare = false;

    @Override
    public void onCreate() {
        super.onCreate();

        CookieSyncManager.createInstance(getApplicationContext());
        CookieHandler.setDefault(new WebkitCookieManagerProxy());
    }
}
