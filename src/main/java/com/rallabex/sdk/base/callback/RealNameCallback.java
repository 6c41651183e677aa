/*
 * Real-name outcome: realNameSucc on success or realNameCancel when cancelled; no error text.
 */
package com.rallabex.sdk.base.callback;

public interface RealNameCallback {

    void realNameSucc();

    void realNameCancel();
}
