/*
 * Shows the SDK's flow dialogs through one lazily created singleton: real-name prompts at login,
 * at guest time-out and at payment, a switch-account/exit warning, and a notice. Each method
 * passes an HTML-styled message and a DialogClickCallBack to a dialog factory. The dialog's
 * buttons are then mapped onto the caller's RealNameCallback, or onto logout and process exit. No
 * state is kept apart from the singleton itself.
 */
package com.rallabex.sdk.base.manager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Process;
import android.text.TextUtils;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.RealNameCallback;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.dialog.NoticeDialog;
import com.rallabex.sdk.ui.dialog.RealNameRegistrationDialog;
import com.rallabex.sdk.ui.dialog.TipsDialog;

/**
 * 流程弹窗管理类
 */
public class DialogManager {

    private static DialogManager instance;

    private DialogManager() {

    }

    /**
     * Creates the manager on first use. The second null check inside the lock stops two threads
     * that both passed the first check from building two instances.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 登录实名认证
     */
    public void loginRealName(Activity mContext, boolean isTrue, RealNameCallback realNameCallback) {
        // The text uses HTML font tags for its two colours. The "login" type and isTrue go
        // straight to the dialog. OK maps to realNameSucc, while cancel runs the default cancel
        // handling and then reports realNameCancel.
        RealNameRegistrationDialog.getInstance(mContext,
                "<font color='#4F4F4F'>根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，您在实名认证前享有</font>" +
                        "<font color='#E35E4A'>60分钟</font>" +
                        "<font color='#4F4F4F'>游戏体验时间，实名后可深度体验。</font>" +
                        "<font color='#E35E4A'>我们承诺信息仅用于认证且绝对保密。</font>", "login", isTrue, new DialogClickCallBack() {
            @Override
            public void onOk() {
                realNameCallback.realNameSucc();
            }

            @Override
            public void onCancel(Dialog dialog) {
                super.onCancel(dialog);
                realNameCallback.realNameCancel();
            }
        });
    }

    /**
     * 游客玩满时间
     */
    public void enjoyGameVoer(Activity mContext, boolean isTrue, RealNameCallback realNameCallback) {
        // Same wiring as loginRealName, including the "login" type; only the message changes, to
        // the guest time-limit notice.
        RealNameRegistrationDialog.getInstance(mContext,
                "<font color='#4F4F4F'>根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，您当前游客试玩已达时间上限，</font>" +
                        "<font color='#E35E4A'>请实名认证后再继续游戏。</font>", "login", isTrue, new DialogClickCallBack() {
            @Override
            public void onOk() {
                realNameCallback.realNameSucc();
            }

            @Override
            public void onCancel(Dialog dialog) {
                super.onCancel(dialog);
                realNameCallback.realNameCancel();
            }
        });
    }

    /**
     * 支付时实名认证
     */
    public void payRealNameDialog(Activity mContext, boolean isTrue, RealNameCallback realNameCallback) {
        // Unlike the login prompts, pressing cancel here still reports realNameSucc, so payment
        // goes on without verification. Only closing the dialog, which arrives through the
        // separate pay-cancel listener, reports realNameCancel to the caller.
        RealNameRegistrationDialog.getInstance(mContext,
                "<font color='#4F4F4F'>根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，引导未成年人理性消费，</font>" +
                        "<font color='#E35E4A'>请实名认证后再继续支付。</font>", "pay", isTrue, new DialogClickCallBack() {
            @Override
            public void onOk() {
                LogUtil.i("实名认证成功，继续支付...");
                ToastUtil.showShort("实名认证成功");
                realNameCallback.realNameSucc();
            }

            @Override
            public void onCancel(Dialog dialog) {
                super.onCancel(dialog);
                LogUtil.i("取消实名认证，继续支付...");
                realNameCallback.realNameSucc();
            }
        }).setOnPayCancelListener(new RealNameCallback() {
            // Only realNameCancel of this listener forwards anything; its success method does
            // nothing.
            @Override
            public void realNameSucc() {
            }

            @Override
            public void realNameCancel() {
                LogUtil.i("用户关闭实名认证弹窗");
                realNameCallback.realNameCancel();
            }
        });
    }

    /**
     * 切换账号/退出游戏
     */
    public void showExitDialog(Activity mContext, String msg) {
        // OK (labelled switch account) logs the user out through LoginImpl. Cancel (labelled exit
        // game) kills the app's own process at once, with no further callback.
        TipsDialog.getInstance(mContext, "防沉迷提醒", "切换账号", "退出游戏", msg, new DialogClickCallBack() {
            @Override
            public void onOk() {
                LoginImpl.getInstance().logout();
            }

            @Override
            public void onCancel(Dialog dialog) {
                //退出游戏
                Process.killProcess(Process.myPid());
            }
        });
    }

    /**
     * 公告
     */
    public void showNoticeDialog(Activity mContext, String responseJson) {
        // Returns without showing anything when the response or its notice_msg field is empty. The
        // dialog gets a null callback, so closing it triggers nothing here.
        String notice_msg = JsonUtils.getStringValue(responseJson, "notice_msg");
        if (TextUtils.isEmpty(responseJson) || TextUtils.isEmpty(notice_msg)) {
            return;
        }
        LogUtil.i("显示公告");
        NoticeDialog.getInstance(mContext, "公告", "确定", null, notice_msg, null);
    }

}
