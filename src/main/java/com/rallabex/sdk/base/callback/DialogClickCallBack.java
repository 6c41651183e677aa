package com.rallabex.sdk.base.callback;

import android.app.Dialog;

/**
 * Dialog button clicks: ok must be handled, cancel is optional.
 */
public abstract class DialogClickCallBack {

    public abstract void onOk();

    public void onCancel(Dialog dialog) { }
}
