/*
 * Decides whether a player may enter the game under anti-addiction rules, and periodically checks
 * whether they must be forced offline. getUserAnitInfo asks the server about the current user and
 * stores the parsed result, which isNeedOpenAnti later reads. The feature switch comes from
 * InitImpl's init result, so before initialisation succeeds the feature reads as off.
 * updateUserStatus is the repeated status report: when the server demands it, it stops the shared
 * timer and shows the exit dialog.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;

import com.rallabex.sdk.base.bean.AntiParam;
import com.rallabex.sdk.base.callback.AntiCallback;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.manager.DialogManager;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;

public class AntiAddictionImpl {

    /**
     * The holder class creates the instance when getInstance is first called, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class AntiAddictionImplInner {
        private static AntiAddictionImpl instance = new AntiAddictionImpl();
    }

    public static AntiAddictionImpl getInstance() {
        return AntiAddictionImplInner.instance;
    }

    private AntiParam antiParam;

    public boolean isOpenAntiAddiction() {
        // initParam stays null until InitImpl's init request succeeds, so the check reads as false
        // before that.
        if (InitImpl.getInstance().getInitParam() == null) {
            return false;
        }
        return InitImpl.getInstance().getInitParam().getIs_anti().equals("abc");
    }

    public void getUserAnitInfo(final Activity activity, final AntiCallback callback) {
        WanRequestHelper.isAdult(activity, new HttpCallback() {
            @Override
            public void onHttpSuccess(String result) {
                LogUtil.i("用户防沉迷相关信息" + result);
                // Stored in the field so that isNeedOpenAnti can use it. A failed parse leaves it
                // null, and isNeedOpenAnti then returns false.
                antiParam = JsonUtils.jsonToClass(result, AntiParam.class);
                if (antiParam != null) {
                    String tips_offline = antiParam.getTips_offline();
                    // Three outcomes: an adult gets canPlay=true with no timer; a minor whose
                    // forbid_time equals "abc" gets canPlay=false with no timer; any other minor
                    // gets canPlay=true with needTimer=true.
                    boolean is_adult = antiParam.getIs_adult().equals("abc");
                    boolean needTimer = false;
                    boolean canPlay = true;
                    if (!is_adult) {
                        if (antiParam.getForbid_time().equals("abc")) {
                            LogUtil.i("未成年人处于禁止时段禁止进入游戏");
                            needTimer = false;
                            canPlay = false;
                        } else {
                            LogUtil.i("未成年人处于非禁止时段登录游戏");
                            needTimer = true;
                        }
                    } else {
                        LogUtil.i("成年人直接进入游戏");
                    }
                    callback.onSuccess(canPlay, needTimer, tips_offline);
                } else {
                    callback.onError("请求接口出错：防沉迷对象为空");
                }
            }

            @Override
            public void onHttpError(String msg) {
                callback.onError(msg);
            }

        });
    }

    /**
     * True only when the feature switch is on and the last stored user info marks the user as not
     * adult. It is false until getUserAnitInfo has stored a parsed result.
     */
    public boolean isNeedOpenAnti() {
        if (antiParam == null) {
            return false;
        }
        return isOpenAntiAddiction() && !antiParam.getIs_adult().equals("abc");
    }

    public void updateUserStatus(final Activity activity) {
        WanRequestHelper.updateUserStatus(activity, new HttpCallback() {
            @Override
            public void onHttpSuccess(String result) {
                // This local hides the field, so the status report never changes what
                // isNeedOpenAnti reads.
                AntiParam antiParam = JsonUtils.jsonToClass(result, AntiParam.class);
                if (antiParam != null) {
                    if (antiParam.getForce_offline().equals("abc")) {
                        //结束定时任务
                        TimerManager.getInstance().destroyTimer();
                        String tips_offline = antiParam.getTips_offline();
                        DialogManager.getInstance().showExitDialog(activity, tips_offline);
                    }
                } else {
                    LogUtil.i("定时上报用户登录状态出错：防沉迷对象为空");
                }
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.i("定时上报用户登录状态出错updateUserStatus" + msg);
            }

        });
    }
}
