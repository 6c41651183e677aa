/*
 * Holds the SDK's login state: opens the login screen, takes the server's login JSON, runs the
 * entry checks and then stores tokens, login type and flags before notifying the game's
 * UserCallback. login starts WanLoginActivity and sets isLoading, so repeat calls are ignored
 * until setLoginSuccess, loginFailed or logoutSuccess clears it. After a successful login an
 * experience timer runs for users who are not real-name verified; when it fires a real-name dialog
 * may appear, and a later anti-addiction query can log the user out. Tokens, login type and user
 * id go through SpUtil, while user data and status flags live in the singleton's fields.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;
import android.content.Intent;

import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.AntiCallback;
import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.EnjoyGameEndCallback;
import com.rallabex.sdk.base.callback.LoginCertificateCallback;
import com.rallabex.sdk.base.callback.RealNameCallback;
import com.rallabex.sdk.base.callback.TimingReportCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.floatview.FloatManager;
import com.rallabex.sdk.base.manager.DialogManager;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.activity.WanLoginActivity;
import com.rallabex.sdk.ui.dialog.TipsDialog;

/**
 * 登录成功登录总控，包含倒计时等
 */
public class LoginImpl {
    private static LoginImpl instance;
    private UserCallback loginCallback;
    private LoginParam userInfo;
    private Activity activity;
    /**
     * True from login until success, failure or logout, and blocks a second login screen in that
     * span.
     */
    private boolean isLoading = false;
    /**
     * Set by setLoginSuccess or setLoginStatus, and cleared on failure and logout.
     */
    private boolean hasLogin = false;
    /**
     * Set by setRealName, mainly after H5 verification, and cleared on logout; isRealName combines
     * it with the login data.
     */
    private boolean isRealName = false;  //是否实名

    private LoginImpl() {

    }

    public static LoginImpl getInstance() {
        if (instance == null) {
            synchronized (LoginImpl.class) {
                if (instance == null) {
                    instance = new LoginImpl();
                }
            }
        }
        return instance;
    }


    /**
     * 登陆状态
     *
     * @return
     */
    public boolean isLogin() {
        // Returns false once cleanCache has dropped the shared instance, even for a caller still
        // holding the old object.
        return instance != null && hasLogin;
    }

    /**
     * 设置登陆状态
     *
     * @param status
     */
    public void setLoginStatus(boolean status) {
        this.hasLogin = status;
    }

    /**
     * 设置登陆状态-游客登陆  1
     */
    public void setVisitorAccount(String status) {
        // userInfo must already be set by a login; the H5 verification path passes "0".
        userInfo.setVisitor_account(status);
    }

    /**
     * 获取登陆的用户信息
     *
     * @return
     */
    public LoginParam getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LoginParam userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 是否是实名，用来控制体验结束弹窗是否弹出
     *
     * @return true 实名认证
     */
    public boolean isRealName() {
        //实名接口判断是否实名
        if (isRealName) {
            // Either the flag or identify_status 1 counts; e.g. after accountRealNameSucc the flag
            // is true while the stored identify_status keeps its old value.
            return true;
        } else {
            return userInfo != null && userInfo.getIdentify_status() == 1;
        }
    }

    /**
     * 设置实名状态
     *
     * @param realName
     */
    public void setRealName(boolean realName) {
        this.isRealName = realName;
        LogUtil.i("set real-name status: " + realName);
    }

    /**
     * 登录接口
     *
     * @param loginCallback
     */
    public void login(Activity activity, UserCallback loginCallback) {
        this.loginCallback = loginCallback;
        this.activity = activity;

        // The activity and callback are replaced even when the call is rejected, so results of the
        // pending login go to the newest callback.
        if (isLoading) {
            LogUtil.i("is loading return");  // 防止重复登陆
            return;
        }
        isLoading = true;
        startLogin(activity);
    }

    /**
     * 跳转登录界面
     *
     * @param activity
     */
    private void startLogin(Activity activity) {
        LogUtil.i("start login");
        activity.startActivity(new Intent(activity, WanLoginActivity.class));
    }

    /**
     * 登出方法
     */
    public void logout() {
        logoutSuccess();
    }

    /**
     * 获取保存的 userinfo_token
     *
     * @return String
     */
    public String getUserInfoToken() {
        // Returns "" when nothing has been stored.
        return (String) SpUtil.get("user_info_token", "");
    }

    /**
     * 保存 userinfo_token
     */
    public void setUserInfoToken(String token) {
        SpUtil.put("user_info_token", token);
    }

    /**
     * 获取保存的 token
     *
     * @return String
     */
    public String getUserToken() {
        return (String) SpUtil.get("token", "");
    }

    /**
     * 保存 Token
     */
    public void setUserToken(String token) {
        SpUtil.put("token", token);
    }

    /**
     * 获取 登陆方式
     *
     * @return int
     */
    public int getLoginType() {
        // -1 means no login type has been saved yet.
        return (int) SpUtil.get("loginType", -1);
    }

    private void setLoginType(int loginType) {
        SpUtil.put("loginType", loginType);
    }

    /**
     * Token设置为失效
     */
    public void setTokenInVail() {
        ToastUtil.showLong("登录失效，请重新登录");
        // The token is cleared here and again in logoutSuccess, which also clears the user-info
        // token and notifies onLogout.
        setUserToken(null);  //清空个人信息
        logout();
    }

    /**
     * 登录成功
     *
     * @param data user info
     */
    public void wanLoginSuccess(final String data) {
        // Closing the screen first makes it go away on both the parse-failure and the success
        // path.
        closeLoginActivity();

        //解析获取的用户相关信息
        userInfo = JsonUtils.jsonToClass(data, LoginParam.class);
        // A null parse result fails the login before statistics, token saving or any check runs.
        if (userInfo == null) {
            loginFailed("获取用户相关信息为null");
            return;
        }
        //统计登录或者注册
        if (userInfo.getIs_new_user() == 1) {
            // is_new_user 1 is counted as a registration, any other value as a login.
            EventCountUtil.register(userInfo);
        } else {
            EventCountUtil.login(userInfo);
        }
        //保存不变的token
        setUserInfoToken(userInfo.getToken());

        //清空体验计时器
        TimerManager.getInstance().destroyTimer();
        //登陆验证时间判断
        LoginCertificationImpl.getInstance().loginCertificate(activity, userInfo, new LoginCertificateCallback() {
            @Override
            public void enterGameSucc() {
                setLoginSuccess();
            }

            @Override
            public void enterGameFail(String msg) {
                loginFailed(msg);
            }
        });
        //弹出公告
        DialogManager.getInstance().showNoticeDialog(activity, data);
    }

    /**
     * 登陆成功
     */
    private void setLoginSuccess() {
        // Stored data and flags are set before the float view, timer and callback, so isLogin is
        // already true inside onLoginSuccess and startEnjoyTimer reads the saved user id.
        setUserToken(userInfo.getRemember_token());
        SpUtil.setUserId(String.valueOf(userInfo.getUserid()));
        setLoginType(userInfo.getLogin_type());
        CommonUtils.downloadUserAvatar(userInfo.getAvatar()); //下载用户的头像本地化
        isLoading = false;
        hasLogin = true;
        FloatManager.createLogoFloatView(activity);  //创建logo悬浮球
        startEnjoyTimer();
        // Only sign, timestamp and user id reach the game.
        User user = new User();
        user.setSign(userInfo.getSign());
        user.setTstamp(userInfo.getTstamp());
        user.setUid(userInfo.getUserid());
        loginCallback.onLoginSuccess(user);
    }


    /**
     * 判断体验是否结束 -- 计时
     */
    public void startEnjoyTimer() {
        // Verified users get no experience timer; for others enjoyEndRealName runs when
        // TimerManager reports the trial over.
        if (!isRealName()) {
            TimerManager.getInstance().startAntiTimer(activity, SpUtil.getUserId(), new EnjoyGameEndCallback() {
                @Override
                public void enjoyGameEndCallback() {
                    LogUtil.i("体验游戏一小时结束");
                    enjoyEndRealName();//判断是否实名
                }
            });
        }
    }

    /**
     * 体验结束后判断是否实名
     */
    private void enjoyEndRealName() {
        // Same mode rules as the post-login prompt but reading only identify_ask, not
        // identify_ask_first: an unverified user with mode 2 or 3 sees the end-of-trial dialog,
        // mode 3 with isClose true; anyone else sees nothing.
        boolean isReal = userInfo.getIdentify_status() == 1;  //是否已经实名
        int tempType = userInfo.getIdentify_ask();
        boolean isClose = tempType == 3;
        boolean isOneClose = tempType == 2 || isClose;
        if (!isReal && isOneClose) {
            LogUtil.i("实名弹窗");
            //弹窗提示体验结束
            DialogManager.getInstance().enjoyGameVoer(activity, isClose, new RealNameCallback() {
                @Override
                public void realNameSucc() {
                    //实名成功
                    getUserAnitInfo();
                }

                @Override
                public void realNameCancel() {
                    //用户取消实名
                    LogUtil.i("用户取消实名，不作处理");

                }
            });
        }
        // The timer is destroyed whether or not the dialog was shown.
        TimerManager.getInstance().destroyTimer();
    }

    /**
     * 获取用户防沉迷的相关信息
     */
    public void getUserAnitInfo() {
        // Runs after login: refused play shows the tips and logs out on OK, allowed play changes
        // nothing, and an error is only logged without affecting the session.
        AntiAddictionImpl.getInstance().getUserAnitInfo(activity, new AntiCallback() {


            @Override
            public void onSuccess(boolean allowGame, boolean needTimer, final String tips) {
                if (needTimer) {
                    //开启防沉迷计时
                    antiTimerStart();
                }
                //不允许进入游戏则弹窗提示后登出
                if (!allowGame) {
                    //防沉迷弹窗
                    TipsDialog.getInstance(activity, tips, new DialogClickCallBack() {
                        @Override
                        public void onOk() {
                            logout();
                        }
                    });
                }

            }

            @Override
            public void onError(String errorMsg) {
                LogUtil.i("请求账号是否成年出错" + errorMsg);
            }
        });
    }

    /**
     * 防沉迷的定时器开启
     */
    public void antiTimerStart() {

        TimerManager.getInstance().startTimingReport(new TimingReportCallback() {
            @Override
            public void timingReportCallback() {
                // Each tick refreshes the user status with the activity from the latest login
                // call.
                AntiAddictionImpl.getInstance().updateUserStatus(activity);
            }
        });
    }

    /**
     * 游戏H5实名认证成功后
     */
    public void accountRealNameSucc() {
        LogUtil.i("H5实名认证成功");
        // The flag is set first so isRealName returns true from now on; the timer is then stopped
        // and not restarted, since startEnjoyTimer skips verified users.
        setRealName(true);
        //清空计时器，停止计时
        TimerManager.getInstance().destroyTimer();
        //获取实名状态
        getUserAnitInfo();
        //刷新悬浮球显示实名状态
        FloatManager.refreshFloatView();
        // Requires userInfo to be set, since setVisitorAccount writes into it.
        setVisitorAccount("0");
    }

    /**
     * 登录失败
     *
     * @param errorMsg
     */
    public void loginFailed(String errorMsg) {
        // Clearing both flags lets a new login call through; the callback is skipped when login
        // was never called.
        isLoading = false;
        hasLogin = false;
        closeLoginActivity();
        if (loginCallback != null) {
            loginCallback.onLoginError(errorMsg);
        }
    }

    /**
     * 登出成功
     */
    private void logoutSuccess() {
        //清空计时器，停止计时
        TimerManager.getInstance().destroyTimer();
        // Undoes setLoginSuccess: timer, real-name flag, float view, both tokens and both flags;
        // the saved login type, user id and the userInfo field are left as they are.
        setRealName(false);
        EventCountUtil.logout();

        //移除悬浮球
        FloatManager.removeLogoFloatView();
        //关闭activity
        closeLoginActivity();

        //清空个人信息
        setUserToken(null);
        setUserInfoToken(null);
        isLoading = false;
        hasLogin = false;

        if (loginCallback != null) {
            LogUtil.i("退出登录回调");
            loginCallback.onLogout();
        }
    }


    /**
     * 关闭登陆界面
     */
    private void closeLoginActivity() {
        // Posts message 0 to the login screen's static handler, and does nothing when that handler
        // is null.
        if (WanLoginActivity.loginHandler != null)
            WanLoginActivity.loginHandler.sendEmptyMessage(0);
    }

    /**
     * 清空缓存数据
     */
    public void cleanCache() {
        // The next getInstance builds a fresh object with empty state; holders of the old
        // reference keep its fields.
        instance = null;
    }

}
