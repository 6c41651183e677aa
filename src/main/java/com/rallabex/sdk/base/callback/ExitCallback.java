/*
 * Exit callback with a single no-argument onSuccess and no error path.
 */
package com.rallabex.sdk.base.callback;

public interface ExitCallback {

    void onSuccess();
}
