/*
 * One no-argument hook, delayTimeCallback, with no result or error data.
 */
package com.rallabex.sdk.base.callback;

public interface TimerTaskCallback {

    void delayTimeCallback();
}
