/*
 * Requests runtime permissions and reports the outcome to a single callback held by one shared
 * instance. requestPermission stores the callback. It then either calls allowPermission at once
 * when everything is already granted, or asks the system under a fixed request code. The hosting
 * activity must forward its onRequestPermissionsResult arguments to requestPermissionsResult,
 * which collects the refused names and calls the stored callback. Only one callback is kept, so a
 * second request made before the first result arrives replaces the callback that the first result
 * will reach.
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
 * @Description: 适配6.0以上运行时权限请求的工具类
 */
public class PermissionRequestUtils {
    /**
     * Fixed request code. requestPermissionsResult acts only on this code, so results of requests
     * made with any other code pass through untouched.
     */
    private static final int REQUESTCODE = 1;

    /**
     * Callback from the latest requestPermission call. It is read only when a result is forwarded.
     */
    private PermissionCallBack mPermissionCallBack;

    public static PermissionRequestUtils getInstance() {
        return PermissionHolder.mInstance;
    }

    /**
     * Holder idiom: the instance is created when this holder class is first loaded, which happens
     * on the first getInstance call.
     */
    public static class PermissionHolder {
        public static PermissionRequestUtils mInstance = new PermissionRequestUtils();
    }

    /**
     * 判断是否有指定权限
     *
     * @param permission
     * @return
     */
    public boolean hasPermission(Activity activity, String permission) {
        boolean hasPermission = true;
        // Null or empty names are treated as granted.
        if (TextUtils.isEmpty(permission)) return hasPermission;
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        int sdkVersion = Build.VERSION.SDK_INT;
        // The check is skipped below API 23 on either the target or the device, where permissions
        // are granted at install.
        if (targetSdkVersion >= Build.VERSION_CODES.M && sdkVersion >= Build.VERSION_CODES.M) {
            int checkRes = ContextCompat.checkSelfPermission(activity, permission);
            hasPermission = checkRes == PackageManager.PERMISSION_GRANTED;
        }
        return hasPermission;
    }

    /**
     * 获取请求权限的方法
     *
     * @param activity 上下文
     * @param request  权限数组
     */
    public void requestPermission(Activity activity, String[] request, PermissionCallBack permissionCallBack) {
        // The callback is stored before the input check, so even an empty request replaces the
        // previous callback. A null or empty array then returns without calling it.
        this.mPermissionCallBack = permissionCallBack;
        if (request == null || request.length == 0) {
            return;
        }
        List<String> permissions = new ArrayList<>();
        for (int i = 0; i < request.length; i++) {
            String permission = request[i];
            if (!hasPermission(activity, permission)) {
                permissions.add(permission);
            }

        }
        // Example: for two permissions where one is already granted, a one-element request is
        // sent. When both are granted, allowPermission fires synchronously inside this call.
        if (permissions.size() > 0) {

            String[] array = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(activity, array, REQUESTCODE);
        } else {
            permissionCallBack.allowPermission();
        }
        ;


    }

    /**
     * 处理权限之后的回调
     *
     * @param requestCode  权限请求码
     * @param permissions  权限
     * @param grantResults 授权结果
     */
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUESTCODE:

                // An empty results array calls neither callback method.
                if (grantResults.length > 0) {
                    List<String> needPermissions = new ArrayList<>();
                    // permissions and grantResults are parallel arrays, and every name whose entry
                    // is not PERMISSION_GRANTED is collected. For example, results [GRANTED,
                    // DENIED] for [A, B] give refusePermission([B]).
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            needPermissions.add(permission);
                        }
                    }

                    //检测是否所有的权限都已经授权
                    if (needPermissions.isEmpty()) {
                        // Requires an earlier requestPermission call that set a non-null callback.
                        mPermissionCallBack.allowPermission();
                    } else {
                        mPermissionCallBack.refusePermission(needPermissions);
                    }
                }
            default:
                break;
        }
    }

    /**
     * 权限请求回调接口
     */
    public interface PermissionCallBack {
        //同意授权
        void allowPermission();

        //拒绝授权
        void refusePermission(List<String> permissions);
    }

}
