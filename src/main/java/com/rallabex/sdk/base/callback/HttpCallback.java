/*
 * Callback contract for an HTTP request, with optional start and end hooks and required success
 * and error handlers.
 */
package com.rallabex.sdk.base.callback;

public abstract class HttpCallback {

    public void onHttpStart() { }

    public void onHttpEnd() { }

    public abstract void onHttpSuccess(String result);

    public abstract void onHttpError(String err);

}
