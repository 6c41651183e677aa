/*
 * Wraps the Gism SDK for UC attribution, reporting registration, payment, role creation, level-up,
 * launch and exit. init requires a UC app id and an app name from MetaManager and then sets
 * isInit, which each public event method checks first. The event methods build an IGismEvent with
 * GismEventBuilder and hand it to eventCount, which checks the flag again and sends the event.
 */
package com.rallabex.sdk.base.othersdk;

import android.app.Application;
import android.text.TextUtils;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.event.IGismEvent;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.utils.LogUtil;

public class UCHelper {
    private static boolean isInit = false;

    public static void init(Application application) {
        String appId = MetaManager.instance().getUcAppId();
        String appName = MetaManager.instance().getUcAppName();
        setLog("******** UC *********");
        setLog("uc appId: " + appId);
        setLog("uc appName: " + appName);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appName)) {
            setLog("UC params error!");
            return;
        }

        // The flag is set before GismSDK.init runs, and debug mode is switched on ahead of init on
        // every call.
        isInit = true;
        GismSDK.debug();
        GismSDK.init(GismConfig.newBuilder(application)
                .appID(appId)
                .appName(appName)
                .appChannel("uc")
                .build());
    }

    /**
     * 注册事件
     */
    public static void register() {
        if (!isInit) {
            return;
        }
        setLog("uc register");
        // Registration is always reported as a successful platform registration.
        eventCount(GismEventBuilder.onRegisterEvent()
                .isRegisterSuccess(true)
                .registerType("platform")
                .build());
    }

    /**
     * 付费事件
     */
    public static void pay(float amount) {
        if (!isInit) {
            return;
        }
        setLog("uc pay: " + amount);
        // The payment is always marked as successful. The int amount from EventCountUtil arrives
        // widened to float, so 6 becomes 6.0.
        eventCount(GismEventBuilder.onPayEvent()
                .isPaySuccess(true)
                .payAmount(amount)
                .build());
    }

    /**
     * 创角事件
     */
    public static void roleCreate() {
        if (!isInit) {
            return;
        }
        setLog("uc roleCreate");
        eventCount(GismEventBuilder.onRoleEVent().build());
    }

    /**
     * 角色升级事件
     */
    public static void roleLevelUp(int level) {
        if (!isInit) {
            return;
        }
        setLog("uc roleLevelUp : " + level);
        // The level arrives from EventCountUtil only after it has converted the role level with
        // Integer.valueOf.
        eventCount(GismEventBuilder.onUpgradeEvent()
                .level(level)
                .build());
    }

    private static void eventCount(IGismEvent event) {
        if (!isInit) {
            setLog("uc not init, return.");
            return;
        }
        setLog("uc event count!");
        // Errors thrown by GismSDK.onEvent are caught and logged, so a failing report does not
        // reach the caller.
        try {
            GismSDK.onEvent(event);
        } catch (Throwable e) {
            setLog("uc event count error: " + e.getMessage());
        }
    }

    /**
     * 游戏启动调用
     */
    public static void onLaunchApp() {
        if (!isInit) {
            return;
        }
        setLog("uc onLaunchApp!");
        // Unlike the event methods, launch and exit call GismSDK directly, without the try/catch
        // that eventCount has.
        GismSDK.onLaunchApp();
    }

    /**
     * 退出游戏调用
     */
    public static void exit() {
        if (!isInit) {
            return;
        }
        setLog("uc exit!");
        GismSDK.onExitApp();
    }

    private static void setLog(String message) {
        LogUtil.i(message);
    }
}
