/*
 * Binds a phone number to the account in two steps: it requests an SMS code for the entered
 * number, then sends the number and code to the server. A successful code request starts a
 * 60-second countdown that disables the resend button, and the dialog's dismiss cancels that
 * timer. The dialog cannot be closed with back or by touching outside, so it ends only through a
 * successful binding or the "later" button. Both of these report to the DialogClickCallBack.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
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
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.ToastUtil;

/**
 * 账号绑定手机窗口.
 */

public class PhoneBindingDialog extends BaseDialog implements View.OnClickListener {

    private Activity context;
    private DialogClickCallBack dialogClickCallBack;

    private EditText editPhone;
    private EditText editVerificationCode;
    private TextView tvGetVerificationCode;
    private TextView tvBinding;
    private TextView tvBindingLater;

    /**
     * 获取验证码倒计时
     */
    private final long TOTAL_TIME = 60 * 1000; //倒计时总时长（毫秒）
    private final long CHANGE_TIME = 1000; //倒计时间隔（毫秒）
    /**
     * Created once on the first successful code request and reused for each later resend.
     */
    private CountDownTimer countDownTimer;

    public static PhoneBindingDialog getInstance(Activity context, DialogClickCallBack dialogClickCallBack) {
        return new PhoneBindingDialog(context, dialogClickCallBack);
    }

    private PhoneBindingDialog(Activity context, DialogClickCallBack dialogClickCallBack) {
        super(context);
        this.context = context;
        this.dialogClickCallBack = dialogClickCallBack;
        // The back key and outside touches are both ignored, so the buttons are the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_fragment_phone_binding"));

        initView();

        if(context != null && !context.isFinishing()) {
            show();
        }
    }

    private void initView() {

        TextView tvTitle = getViewByName("wan_tv_title");
        tvTitle.setText("绑定手机");

        ImageView imgLogo = getViewByName("wan_img_logo");
        imgLogo.setBackgroundResource(ShowCompanyInfoUtils.getSdkLogoId());

        LinearLayout accountInput = getViewByName("wan_view_account_input");
        // Both input rows reuse one included layout, so their children are looked up inside each
        // row rather than through the dialog, where the ids would clash.
        ImageView imgLeft = accountInput.findViewById(getViewId("wan_img_edit_left"));
        imgLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));

        editPhone = accountInput.findViewById(getViewId("wan_edit_common"));
        editPhone.setHint(getResString("wan_str_hint_input_phone_number"));
        editPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);

        LinearLayout codeInput = getViewByName("wan_view_verification_code_input");
        codeInput.setVisibility(View.VISIBLE);

        ImageView imageView = codeInput.findViewById(getViewId("wan_img_edit_left"));
        imageView.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_key"));

        editVerificationCode = codeInput.findViewById(getViewId("wan_edit_common"));
        editVerificationCode.setHint(getResString("wan_str_hint_input_verification_code"));

        tvGetVerificationCode = getViewByName("wan_tv_get_verification_code");
        tvGetVerificationCode.setText(getResString("wan_str_get_verification_code"));

        tvBinding = getViewByName("wan_tv_theme_big_btn");
        tvBinding.setText("立即绑定");

        tvBindingLater = getViewByName("wan_tv_common_btn_left");

        tvBinding.setOnClickListener(this);
        tvBindingLater.setOnClickListener(this);
        tvGetVerificationCode.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        if (view == tvGetVerificationCode) {

            getVerificationCode();

        } else if(view == tvBinding) {

            bindingPhone();

        } else if(view == tvBindingLater) {

            // Without a callback, this button does nothing and the dialog stays open.
            if(dialogClickCallBack != null) {
                dismiss();
                dialogClickCallBack.onCancel(PhoneBindingDialog.this);
            }
        }
    }

    /**
     * The input is sent without local checks; any rejection comes back through onHttpError as a
     * toast, and the dialog stays open.
     */
    private void bindingPhone() {

        String phone = editPhone.getText().toString();
        String code = editVerificationCode.getText().toString();

        WanRequestHelper.bindPhone(context, phone, code, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("绑定手机...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String data) {
                if(dialogClickCallBack != null) {
                    // The dialog closes before the callback fires, so onOk runs with the countdown
                    // already cancelled.
                    dismiss();
                    dialogClickCallBack.onOk();
                }
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });

    }

    private void getVerificationCode() {

        String phone = editPhone.getText().toString();

        WanRequestHelper.getCodeForBindPhone(context, phone, new HttpCallback() {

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
            public void onHttpSuccess(String data) {
                ToastUtil.showShort("验证码发送成功，请注意查收！");
                // The countdown starts only after the server confirms the code was sent, so a
                // failed request leaves the button usable.
                setTimer();
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });

    }

    @Override
    public void dismiss() {
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.dismiss();
    }

    /**
     * 设置定时器
     */
    private void setTimer() {
        if(countDownTimer == null) {
            countDownTimer = new CountDownTimer(TOTAL_TIME,CHANGE_TIME) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds the remaining time to whole seconds and subtracts one. The first
                    // tick, at about 59999 ms, shows 59s, and the last tick, near 1000 ms, shows
                    // 0s.
                    long time = Math.round((double)millisUntilFinished/1000) - 1;
                    tvGetVerificationCode.setText("重新发送(" + time + "s)");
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

        // Cancelling first lets a second call restart the countdown from 60 seconds rather than
        // leaving two running.
        countDownTimer.cancel();
        countDownTimer.start();

    }

}
