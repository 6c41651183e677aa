/*
 * Login events: success with a User, error with a message, or logout.
 */
package com.rallabex.sdk.base.callback;

import com.rallabex.sdk.base.bean.User;

public interface UserCallback {

    void onLoginSuccess(User user);

    void onLoginError(String msg);

    void onLogout();
}
