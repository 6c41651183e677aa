/*
 * Starts the payment screen for a game order and relays the result to the game's PayCallback,
 * recording successful purchases for statistics. pay stores the order and callback in singleton
 * fields that later getPayInfo, paySuccess and payFail calls use. A saved timestamp rejects a new
 * payment that comes within about three seconds of the last opened one.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;
import android.content.Intent;

import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.ui.activity.WanPayActivity;

/**
 * 充值 总控 处理-保存支付信息，上报支付信息 ，同时触发支付回调
 */
public class PayImpl {
    private static PayImpl instance;
    private PayCallback payCallback;
    private PayInfo payInfo;

    public static PayImpl getInstance() {
        if (instance == null) {
            synchronized (PayImpl.class) {
                if (instance == null) {
                    instance = new PayImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 保存支付时间
     */
    private void setPayTime() {
        SpUtil.put("wan_pay", System.currentTimeMillis());
    }

    /**
     * 是否允许再次支付
     */
    private boolean canPayAgain() {
        // Integer division floors to whole seconds, so at least 4000 ms must pass: 3999 ms gives 3
        // and is rejected, 4000 ms gives 4. With no saved time the default 0 lets the first
        // payment through.
        long payTime = (long) SpUtil.get("wan_pay", (long) 0);
        long currentTime = System.currentTimeMillis();
        long diffSec = (currentTime - payTime) / 1000;
        //如果两次支付请求时间过短，则限制支付
        return diffSec > 3;
    }

    /**
     * 支付请求
     *
     * @param activity
     * @param info
     * @param payCallback
     */
    public void pay(Activity activity, PayInfo info, PayCallback payCallback) {
        // Callback and order are stored before the throttle check, so a rejected request reports
        // through the new callback and replaces the previous order.
        this.payCallback = payCallback;
        this.payInfo = info;
        LogUtil.i(info.toString());

        if (canPayAgain()) {
            activity.startActivity(new Intent(activity, WanPayActivity.class));
            // The time is saved only when the screen actually opens.
            setPayTime();
        } else {
            payFail("支付请求过于频繁，请稍微再试！");
        }
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    /**
     * 支付成功
     */
    public void paySuccess() {
        // The purchase is counted before the game is notified, even when no callback is set.
        EventCountUtil.setPurchase(payInfo);
        //充值成功
        if (payCallback != null) {
            payCallback.onSuccess();
        }
    }

    /**
     * 支付失败
     *
     * @param errorMsg
     */
    public void payFail(String errorMsg) {
        if (payCallback != null) {
            payCallback.onError(errorMsg);
        }
    }
}
