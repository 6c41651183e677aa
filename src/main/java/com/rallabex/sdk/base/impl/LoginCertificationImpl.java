/*
 * Runs the checks that decide whether a freshly logged-in user may enter the game, and reports the
 * outcome through the stored LoginCertificateCallback as enterGameSucc or enterGameFail.
 * loginCertificate stores the activity, user data and callback in singleton fields and then starts
 * a chain of private steps: an optional phone-binding prompt, the anti-addiction switch, the
 * real-name status, the visitor flag, a real-name prompt and finally a server query for
 * anti-addiction info. Each step either ends the chain with a callback or hands over to the next,
 * often from inside a dialog or network callback. A second loginCertificate call before the chain
 * ends replaces the fields that pending steps still read.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.callback.AntiCallback;
import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.LoginCertificateCallback;
import com.rallabex.sdk.base.callback.RealNameCallback;
import com.rallabex.sdk.base.callback.TimingReportCallback;
import com.rallabex.sdk.base.manager.DialogManager;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.ui.dialog.PhoneBindingDialog;
import com.rallabex.sdk.ui.dialog.TipsDialog;

/**
 * 登陆成功账号验证---防沉迷时间判断，实名弹窗...
 */
public class LoginCertificationImpl {
    private static LoginCertificationImpl instance;
    /**
     * Set on every loginCertificate call and read by each later step, including callbacks that
     * fire after a dialog closes or a request returns.
     */
    private LoginParam userInfo;
    private Activity activity;
    private LoginCertificateCallback loginCertificateCallback;

    private LoginCertificationImpl() {

    }

    //单例模式
    public static LoginCertificationImpl getInstance() {
        // Checked once without the lock and again inside it, so two threads racing here do not
        // both create an instance.
        if (instance == null) {
            synchronized (LoginCertificationImpl.class) {
                if (instance == null) {
                    instance = new LoginCertificationImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 登陆成功账号验证---防沉迷时间判断，实名弹窗...
     *
     * @param activity
     * @param userInfo
     * @param loginCallback
     */
    public void loginCertificate(Activity activity, LoginParam userInfo, LoginCertificateCallback loginCallback) {
        this.activity = activity;
        this.userInfo = userInfo;
        this.loginCertificateCallback = loginCallback;
        askPhoneBind();
    }

    /**
     * 询问是否绑定手机号
     */
    private void askPhoneBind() {
        // 手机号为空且是付费用户则弹出绑定手机
        if (TextUtils.isEmpty(userInfo.getPhone()) && userInfo.getIs_pay_user() == 1) {
            // Both ways out of the binding dialog go on to the anti-addiction check, so declining
            // to bind never blocks entry.
            PhoneBindingDialog.getInstance(activity, new DialogClickCallBack() {
                @Override
                public void onOk() {
                    LogUtil.i("绑定手机号成功");
                    checkAntiOpen();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    LogUtil.i("取消绑定手机号");
                    checkAntiOpen();
                }
            });
        } else {
            checkAntiOpen();
        }
    }

    /**
     * 是否开启防沉迷
     */
    private void checkAntiOpen() {
        //是否开启防沉迷
        boolean isOpenAnti = AntiAddictionImpl.getInstance().isOpenAntiAddiction();
        LogUtil.i("是否开启防沉迷" + isOpenAnti);
        // With anti-addiction off the chain ends here as success, skipping the real-name and
        // play-time checks.
        if (isOpenAnti) {
            //开启防沉迷
            LogUtil.i("开启防沉迷，实名状态");
            checkRealName();
        } else {
            //不开启防沉迷则直接进入游戏
            LogUtil.i("不开启防沉迷则直接进入游戏");
            loginCertificateCallback.enterGameSucc();
        }
    }

    /**
     * 查询实名状态
     */
    private void checkRealName() {
        // Only identify_status 1 counts as verified; any other value, including 0, takes the
        // unverified path.
        if (userInfo.getIdentify_status() == 1) {
            //已实名
            LogUtil.i("用户已实名");
            getUserAnitInfo();
        } else {
            //未实名
            LogUtil.i("用户未实名");
            checkVisitorAccount();
        }
    }


    /**
     * 是否游客账号登录
     */
    private void checkVisitorAccount() {
        // Visitors enter at once with no real-name prompt; the flag is matched as the string "1"
        // and must be non-null here.
        if (userInfo.getVisitor_account().equals("1")) {
            LogUtil.i("游客账号登录");
            loginCertificateCallback.enterGameSucc();
        } else {
            LogUtil.i("用户账号登录");
            askRealName();
        }
    }

    /**
     * 是否需要实名
     */
    private void askRealName() {
        // identify_ask_first, when non-empty and numeric, overrides identify_ask; a non-numeric
        // value is logged and the identify_ask value stays.
        int tempType = userInfo.getIdentify_ask();
        if (!TextUtils.isEmpty(userInfo.getIdentify_ask_first()))
            try {
                tempType = Integer.parseInt(userInfo.getIdentify_ask_first());//  identify_ask_first 比 identify_ask 优先级高
            } catch (Exception e) {
                LogUtil.e("identify_ask_first字段：" + userInfo.getIdentify_ask_first() + e.getMessage());
            }
        // Mode 2 shows the real-name dialog with isClose false, mode 3 with isClose true, and any
        // other mode lets the user in unprompted; e.g. identify_ask 1 with identify_ask_first "3"
        // gives tempType 3, so both flags are true.
        boolean isClose = tempType == 3;
        boolean isOneClose = tempType == 2 || isClose;

        if (isOneClose) {
            //需要实名
            DialogManager.getInstance().loginRealName(activity, isClose, new RealNameCallback() {
                @Override
                public void realNameSucc() {
                    getUserAnitInfo();
                }

                @Override
                public void realNameCancel() {
                    loginCertificateCallback.enterGameSucc();
                }
            });
        } else {
            //不需要实名
            loginCertificateCallback.enterGameSucc();
        }
    }

    /**
     * 获取用户防沉迷的相关信息
     */
    private void getUserAnitInfo() {
        LogUtil.i("获取用户防沉迷的相关信息...");
        // The report timer may start regardless of whether play is allowed; when play is refused,
        // the failure callback fires only after OK on the tips dialog, carrying the server's tips,
        // and a request error fails entry with the message prefixed.
        AntiAddictionImpl.getInstance().getUserAnitInfo(activity, new AntiCallback() {
            @Override
            public void onSuccess(boolean allowGame, boolean needTimer, final String tips) {

                if (needTimer) {
                    //开启防沉迷计时
                    antiTimerStart();
                }
                //是否允许再次进入游戏
                if (allowGame) {
                    loginCertificateCallback.enterGameSucc();
                } else {
                    //防沉迷弹窗
                    TipsDialog.getInstance(activity, tips, new DialogClickCallBack() {
                        @Override
                        public void onOk() {
                            loginCertificateCallback.enterGameFail(tips);
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMsg) {
                LogUtil.i("请求账号是否成年出错" + errorMsg);
                loginCertificateCallback.enterGameFail("登录游戏失败：" + errorMsg);
            }
        });
    }

    /**
     * 防沉迷的定时器开启
     */
    private void antiTimerStart() {

        // On each tick of TimerManager's report timer, AntiAddictionImpl refreshes the user status
        // using the activity stored at login.
        TimerManager.getInstance().startTimingReport(new TimingReportCallback() {
            @Override
            public void timingReportCallback() {
                AntiAddictionImpl.getInstance().updateUserStatus(activity);
            }
        });
    }
}
