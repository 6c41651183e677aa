/*
 * Enter-game outcome: enterGameSucc with no data, or enterGameFail with a message.
 */
package com.rallabex.sdk.base.callback;

public interface LoginCertificateCallback {

    void enterGameSucc();

    void enterGameFail(String msg);
}
