/*
 * Checks and requests Android runtime permissions through static calls, with fixed request codes
 * that callers match in their own result handling. requestPermission passes each name through
 * hasPermission and asks the system only for the ones not yet granted, in a single ActivityCompat
 * call. The grant result then arrives at the activity's onRequestPermissionsResult under the
 * request code that was passed in.
 */
package com.rallabex.sdk.base.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求帮助类
 */
public class PermissionHelper {

    /**
     * Request codes for requestPermission. The result comes back carrying the same code, so each
     * code must stay distinct.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_READ_PHONE_STATE = 2;
    public static final int REQUEST_INSTALL_APK = 3;


    /**
     * 判断是否有指定权限
     *
     * @param activity
     * @param permissionName
     * @return
     */
    public static boolean hasPermission(Activity activity, String permissionName) {
        // A null or empty name counts as granted, so it is never requested.
        if (TextUtils.isEmpty(permissionName)) return true;
        boolean hasPermission = true;
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        int sdkVersion = Build.VERSION.SDK_INT;
        // Runtime checks apply only when both the app's target SDK and the device are at API 23 or
        // higher. Otherwise install-time grants hold and the method returns true.
        if (targetSdkVersion >= Build.VERSION_CODES.M && sdkVersion >= Build.VERSION_CODES.M) {
            int checkRes = ContextCompat.checkSelfPermission(activity, permissionName);
            hasPermission = checkRes == PackageManager.PERMISSION_GRANTED;
        }
        return hasPermission;
    }

    /**
     * 获取请求权限的方法
     *
     * @param activity 上下文
     *  @param requestCode 请求码
     * @param permissions       权限数组
     *
     */
    public static void requestPermission(Activity activity,int requestCode, String... permissions) {
        // Varargs with no names means there is nothing to request.
        if (permissions.length == 0) return;
        List<String> needPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (hasPermission(activity, permission)) continue;

            needPermissions.add(permission);
        }
        // When every name is already granted, no request is made and the activity gets no result
        // callback.
        if (needPermissions.size() > 0) {
            String[] array = needPermissions.toArray(new String[needPermissions.size()]);
            ActivityCompat.requestPermissions(activity, array, requestCode);
        }
    }

}
