/*
 * Anti-addiction result: play allowed, timer needed and tips, or error text.
 */
package com.rallabex.sdk.base.callback;

public interface AntiCallback {

    void onSuccess(boolean allowGame, boolean needTimer, String tips);

    void onError(String msg);
}
