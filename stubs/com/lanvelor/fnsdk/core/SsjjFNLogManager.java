// Stand-in for the FN SDK host (not served by any registry): its event log (to logcat here) and
// the FN order id (made locally, unique, handed back later on the main thread, as after a request).
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;

import java.util.concurrent.atomic.AtomicInteger;

public class SsjjFNLogManager {
    private static final String TAG = "SsjjFN";
    private static final SsjjFNLogManager INSTANCE = new SsjjFNLogManager();
    private final AtomicInteger mSeq = new AtomicInteger();

    public static SsjjFNLogManager getInstance() {
        return INSTANCE;
    }

    public void logAppOpen(Activity activity) {
        Log.i(TAG, "appOpen");
    }

    public void logBeforeLogin() {
        Log.i(TAG, "beforeLogin");
    }

    public void logLoginFinish(String userId) {
        Log.i(TAG, "loginFinish uid=" + userId);
    }

    public void logSelectServer(String roleLevel, String uid, String roleId, String serverId) {
        Log.i(TAG, "selectServer level=" + roleLevel + " uid=" + uid + " role=" + roleId + " server=" + serverId);
    }

    public void logCreateRole(String roleName, String uid, String serverId) {
        Log.i(TAG, "createRole name=" + roleName + " uid=" + uid + " server=" + serverId);
    }

    public void logRoleLevel(String roleLevel, String uid, String serverId) {
        Log.i(TAG, "roleLevel level=" + roleLevel + " uid=" + uid + " server=" + serverId);
    }

    /** Answers later on the main thread: bundle "orderId" is digits only (time in ms + a 4-digit sequence). */
    public void getOrderId(String uid, String serverId, String price, String callbackInfo, final SsjjFNOrderListener listener) {
        if (uid == null || uid.length() == 0) {
            listener.onException(new SsjjFNException("no uid for order"));
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("orderId", System.currentTimeMillis() + String.format("%04d", mSeq.incrementAndGet() % 10000));
        Log.i(TAG, "order " + bundle.getString("orderId") + " uid=" + uid + " server=" + serverId + " price=" + price);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(bundle);
            }
        });
    }
}
