/*
 * Keeps one cached instance of each login-screen fragment and tells a host listener which one to
 * display. Each show method creates its fragment lazily, applies any mode or type setting, then
 * calls returnFragment. returnFragment records the fragment in a shared list and hands the list
 * and the chosen fragment to the listener. The listener must be set before a show call for
 * anything to be displayed. clearCache drops the singleton, so the next getInstance starts with an
 * empty list and new fragments.
 */
package com.rallabex.sdk.base.manager;

import android.support.v4.app.Fragment;

import com.rallabex.sdk.base.callback.OnFragmentSelectListener;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.ui.fragment.WanAccountLoginFragment;
import com.rallabex.sdk.ui.fragment.WanAutoLoginFragment;
import com.rallabex.sdk.ui.fragment.WanPasswordGetBackFragment;
import com.rallabex.sdk.ui.fragment.WanPhoneLoginFragment;
import com.rallabex.sdk.ui.fragment.WanQuickRegisterFragment;
import com.rallabex.sdk.ui.fragment.WanVerificationCodeLoginFragment;
import com.rallabex.sdk.ui.fragment.WanVisitorLoginFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录视图管理类
 */
public class LoginViewManager {

    private static LoginViewManager instance;

    /**
     * Every fragment shown so far, in first-shown order and without duplicates; passed whole to
     * the listener on each selection.
     */
    private List<Fragment> fragmentList;

    public OnFragmentSelectListener fragmentSelectListener;

    private WanVisitorLoginFragment visitorLoginFragment;
    private WanAutoLoginFragment autoLoginFragment;
    private WanAccountLoginFragment accountLoginFragment;
    private WanPhoneLoginFragment phoneLoginFragment;

    private WanVerificationCodeLoginFragment verificationCodeLoginFragment;

    private WanQuickRegisterFragment quickRegisterFragment;

    private WanPasswordGetBackFragment passwordGetBackFragment;

    public static LoginViewManager getInstance() {
        if (instance == null) {
            synchronized (LoginViewManager.class) {
                if (instance == null) {
                    instance = new LoginViewManager();
                }
            }
        }
        return instance;
    }

    private LoginViewManager() {
        fragmentList = new ArrayList<>();
    }

    public void setFragmentSelectListener(OnFragmentSelectListener fragmentSelectListener) {
        this.fragmentSelectListener = fragmentSelectListener;
    }

    /**
     * 返回加载的fragment
     */
    private void returnFragment(Fragment fragment) {
        // The contains check keeps each fragment only once, so showing the same screen again only
        // re-selects it. With no listener set, the fragment is still recorded but nobody is
        // notified.
        if (!fragmentList.contains(fragment)) {
            fragmentList.add(fragment);
        }
        if (fragmentSelectListener != null) {
            fragmentSelectListener.onSelect(fragmentList, fragment);
        }
    }

    /**
     * 游客登录
     */
    public void showVisitorLogin() {
        if (visitorLoginFragment == null) {
            visitorLoginFragment = new WanVisitorLoginFragment();
        }
        returnFragment(visitorLoginFragment);
    }

    /**
     * 自动登录
     */
    public void showAutoLogin() {
        if (autoLoginFragment == null) {
            autoLoginFragment = new WanAutoLoginFragment();
        }
        returnFragment(autoLoginFragment);
    }

    /**
     * 手机号免密登录
     */
    public void showPhoneLogin() {
        if (phoneLoginFragment == null) {
            phoneLoginFragment = new WanPhoneLoginFragment();
        }
        returnFragment(phoneLoginFragment);
    }

    /**
     * showPhoneLogin runs first so the fragment exists before initData is called on it; in the
     * other order the field could still be null.
     */
    public void updateAndBackPhoneLogin() {
        showPhoneLogin();
        phoneLoginFragment.initData();
    }

    /**
     * 账号登录
     */
    public void showAccountLogin(Boolean backVisitor) {
        if (accountLoginFragment == null) {
            accountLoginFragment = new WanAccountLoginFragment();
        }
        // The back-to-visitor flag is set on every call, including on a cached fragment, so it
        // reflects the latest caller.
        accountLoginFragment.setBackVisitor(backVisitor);

        returnFragment(accountLoginFragment);
    }

    public void updateAndBackAccountLogin() {
        showAccountLogin(false);
        accountLoginFragment.initData();
    }


    /**
     * 手机号验证登录
     */
    public void showPhoneCodeLogin() {
        if (verificationCodeLoginFragment == null) {
            verificationCodeLoginFragment = new WanVerificationCodeLoginFragment();
        }

        returnFragment(verificationCodeLoginFragment);
    }

    /**
     * 快速注册
     */
    public void showQuickRegister(String type) {
        if (quickRegisterFragment == null) {
            quickRegisterFragment = new WanQuickRegisterFragment();
        }
        // The type is reapplied on each call because one cached fragment is reused across calls
        // with different types.
        quickRegisterFragment.setType(type);
        returnFragment(quickRegisterFragment);
    }

    /**
     * 找回密码
     */
    public void showPasswordFindBack(String type) {
        if (passwordGetBackFragment == null) {
            passwordGetBackFragment = new WanPasswordGetBackFragment();
        }
        passwordGetBackFragment.setType(type);

        returnFragment(passwordGetBackFragment);
    }

    /**
     * 切换账号
     */
    public void showSwitchAccount() {
        // loginType 2 and 3 both lead to the phone login screen. Any other value falls back to
        // account login with backVisitor false. The screen is selected before the user token and
        // the user-info token are cleared.
        int loginType = LoginImpl.getInstance().getLoginType();
        if (loginType == 2) {
            showPhoneLogin();// 手机号免密登录
        } else if (loginType == 3) {
            showPhoneLogin();// 游客
        } else {
            showAccountLogin(false);
        }
        //切换账号清除自动登录和获取相关信息的token
        LogUtil.i("切换账号，清除自动登录和获取相关信息的token");
        LoginImpl.getInstance().setUserToken(null);
        LoginImpl.getInstance().setUserInfoToken(null);
    }

    //清除缓存
    public void clearCache() {
        // Only the static reference is dropped. This instance's fragments and listener are left as
        // they are, and callers holding the old instance keep using it.
        instance = null;
    }
}
