/*
 * Logs under the single WanSDK tag; String.valueOf turns a null message into the text null.
 */
package com.rallabex.sdk.base.utils;

import android.util.Log;

import com.rallabex.sdk.base.config.Constants;

/**
 * 日志工具，统一 tag
 */
public class LogUtil {
    private static final String TAG = "WanSDK";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void showLine() {
        Log.i(TAG, "----------------------------------------");
    }

    /**
     * SDK 配置信息
     */
    public static void showSdkInfo() {
        showLine();
        // The first read of Constants loads all its values from MetaManager.
        i("sdk tag: " + Constants.SDK_TAG);
        i("sdk version: " + Constants.SDK_VERSION);
        i("channel id: " + Constants.SDK_CHANNEL_ID);
        showLine();
    }
}
