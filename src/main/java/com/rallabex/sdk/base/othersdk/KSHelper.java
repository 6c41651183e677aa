/*
 * Wraps the Kuaishou TurboAgent SDK to report app activation, registration and payment. init needs
 * both an app id and an app name from MetaManager. isKSTinit is set only after TurboAgent.init
 * returns, so an init that throws leaves every event method a no-op. The OAID is supplied on
 * demand through MdidHelper.
 */
package com.rallabex.sdk.base.othersdk;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.utils.LogUtil;

public class KSHelper {
    private static boolean isKSTinit = false;

    public static void init(Context context) {
        String appIdNumber = MetaManager.instance().getKsAppId();
        String appName = MetaManager.instance().getKsAppName();
        setLog("******** 快手 *********");
        setLog("KS appId: " + appIdNumber);
        setLog("KS appName: " + appName);

        if (TextUtils.isEmpty(appIdNumber) || TextUtils.isEmpty(appName)) {
            setLog("KS params error!");
            return;
        }

        TurboAgent.init(
                TurboConfig.TurboConfigBuilder.create(context)
                        .setAppId(appIdNumber)//设置appId
                        .setAppName(appName)//设置app名字
                        .setAppChannel("kuaishou")//渠道
                        .setOAIDProxy(new OAIDProxy() {
                            @Override
                            public String getOAID() {
                                // This is read each time TurboAgent asks, so it returns whatever
                                // MdidHelper holds at that moment: null if MdidHelper.init has not
                                // loaded a value, and an empty string until an OAID has been
                                // stored or fetched.
                                return MdidHelper.getOaid();
                            }
                        })//用于获取OAID
                        .setEnableDebug(true)//开启日志
                        .build()
        );
        // The flag is set only after init succeeds, so events sent before this point are ignored.
        isKSTinit = true;
    }

    /**
     * 应用激活事件
     */
    public static void startApp() {
        if (!isKSTinit) {
            return;
        }
        setLog("KS onAppActive: 应⽤活跃事件");
        TurboAgent.onAppActive();
    }

    /**
     * 用户账号注册事件
     */
    public static void register() {
        if (!isKSTinit) {
            return;
        }
        setLog("KS register: 注册账号事件");
        TurboAgent.onRegister();
    }

    /**
     * 用户充值<->付费事件
     */
    public static void pay(int amount) {
        if (!isKSTinit) {
            return;
        }
        setLog("KS pay: 付费事件" + amount + "元");
        // The amount is passed unscaled, unlike GDT's value, which is multiplied by 100.
        TurboAgent.onPay(amount);
    }

    private static void setLog(String message) {
        LogUtil.i(message);
    }
}
