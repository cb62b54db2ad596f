/*
 * Stores the session's auth code as a cookie for the given URL, then flushes the cookie store to
 * persistent storage.
 */
package app.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

public class CookieUtils {
	
	// 将 news_tmp_name cookie 写入指定地址并同步
	public static void syncCookies(Context context, WebSettings settings, String cookieUrl, String extraCookie){
		// Without a context or settings, nothing is written.
		if(settings == null || context == null){
			return;
		}
		CookieManager cookieMgr = CookieManager.getInstance();
		if(null == cookieMgr){
			return;
		}
		cookieMgr.setAcceptCookie(true);
		cookieMgr.setCookie(cookieUrl, "news_tmp_name=" + SessionManager.getInstance().getAuthCode());
		
        // createInstance must come before getInstance, which needs an existing sync manager.
        CookieSyncManager.createInstance(context);
		CookieSyncManager syncManager = CookieSyncManager.getInstance();
		if(syncManager != null){
			syncManager.sync();
		}
	}
}
