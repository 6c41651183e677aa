/*
 * Obtains the device OAID through the miitmdid SDK and caches it in the private "sdk_info"
 * SharedPreferences. init first loads any stored value, then starts the SDK, whose listener
 * fetches and stores an OAID only when none was loaded. getOaid returns the static value, which
 * KSHelper reads for its OAID proxy.
 */
package com.rallabex.sdk.base.othersdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MdidHelper {
    private static final String TAG = "MdidHelper";
    private static final String SP_NAME = "sdk_info";
    public static final String STR_OAID = "oaid";
    private static SharedPreferences sharedPreferences;
    /**
     * This is null until init runs; init replaces it with the stored value or an empty string.
     */
    private static String OAID;

    public static String getOaid() {
        setLog("getOaid--->: " + OAID);
        return OAID;
    }

    public static void init(Application application) {
        // Any Throwable raised while loading the preferences or starting the SDK is only logged,
        // and OAID keeps whatever value it already had.
        try {
            sharedPreferences = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            OAID = sharedPreferences.getString(STR_OAID, "");

            setLog("mdid 初始化");
            JLibrary.InitEntry(application);
            MdidSdkHelper.InitSdk(application, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    // A cached OAID wins, so once a value is stored, the SDK's value is not read
                    // again on later launches.
                    if (!TextUtils.isEmpty(OAID)) {
                        setLog("odid已存在：" + OAID);
                        return;
                    }
                    setLog("获取odid");
                    if (idSupplier == null) {
                        setLog("获取odid失败，idSupplier为空");
                        return;
                    }
                    OAID = idSupplier.getOAID();
                    // Persisting the value lets the next init pick it up before the SDK listener
                    // fires.
                    setOaidSp(OAID);
                    setLog(isSupport + " ,OAID--->: " + OAID);
                }
            });
        } catch (Throwable throwable) {
            setLog("mdid error: " + throwable.getMessage());
        }
    }

    private static void setOaidSp(String oaid) {
        // Without preferences, which happens when init failed before loading them, the value stays
        // in memory only.
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(STR_OAID, oaid);
        // commit writes synchronously, so the value is saved before the listener returns.
        editor.commit();
    }

    private static void setLog(String message) {
        Log.i(TAG, message);
    }
}
