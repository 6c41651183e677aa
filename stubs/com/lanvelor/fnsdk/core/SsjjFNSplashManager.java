// Stand-in for the FN SDK host (not served by any registry): the host's splash screen (none here, only logged).
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.util.Log;

public class SsjjFNSplashManager {
    public static void showSplash(Activity activity) {
        Log.i("SsjjFN", "showSplash");
    }
}
