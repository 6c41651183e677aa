/*
 * Shows a general two-button message dialog that closes after either button is pressed. The
 * factory methods fill in a default title when they take none, and they differ in whether they set
 * the button labels. The cancel button appears only when it has a label, and the OK button keeps
 * the layout's own text unless a label is given. Back and outside touches are ignored, so the
 * buttons are the only way to close it.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.utils.ResourceUtil;

/**
 * 提示弹窗(通用)
 */

public class TipsDialog extends BaseDialog implements View.OnClickListener{

    private TextView tvOk;
    private TextView tvCancel;
    private DialogClickCallBack dialogClickCallBack;

    private TipsDialog(Activity activity, String title, String okContent, String cancelContent, String content, final DialogClickCallBack confirmClickCallBack) {

        super(activity);

        setTitle(null);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_dialog_tips"));
        this.dialogClickCallBack = confirmClickCallBack;

        TextView tvTitle = getViewByName("wan_tv_title");
        TextView tvLine = getViewByName("wan_tv_title_line");

        // An empty title hides both the title and its divider line.
        if(!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
        }

        ((TextView)getViewByName("wan_tv_tips_content")).setText(TextUtils.isEmpty(content) ? "" : content);

        tvOk = getViewByName("wan_tv_tips_ok");
        tvCancel = getViewByName("wan_tv_tips_cancel");

        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);

        // Without cancel text the cancel button is hidden, leaving only OK. The single-message
        // factory always ends up in this case.
        if (!TextUtils.isEmpty(cancelContent)) {
            tvCancel.setText(cancelContent);
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(okContent)) {
            tvOk.setText(okContent);
        }

        // The dialog shows itself when it is created, so callers only need to keep the instance if
        // they want to show it again.
        if(activity != null && !activity.isFinishing()) {
            show();
        }
    }

    public static TipsDialog getInstance(Activity activity, String message,  DialogClickCallBack confirmClickCallBack) {
        return new TipsDialog(activity, "提示", null, null, message, confirmClickCallBack);
    }

    public static TipsDialog getInstance(Activity activity, String okContent, String cancelContent, String message,  DialogClickCallBack confirmClickCallBack) {
        return new TipsDialog(activity,  "提示", okContent, cancelContent, message, confirmClickCallBack);
    }

    public static TipsDialog getInstance(Activity activity, String title, String okContent, String cancelContent, String message,  DialogClickCallBack confirmClickCallBack) {
        return new TipsDialog(activity, title, okContent, cancelContent, message, confirmClickCallBack);
    }

    /**
     * Replaces the OK button label and ignores empty text.
     */
    public void setContent(String okText) {
        if (!TextUtils.isEmpty(okText) && tvOk != null) {
            tvOk.setText(okText);
        }
    }

    /**
     * Only the two buttons are registered with this listener, so every call reports to the
     * callback (when one is set) and then closes the dialog.
     */
    @Override
    public void onClick(View view) {
        if(view == tvOk){
            if(dialogClickCallBack != null) {
                dialogClickCallBack.onOk();
            }
        } else if(view == tvCancel){
            if(dialogClickCallBack != null){
                dialogClickCallBack.onCancel(TipsDialog.this);
            }
        }
        dismiss();
    }
}
