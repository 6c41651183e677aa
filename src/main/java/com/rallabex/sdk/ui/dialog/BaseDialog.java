/*
 * Base for the SDK's dialogs: it keeps the owning Activity, themes and sizes the window when
 * shown, looks up views and strings by resource name through ResourceUtil, and owns one lazily
 * created LoadingDialog that subclasses show and hide.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;

public class BaseDialog extends Dialog {


    public Activity context;

    private LoadingDialog dialogLoading;

    /**
     * Creates the loading dialog on first use and reuses it afterwards; an empty message keeps the
     * text it last had, and nothing is shown once the activity is finishing.
     */
    public void showLoading(String msg){
        if (dialogLoading == null){
            dialogLoading = new LoadingDialog(context);
        }
        if (!TextUtils.isEmpty(msg)){
             dialogLoading.setLoadingMsg(msg);
        }
        if (!context.isFinishing()){
            dialogLoading.show();
        }

    }

    public void dismissLoading(){

        if (dialogLoading != null){
            dialogLoading.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the dialog starts: the width comes from CommonUtils for this activity and
        // the height wraps the content; a subclass that calls super first can then replace this
        // layout.
        int width = CommonUtils.getWidth(context);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        CommonUtils.setDialogAnim(getWindow());
    }

    public BaseDialog(Activity context) {
        super(context, ResourceUtil.getResStyle("wand_style_dialog"));
        this.context = context;
    }


    /**
     * 获取控件
     */
    public <T extends View> T getViewByName(String idName) {
        // An empty name yields null. A wrong view type fails at the caller's assignment.
        if (TextUtils.isEmpty(idName)) {
            return null;
        }
        int id = ResourceUtil.getResId(idName);
        return findViewById(id);

    }

    public int getViewId(String idName) {

        return ResourceUtil.getResId(idName);
    }

    public String getResString(String name) {
        if (TextUtils.isEmpty(name))
            return "";
        int idStr = ResourceUtil.getResStr(name);
        return getContext().getResources().getString(idStr);

    }

}
