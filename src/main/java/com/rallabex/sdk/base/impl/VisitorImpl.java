/*
 * Handles guest login: checks that a guest session is allowed, requests a guest account from the
 * server, adds it to the saved-account history, draws its username and password into an image
 * saved through FileUtils, then hands the reply to LoginImpl as a normal login. A stored
 * visitor-mode flag gates the feature when anti-addiction is on and is switched off after each
 * successful guest login, so with anti-addiction on only one guest login passes until
 * setOpenVisitorMode turns it back on. The last guest password stays in memory for getVisitorPwd.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.utils.FileUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ScreenUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

/**
 * 登录游戏 -游客登录 - 本地保存账号密码
 */
public class VisitorImpl {
    /**
     * Storage key for the visitor-mode flag; it reads as false until setOpenVisitorMode(true) is
     * called.
     */
    private static final String SP_VISITOR_MODE_KEY = "visitor_mode_key";

    private Activity activity;
    /**
     * Set from the latest successful guest reply; getVisitorPwd returns "" before that.
     */
    private String visitorPwd;

    public String getVisitorPwd() {
        if (TextUtils.isEmpty(visitorPwd)) {
            return "";
        }
        return visitorPwd;
    }

    /**
     * The instance is created once, on the first getInstance call, by class initialisation, with
     * no explicit lock.
     */
    private static class VisitorImplInner {
        private static VisitorImpl instance = new VisitorImpl();
    }

    public static VisitorImpl getInstance() {
        return VisitorImplInner.instance;
    }


    /**
     * 开启游客模式
     */
    public void setOpenVisitorMode(Boolean mode) {
        SpUtil.put(SP_VISITOR_MODE_KEY, mode);
    }

    /**
     * 当前是否处于游客模式
     *
     * @return boolean
     */
    public boolean isOpenVisitorMode() {
        return (boolean) SpUtil.get(SP_VISITOR_MODE_KEY, false);
    }

    /**
     * 游客登录
     *
     * @param activity
     */
    public void visitorLogin(Activity activity) {
        //开启防沉迷且游客模式已关闭时，不允许游客登录
        if (AntiAddictionImpl.getInstance().isOpenAntiAddiction() && !isOpenVisitorMode()) {
            ToastUtil.showShort("15天内只有一次游客身份进入游戏的机会,请用账号登录");
            return;
        }
        // On success the history entry, mode switch-off and image all happen before
        // wanLoginSuccess runs the usual login chain with the full reply.
        WanRequestHelper.visitorLogin(activity, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                LogUtil.i("游客登录成功");
                String visitorAccount = JsonUtils.getStringValue(data, "username");
                visitorPwd = JsonUtils.getStringValue(data, "password");
                HistoryAccountImpl.getInstance().addNewAccount(visitorAccount, visitorPwd, "1");//增加历史账号缓存
                closeVisitorMode();
                saveAccountPwd(activity, visitorAccount, visitorPwd);//保存截图
                LoginImpl.getInstance().wanLoginSuccess(data);

            }

            @Override
            public void onHttpError(String errorMsg) {
                // A failure only shows a toast: the mode flag is left as it was and no login
                // callback fires.
                ToastUtil.showShort("游客登录失败" + errorMsg);
            }
        });


    }

    /**
     * 保存游客账号密码截图到本地
     *
     * @param activity
     * @param user
     * @param pwd
     */
    private void saveAccountPwd(Activity activity, String user, String pwd) {
        LogUtil.i("保存游客账号截图到本地");
        // Builds an off-screen copy of the account-login layout and renders it to a bitmap sized
        // half the screen width by four-fifths of its height; e.g. a 1080×1920 screen gives
        // 540×1536.
        LinearLayout shotLayout = new LinearLayout(activity);
        //要在shotLayout内全屏，还要设置内容的布局参数
        shotLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        shotLayout.setOrientation(LinearLayout.VERTICAL);
        int shotWidth = ScreenUtils.getScreenWidth() / 2;
        int shotHeight = ScreenUtils.getScreenHeight() * 4 / 5;
        //获取当前Activity所在的容器
        ViewGroup mContainer = activity.findViewById(android.R.id.content);
        //获取根视图
        View mRootView = mContainer.getChildAt(0);
        //获取自定义布局文件的视图
        int resId = ResourceUtil.getLayoutId("wan_fragment_account_login");
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(shotWidth, shotHeight);
        LayoutInflater inflater = LayoutInflater.from(activity);
        //添加内容
        View view = inflater.inflate(resId, (ViewGroup) mRootView, false);
        TextView tvTitle = view.findViewById(ResourceUtil.getResId("wan_tv_title"));
        View viewAccount = view.findViewById(ResourceUtil.getResId("wan_view_account_input"));
        View viewPwd = view.findViewById(ResourceUtil.getResId("wan_view_password_input"));
        // Both fields use the id wan_edit_common, so each is looked up inside its own container.
        TextView tvAccount = viewAccount.findViewById(ResourceUtil.getResId("wan_edit_common"));
        TextView tvPwd = viewPwd.findViewById(ResourceUtil.getResId("wan_edit_common"));
        tvTitle.setText("游客账号");
        tvAccount.setText(user);
        tvPwd.setText(pwd);
        shotLayout.addView(view, lp);
        Bitmap bitmap = ScreenUtils.viewShot(shotLayout);
        // The toast appears only when saveImage returns true; a failed save stays silent.
        if (FileUtils.saveImage(bitmap)) {
            ToastUtil.showShort("您的帐号信息已截图保存至手机相册！");
        }
    }

    /**
     * 关闭游客模式
     */
    public void closeVisitorMode() {
        LogUtil.i("关闭游客模式");
        SpUtil.put(SP_VISITOR_MODE_KEY, false);
    }
}
