package com.rallabex.sdk.base.othersdk;

import android.app.Activity;
import android.text.TextUtils;

import com.ulopay.android.h5_library.manager.CheckOderManager;
import com.ulopay.android.h5_library.manager.WebViewManager;
import com.rallabex.sdk.base.callback.PayCallback;

/**
 * Holds one pending H5 payment. getInstance returns a new object on every call, so pay and
 * onResume must use the same instance.
 */
public class ZwxPayHelper {
    private PayCallback payCallback;
    private Activity context;
    private String payId;
    private String payUrl;

    public static ZwxPayHelper getInstance() {
        return new ZwxPayHelper();
    }

    private ZwxPayHelper() {

    }

    public void pay(final Activity context, String payId, final String referer, PayCallback payCallback) {
        this.payCallback = payCallback;
        this.context = context;
        this.payId = payId;

        //得到预付返回的h5地址
        this.payUrl = referer + "&type=android";

        //设置weixin_referer跳转模式
        boolean isAutoback = true;
        // payUrl is referer plus "&type=android", so referer should already carry a query string:
        // "pay?id=1" becomes "pay?id=1&type=android".
        WebViewManager webViewManager = new WebViewManager(context, isAutoback);
        webViewManager.showWeiXinView(payUrl);
    }

    public void onResume() {
        // The order state is checked only while a payment is pending, that is after pay and before
        // its check starts. This also covers a resume before pay, when context is still null.
        if (TextUtils.isEmpty(payId) || TextUtils.isEmpty(payUrl)) {
            return;
        }

        CheckOderManager checkOderManager = new CheckOderManager();
        String checkUrl = payUrl, checkId = payId;
        // The pending order is cleared as its one check starts, so a resume while the check is
        // still running, or any later one, does not check and report the same order again.
        payId = null;
        payUrl = null;
        checkOderManager.checkState(context, checkUrl, checkId, new CheckOderManager.QueryPayListener() {
            @Override
            public void getPayState(final String payState) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("SUCCESS".equalsIgnoreCase(payState)) {
                            //支付成功
                            if (payCallback != null) {
                                payCallback.onSuccess();
                            }
                        } else {
                            //支付失败
                            if (payCallback != null) {
                                payCallback.onError(payState);
                            }
                        }
                    }
                });
            }
        });
    }

}
