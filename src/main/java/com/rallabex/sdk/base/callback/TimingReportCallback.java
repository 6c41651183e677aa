/*
 * One no-argument hook, timingReportCallback, carrying no data, result or error.
 */
package com.rallabex.sdk.base.callback;

public interface TimingReportCallback {

    void timingReportCallback();
}
