// Stand-in for the Ulopay H5 library's WebViewManager (not served by any registry): opens nothing,
// so no payment is made.
package com.ulopay.android.h5_library.manager;

import android.app.Activity;

public class WebViewManager {

    public WebViewManager(Activity activity, boolean isAutoBack) {
    }

    public void showWeiXinView(String url) {
    }
}
