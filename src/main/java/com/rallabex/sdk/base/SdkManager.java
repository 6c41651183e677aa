/*
 * Facade the game calls for init, login, role reporting, payment, logout and exit: each method
 * checks its arguments and SDK state, then hands off to a singleton in the impl package, which
 * does the work and reports through the given callback. Order matters: login is refused until
 * InitImpl reports init done, and setRoleInfo and pay are refused until LoginImpl reports a login.
 * The lifecycle methods below are forwarded from the host activity and drive event counting,
 * hot-fix fetching, timers and cache clearing.
 */
package com.rallabex.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.fix.HotFixHelper;
import com.rallabex.sdk.base.impl.ExitImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.PayImpl;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

import java.util.Map;

/**
 * 具体实现都在各自的impl中，manager只用于分发
 */
public class SdkManager {
    // 登录回调
    protected UserCallback userCallback;

    /**
     * Protected, so instances come from a subclass or from within this package.
     */
    protected SdkManager() {

    }

    /**
     * sdk初始化
     */
    protected void init(Activity activity, Map<String, Object> eventInfo, final InitCallback initCallback) {
        // Without a callback there is no way to report failure, so the error is only logged and
        // toasted.
        if (initCallback == null) {
            String initError = "sdk init fail: initCallback is null!! ";
            LogUtil.e(initError);
            ToastUtil.showShort(initError);
            return;
        }

        if (activity == null) {
            initCallback.onError("sdk init fail: activity is null!! ");
            return;
        }

        InitImpl.getInstance().init(activity, eventInfo, initCallback);
    }

    /**
     * 设置登录监听
     */
    public void setUserCallback(UserCallback userCallback) {
        // Must be set before login, which passes this callback to LoginImpl on each call.
        this.userCallback = userCallback;
    }

    /**
     * 登录
     */
    public void login(Activity activity) {
        // Checks run in order: a null activity is only logged, a missing callback only toasted,
        // and only the uninitialised case reaches the callback.
        if (activity == null) {
            LogUtil.e("login error : context is null");
            return;
        }

        if (userCallback == null) {
            ToastUtil.showShort("login error : userCallback is null");
            return;
        }

        //先判断是否初始化成功
        if (!InitImpl.getInstance().isInit()) {
            userCallback.onLoginError("login error : can't login before sdk init");
            return;
        }
        LoginImpl.getInstance().login(activity, userCallback);
    }

    /**
     * 上报角色信息
     */
    public void setRoleInfo(Activity activity, String type, RoleInfo roleInfo) {
        //用户未登录
        if (!LoginImpl.getInstance().isLogin()) {
            ToastUtil.showShort("未登录");
            return;
        }

        if (activity == null) {
            LogUtil.e("set roleInfo error : context is null");
            return;
        }

        // type must be non-null because equals is called on it; only the create, enter and
        // level-up constants are accepted, and any other value is toasted and dropped.
        if (type.equals(RoleImpl.TYPE_ROLE_CREATE) || type.equals(RoleImpl.TYPE_ROLE_ENTER) ||
                type.equals(RoleImpl.TYPE_ROLE_LEVEL_UP)) {
            if (roleInfo == null) {
                ToastUtil.showShort("上报信息失败：用户信息为空！");
                return;
            }

            RoleImpl.getInstance().upload(activity, type, roleInfo);
        } else {
            ToastUtil.showShort("上报信息失败：上报类型有误，" + type);
        }
    }

    /**
     * 支付
     */
    public void pay(Activity activity, PayInfo payInfo, final PayCallback payCallback) {
        // A null activity or callback fails without any callback; the not-logged-in and null
        // payInfo cases are reported through payCallback.onError.
        if (activity == null) {
            LogUtil.e("pay error : context is null");
            return;
        }

        if (payCallback == null) {
            ToastUtil.showShort("pay error : 支付回调为空");
            return;
        }

        //用户未登录
        if (!LoginImpl.getInstance().isLogin()) {
            payCallback.onError("未登录");
            return;
        }

        if (payInfo == null) {
            payCallback.onError("pay error : 支付参数为空");
            return;
        }

        PayImpl.getInstance().pay(activity, payInfo, payCallback);
    }

    /**
     * 注销（退出登录）
     */
    public void logout(Activity activity) {
        LogUtil.i("退出登录");
        // Delegates straight to LoginImpl with no argument checks.
        LoginImpl.getInstance().logout();
    }

    /**
     * 退出游戏
     */
    public void exit(Activity activity, final ExitCallback exitCallback) {
        if (activity == null) {
            LogUtil.e("context is null");
            return;
        }

        if (exitCallback == null) {
            LogUtil.e("callback is null");
            return;
        }

        ExitImpl.getInstance().exit(activity, exitCallback);
    }

    //  ================================== 生命周期方法 ================================================

    public void onNewIntent(Intent intent) {
        // onNewIntent, onRestart and onActivityResult only log.
        LogUtil.i("********** onNewIntent **********");
    }

    public void onCreate(Activity activity) {
        LogUtil.i("********** onCreate **********");
        //事件统计
        EventCountUtil.onCreate(activity);
        //在线更新
        HotFixHelper.getInstance().getSeverFix(activity);
    }

    public void onRestart(Activity activity) {
        LogUtil.i("********** onRestart **********");
    }

    public void onStart(Activity activity) {
        LogUtil.i("********** onStart **********");
        //启动游戏时长计时
        LoginImpl.getInstance().startEnjoyTimer();
        // 防沉迷计时
        LoginImpl.getInstance().antiTimerStart();

    }

    public void onPause(Activity activity) {
        LogUtil.i("********** onPause **********");
        //事件统计
        EventCountUtil.onPause(activity);
    }

    public void onStop(Activity activity) {
        LogUtil.i("********** onStop **********");
        //销毁定时任务
        TimerManager.getInstance().destroyTimer();
    }

    public void onResume(Activity activity) {
        LogUtil.i("********** onResume **********");
        //事件统计
        EventCountUtil.onResume(activity);
    }

    public void onDestroy(Activity activity) {
        LogUtil.i("********** onDestroy **********");
        //清除登录和初始化缓存
        LoginImpl.getInstance().cleanCache();
        // Clears cached login and init state held by the two singletons when the host activity is
        // destroyed.
        InitImpl.getInstance().cleanCache();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("********** onActivityResult **********");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        LogUtil.i("********** onRequestPermissionsResult **********");
        // Only logged; no permission handling happens here.
        LogUtil.i("requestCode: " + requestCode);
    }
}
