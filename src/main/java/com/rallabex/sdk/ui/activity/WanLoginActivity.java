/*
 * Hosts the login screens as fragments in one container. LoginViewManager picks which screen to
 * show and then calls back here, and this activity hides the others and shows the chosen one. A
 * saved token selects auto-login, a stored password for the newest history account selects account
 * login, and anything else selects visitor login. A static handler lets other code close the
 * activity with any message, and onDestroy clears that handler and the manager's cache.
 */
package com.rallabex.sdk.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.rallabex.sdk.base.callback.OnFragmentSelectListener;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;

import java.util.List;

public class WanLoginActivity extends WanBaseActivity {

    /**
     * Static so code outside the activity can post to it. It is created in initData and reset to
     * null after handling a message or in onDestroy.
     */
    public static WanLoginHandler loginHandler;

    public class WanLoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any message closes the screen; its content is ignored.
            loginHandler = null;
            finish();
        }
    }

    @Override
    public void initView() {
        LoginViewManager.getInstance().setFragmentSelectListener(new OnFragmentSelectListener() {
            @Override
            public void onSelect(List<Fragment> list, Fragment currentFragment) {
                // All non-null fragments in list are hidden first, then the chosen one is added if
                // needed and shown. currentFragment must be non-null.
                FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                for (Fragment element : list) {
                    if (element != null) {
                        mFragmentTransaction.hide(element);
                    }
                }
                // Adding only when it is not already added keeps each fragment in the container
                // once, however often it is selected.
                if (!currentFragment.isAdded()) {
                    mFragmentTransaction.add(ResourceUtil.getResId("wan_frame_content"), currentFragment);
                }
                mFragmentTransaction.show(currentFragment);
                mFragmentTransaction.commit();
            }
        });
    }


    @Override
    public void initData() {
        // Created on the main thread during onCreate, so its messages are handled on that thread.
        loginHandler = new WanLoginHandler();

        if (!TextUtils.isEmpty(LoginImpl.getInstance().getUserToken())) {//免登录
            LogUtil.i("auto login view...");
            LoginViewManager.getInstance().showAutoLogin();
        } else {
            //是否首次登录，或者是注销之后登录，检查历史账号，如果没有则是游客登录
            String latestPassword = "";
            // Only entry 0 of the history list is checked, and its name is used directly as the
            // SpUtil key. For example, if "abc" maps to a non-empty value, account login is shown;
            // if there is no entry, the "" default leads to visitor login.
            if (HistoryAccountImpl.getInstance().getAccountList() != null && HistoryAccountImpl.getInstance().getAccountList().size() > 0) {
                latestPassword = (String) SpUtil.get(HistoryAccountImpl.getInstance().getAccountList().get(0), "");
            }
            if (!TextUtils.isEmpty(latestPassword)) {
                LoginViewManager.getInstance().showAccountLogin(false);
            } else {
                LogUtil.i("visitor login view...");
                LoginViewManager.getInstance().showVisitorLogin();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel is reported before super finishes the activity.
        LoginImpl.getInstance().loginFailed("取消登录");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginHandler != null) {
            // A null token removes every pending message, so a late close message cannot reach a
            // destroyed activity.
            loginHandler.removeCallbacksAndMessages(null);
        }
        loginHandler = null;
        // Clearing the manager's cache keeps it from holding fragments or listeners from this
        // destroyed instance.
        LoginViewManager.getInstance().clearCache();
    }

    @Override
    public String setLayoutName() {
        return "wan_activity_commom";
    }
}
