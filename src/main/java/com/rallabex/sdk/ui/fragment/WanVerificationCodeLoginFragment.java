/*
 * Phone verification-code login, built on the account-login layout: the password block is hidden
 * and a code block is shown. The get-code button requests a code for the typed phone number and,
 * only on success, starts a 60-second countdown that keeps the button disabled. Enter game uses
 * the same force_read agreement gate as quick register, then loginByPhoneCode posts the phone
 * number and code; success records the phone in history and passes the response to LoginImpl.
 * onDestroy cancels the countdown and drops it.
 */
package com.rallabex.sdk.ui.fragment;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.dialog.AgreementDialog;
import com.rallabex.sdk.ui.dialog.WebDialog;

public class WanVerificationCodeLoginFragment extends WanBaseFragment implements View.OnClickListener {
    private EditText editPhone;
    private EditText editVerificationCode;
    private TextView tvGetVerificationCode;
    private TextView tvEnterGame;
    private TextView tvRegisterQuickly;
    private TextView tvLoginByPassWord;
    private TextView tvLoginByAccount;
    private TextView tvAgreement;
    private ImageView imgAgreementAccept;
    /**
     * Starts true. The tick image toggles it, and the AgreementDialog buttons overwrite it when
     * force_read is "1".
     */
    private boolean agreementAccept = true;

    private WebDialog agreementDialog;

    @Override
    public String setLayoutName() {
        return "wan_fragment_account_login";
    }

    @Override
    public void initView() {
        setTitle(getResString("wan_str_login_by_phone"));
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());

        LinearLayout viewAccountInput = getViewByName("wan_view_account_input");

        ImageView imgPhoneLeft = viewAccountInput.findViewById(getViewId("wan_img_edit_left"));
        imgPhoneLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));
        editPhone = viewAccountInput.findViewById(getViewId("wan_edit_common"));
        editPhone.setHint(getResString("wan_str_hint_input_phone_number"));
        // The phone field gets a Done action because the next input is the code block.
        editPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);

        LinearLayout viewPasswordInput = getViewByName("wan_view_password_input");
        // Code login has no password input, so the shared password block is removed from the
        // layout.
        viewPasswordInput.setVisibility(View.GONE);

        LinearLayout viewVerificationCodeInput = getViewByName("wan_view_verification_code_input");
        viewVerificationCodeInput.setVisibility(View.VISIBLE);
        ImageView imgVerificationCodeLeft = viewVerificationCodeInput.findViewById(getViewId("wan_img_edit_left"));
        imgVerificationCodeLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_key"));
        editVerificationCode = viewVerificationCodeInput.findViewById(getViewId("wan_edit_common"));
        editVerificationCode.setHint(getResString("wan_str_hint_input_verification_code"));

        // The tips text view is repurposed as a link to phone password login.
        tvLoginByPassWord = getViewByName("wan_tv_account_left_tips");
        tvLoginByPassWord.setText(getResString("wan_str_login_by_phone_password"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByPassWord, ResourceUtil.getResDraw("wan_icon_small_lock"));

        tvGetVerificationCode = getViewByName("wan_tv_get_verification_code");
        tvGetVerificationCode.setText(getResString("wan_str_get_verification_code"));


        tvEnterGame = getViewByName("wan_tv_theme_big_btn");
        tvEnterGame.setText(getResString("wan_str_inter_game"));
        tvRegisterQuickly = getViewByName("wan_tv_common_btn_left");
        tvRegisterQuickly.setText(getResString("wan_str_register_quickly"));
        tvLoginByAccount = getViewByName("wan_tv_common_btn_right");
        tvLoginByAccount.setText(getResString("wan_str_login_by_account"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByAccount, ResourceUtil.getResDraw("wan_icon_small_account"));

        LinearLayout lyAgreementCommon = getViewByName("wan_ly_agreement_common");
        imgAgreementAccept = getViewByName("wan_tv_agreement_accept");
        tvAgreement = getViewByName("wan_tv_agreement_user");
        // Unlike quick register, the tick-box row stays visible here even when force_read is "1"
        // and the dialog also asks for consent.
        lyAgreementCommon.setVisibility(View.VISIBLE);

        tvGetVerificationCode.setOnClickListener(this);
        tvEnterGame.setOnClickListener(this);
        tvRegisterQuickly.setOnClickListener(this);
        tvLoginByAccount.setOnClickListener(this);
        imgAgreementAccept.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvLoginByPassWord.setOnClickListener(this);
    }

    /**
     * Nothing to preload; every request starts from a button tap.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v == imgAgreementAccept) {
            agreementAccept = !agreementAccept;
            setAgreementAccept(agreementAccept);
        } else if (v == tvAgreement) {
            showAgreementDetail();
        } else if (v == tvEnterGame) {
            enterGame();
        } else if (v == tvGetVerificationCode) {
            getVerificationCode();
        } else if (v == tvLoginByAccount) {
            accountLogin();
        } else if (v == tvLoginByPassWord) {
            phonePasswordLogin();
        } else if (v == tvRegisterQuickly) {
            quickRegister();
        }
    }

    private void quickRegister(){
        // Passes TYPE_PHONE_CODE so the quick-register return button comes back to this screen.
        LoginViewManager.getInstance().showQuickRegister(WanQuickRegisterFragment.TYPE_PHONE_CODE);
    }

    private void enterGame() {
        // Both dialog buttons continue to loginByPhoneCode. Cancel sets the flag to false, so that
        // call stops at its toast.
        if (InitImpl.getInstance().getInitParam().getForce_read().equals("1")) {
            String agreement_url = InitImpl.getInstance().getInitParam().agreement_url;
            AgreementDialog.getInstance(activity, agreement_url, new DialogClickCallBack() {
                @Override
                public void onOk() {
                    agreementAccept = true;
                    loginByPhoneCode();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    agreementAccept = false;
                    loginByPhoneCode();
                }
            });
        } else {
            loginByPhoneCode();
        }
    }

    private void loginByPhoneCode() {

        // The only check before the request; the phone number and code are sent as typed.
        if (!agreementAccept) {
            ToastUtil.showShort("未同意用户协议");
            return;
        }

        final String phone = editPhone.getText().toString();
        final String verificationCode = editVerificationCode.getText().toString();

        WanRequestHelper.loginByPhoneCode(getActivity(), phone, verificationCode, new HttpCallback() {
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
            public void onHttpSuccess(String returnData) {
                // Only the phone number is recorded, with an empty string in the password slot
                // because none was entered.
                HistoryAccountImpl.getInstance().addNewPhone(phone, "", "0");
                LoginImpl.getInstance().wanLoginSuccess(returnData);
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    private void accountLogin() {
        LoginViewManager.getInstance().showAccountLogin(false);
    }

    private void phonePasswordLogin() {
        LoginViewManager.getInstance().showPhoneLogin();
    }

    private void setAgreementAccept(boolean accept) {
        int resId = accept ? ResourceUtil.getResMipmap("wan_icon_pick") : ResourceUtil.getResMipmap("wan_icon_unpick");
        imgAgreementAccept.setBackgroundResource(resId);
    }

    private void showAgreementDetail() {
        if (agreementDialog == null) {
            agreementDialog = WebDialog.getFullScreenDialog(getActivity(), InitImpl.getInstance().getInitParam().agreement_url, "用户协议");
        } else {
            agreementDialog.show();
        }
    }


    /**
     * Created on the first successful code request and reused after that; set back to null in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * 60 000 ms in total, with a tick every 1 000 ms.
     */
    private final long TOTAL_TIME = 60 * 1000;// 计时器总时间
    private final long CHANGE_TIME = 1000;// 计时器改变时间间隔

    private void getVerificationCode() {
        String phone = editPhone.getText().toString();
        // A failed request never reaches setTimer, so the button stays enabled for another try.
        WanRequestHelper.getPhoneCodeToLogin(getActivity(), phone, new HttpCallback() {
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
            public void onHttpSuccess(String returnData) {
                ToastUtil.showShort("验证码发送成功，请注意查收！");
                setTimer();
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    private void setTimer() {
        // 倒计时
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(TOTAL_TIME, CHANGE_TIME) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: a first tick at 59 990 ms gives round(59.99) = 60, minus 1, so the
                    // button shows 59s. The shown count is always one below the rounded remaining
                    // seconds.
                    long time = Math.round((double) millisUntilFinished / 1000) - 1;
                    tvGetVerificationCode.setText("重新发送" + "(" + time + "s)");
                    // Disabled and greyed on every tick and enabled again only in onFinish, so no
                    // new code can be requested during the countdown.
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
        // Cancelling before start makes a repeat request restart the countdown from the full 60
        // seconds.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops later ticks from writing to this fragment's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
