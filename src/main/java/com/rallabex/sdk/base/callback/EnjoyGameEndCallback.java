/*
 * One no-argument hook, enjoyGameEndCallback, carrying no result or error.
 */
package com.rallabex.sdk.base.callback;

public interface EnjoyGameEndCallback {

    void enjoyGameEndCallback();
}
