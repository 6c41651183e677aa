/*
 * Runs the phone-number and password login screen on the shared account-login layout. initData
 * fills in the first stored phone and the password saved under that phone. The arrow icon opens a
 * dropdown of stored phones, and picking one refills both fields the same way. The eye icon
 * toggles password masking. Entering the game sends the phone and password to the server; on
 * success it saves the phone with type "0" into history and passes the response to LoginImpl. The
 * remaining links switch views through LoginViewManager.
 */
package com.rallabex.sdk.ui.fragment;

import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.AccountPopView;

import java.util.List;

/**
 * 手机号密码登录页面
 */
public class WanPhoneLoginFragment extends WanBaseFragment implements View.OnClickListener {
    /**
     * Flipped on each eye-icon click; false matches the masked input type set in initView.
     */
    private boolean passwordVisible = false;//密码初始状态不可见
    private EditText editPhone;//手机号编辑框
    private EditText editPassword;//密码编辑框
    private ImageView imgPhoneRight;//手机号右侧图标
    private ImageView imgPasswordRight;//密码显隐图标
    /**
     * Created on the first dropdown request and reused; setData is called only at that point.
     */
    private AccountPopView accountPopView;
    private TextView tvLoginByVerificationCode;
    private TextView tvForgetPassword;
    private TextView tvEnterGame;
    private TextView tvRegisterQuickly;
    private TextView tvLoginByAccount;

    @Override
    public String setLayoutName() {
        // The same layout as the password-reset screen, with its views given login roles here.
        return "wan_fragment_account_login";
    }

    @Override
    public void initView() {
        setTitle(getResString("wan_str_login_by_phone"));
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());
        LinearLayout accountView = getViewByName("wan_view_account_input");
        ImageView imgPhoneLeft = accountView.findViewById(getViewId("wan_img_edit_left"));
        editPhone = accountView.findViewById(getViewId("wan_edit_common"));
        imgPhoneRight = accountView.findViewById(getViewId("wan_img_edit_right"));
        imgPhoneLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));
        editPhone.setHint(getResString("wan_str_hint_input_phone_number"));
        imgPhoneRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_bottom"));

        LinearLayout passwordView = getViewByName("wan_view_password_input");
        ImageView imgPasswordLeft = passwordView.findViewById(getViewId("wan_img_edit_left"));
        editPassword = passwordView.findViewById(getViewId("wan_edit_common"));
        imgPasswordRight = passwordView.findViewById(getViewId("wan_img_edit_right"));
        imgPasswordLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_lock"));
        editPassword.setHint(getResString("wan_str_hint_input_password"));
        // The field starts masked, which matches passwordVisible being false.
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_invisible"));

        //验证码登录
        tvLoginByVerificationCode = getViewByName("wan_tv_account_left_tips");
        // Here the left tips label is a clickable link to code login, unlike on the reset screen.
        tvForgetPassword = getViewByName("wan_tv_account_forget_password");
        tvEnterGame = getViewByName("wan_tv_theme_big_btn");
        tvRegisterQuickly = getViewByName("wan_tv_common_btn_left");
        tvLoginByAccount = getViewByName("wan_tv_common_btn_right");

        tvLoginByVerificationCode.setText(getResString("wan_str_login_by_verification_code"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByVerificationCode, ResourceUtil.getResDraw("wan_icon_small_phone"));
        tvForgetPassword.setText(getResString("wan_str_forget_password"));
        tvEnterGame.setText(getResString("wan_str_inter_game"));
        tvRegisterQuickly.setText(getResString("wan_str_register_quickly"));
        tvLoginByAccount.setText(getResString("wan_str_login_by_account"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByAccount, ResourceUtil.getResDraw("wan_icon_small_account"));

        tvForgetPassword.setOnClickListener(this);
        tvEnterGame.setOnClickListener(this);
        tvRegisterQuickly.setOnClickListener(this);
        tvLoginByAccount.setOnClickListener(this);
        imgPasswordRight.setOnClickListener(this);
        imgPhoneRight.setOnClickListener(this);
        tvLoginByVerificationCode.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Filling in the fields needs editPhone and editPassword, which are set up in initView.
        getHistoryAccount();
    }

    private void getHistoryAccount() {
        // Only the first stored phone is used; a null or empty list leaves both fields blank.
        List<String> dataList = HistoryAccountImpl.getInstance().getPhoneList();
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        setAccount(dataList.get(0));
    }

    private void setAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        editPhone.setText(account);
        editPhone.setSelection(account.length());
        // The password is stored in SpUtil under the phone string itself; the "" default gives an
        // empty field when nothing is saved.
        String password = (String) SpUtil.get(account, "");
        editPassword.setText(password);
        // The cursor is moved only for a non-empty password; with empty text it already sits at
        // position 0.
        if (!TextUtils.isEmpty(password)) {
            editPassword.setSelection(password.length());
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by reference rather than by id.
        if (v == imgPasswordRight) {
            passwordVisible = !passwordVisible;
            setPasswordVisible(passwordVisible);
        } else if (v == imgPhoneRight) {
            showAccountList();
        } else if (v == tvEnterGame) {
            enterGame();
        } else if (v == tvForgetPassword) {
            forgetPassword();
        } else if (v == tvLoginByAccount) {
            accountLogin();
        } else if (v == tvLoginByVerificationCode) {
            verificationCodeLogin();
        } else if (v == tvRegisterQuickly) {
            quickRegister();
        }
    }

    /**
     * 快速注册
     */
    private void quickRegister() {
        // Tells the register screen it was opened from phone login.
        LoginViewManager.getInstance().showQuickRegister(WanQuickRegisterFragment.TYPE_PHONE);
    }

    /**
     * 点击进入游戏
     */
    private void enterGame() {
        final String phone = editPhone.getText().toString();
        final String password = editPassword.getText().toString();
        // Phone and password are final so the callback can save them into history after success.
        WanRequestHelper.loginByPhonePassword(getActivity(), phone, password, new HttpCallback() {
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
                //保存登录用户
                HistoryAccountImpl.getInstance().addNewPhone(phone, password, "0");
                // History is written before the raw response is handed to LoginImpl.
                LoginImpl.getInstance().wanLoginSuccess(data);
            }

            @Override
            public void onHttpError(String error) {
                ToastUtil.showShort(error);
            }
        });
    }

    /**
     * 打开账号登录
     */
    private void accountLogin() {
        LoginViewManager.getInstance().showAccountLogin(false);
    }

    /**
     * 验证码登录
     */
    private void verificationCodeLogin() {
        LoginViewManager.getInstance().showPhoneCodeLogin();
    }

    /**
     * 找回密码
     */
    private void forgetPassword() {
        // TYPE_PHONE makes the reset screen return to phone login when the user goes back.
        LoginViewManager.getInstance().showPasswordFindBack(WanPasswordGetBackFragment.TYPE_PHONE);
    }

    /**
     * 设置密码可见不可见
     */
    private void setPasswordVisible(boolean visible) {
        if (visible) {
            imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_visible"));
            // Both the transformation and the input type are switched so the display and the
            // keyboard variant match.
            editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_invisible"));
            editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        //设置光标在最后
        editPassword.setSelection(editPassword.getText().toString().length());
    }

    private void showAccountList() {
        // The list is read on every open, but it reaches the popup only when the popup is first
        // built.
        List<String> dataList = HistoryAccountImpl.getInstance().getPhoneList();
        if (accountPopView == null) {
            accountPopView = new AccountPopView(getActivity());
            // The width is copied from the password field on first open; the height is fixed at
            // 300 pixels.
            accountPopView.setWidth(editPassword.getWidth());
            accountPopView.setHeight(300);
            accountPopView.setData(dataList);
            accountPopView.setOnItemClickListener(new AccountPopView.OnItemClickListener() {
                @Override
                public void onItemClick(String account) {
                    if (TextUtils.isEmpty(account)) {
                        return;
                    }
                    setAccount(account);
                }
            });
            accountPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Puts back the down arrow, pairing with the up arrow set when the list is
                    // shown.
                    imgPhoneRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_bottom"));
                }
            });
        }

        // The popup appears only when there are stored phones; with empty history the arrow
        // changes nothing.
        if (dataList != null && dataList.size() > 0) {
            accountPopView.showAsDropDown(editPhone);
            imgPhoneRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_top"));
        }
    }
}
