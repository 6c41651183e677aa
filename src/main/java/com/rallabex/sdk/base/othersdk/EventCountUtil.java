/*
 * Routes game lifecycle, account, payment and role events to the attribution helpers for GDT,
 * JRTT, UC and KS. applicationOnCreate must run first: it reads the configured sdk type from
 * MetaManager and initializes at most one helper, the matching one. For an empty or "normal" type
 * it initializes JRTT, and only when a JRTT app id is set. Later calls fan out to several helpers
 * at once, but each helper returns early unless its own init succeeded, so only the initialized
 * platform reports anything.
 */
package com.rallabex.sdk.base.othersdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.utils.LogUtil;

public class EventCountUtil {
    /**
     * These values are compared against MetaManager's sdk type; a value that matches none of them
     * initializes no helper.
     */
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_GDT = "gdt";
    public static final String TYPE_JRTT = "jrtt";
    public static final String TYPE_UC = "uc";
    public static final String TYPE_KS = "ks";


    /**
     * 应用启动时调用
     */
    public static void applicationOnCreate(Application application) {
        setLog("count -- application onCreate");
        LogUtil.i("获取sdk统计类型");
        String sdkType = MetaManager.instance().getSdkType();
        LogUtil.i("sdk统计类型：" + sdkType);

        // An empty or "normal" type still initializes JRTT when its app id is set, so a build with
        // only a JRTT id reports through JRTT.
        if (TextUtils.isEmpty(sdkType) || sdkType.equals(TYPE_NORMAL)) {
            LogUtil.i("sdk统计为空或不统计");
            String id = MetaManager.instance().getJrttAppId();
            if (!TextUtils.isEmpty(id)) {
                LogUtil.i("头条母包：" + id);
                JRTTHelper.init(application);
            }
        } else if (sdkType.equals(TYPE_GDT)) {
            //广点通
            GDTHelper.init(application);
        } else if (sdkType.equals(TYPE_JRTT)) {
            //头条
            JRTTHelper.init(application);
        } else if (sdkType.equals(TYPE_UC)) {
            //uc
            UCHelper.init(application);
        } else if (sdkType.equals(TYPE_KS)) {
            //快手
            KSHelper.init(application);
        }

    }

    /**
     * 游戏启动时调用
     */
    public static void onCreate(Activity activity) {
        setLog("onCreate");
        // Only KS receives activation here. GDT's activation is sent from onResume instead, so it
        // repeats on every resume.
        KSHelper.startApp();
    }

    /**
     * 游戏显示时调用
     */
    public static void onResume(Activity activity) {
        setLog("onResume");
        GDTHelper.startApp();
    }

    /**
     * 游戏暂停时调用
     */
    public static void onPause(Activity activity) {
        setLog("onPause");
    }

    /**
     * 登入时调用
     */
    public static void login(LoginParam param) {
        setLog("count Login");
        // The user id becomes JRTT's unique id, and logout clears it again.
        JRTTHelper.setUserUniqueId(String.valueOf(param.getUserid()));
    }

    /**
     * 登出时调用
     */
    public static void logout() {
        setLog("count Logout");
        JRTTHelper.clearUserUniqueId();
    }

    /**
     * 注册时调用
     */
    public static void register(LoginParam param) {
        setLog("count Register");
        // The same user id string serves as JRTT's unique id and as GDT's outer_action_id; UC and
        // KS record only that a registration happened.
        String actionId = String.valueOf(param.getUserid());

        JRTTHelper.setRegister(actionId);
        GDTHelper.register(actionId);
        UCHelper.register();
        KSHelper.register();
    }

    /**
     * 支付时调用
     */
    public static void setPurchase(PayInfo info) {
        setLog("count Purchase");
        try {
            // The int amount goes unchanged to each helper, and GDT then scales it by 100 while UC
            // widens it to float. Any exception, for example from a null info, is logged, and the
            // helpers after the failing call are skipped.
            int amount = info.getAmount();
            JRTTHelper.setPurchase(amount);
            GDTHelper.pay(amount);
            UCHelper.pay(amount);
            KSHelper.pay(amount);
        } catch (Exception e) {
            setLog("count Purchase Exception:" + e.getMessage());
        }
    }

    /**
     * 创建（上传）角色时调用
     */
    public static void setRoleInfo(String type, RoleInfo info) {
        setLog("setRoleInfo");
        // Only the create and level-up types reach UC; any other type is only logged.
        if (type.equals(RoleImpl.TYPE_ROLE_CREATE)) {
            //创角
            UCHelper.roleCreate();
        } else if (type.equals(RoleImpl.TYPE_ROLE_LEVEL_UP)) {
            //升级
            if (info != null) {
                try {
                    // The level is converted with Integer.valueOf inside a catch-all, so a level
                    // that cannot be converted is logged and not reported.
                    UCHelper.roleLevelUp(Integer.valueOf(info.getRoleLevel()));
                } catch (Throwable e) {
                    LogUtil.e("等级信息有误：" + e.getMessage());
                }
            }
        }
    }

    public static void exit() {
        setLog("exit");
        UCHelper.exit();
    }

    private static void setLog(String log) {
        LogUtil.showLine();
        LogUtil.i("EventCountUtil：" + log);
    }

}
