/*
 * Shows the account-and-password login screen, fills it from stored history, and sends the typed
 * credentials to the server. initView wires the widgets, and initData fills in the first history
 * account with its saved password. onClick routes each tap to a password-visibility toggle, a
 * history dropdown, the login request, or another screen through LoginViewManager. A successful
 * login records the account and a visitor flag in HistoryAccountImpl before the raw response goes
 * to LoginImpl. While the dropdown is open, the account field carries a coloured "用户 " or "游客 "
 * prefix that setEditAccountType adds and later strips.
 */
package com.rallabex.sdk.ui.fragment;

import android.graphics.Color;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.AccountPopView;

import java.util.List;

/**
 * 用途：账号登录
 */
public class WanAccountLoginFragment extends WanBaseFragment implements View.OnClickListener {

    private EditText editAccount;
    private ImageView imgAccountRight;
    private EditText editPassword;
    private ImageView imgPasswordRight;
    private TextView tvForgetPassword;
    private TextView tvEnterGame;

    private TextView tvRegisterQuickly;
    private TextView tvLoginByPhone;
    /**
     * Tracks the eye-icon state; it starts as hidden to match the masked input type set in
     * initView.
     */
    private boolean passwordVisible = false;

    /**
     * Created on the first dropdown request and reused afterwards.
     */
    private AccountPopView accountPopView;
    private TextView tvBackToVisitor;
    /**
     * Read only in initView, so setBackVisitor must be called before the fragment's view is
     * created for the return button to be set up.
     */
    private boolean isBackVisitor = false;//返回游客登录

    public void setBackVisitor(boolean backVisitor) {
        isBackVisitor = backVisitor;
    }

    @Override
    public void initView() {
        setTitle(getResString("wan_str_login_by_account"));
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());
        //账号输入框
        LinearLayout accountInputLayout = getViewByName("wan_view_account_input");
        // Both input rows reuse the same child ids, so each child is looked up inside its own
        // container instead of from the root view.
        ImageView imgAccountLeft = accountInputLayout.findViewById(getViewId("wan_img_edit_left"));
        editAccount = accountInputLayout.findViewById(getViewId("wan_edit_common"));
        imgAccountRight = accountInputLayout.findViewById(getViewId("wan_img_edit_right"));

        imgAccountLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));
        editAccount.setHint(getResString("wan_str_hint_input_account"));
        imgAccountRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_bottom"));

        //注册按钮
        tvRegisterQuickly = getViewByName("wan_tv_common_btn_left");
        //密码输入框
        LinearLayout passwordInputLayout = getViewByName("wan_view_password_input");
        ImageView imgPasswordLeft = passwordInputLayout.findViewById(getViewId("wan_img_edit_left"));
        editPassword = passwordInputLayout.findViewById(getViewId("wan_edit_common"));
        imgPasswordRight = passwordInputLayout.findViewById(getViewId("wan_img_edit_right"));
        imgPasswordLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_lock"));
        editPassword.setHint(getResString("wan_str_hint_input_password"));
        // Starts masked, consistent with passwordVisible being false and the closed-eye icon.
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_invisible"));


        //忘记密码
        tvForgetPassword = getViewByName("wan_tv_account_forget_password");
        //进入游戏
        tvEnterGame = getViewByName("wan_tv_theme_big_btn");
        //注册按钮
        tvRegisterQuickly = getViewByName("wan_tv_common_btn_left");
        //手机登录
        tvLoginByPhone = getViewByName("wan_tv_common_btn_right");
        //返回游客登录
        tvBackToVisitor = getViewByName("wan_tv_right");

        tvForgetPassword.setText(getResString("wan_str_forget_password_or_account"));
        tvEnterGame.setText(getResString("wan_str_inter_game"));
        tvRegisterQuickly.setText(getResString("wan_str_register_quickly"));
        tvLoginByPhone.setText(getResString("wan_str_login_by_phone"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByPhone, ResourceUtil.getResDraw("wan_icon_small_phone"));

        // When the flag is off, the return button keeps whatever the layout gives it, but it still
        // gets a click listener below.
        if (isBackVisitor) {
            //返回游客登录按钮
            tvBackToVisitor.setVisibility(View.VISIBLE);
            tvBackToVisitor.setText(getResString("wan_str_return"));
            CommonUtils.setTextViewDrawableLeft(tvBackToVisitor, ResourceUtil.getResDraw("wan_icon_small_back"));
        }

        tvForgetPassword.setOnClickListener(this);
        tvEnterGame.setOnClickListener(this);
        tvRegisterQuickly.setOnClickListener(this);
        tvLoginByPhone.setOnClickListener(this);
        imgPasswordRight.setOnClickListener(this);
        imgAccountRight.setOnClickListener(this);
        tvBackToVisitor.setOnClickListener(this);
    }

    @Override
    public void initData() {
        getHistoryAccount();
    }

    /**
     * Fills in only the first history entry; a null or empty list leaves both fields blank.
     */
    private void getHistoryAccount() {
        List<String> historyAccountList = HistoryAccountImpl.getInstance().getAccountList();
        if (historyAccountList == null || historyAccountList.size() == 0) {
            return;
        }
        LogUtil.i("HistoryAccount" + historyAccountList.get(0));
        setAccount(historyAccountList.get(0));
    }

    private void setAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        //设置当前选择的用户名
        editAccount.setText(account);
        editAccount.setSelection(account.length());
        // Saved passwords are read from SpUtil under the account name itself, with "" when none is
        // stored; the cursor is moved only when there is text.
        String password = (String) SpUtil.get(account, "");
        editPassword.setText(password);
        if (!TextUtils.isEmpty(password)) {
            editPassword.setSelection(password.length());
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so each branch corresponds to one listener set in
        // initView.
        if (v == imgPasswordRight) {
            //密码是否可见
            passwordVisible = !passwordVisible;
            setPasswordVisible(passwordVisible);
        } else if (v == imgAccountRight) {
            //显示历史账号列表
            showAccountList();
        } else if (v == tvEnterGame) {
            //进入游戏
            enterGame();
        } else if (v == tvForgetPassword) {
            //忘记密码
            forgetPassword();
        } else if (v == tvLoginByPhone) {
            //手机登录
            phoneLogin();
        } else if (v == tvRegisterQuickly) {
            //快速注册
            quickRegister();
        } else if (v == tvBackToVisitor) {
            //返回游客登录
            LoginViewManager.getInstance().showVisitorLogin();
        }
    }

    private void quickRegister() {
        LoginViewManager.getInstance().showQuickRegister(WanQuickRegisterFragment.TYPE_ACCOUNT);
    }

    /**
     * Account and password go to the request exactly as typed. The loading dialog follows the
     * request's start and end callbacks, and an error only shows a toast, so the player stays on
     * this screen.
     */
    private void enterGame() {
        //进入游戏
        final String account = editAccount.getText().toString();
        final String password = editPassword.getText().toString();
        WanRequestHelper.loginByAccount(getActivity(), account, password, new HttpCallback() {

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
                loginSucc(account, password, data);
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    private void loginSucc(String account, String password, String data) {
        //登录成功,将用户账号放到历史账号中
        LoginParam loginParam = JsonUtils.jsonToClass(data, LoginParam.class);
        // "1".equals is false for an absent field, so anything other than "1" is stored as "0".
        // This flag later picks the 游客 or 用户 prefix.
        if ("1".equals(loginParam.getVisitor_account())) {
            //游客账号
            HistoryAccountImpl.getInstance().addNewAccount(account, password, "1");
        } else {
            HistoryAccountImpl.getInstance().addNewAccount(account, password, "0");
        }
        // History is updated before LoginImpl receives the full response string.
        LoginImpl.getInstance().wanLoginSuccess(data);
    }

    private void phoneLogin() {
        LoginViewManager.getInstance().showPhoneLogin();
    }

    private void forgetPassword() {
        LoginViewManager.getInstance().showPasswordFindBack(WanPasswordGetBackFragment.TYPE_ACCOUNT);
    }

    /**
     * Both the transformation method and the input type are switched, so the text is shown or
     * masked and the keyboard variant matches.
     */
    private void setPasswordVisible(boolean passwordVisible) {
        if (passwordVisible) {
            imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_visible"));
            //显示密码
            editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_invisible"));
            //隐藏密码
            editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        //光标所在位置
        String password = editPassword.getText().toString();
        editPassword.setSelection(password.length());
    }

    //显示历史账号列表
    private void showAccountList() {
        // The list is read on every tap, but it reaches the popup only when the popup is first
        // created, so entries added later do not appear in it.
        final List<String> histories = HistoryAccountImpl.getInstance().getAccountList();
        if (accountPopView == null) {
            accountPopView = new AccountPopView(getActivity());
            // Width copies the account field's current width, and the height is a fixed 300
            // pixels.
            accountPopView.setWidth(editAccount.getWidth());
            accountPopView.setHeight(300);
            accountPopView.setData(histories);
            accountPopView.setOnItemClickListener(new AccountPopView.OnItemClickListener() {
                @Override
                public void onItemClick(String account) {
                    if (TextUtils.isEmpty(account)) {
                        return;
                    }
                    setAccount(account);
                }
            });
            // Dismissal restores the down arrow and strips the type prefix from the account field.
            accountPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    imgAccountRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_bottom"));
                    setEditAccountType(false);
                }
            });
        }
        // With no history the popup may already exist from above but is not shown, and the field
        // and arrow stay unchanged.
        if (histories == null || histories.size() <= 0) {
            return;
        }
        // Showing adds the coloured prefix and flips the arrow up; the dismiss listener undoes
        // both.
        accountPopView.showAsDropDown(editAccount);
        setEditAccountType(true);
        imgAccountRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_top"));
    }

    /**
     * Adds or removes a two-character type label plus a space in front of the account text.
     * Removal trims first, then drops three characters when the text begins with "用户 " or "游客 ",
     * so "游客 abc" becomes "abc"; with isShow false, that bare name is written back. With isShow
     * true, the type is read from SpUtil under ACCOUNT_TYPE_VISITOR plus the name. "0", which is
     * also the default, gives 用户 in red, and any other value gives 游客 in orange.
     */
    private void setEditAccountType(boolean isShow) {
        String account = editAccount.getText().toString().trim();
        if (account.startsWith("用户 ") || account.startsWith("游客 ")) {
            // The label is two characters plus a space, hence index 3.
            account = account.substring(3, account.length());
        }
        if (!isShow) {
            editAccount.setText(account);
            return;
        }
        String accountType = (String) SpUtil.get(HistoryAccountImpl.ACCOUNT_TYPE_VISITOR + account, "0");
        String prefix = "";
        int color;
        if ("0".equals(accountType)) {
            prefix = "用户 ";
            color = Color.parseColor("#DB5138");
        } else {
            prefix = "游客 ";
            color = Color.parseColor("#F4AE2C");
        }
        SpannableString spannableString = new SpannableString(prefix + account);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // The span from 0 to 2 covers just the two label characters, so for "游客 abc" only "游客" is
        // coloured.
        spannableString.setSpan(foregroundColorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        editAccount.setText(spannableString);
    }

    @Override
    public String setLayoutName() {
        // The base class looks this layout up by name when it creates the view.
        return "wan_fragment_account_login";
    }
}
