/*
 * Copies cookies between HttpURLConnection responses and the platform CookieManager, and reads
 * them back for requests. Below API 21, CookieSyncManager.createInstance runs before each
 * CookieManager use.
 */
package com.rallabex.sdk.base.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class CookieUtil {

    /**
     * Below API 21, CookieSyncManager has to be created before CookieManager is used, which is why
     * every entry point goes through this check.
     */
    private static CookieManager getCookieManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//5.0
            CookieSyncManager.createInstance(context);
        }
        return CookieManager.getInstance();
    }

    public static String getCookie(Context context, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//5.0
            CookieSyncManager.createInstance(context);
        }
        return CookieManager.getInstance().getCookie(url);
    }

    /*
     * 将HttpURLConnection响应头中的Set-Cookie保存到CookieManager，返回是否保存成功。
     * */
    public static boolean setCookie(Context context, HttpURLConnection conn) {
        // Header names are case-insensitive, and not every connection's header map ignores case.
        List<String> list = null;
        // If several header keys match without regard to case, the last one seen wins.
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) list = header.getValue();
        }
        // A response without Set-Cookie returns false and leaves the store untouched.
        if (list == null || list.size() <= 0) return false;

        CookieManager cookieManager = getCookieManager(context);
        String url = conn.getURL().toString();// cookie需要知道其所属的域名才能够被保存和读取
        // Each Set-Cookie header is one cookie, and setCookie takes one cookie a call.
        for (String s : list) {
            cookieManager.setCookie(url, s);
        }
        // Success means the store has any cookie for this URL. That includes cookies saved
        // earlier, so true does not prove the new ones were kept.
        String cookieString = cookieManager.getCookie(url);
        return !TextUtils.isEmpty(cookieString);
    }

    public static void cleanCookie(Context context) {
        getCookieManager(context).removeAllCookie();
    }

    //将同步cookie到CookieManager并验证是否设置成功
    public static boolean syncCookie(Context context, String url, String value) {
        CookieManager cookieManager = getCookieManager(context);
        cookieManager.setCookie(url, value);
        // As in setCookie, the check passes whenever any cookie exists for the url, not only the
        // one just set.
        String cookieString = cookieManager.getCookie(url);
        return !TextUtils.isEmpty(cookieString);
    }

}
