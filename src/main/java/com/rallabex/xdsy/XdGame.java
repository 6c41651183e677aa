/*
 * Gives games one shared SdkManager, created lazily under the class lock. The two-argument init
 * passes null as the middle argument of the three-argument init.
 */
package com.rallabex.xdsy;

import android.app.Activity;

import com.rallabex.sdk.base.SdkManager;
import com.rallabex.sdk.base.callback.InitCallback;

/**
 * The SDK's entry point for games.
 */
public class XdGame extends SdkManager {

    private static XdGame instance;

    public static synchronized XdGame getInstance() {
        if (instance == null) {
            instance = new XdGame();
        }
        return instance;
    }

    public void init(Activity activity, InitCallback initCallback) {
        init(activity, null, initCallback);
    }
}
