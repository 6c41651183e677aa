// Stand-in for the Alipay SDK's PayTask (not served by any registry): never pays. pay answers
// status 6001 (user cancelled) unless a test calls setPaidForTest(true), then 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** Test-only: make pay answer success. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={paid}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
