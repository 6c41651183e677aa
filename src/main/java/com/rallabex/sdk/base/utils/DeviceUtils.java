/*
 * Returns the device's ANDROID_ID setting read through the application context, or an empty string
 * when it is null.
 */
package com.rallabex.sdk.base.utils;

import android.provider.Settings;

public class DeviceUtils {

    public static String getAndroidId() {
        String id = Settings.Secure.getString(AppUtils.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
