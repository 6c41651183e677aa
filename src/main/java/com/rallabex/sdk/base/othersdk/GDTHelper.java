/*
 * Wraps the GDT action SDK to report activation, registration and purchase events. init reads the
 * action id and app secret from MetaManager and sets the shared isGDTinit flag only when both are
 * present. Every event method, and logAction beneath them, returns silently while that flag is
 * false. Each event builds a small JSONObject and passes it, with an action type string, to
 * GDTAction.logAction.
 */
package com.rallabex.sdk.base.othersdk;

import android.content.Context;
import android.text.TextUtils;

import com.qq.gdt.action.GDTAction;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTHelper {
    /**
     * The flag is static, so one successful init enables reporting for the whole process; nothing
     * here resets it.
     */
    private static boolean isGDTinit = false;

    public static void init(Context context) {
        String actionId = MetaManager.instance().getGdtActionId();
        String appSecret = MetaManager.instance().getGdtAppSecret();

        setLog("******* GDT **********");
        setLog("setId: " + actionId);
        // Only whether the secret is empty gets logged, never the secret itself.
        setLog("appSecret: " + (TextUtils.isEmpty(appSecret) ? "empty" : "***"));

        if (TextUtils.isEmpty(actionId) || TextUtils.isEmpty(appSecret)) {
            setLog("GDT params error!");
            return;
        }
        isGDTinit = true;
        GDTAction.init(context, actionId, appSecret);
        setLog("GDT init success!");
    }

    /**
     * 激活事件
     */
    public static void startApp() {
        if (!isGDTinit) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // A fixed stay length of 1 is sent with every activation.
            json.put("length_of_stay", 1);
            logAction("START_APP", json);
            setLog("GDT startApp!");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册事件
     *
     * @param xid 用户ID
     */
    public static void register(String xid) {
        if (!isGDTinit) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("outer_action_id", xid);
            logAction("REGISTER", json);
            setLog("GDT register：" + xid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 付费事件
     */
    public static void pay(int amount) {
        if (!isGDTinit) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // The reported value is the amount times 100, so an amount of 6 is sent as 600.
            int value = amount * 100;
            json.put("value", value);
            logAction("PURCHASE", json);
            setLog("GDT pay，amount(100):" + value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void logAction(String actionType, JSONObject json) {
        if (!isGDTinit) {
            return;
        }
        // An empty action type is dropped rather than sent.
        if (TextUtils.isEmpty(actionType)) {
            return;
        }
        GDTAction.logAction(actionType, json);
    }

    private static void setLog(String message) {
        LogUtil.i(message);
    }
}
