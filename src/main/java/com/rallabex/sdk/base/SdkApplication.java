/*
 * Application subclass that applies a stored hot-fix patch as early as the process allows, keeps a
 * process-wide context, and on first launch starts SDK setup: event counting, the OAID helper and
 * import of an older account list. attachBaseContext reads the patch flag and file name from the
 * "wan_game_info" preferences before any other application code runs. onCreate then stores the
 * static context that getContext and getOldAccountList depend on.
 */
package com.rallabex.sdk.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rallabex.sdk.base.config.Constants;
import com.rallabex.sdk.base.fix.HotFix;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.othersdk.MdidHelper;
import com.rallabex.sdk.base.utils.FindHistoryAccountUtils;
import com.rallabex.sdk.base.utils.LogUtil;

/**
 * 对外提供初始化函数
 */
public class SdkApplication extends Application {
    /**
     * Set in onCreate, so getContext returns null until the application has been created.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so preferences are read through base here
        // because the static context is not set yet.
        SharedPreferences prefs = base.getSharedPreferences("wan_game_info", MODE_PRIVATE);
        boolean isFix = prefs.getBoolean("wan_fix_status", false);
        String fixFileName = prefs.getString("wan_fix_file_name", "");
        // 加载本地补丁
        if (isFix && !TextUtils.isEmpty(fixFileName)) {
            HotFix.fixDexFile(base, fixFileName);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        LogUtil.showSdkInfo();
        //事件统计
        EventCountUtil.applicationOnCreate(this);
        //初始化oaid
        MdidHelper.init(this);
        //获取旧账号列表
        getOldAccountList();
    }

    /**
     * 获取旧账号列表
     */
    private void getOldAccountList() {
        // Runs only when FindHistoryAccountUtils reports a first install; SDK_TAG picks which
        // preferences name to read, with fqSdk, wdSdk and mmSdk sharing one, and an unknown tag
        // imports nothing.
        if (FindHistoryAccountUtils.isFristInstallApp()) {
            switch (Constants.SDK_TAG) {
                case "fqSdk":
                    FindHistoryAccountUtils.getOldAccountList(context, "fqgame_sdk_info");
                    break;
                case "xdSdk":
                    FindHistoryAccountUtils.getOldAccountList(context, "xdsdk_info");
                    break;
                case "sqSdk":
                    FindHistoryAccountUtils.getOldAccountList(context, "itogame_sdk_info");
                    break;
                case "wdSdk":
                    FindHistoryAccountUtils.getOldAccountList(context, "fqgame_sdk_info");
                    break;
                case "mmSdk":
                    FindHistoryAccountUtils.getOldAccountList(context, "fqgame_sdk_info");
                    break;
                case "igwSdk":
                    FindHistoryAccountUtils.getOldAccountList(context, "iguowan_sdk_info");
                    break;
                default:
                    break;
            }
        }
    }

}
