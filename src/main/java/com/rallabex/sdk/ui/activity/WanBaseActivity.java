/*
 * Base for the SDK's activities: onCreate resolves the subclass's layout by name, then calls
 * initView and initData in that order. It also keeps one loading dialog per activity, created
 * lazily, and looks up views by resource name.
 */
package com.rallabex.sdk.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.ui.dialog.LoadingDialog;

public abstract class WanBaseActivity extends FragmentActivity {

    private LoadingDialog dialogLoading;

    public void showLoading(String msg) {
        if (dialogLoading == null) {
            dialogLoading = new LoadingDialog(this);
        }
        // An empty message keeps the text from the previous call, because the dialog instance is
        // reused.
        if (!TextUtils.isEmpty(msg)) {
            dialogLoading.setLoadingMsg(msg);
        }
        // A finishing activity skips show, so no dialog is opened on a window that is going away.
        if (!isFinishing()) {
            dialogLoading.show();
        }
    }

    public void dismissLoading() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String layoutName = setLayoutName();
        // With no layout name, setContentView, initView and initData are all skipped, and the
        // activity stays open with no content.
        if (TextUtils.isEmpty(layoutName)) {
            LogUtil.e(getLocalClassName() + " layout is empty!");
            return;
        }
        setContentView(ResourceUtil.getLayoutId(layoutName));
        initView();
        initData();
    }

    public abstract String setLayoutName();

    public abstract void initView();

    public abstract void initData();

    public <T extends View> T getViewByName(String viewName) {
        // The return type is inferred at the call site, so a mismatched type fails with a
        // ClassCastException where the value is assigned.
        if (TextUtils.isEmpty(viewName)) {
            return null;
        }
        return findViewById(ResourceUtil.getResId(viewName));
    }

}
