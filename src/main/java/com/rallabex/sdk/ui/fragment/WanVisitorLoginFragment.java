/*
 * Visitor login screen with three actions: visitor login through VisitorImpl, quick register
 * opened with TYPE_VISITOR so its return button leads back here, and account login opened with
 * isVisitorJump.
 */
package com.rallabex.sdk.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.rallabex.sdk.base.impl.VisitorImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;

public class WanVisitorLoginFragment extends WanBaseFragment implements View.OnClickListener {

    private TextView tvVisitorLogin;//游客登录

    private TextView tvRegisterQuickly;//快速注册
    private TextView tvLoginByAccount;


    /**
     * Always true; passed to showAccountLogin to mark that account login was opened from this
     * screen, where the other screens pass false.
     */
    private static final Boolean isVisitorJump = true;//从visitor界面发出的跳转


    @Override
    public String setLayoutName() {
        return "wan_fragment_visitor_login";
    }

    @Override
    public void initView() {

        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());

        // The visitor entry is looked up as a TextView and given the visitor-login label and this
        // click listener.
        tvVisitorLogin = getViewByName("wan_layout_visitor");

        tvRegisterQuickly = getViewByName("wan_tv_common_btn_left");
        tvLoginByAccount = getViewByName("wan_tv_common_btn_right");
        tvLoginByAccount.setVisibility(View.VISIBLE);
        tvLoginByAccount.setText(getResString("wan_str_login_by_account"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByAccount, ResourceUtil.getResDraw("wan_icon_small_account"));


        tvVisitorLogin.setText(getResString("wan_str_visitor_login"));

        tvVisitorLogin.setOnClickListener(this);
        tvRegisterQuickly.setOnClickListener(this);
        tvLoginByAccount.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v == tvVisitorLogin) {
            VisitorImpl.getInstance().visitorLogin(activity);
        } else if (v == tvRegisterQuickly) {
            //跳转到注册页面
            LoginViewManager.getInstance().showQuickRegister(WanQuickRegisterFragment.TYPE_VISITOR);
        } else if (v == tvLoginByAccount) {
            LoginViewManager.getInstance().showAccountLogin(isVisitorJump);
        }

    }
}
