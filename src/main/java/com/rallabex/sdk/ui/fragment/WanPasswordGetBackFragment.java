/*
 * Runs a password-reset screen: the user enters a phone number, asks the server for a verification
 * code, types a new password and the code, and submits them. A code request that succeeds starts a
 * 60-second countdown that keeps the resend button disabled. A successful reset that returns a
 * username saves the account and the phone, each with the new password, into history and sets
 * isRest. backToLogin then uses isRest and the type given through setType to choose the login view
 * to go back to. onDestroy cancels and drops the timer.
 */
package com.rallabex.sdk.ui.fragment;

import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

/**
 * Reuses the shared account-login layout and gives its inputs and buttons new roles for resetting
 * a password.
 */
public class WanPasswordGetBackFragment extends WanBaseFragment implements View.OnClickListener {
    /**
     * Values passed to setType; backToLogin compares only against TYPE_ACCOUNT.
     */
    public static final String TYPE_PHONE = "TYPE_PHONE";
    public static final String TYPE_ACCOUNT = "TYPE_ACCOUNT";
    private TextView tvGetVerificationCode;
    private TextView tvBackToLogin;
    private TextView tvQQInfo;
    private TextView tvResetPassword;
    private EditText editPhone;
    private EditText editPassword;
    private EditText editVerificationCode;
    /**
     * Stays null until setType is called; null or any value other than TYPE_ACCOUNT sends the user
     * back to phone login.
     */
    private String type;
    /**
     * Created on the first successful code request, reused after that, and cleared in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set true only when the reset response has a non-empty username; backToLogin reads it and
     * clears it again.
     */
    private boolean isRest = false;

    //1分钟
    private final long TOTAL_TIME = 60000;
    /**
     * Tick interval; with TOTAL_TIME this gives about 60 ticks per countdown.
     */
    private final long CHANGE_TIME = 1000;

    @Override
    public String setLayoutName() {
        // This is the same layout WanPhoneLoginFragment uses, so every view is looked up by its
        // resource name.
        return "wan_fragment_account_login";
    }

    /**
     * Needs to be called before the user goes back to login, because backToLogin reads the value
     * at that moment.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void initView() {
        setTitle(getResString("wan_str_password_get_back"));
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());
        String tips = "若账号未绑定手机，请联系客服";
        // The account input row is reused for the phone number, with a numeric keyboard and a done
        // action.
        LinearLayout accountView = getViewByName("wan_view_account_input");
        ImageView imgPhoneLeft = accountView.findViewById(getViewId("wan_img_edit_left"));
        editPhone = accountView.findViewById(getViewId("wan_edit_common"));
        TextView tvLeftTips = getViewByName("wan_tv_account_left_tips");
        imgPhoneLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));
        editPhone.setHint(getResString("wan_str_hint_input_phone_number"));
        editPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // On this screen the left tips label is plain coloured guidance text with no click
        // handler.
        tvLeftTips.setText(tips);
        tvLeftTips.setTextColor(getResources().getColor(ResourceUtil.getResCol("wan_color_origin")));

        LinearLayout passwordView = getViewByName("wan_view_password_input");
        ImageView imgPasswordLeft = passwordView.findViewById(getViewId("wan_img_edit_left"));
        editPassword = passwordView.findViewById(getViewId("wan_edit_common"));
        imgPasswordLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_lock"));
        editPassword.setHint("请输入新密码");

        LinearLayout vefificationCodeView = getViewByName("wan_view_verification_code_input");
        // Shown explicitly so the code row is visible on this screen whatever state the layout
        // gives it.
        vefificationCodeView.setVisibility(View.VISIBLE);
        ImageView imgVerificationLeft = vefificationCodeView.findViewById(getViewId("wan_img_edit_left"));
        editVerificationCode = vefificationCodeView.findViewById(getViewId("wan_edit_common"));
        imgVerificationLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_key"));
        editVerificationCode.setHint(getResString("wan_str_hint_input_verification_code"));

        tvGetVerificationCode = getViewByName("wan_tv_get_verification_code");
        tvGetVerificationCode.setText(getResString("wan_str_get_verification_code"));

        tvResetPassword = getViewByName("wan_tv_theme_big_btn");
        tvResetPassword.setText(getResString("wan_str_password_reset"));

        tvBackToLogin = getViewByName("wan_tv_common_btn_left");
        tvBackToLogin.setText(getResString("wan_str_return_login"));
        CommonUtils.setTextViewDrawableLeft(tvBackToLogin, ResourceUtil.getResDraw("wan_icon_small_back"));

        // The right-hand button shows the service QQ number, read from the init params when the
        // view is built.
        tvQQInfo = getViewByName("wan_tv_common_btn_right");
        tvQQInfo.setTextColor(getResources().getColor(ResourceUtil.getResCol("wan_color_blue")));
        String serviceQQ = InitImpl.getInstance().getInitParam().getPlatform_service_qq();
        tvQQInfo.setText("客服QQ:" + serviceQQ);
        CommonUtils.setTextViewDrawableLeft(tvQQInfo, ResourceUtil.getResDraw("wan_icon_small_qq"));

        tvGetVerificationCode.setOnClickListener(this);
        tvResetPassword.setOnClickListener(this);
        tvBackToLogin.setOnClickListener(this);
        tvQQInfo.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Dispatch matches on view ids, so each of the four clickable views needs a distinct id in
        // the layout.
        int id = v.getId();
        if (id == tvResetPassword.getId()) {
            resetPassword();
        } else if (id == tvGetVerificationCode.getId()) {
            getVerificationCode();
        } else if (id == tvQQInfo.getId()) {
            openServiceQQ();
        } else if (id == tvBackToLogin.getId()) {
            backToLogin();
        }
    }

    /**
     * 回到登录
     */
    private void backToLogin() {
        // With no braces, the inner if/else belongs to the TYPE_ACCOUNT test and the outer else
        // covers every other type; for example, TYPE_PHONE with isRest false ends in
        // showPhoneLogin.
        if (TYPE_ACCOUNT.equals(type))
            if (isRest) {
                LoginViewManager.getInstance().updateAndBackAccountLogin();
                // Cleared after the refreshing return, so a later return without a new reset uses
                // the plain show call.
                isRest = false;
            } else {
                LoginViewManager.getInstance().showAccountLogin(false);
            }
        else {
            if (isRest) {
                LoginViewManager.getInstance().updateAndBackPhoneLogin();
                isRest = false;
            } else {
                LoginViewManager.getInstance().showPhoneLogin();
            }
        }
    }

    /**
     * 通过手机重置密码
     */
    private void resetPassword() {
        // The inputs go to the server exactly as typed; any rejection comes back through
        // onHttpError as a toast.
        final String phone = editPhone.getText().toString();
        // Final so the callback can save the new password into history.
        final String password = editPassword.getText().toString();
        final String veriCode = editVerificationCode.getText().toString();
        WanRequestHelper.resetPassWord(getActivity(), phone, veriCode, password, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("重置密码...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String data) {
                // If username is missing or empty, nothing is saved and isRest stays false, but
                // the success toast and the return still happen.
                String username = JsonUtils.getStringValue(data, "username");
                if (!TextUtils.isEmpty(username)) {
                    // Looks up the stored account type under the ACCOUNT_TYPE_VISITOR prefix plus
                    // the username, falling back to "0" when nothing is stored.
                    String accountType = (String) SpUtil.get(HistoryAccountImpl.ACCOUNT_TYPE_VISITOR + username, "0");
                    HistoryAccountImpl.getInstance().addNewAccount(username, password, accountType);
                    HistoryAccountImpl.getInstance().addNewPhone(phone, password, accountType);
                    isRest = true;
                }
                ToastUtil.showShort("密码重置成功，请重新登录！");
                // Runs on every success and after isRest is set, so the refreshing return is
                // chosen only when a username came back.
                backToLogin();
            }

            @Override
            public void onHttpError(String error) {
                ToastUtil.showShort(error);
            }
        });
    }

    /**
     * 打开qq
     */
    private void openServiceQQ() {
        // Reads the number again at click time instead of taking it from the label text.
        String qq = InitImpl.getInstance().getInitParam().getPlatform_service_qq();
        CommonUtils.openQQ(getActivity(), qq);
    }

    private void getVerificationCode() {
        String phone = editPhone.getText().toString();
        WanRequestHelper.getPhoneCodeToResetPassWord(getActivity(), phone, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("获取验证码...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String msg) {
                ToastUtil.showShort("验证码发送成功，请注意查收！");
                // The countdown starts only after the server confirms the send, so a failed
                // request leaves the button usable.
                setTimer();
            }

            @Override
            public void onHttpError(String error) {
                ToastUtil.showShort(error);
            }
        });
    }

    private void setTimer() {
        // Built once and then restarted on each later successful request.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(TOTAL_TIME, CHANGE_TIME) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: the first tick near 60000 ms gives round(60.0)-1 = 59, and a tick
                    // with about 1000 ms left gives round(1.0)-1 = 0, so the label counts from 59
                    // down to 0.
                    long second = Math.round(millisUntilFinished / 1000.0) - 1;
                    tvGetVerificationCode.setText("重新发送" + "(" + second + "s)");
                    // Disabled again on every tick; only onFinish enables it.
                    tvGetVerificationCode.setEnabled(false);
                    tvGetVerificationCode.setBackgroundResource(ResourceUtil.getResDraw("wan_shape_corners_gray"));
                }

                @Override
                public void onFinish() {
                    tvGetVerificationCode.setText(getResString("wan_str_get_verification_code"));
                    tvGetVerificationCode.setEnabled(true);
                    tvGetVerificationCode.setBackgroundResource(ResourceUtil.getResDraw("wan_shape_gradient"));
                }
            };
        }
        // Cancelling before starting means a restart replaces a countdown that is still running
        // instead of overlapping it.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching the views after the fragment is destroyed, and
        // setting it to null lets setTimer build a fresh timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
