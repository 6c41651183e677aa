/*
 * Quick-register screen. On load, initData asks the server for a generated account, decrypts the
 * returned password and fills both input fields; the user may edit them before pressing enter
 * game. enterGame calls register directly, or first shows AgreementDialog when the init parameter
 * force_read is "1", in which case the dialog button sets agreementAccept. register posts the
 * field contents, and on success it records the account in history, saves a screenshot and passes
 * the response to LoginImpl. The type given through setType decides which login screen the return
 * button leads back to.
 */
package com.rallabex.sdk.ui.fragment;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.rallabex.sdk.base.impl.VisitorImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.sdk.base.utils.FileUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ScreenUtils;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.dialog.AgreementDialog;
import com.rallabex.sdk.ui.dialog.WebDialog;

/**
 * One instance is the click listener and text watcher for all its views, so onClick and
 * afterTextChanged tell the sources apart by comparing view references against the fields.
 */
public class WanQuickRegisterFragment extends WanBaseFragment implements View.OnClickListener, TextWatcher {

    private EditText editAccount;
    private EditText editPassword;
    private TextView tvTips;
    private TextView tvEnterGame;
    private TextView tvVisitorLogin;
    private TextView tvLoginByAccount;
    private TextView tvBack;

    private TextView tvAgreement;
    private ImageView imgAgreementAccept;
    /**
     * Starts true, so register goes ahead unless the user unticks the box. It is flipped by the
     * tick image and overwritten by the AgreementDialog buttons when force_read is "1".
     */
    private boolean agreementAccept = true;

    /**
     * Clear icons at the right end of the two inputs; afterTextChanged shows each one only while
     * its field has text.
     */
    private ImageView imgAccountRight, imgPasswordRight;

    /**
     * Created on the first tap on the agreement link and reused for later taps.
     */
    private WebDialog agreementDialog;

    public static final String TYPE_VISITOR = "TYPE_VISITOR";
    public static final String TYPE_ACCOUNT = "TYPE_ACCOUNT";
    public static final String TYPE_PHONE = "TYPE_PHONE";
    public static final String TYPE_PHONE_CODE = "TYPE_PHONE_CODE";
    /**
     * Holds one of the TYPE_ constants. Any other value, including null when setType was never
     * called, makes backToLogin fall through to the phone-code login screen.
     */
    private String type;//来源 判断返回页面

    @Override
    public String setLayoutName() {
        return "wan_fragment_account_login";
    }

    /**
     * Read only when the return button is tapped, so it must be set before the user can tap it.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void initView() {

        //标题与logo
        setTitle(getResString("wan_str_register_quickly"));

        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());


        // Both input blocks contain children with the same ids (wan_img_edit_left,
        // wan_edit_common, wan_img_edit_right), so each lookup goes through its parent
        // LinearLayout to reach the right instance.
        LinearLayout viewAccountInput = getViewByName("wan_view_account_input");
        ImageView imgAccountLeft = viewAccountInput.findViewById(getViewId("wan_img_edit_left"));
        editAccount = viewAccountInput.findViewById(getViewId("wan_edit_common"));
        imgAccountRight = viewAccountInput.findViewById(getViewId("wan_img_edit_right"));

        imgAccountLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));
        editAccount.setHint(getResString("wan_str_hint_input_account"));
        imgAccountRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_delete"));

        LinearLayout viewPasswordInput = getViewByName("wan_view_password_input");
        ImageView imgPasswordLeft = viewPasswordInput.findViewById(getViewId("wan_img_edit_left"));
        editPassword = viewPasswordInput.findViewById(getViewId("wan_edit_common"));
        imgPasswordRight = viewPasswordInput.findViewById(getViewId("wan_img_edit_right"));

        imgPasswordLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_lock"));
        editPassword.setHint(getResString("wan_str_hint_input_password"));
        imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_delete"));


        // The shared tips text and the bottom left and right buttons are relabelled here as a
        // hint, visitor login and account login.
        tvTips = getViewByName("wan_tv_account_left_tips");
        tvEnterGame = getViewByName("wan_tv_theme_big_btn");
        tvVisitorLogin = getViewByName("wan_tv_common_btn_left");
        tvLoginByAccount = getViewByName("wan_tv_common_btn_right");
        tvLoginByAccount.setText(getResString("wan_str_login_by_account"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByAccount, ResourceUtil.getResDraw("wan_icon_small_account"));

        tvBack = getViewByName("wan_tv_right");
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setText(getResString("wan_str_return"));
        CommonUtils.setTextViewDrawableLeft(tvBack, ResourceUtil.getResDraw("wan_icon_small_back"));

        tvTips.setText(getResString("wan_str_allow_change_password_and_account"));
        tvTips.setTextColor(getResources().getColor(ResourceUtil.getResCol("wan_color_origin")));

        tvEnterGame.setText(getResString("wan_str_inter_game"));

        tvVisitorLogin.setText(getResString("wan_str_visitor_login"));

        LinearLayout lyAgreementCommon = getViewByName("wan_ly_agreement_common");
        imgAgreementAccept = getViewByName("wan_tv_agreement_accept");
        tvAgreement = getViewByName("wan_tv_agreement_user");

        // When force_read is "1", the tick-box row is made INVISIBLE, which keeps its space, and
        // consent is asked through AgreementDialog in enterGame instead.
        if (InitImpl.getInstance().getInitParam().getForce_read().equals("1")) {
            lyAgreementCommon.setVisibility(View.INVISIBLE);

        } else {
            lyAgreementCommon.setVisibility(View.VISIBLE);
        }

        //点击事件监听
        tvEnterGame.setOnClickListener(this);
        tvVisitorLogin.setOnClickListener(this);
        imgPasswordRight.setOnClickListener(this);
        imgAccountRight.setOnClickListener(this);
        imgAgreementAccept.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvLoginByAccount.setOnClickListener(this);

        //输入框监听
        editAccount.addTextChangedListener(this);
        editPassword.addTextChangedListener(this);
    }

    @Override
    public void initData() {
        // The loading indicator is tied to onHttpStart and onHttpEnd. On error only a toast is
        // shown and the fields keep whatever they held before.
        WanRequestHelper.fastRegister(getActivity(), new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading(null);
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String returnData) {
                String username = JsonUtils.getStringValue(returnData, "username");
                String password = JsonUtils.getStringValue(returnData, "password");

                //解密后的密码
                String decryPassword = DesTool.decrypt(password);

                editAccount.setText(username);
                editPassword.setText(decryPassword);
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imgAccountRight) {
            editAccount.setText("");
        } else if (v == imgPasswordRight) {
            editPassword.setText("");
        } else if (v == imgAgreementAccept) {
            // Toggle first, then redraw the tick image from the new value so the icon and the flag
            // stay in step.
            agreementAccept = !agreementAccept;
            setAgreementAccept(agreementAccept);
        } else if (v == tvAgreement) {
            showAgreementDetail();
        } else if (v == tvEnterGame) {
            enterGame();
        } else if (v == tvVisitorLogin) {
            // Visitor login skips the agreement check and ignores the entered fields.
            VisitorImpl.getInstance().visitorLogin(activity);
        } else if (v == tvBack) {
            backToLogin();
        } else if (v == tvLoginByAccount) {
            // Always opens account login with false, whatever the type is, unlike the return
            // button.
            LoginViewManager.getInstance().showAccountLogin(false);
        }
    }

    //按来源返回对应的登录页面
    private void backToLogin() {
        // Example: when opened from the visitor screen with TYPE_VISITOR, the return button calls
        // showVisitorLogin. Both TYPE_PHONE_CODE and unknown values land on phone-code login.
        if (TYPE_ACCOUNT.equals(type)) {
            LoginViewManager.getInstance().showAccountLogin(false);
        } else if (TYPE_VISITOR.equals(type)) {
            LoginViewManager.getInstance().showVisitorLogin();
        } else if (TYPE_PHONE.equals(type)) {
            LoginViewManager.getInstance().showPhoneLogin();
        } else {
            LoginViewManager.getInstance().showPhoneCodeLogin();
        }
    }


    private void enterGame() {
        // Both dialog buttons go on to register. Cancel sets agreementAccept to false, so register
        // stops at its toast. OK sets it to true, so register proceeds even if the box had been
        // unticked earlier.
        if (InitImpl.getInstance().getInitParam().getForce_read().equals("1")) {
            final String agreement_url = InitImpl.getInstance().getInitParam().agreement_url;
            AgreementDialog.getInstance(activity, agreement_url, new DialogClickCallBack() {
                @Override
                public void onOk() {
                    agreementAccept = true;
                    register();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    agreementAccept = false;
                    register();
                }
            });
        } else {
            register();
        }

    }

    private void register() {

        // The only check before the request is this one; account and password are sent exactly as
        // typed.
        if (!agreementAccept) {
            ToastUtil.showShort("未同意用户协议");
            return;
        }

        final String account = editAccount.getText().toString();
        final String password = editPassword.getText().toString();

        WanRequestHelper.register(getActivity(), account, password, new HttpCallback() {

            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("正在注册...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String returnData) {
                /*记录账号,截图保存后完成登录*/
                HistoryAccountImpl.getInstance().addNewAccount(account, password, "0");
                screenshot();
                LoginImpl.getInstance().wanLoginSuccess(returnData);

            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    /*截图保存账号信息*/
    private void screenshot() {
        // The toast appears only when FileUtils.saveImage returns true; a failed save gives no
        // message.
        if (FileUtils.saveImage(ScreenUtils.screenShot(getActivity(), false)))
            ToastUtil.showShort("您的帐号信息已截图保存至手机相册！");
    }


    private void setAgreementAccept(boolean accept) {
        // Chooses the pick or unpick image for the tick box from the flag.
        int resId = accept ? ResourceUtil.getResMipmap("wan_icon_pick") : ResourceUtil.getResMipmap("wan_icon_unpick");
        imgAgreementAccept.setBackgroundResource(resId);
    }

    private void showAgreementDetail() {
        // The first tap only creates the dialog through getFullScreenDialog; later taps call
        // show() on the same instance.
        if (agreementDialog == null) {
            agreementDialog = WebDialog.getFullScreenDialog(getActivity(), InitImpl.getInstance().getInitParam().agreement_url, "用户协议");
        } else {
            agreementDialog.show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each icon is VISIBLE for non-empty text and GONE for empty text. For example, tapping
        // the account clear icon sets the text to "", which fires this watcher and hides that
        // icon.
        imgAccountRight.setVisibility(editAccount.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
        imgPasswordRight.setVisibility(editPassword.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
    }
}
