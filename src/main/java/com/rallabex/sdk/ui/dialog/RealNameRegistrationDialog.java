/*
 * Collects a real name and ID number and sends them, together with the dialog's type ("login" or
 * "pay"), for real-name verification. On success it marks the current login as verified and no
 * longer a visitor, then reports onOk. The bottom cancel button reports onCancel and can be hidden
 * so the user must complete verification. In the pay type, a close icon in the title bar also lets
 * the user abandon verification through a separate RealNameCallback. The dialog cannot be
 * dismissed by back or outside touch.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.callback.RealNameCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

/**
 * 实名认证窗口.
 */

public class RealNameRegistrationDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    /**
     * Sent to the server with the form, and "pay" also decides whether the title close icon is
     * shown.
     */
    private String type;
    private DialogClickCallBack dialogClickCallBack;
    private EditText editName;
    private EditText editId;
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvRightTitle;

    /**
     * Set after construction through setOnPayCancelListener. Until it is set, the title close icon
     * does nothing.
     */
    private RealNameCallback realNameCallback;

    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_PAY = "pay";

    public void setOnPayCancelListener(RealNameCallback realNameCallback) {
        this.realNameCallback = realNameCallback;
    }

    /**
     * hidden set to true removes the bottom cancel button, so verification or the pay-type close
     * icon is the only way out.
     */
    public static RealNameRegistrationDialog getInstance(Activity activity, String tips, String type, Boolean hidden, DialogClickCallBack dialogClickCallBack) {
        return new RealNameRegistrationDialog(activity, tips, type, hidden, dialogClickCallBack);
    }

    private RealNameRegistrationDialog(Activity activity, String tips, String type, boolean hidden, DialogClickCallBack dialogClickCallBack) {

        super(activity);
        this.dialogClickCallBack = dialogClickCallBack;
        setContentView(ResourceUtil.getLayoutId("wan_dialog_real_name_registration"));

        this.activity = activity;
        this.type = type;

        setTitle(null);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        TextView tvTitle = getViewByName("wan_tv_title");
        tvTitle.setText(getResString("wan_str_real_name_registration"));

        tvRightTitle = getViewByName("wan_tv_right");
        Drawable drawable = activity.getResources().getDrawable(ResourceUtil.getResMipmap("wan_icon_delete"));
        // setCompoundDrawables needs the bounds set explicitly, so the icon gets its intrinsic
        // minimum size here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRightTitle.setCompoundDrawables(drawable, null, null, null);

        // type must not be null here, because equals is called on it.
        if(type.equals(TYPE_PAY)) {

            tvRightTitle.setVisibility(View.VISIBLE);

        }

        TextView tvTips = getViewByName("wan_tv_tips_content");
        if(TextUtils.isEmpty(tips)) {
            tvTips.setVisibility(View.GONE);
        } else {
            // The tips text is parsed as HTML, so the server can send markup such as line breaks
            // or colour.
            tvTips.setText(Html.fromHtml(tips));
            tvTips.setVisibility(View.VISIBLE);
        }

        LinearLayout nameInput = getViewByName("wan_view_name_input");
        ImageView imgName = nameInput.findViewById(getViewId("wan_img_edit_left"));
        editName = nameInput.findViewById(getViewId("wan_edit_common"));
        imgName.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));
        editName.setHint("请输入您的真实姓名");

        LinearLayout idInput = getViewByName("wan_view_id_input");
        ImageView imgId = idInput.findViewById(getViewId("wan_img_edit_left"));
        editId = idInput.findViewById(getViewId("wan_edit_common"));
        imgId.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_lock"));
        editId.setHint("请输入您的身份证号");

        tvConfirm = findViewById(ResourceUtil.getResId("wan_tv_real_name_register_confirm"));
        tvCancel = findViewById(ResourceUtil.getResId("wan_tv_real_name_register_cancel"));
        tvCancel.setTextColor(activity.getResources().getColor(ResourceUtil.getResCol("wan_color_origin")));
        tvCancel.setBackgroundResource(ResourceUtil.getResDraw("wan_shape_corners_origin_big"));

        if(hidden) {
            tvCancel.setVisibility(View.GONE);
            // The "exit game" label is set while the button is hidden, so it is never seen unless
            // the button is made visible elsewhere.
            tvCancel.setText("退出游戏");
        } else {
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText("稍后填写");
        }

        tvRightTitle.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelRegister();
            }
        });

        if(activity != null && !activity.isFinishing()) {
            show();
        }
    }

    @Override
    public void onClick(View view) {

        if(view == tvConfirm) {

            realNameRegister();

        } else if(view == tvRightTitle) {

            // Closes the dialog and reports a cancelled verification only when a listener was
            // registered.
            if (realNameCallback != null) {
                dismiss();
                realNameCallback.realNameCancel();
            }
        }

    }

    private void realNameRegister() {

        String name = editName.getText().toString();
        String idNumber = editId.getText().toString();


        // The input is not checked locally; the server decides, and errors appear as a toast while
        // the dialog stays open.
        WanRequestHelper.realNameConfirm(activity, type, name, idNumber, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("实名认证中...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String data) {
                realNameSuccess();
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });

    }


    private void realNameSuccess() {
        LogUtil.i("real-name success.");
        // The login state is updated before onOk so that the callback already sees the account as
        // verified and not a visitor.
        LoginImpl.getInstance().setRealName(true);
        LoginImpl.getInstance().setVisitorAccount("0");
        // Without a callback, the state is still updated, but the dialog stays open.
        if(dialogClickCallBack != null) {
            dialogClickCallBack.onOk();
            dismiss();
        }
    }

    /**
     * 关闭实名认证窗口.
     */
    private void cancelRegister() {
        LogUtil.i("cancel real-name.");
        // Without a callback, the button neither reports nor closes the dialog.
        if(dialogClickCallBack != null) {
            dialogClickCallBack.onCancel(RealNameRegistrationDialog.this);
            dismiss();
        }
    }
}
