/*
 * Reads app details through the application context from SdkApplication. The version getters look
 * up this package's PackageInfo and, on any exception, including a null context before onCreate,
 * log and return an empty string or 0.
 */
package com.rallabex.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rallabex.sdk.base.SdkApplication;

/**
 * 应用信息
 */
public class AppUtils {

    /**
     * The application context SdkApplication sets in onCreate (null before that).
     */
    public static Context getContext() {
        return SdkApplication.getContext();
    }

    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        Context context = getContext();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (Exception e) {
            LogUtil.e("get version name failed: " + e.getMessage());
            return "";
        }
    }

    public static int getVersionCode() {
        try {
            return getPackageInfo().versionCode;
        } catch (Exception e) {
            LogUtil.e("get version code failed: " + e.getMessage());
            return 0;
        }
    }

    public static String getAppName() {
        Context context = getContext();
        // Unlike the version getters, this catches nothing, so it throws if called before the
        // context is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
