/*
 * Shows a returning player's last account and logs in automatically after a five-second countdown,
 * unless the player taps first. initData picks the account or phone history according to
 * LoginImpl's login type and labels the first entry as user or visitor, then starts the
 * CountDownTimer. The timer's onFinish and the enter button both call enterGame; the switch button
 * and a failed login both open the account-switch screen. Any tap cancels the countdown, and
 * onDestroy releases it.
 */
package com.rallabex.sdk.ui.fragment;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

import java.util.List;

/**
 * 用途：自动登录 界面
 */
public class WanAutoLoginFragment extends WanBaseFragment implements View.OnClickListener {
    private TextView tvAccount;
    private TextView tvEnterGame;
    private TextView tvSwitchAccount;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length and tick interval, both in milliseconds.
     */
    private final long TOTAL_TIME = 5000;//总时间
    private final long CHANGE_TIME = 1000;//状态改变时间 时间间距
    private ImageView imgUserAvatar;

    @Override
    public void initView() {
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());
        tvAccount = getViewByName("wan_tv_account_left_tips");
        tvEnterGame = getViewByName("wan_tv_theme_big_btn");
        tvSwitchAccount = getViewByName("wan_tv_common_btn_left");
        imgUserAvatar = getViewByName("wan_img_user_avatar");
        //加载用户头像
        CommonUtils.loadAvatarImage(imgUserAvatar);

        tvEnterGame.setOnClickListener(this);
        tvSwitchAccount.setOnClickListener(this);
    }

    @Override
    public void initData() {
        List<String> histories = null;
        // 1：账号登录，2/3：手机号列表
        switch (LoginImpl.getInstance().getLoginType()) {
            case 1:
                histories = HistoryAccountImpl.getInstance().getAccountList();
                break;
            case 2:
            case 3:
                histories = HistoryAccountImpl.getInstance().getPhoneList();
                break;
        }
        String account = "";
        if (histories != null && histories.size() > 0) {
            account = histories.get(0);
        }
        initAccountType(account);
        //倒计时
        setTimer();
    }

    /**
     * Unlike the account screen, the prefix has no space after it, and the span from 0 to 2 still
     * colours only the two label characters.
     */
    private void initAccountType(String account) {
        // The stored type defaults to "0", so an account with no record is shown as 用户.
        String accountType = (String) SpUtil.get(HistoryAccountImpl.ACCOUNT_TYPE_VISITOR + account, "0");
        String prefix = "";
        int color;
        if ("0".equals(accountType)) {
            prefix = "用户";
            color = Color.parseColor("#DB5138");
        } else {
            prefix = "游客";
            color = Color.parseColor("#F4AE2C");
        }
        SpannableString spannableString = new SpannableString(prefix + account);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundColorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAccount.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        if (v == tvEnterGame) {
            enterGame();
        } else if (v == tvSwitchAccount) {
            switchAccount();
        }
        // Runs after either button, so any tap also stops the automatic login from firing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void switchAccount() {
        LoginViewManager.getInstance().showSwitchAccount();
    }

    private void enterGame() {
        WanRequestHelper.loginByAuto(getActivity(), new HttpCallback() {

            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("正在登录...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String data) {
                autoLoginSucc(data);
                // The timer is dropped on success, so a pending onFinish cannot start a second
                // login.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort("自动登录失败：" + msg);
                //自动登录失败，直接切换到登录界面
                switchAccount();
            }
        });
    }

    private void autoLoginSucc(String data) {
        LoginParam loginParam = JsonUtils.jsonToClass(data, LoginParam.class);
        LoginImpl.getInstance().wanLoginSuccess(data);
    }

    private void setTimer() {
        if (countDownTimer == null) {
            // Built once and reused; cancelling before start restarts the full five seconds if
            // setTimer runs again.
            countDownTimer = new CountDownTimer(TOTAL_TIME, CHANGE_TIME) {
                @Override
                public void onTick(long millisUntilFinished) {
                    //millisUntilFinished 离onFinish需要的时间
                    long time = Math.round((double) millisUntilFinished / 1000);
                    // The seconds are rounded, then one is subtracted: the first tick at about
                    // 4990 ms rounds to 5 and shows "4s", and onFinish writes "0s".
                    tvEnterGame.setText("进入游戏(" + (time-1) + "s)");
                }

                @Override
                public void onFinish() {
                    tvEnterGame.setText("进入游戏(0s)");
                    enterGame();
                }
            };
        }
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled here so it cannot call enterGame or touch the views after the
        // fragment is gone.
        super.onDestroy();
        //释放定时器
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public String setLayoutName() {
        return "wan_fragment_auto_login";
    }
}
