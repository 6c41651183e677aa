/*
 * Non-cancelable notice that renders HTML content in a WebView with an optional title and cancel
 * button, and reports the pressed button to a DialogClickCallBack. getInstance passes its
 * arguments to the constructor, which fills the views and shows the dialog; onStart then sizes the
 * window from the screen, and setContent can change the ok label afterwards.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ScreenUtils;
import com.rallabex.sdk.base.web.WebHelper;

public class NoticeDialog extends BaseDialog implements View.OnClickListener {

    private DialogClickCallBack dialogClickCallBack;
    private TextView tvOk;
    private TextView tvCancel;

    private NoticeDialog(Activity context, String title, String okText, String cancelText, String html, DialogClickCallBack dialogClickCallBack) {
        super(context);
        setTitle(null);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(ResourceUtil.getLayoutId("wan_dialog_notice"));

        this.dialogClickCallBack = dialogClickCallBack;

        TextView tvTitle = getViewByName("wan_tv_title");
        TextView tvTitleLine = getViewByName("wan_tv_title_line");
        // An empty title hides both the title and its divider line.
        if (!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitleLine.setVisibility(View.VISIBLE);
        }else {
            tvTitle.setVisibility(View.GONE);
            tvTitleLine.setVisibility(View.GONE);
        }

        WebView webContent = getViewByName("wan_tv_tips_content");
        WebHelper.init(context, webContent);
        webContent.setVerticalScrollBarEnabled(true);
        // Null content is replaced with an empty string before loading, so the WebView shows an
        // empty page.
        if (TextUtils.isEmpty(html)) html = "";
        webContent.loadData(html, "text/html;charset=UTF-8", null);

        tvOk = getViewByName("wan_tv_tips_ok");
        tvCancel = getViewByName("wan_tv_tips_cancel");
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        // Without cancel text the cancel button is hidden, leaving ok as the only way to close the
        // dialog; without ok text the layout's own ok label stays.
        if (!TextUtils.isEmpty(cancelText)){
            tvCancel.setText(cancelText);
            tvCancel.setVisibility(View.VISIBLE);
        }else{
            tvCancel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(okText)){
            tvOk.setText(okText);
        }


        //弹框相关设置
        if (context != null && !context.isFinishing()){
            show();
        }

    }

    /**
     *
     * @param title     标题
     * @param okText    ok按钮文字
     * @param cancelText    cancel按钮文字
     * @param content   内容
     * @param dialogClickCallBack   回调函数
     */
    public static NoticeDialog getInstance(Activity context, String title, String okText, String cancelText, String content, DialogClickCallBack dialogClickCallBack){
        return new NoticeDialog(context, title, okText, cancelText, content, dialogClickCallBack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replaces BaseDialog's width-only layout with a fixed size from the screen's shorter
        // side: landscape 1920x1080 gives width 1080*9/10 = 972 and a square 972x972; portrait
        // 1080x1920 gives width 972 and height 972*9/10 = 874, as integer division drops the
        // fraction.
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        boolean landscape = screenWidth > screenHeight;
        int width;
        int height;

        if (landscape){
            width = screenHeight * 9/10;
            height = width;

        }else {
            width = screenWidth * 9/10;

            height = width * 9/10;
        }
        getWindow().setLayout(width, height);
    }

    /**
     * 用于ok按钮的操作
     */
    public void setContent(String okText){
        // Empty text leaves the current label.
        if (!TextUtils.isEmpty(okText)){
            if (tvOk != null) tvOk.setText(okText);
        }
    }

    @Override
    public void onClick(View view) {
        // Any click dismisses the dialog after the callback, which may be null.
        if (view == tvOk){
            if (dialogClickCallBack != null){
                dialogClickCallBack.onOk();
            }
        }else if (view == tvCancel){
            if (dialogClickCallBack != null){
                dialogClickCallBack.onCancel(this);
            }
        }
        dismiss();
    }
}
