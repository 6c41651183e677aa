/*
 * Takes over the WebView's file-chooser hooks so that no chooser is shown. onShowFileChooser
 * reports the request as handled, and the three openFileChooser overloads have empty bodies.
 */
package com.rallabex.sdk.base.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WanWebChromeClient extends WebChromeClient {

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells WebView this client owns the request; filePathCallback is never
        // invoked here.
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
                                String capture) {
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
    }

}
