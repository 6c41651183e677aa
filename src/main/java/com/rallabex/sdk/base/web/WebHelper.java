/*
 * Applies one shared set of WebView settings in a single static call and returns the same WebView.
 * It turns on JavaScript, DOM and database storage and the app cache, and picks the cache mode
 * from connectivity at call time. It also appends a suffix to the user agent and hides both
 * scrollbars.
 */
package com.rallabex.sdk.base.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rallabex.sdk.base.utils.NetUtils;

public class WebHelper {

    /**
     * Public and non-final: any value assigned before init changes the user-agent suffix that init
     * appends.
     */
    public static String JsName="AndroidBox";

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public static WebView init(Context context,WebView webView){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // 将图片调整到适合webView的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Connectivity is read once, when init runs. Online, the normal cache rules apply;
        // offline, cached pages are used even when stale, and the network is tried only on a cache
        // miss.
        if (NetUtils.isConnected()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setAppCacheEnabled(true);
        // The cache lives in an app-private directory named "appcache", which getDir creates if it
        // is absent.
        webSettings.setAppCachePath(context.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // For example, a default agent "X" becomes "X/AndroidBox" while JsName is unchanged.
        webSettings.setUserAgentString(WebSettings.getDefaultUserAgent(context) + "/" + JsName);
        webSettings.setBlockNetworkImage(false);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        return webView;
    }
}
