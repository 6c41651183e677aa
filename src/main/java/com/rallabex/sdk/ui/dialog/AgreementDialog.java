/*
 * Shows an agreement page in a WebView inside a dialog, with refuse and accept buttons that report
 * to a DialogClickCallBack and then close it. The constructor builds, loads and shows the dialog
 * in one go, so getInstance returns a dialog already on screen.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.web.WebHelper;

public class AgreementDialog extends BaseDialog implements View.OnClickListener{

    private TextView tvAccept, tvRefused;
    private DialogClickCallBack dialogClickCallBack;

    private WebView webView;

    public static AgreementDialog getInstance(Activity context, String url, DialogClickCallBack dialogClickCallBack){
        return new AgreementDialog(context, dialogClickCallBack, url);
    }

    public AgreementDialog(Activity context, DialogClickCallBack dialogClickCallBack, String url) {
        super(context);
        setTitle(null);
        // The back key can cancel the dialog, which dismisses it without calling either callback
        // method; only the two buttons report a choice.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_diglog_agreement"));

        this.dialogClickCallBack = dialogClickCallBack;

        TextView tvTitle = getViewByName("wan_tv_title");
        ImageView imgLogo = getViewByName("wan_img_logo");

        tvRefused = getViewByName("wan_tv_common_btn_left");
        tvAccept = getViewByName("wan_tv_theme_big_btn");

        webView = getViewByName("wan_dialog_agreement_webview");

        tvRefused.setOnClickListener(this);
        tvAccept.setOnClickListener(this);

        WebHelper.init(context, webView);

        LogUtil.i(url);
        webView.loadUrl(url);

        //弹框相关设置
        show();
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons have this listener, so any view other than the refuse button is the
        // accept button; the dialog is passed to onCancel and is dismissed afterwards either way.
        if (view == tvRefused){
            dialogClickCallBack.onCancel(this);
        }else {
            dialogClickCallBack.onOk();
        }
        dismiss();
    }
}
