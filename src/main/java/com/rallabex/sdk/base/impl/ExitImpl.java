/*
 * Shows the exit confirmation dialog and, when the user confirms, records an exit event and then
 * tells the caller's callback. The caller's callback is kept in a field before the dialog is
 * created, so the dialog's internal callback can reach it later. Each call to exit replaces the
 * stored callback.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;

import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.ui.dialog.ExitDialog;

public class ExitImpl {
    private static ExitImpl instance;

    private ExitCallback fqExitCallback;

    private ExitImpl() {
    }

    public static ExitImpl getInstance() {
        if (instance == null) {
            synchronized (ExitImpl.class) {
                if (instance == null) {
                    instance = new ExitImpl();
                }
            }
        }
        return instance;
    }

    public void exit(Activity act, ExitCallback fqExitCallback) {
        this.fqExitCallback = fqExitCallback;

        ExitDialog.getInstance(act, new ExitCallback() {

            @Override
            public void onSuccess() {
                exitSuccess();
            }
        });

    }

    private void exitSuccess() {
        // The exit event is recorded before the caller is told, so it is logged even if the caller
        // ends the process in its callback.
        EventCountUtil.exit();
        fqExitCallback.onSuccess();
    }
}
