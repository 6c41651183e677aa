/*
 * Keeps the single floating logo view and the latest FloatInfo in static fields and gives the rest
 * of the SDK one place to create, refresh, show, hide and time it. createLogoFloatView fetches
 * personal messages first and builds the view only if the init parameters have show_win equal to
 * 1. Every other method does nothing while no view exists.
 */
package com.rallabex.sdk.base.floatview;

import android.app.Activity;

import com.rallabex.sdk.base.bean.FloatInfo;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.utils.LogUtil;

public class FloatManager {
    private volatile static FloatView logoFloatView;
    private volatile static FloatInfo floatInfo;

    public static void createLogoFloatView(final Activity context) {
        WanRequestHelper.getPersonalMessage(context, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                showLogoFloatView(context, data);
            }

            @Override
            public void onHttpError(String data) {
                LogUtil.i(data);
            }
        });
    }

    /**
     * 根据个人消息数据显示浮标
     */
    private static void showLogoFloatView(Activity context, String data) {
        if (InitImpl.getInstance().getInitParam() != null &&
                InitImpl.getInstance().getInitParam().show_win == 1) {
            LogUtil.i("show float win");
            floatInfo = new FloatInfo(data);
            // Later calls only replace floatInfo. refreshFloatView is what hands the new data to
            // an existing view.
            if (logoFloatView == null) {
                logoFloatView = new FloatView(context, floatInfo);
            }
        } else {
            LogUtil.i("hind float win");
        }
    }

    public static void refreshFloatView() {
        LogUtil.i("refresh float win");

        if (logoFloatView != null) {
            logoFloatView.refreshMenu(floatInfo);
        }
    }

    public static void removeLogoFloatView() {
        if (logoFloatView != null) {
            logoFloatView.removeMenu();
            logoFloatView.remove();
            // Clearing the field lets the next createLogoFloatView build a new view.
            logoFloatView = null;
        }
    }

    public static void showFloatView() {
        if (logoFloatView != null) {
            logoFloatView.showLogo();
        }
    }

    public static void removeMenuView() {
        if (logoFloatView != null) {
            // The timer is cancelled before the menu is removed and then started again, so the
            // countdown restarts from the moment the menu closes.
            logoFloatView.cancelTimerTask();
            logoFloatView.removeMenu();
            logoFloatView.startTimerTask();
        }
    }

    public static void stopTimer() {
        if (logoFloatView != null) {
            logoFloatView.cancelTimerTask();
        }
    }

    public static void starTimer() {
        if (logoFloatView != null) {
            logoFloatView.startTimerTask();
        }
    }
}
