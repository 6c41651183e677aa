/*
 * Wraps the ByteDance AppLog SDK to attach a user id and report registration and purchase events.
 * init needs a JRTT app id from MetaManager and then sets isJrttInit, which every other public
 * method checks before touching AppLog. setPurchase can thin out reported purchases using an
 * amount threshold and a percentage, both read from MetaManager.
 */
package com.rallabex.sdk.base.othersdk;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.utils.LogUtil;

import java.util.Random;

public class JRTTHelper {
    private static boolean isJrttInit = false;

    public static void init(Context context) {
        String appId = MetaManager.instance().getJrttAppId();

        setLog("******* JRTT **********");
        setLog("appId: " + appId);

        if (TextUtils.isEmpty(appId)) {
            setLog("JRTT params error!");
            return;
        }

        isJrttInit = true;
        InitConfig config = new InitConfig(appId, "jrtt");
        config.setUriConfig(0);
        config.setEnablePlay(true);
        AppLog.setEnableLog(true);
        AppLog.init(context, config);
        setLog("JRTT init success!");
    }


    /**
     * 用户在登录成功后调用
     */
    public static void setUserUniqueId(String id) {
        if (!isJrttInit) {
            return;
        }
        AppLog.setUserUniqueID(id);
        setLog("JRTT setUserUniqueID: " + id);
    }

    /**
     * 用户在退出登录后调用
     */
    public static void clearUserUniqueId() {
        if (!isJrttInit) {
            return;
        }
        // Passing null removes the id that was set at login or registration.
        AppLog.setUserUniqueID(null);
        setLog("JRTT clear UserUniqueID");
    }


    /**
     * 注册事件
     *
     * @param id 用户ID
     */
    public static void setRegister(String id) {
        if (!isJrttInit) {
            return;
        }
        // Registration both records the event and sets the unique id, so the user is identified
        // even before any login call.
        GameReportHelper.onEventRegister("platform", true);
        ///在应用内唯一识别用户的id
        AppLog.setUserUniqueID(id);
        setLog("JRTT Register: " + id);
    }

    /**
     * 付费事件
     */
    public static void setPurchase(int amount) {
        if (!isJrttInit) {
            return;
        }
        setLog("JRTT pay ,amount: " + amount);
        int amountLimit = MetaManager.instance().getJrttAmountLimit();
        int percentage = MetaManager.instance().getJrttAmountPercentage();

        setLog("amount ->" + amountLimit);
        setLog("percentage ->" + percentage);

        // Every purchase is reported unfiltered only when both settings are negative.
        if (amountLimit < 0 && percentage < 0) {
            purchace(amount);
        } else {

            // When the limit applies, purchases at or below it are not reported: a limit of 30
            // drops an amount of 30 but passes 31 on to the sampling step.
            if (amount <= amountLimit) {
                setLog("JRTT pay ,amount<=amountLimit");
                return;
            }

            Random random = new Random();
            // nextInt(100) + 1 yields a value from 1 to 100, and the purchase is reported only
            // when that value is at most percentage. With percentage 30, draws of 1 to 30 report,
            // so about 30 in 100 purchases are reported.
            int randommm = random.nextInt(100) + 1;
            setLog("randommm：" + randommm);

            if (randommm > percentage) {
                setLog("JRTT pay ,amount: " + amount + " ：" + randommm + "," + percentage + "%");
                return;
            }
            purchace(amount);
        }
    }

    private static void purchace(int amount) {
        // Only the count of 1, the success flag and the amount are filled in; the other fields are
        // null.
        GameReportHelper.onEventPurchase(null, null, null, 1, null, null, true, amount);
        setLog("JRTT pay ,amount: " + amount);
    }

    private static void setLog(String message) {
        LogUtil.i(message);
    }

}
