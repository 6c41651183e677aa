// Stand-in for the FN SDK host (not served by any registry): a user listener that hands events on
// to another one, or drops them when there is none.
package com.lanvelor.fnsdk.core.listener;

import com.lanvelor.fnsdk.core.entity.SsjjFNUser;

public class SsjjFNUserListenerImpl implements SsjjFNUserListener {
    private final SsjjFNUserListener mTarget;

    public SsjjFNUserListenerImpl(SsjjFNUserListener target) {
        mTarget = target;
    }

    @Override
    public void onLoginSucceed(SsjjFNUser user) {
        if (mTarget != null) {
            mTarget.onLoginSucceed(user);
        }
    }

    @Override
    public void onLoginFailed(String msg) {
        if (mTarget != null) {
            mTarget.onLoginFailed(msg);
        }
    }

    @Override
    public void onLogout() {
        if (mTarget != null) {
            mTarget.onLogout();
        }
    }
}
