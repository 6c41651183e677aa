// Stand-in for the Ulopay H5 library's CheckOderManager (not served by any registry): reports the
// order state "NOTPAY", or "SUCCESS" only after a test calls setPaidForTest(true), from its own
// thread, as a query's answer arrives.
package com.ulopay.android.h5_library.manager;

import android.app.Activity;

public class CheckOderManager {
    private static boolean paid;

    public interface QueryPayListener {
        void getPayState(String payState);
    }

    /** Test-only: make checkState report paid. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public void checkState(Activity activity, String url, String id, final QueryPayListener listener) {
        final String state = paid ? "SUCCESS" : "NOTPAY";
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.getPayState(state);
            }
        }).start();
    }
}
