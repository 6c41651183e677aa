/*
 * Sends a signed order to Alipay's PayTask on a background thread and reports the outcome to a
 * PayCallback on the activity's UI thread. pay builds the order string, runs the payment in a new
 * thread, and parses the returned string with PayResult to choose between onSuccess and onError.
 */
package com.rallabex.sdk.base.othersdk;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.swiftfintech.pay.activity.PayResult;
import com.rallabex.sdk.base.callback.PayCallback;

public class AlipayHelper {

    public static void pay(final Activity context, String signedInfo, String sign, final PayCallback payCallback) {
        // The quotes are part of the format: signedInfo a=1 and sign xyz give
        // a=1&sign="xyz"&sign_type="RSA".
        final String payInfo = signedInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(context);
                //调用支付接口
                final String payR = payTask.pay(payInfo);
                PayResult payResult = new PayResult(payR);
                String resCode = payResult.getResultStatus();
                final String message = payResult.getResult();
                // Only status codes 9000 and 8000 count as success; any other status, including a
                // null one, goes to onError with the result text.
                if (TextUtils.equals(resCode, "9000") || TextUtils.equals(resCode, "8000")) {
                    // With a null callback the outcome is dropped. Callbacks are posted to the UI
                    // thread because this code runs on the worker thread started below.
                    if (payCallback != null) {
                        //支付成功
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payCallback.onSuccess();
                            }
                        });
                    }
                } else {
                    //支付失败
                    if (payCallback != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payCallback.onError(message);
                            }
                        });
                    }
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
