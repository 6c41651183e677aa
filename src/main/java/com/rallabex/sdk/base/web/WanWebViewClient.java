/*
 * Sets how a WebView reacts to certificate errors and to link navigation. Any page load with an
 * SSL error is cancelled. http and https links stay inside the WebView, and every other scheme is
 * turned into a restricted Intent and handed to the system to open.
 */
package com.rallabex.sdk.base.web;

import android.content.Intent;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WanWebViewClient extends WebViewClient {

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // Cancelling makes WebView abort the load, so a page with a certificate error is never
        // shown.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The check is case-sensitive on the raw URL. For example, "tel:123" is parsed as an
        // ACTION_VIEW Intent for that URI, and "intent:" URIs are decoded into their encoded
        // fields.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector means the system must resolve the target by
                // action, data and the BROWSABLE category, not by a class named inside the URL.
                intent.setComponent(null);
                intent.setSelector(null);
                // Removes all four URI-grant flags, so a link cannot carry read, write,
                // persistable or prefix URI permissions to the started app.
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                // Parse failures and a missing target activity are both swallowed, and the method
                // still returns true, so the WebView does not try to load the URL.
                e.getMessage();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

}
