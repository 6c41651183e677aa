/*
 * Non-cancelable progress dialog whose message text can be changed; BaseDialog.showLoading creates
 * and drives it.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.rallabex.sdk.base.utils.ResourceUtil;

public class LoadingDialog extends Dialog {

    private TextView tvMsg;

    public LoadingDialog(Context context) {
        super(context,ResourceUtil.getResStyle("wand_style_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_dialog_loading"));
        tvMsg = findViewById(ResourceUtil.getResId("tv_wan_loading_msg"));
    }

    public void setLoadingMsg(String msg) {
        // The guard keeps setLoadingMsg harmless when the layout has no view with that id.
        if (null != tvMsg) {
            tvMsg.setText(msg);
        }
    }
}
