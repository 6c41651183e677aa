// Stand-in for the SwiftPass (swiftfintech) pay SDK's PayPlugin (not served by any registry):
// starts no payment; posts to the activity's onActivityResult an Intent whose "resultCode" extra
// is "cancel" (not paid), or "success" only after a test calls setPaidForTest(true).
package com.swiftfintech.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.swiftfintech.pay.bean.RequestMsg;

import java.lang.reflect.Method;

public class PayPlugin {
    private static boolean paid;

    /** Test-only: make the next results paid. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public static void unifiedH5Pay(final Activity activity, RequestMsg msg) {
        final Intent data = new Intent();
        data.putExtra("resultCode", paid ? "success" : "cancel");
        final int resultCode = paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, 1, resultCode, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
