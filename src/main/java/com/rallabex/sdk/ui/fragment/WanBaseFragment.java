/*
 * Base class for the SDK's login screens. onCreateView inflates the layout named by setLayoutName,
 * then calls initView and initData in that order, so subclasses find views by resource name in
 * initView and fill them in initData. It also keeps one lazily created LoadingDialog per fragment,
 * and helpers that resolve ids, strings, the title and the logo by name.
 */
package com.rallabex.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.ui.dialog.LoadingDialog;

public abstract class WanBaseFragment extends Fragment {
    public LoadingDialog dialogLoading;
    public View rootView;
    public TextView tvTitle;
    public ImageView imgLogo;
    public Activity activity;

    /**
     * The dialog is created once; an empty message keeps the previous text, and nothing is shown
     * while the activity is finishing.
     */
    public void showLoading(String msg) {
        if (dialogLoading == null) {
            dialogLoading = new LoadingDialog(activity);
        }
        if (!TextUtils.isEmpty(msg)) {
            dialogLoading.setLoadingMsg(msg);
        }
        if (!activity.isFinishing()) {
            dialogLoading.show();
        }
    }

    public void dismissLoading() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity is stored before initView runs because showLoading depends on this field.
        activity = getActivity();
        String layoutName = setLayoutName();
        // An empty layout name falls back to Fragment's default view instead of inflating one.
        if(TextUtils.isEmpty(layoutName)){
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }else{
            rootView = inflater.inflate(ResourceUtil.getLayoutId(layoutName), null, false);
        }
        // Subclass setup runs only when a view exists; initView comes first because initData fills
        // views that it found.
        if (rootView != null) {
            initView();
            initData();
        }
        int width = CommonUtils.getWidth(getActivity());
        int height = CommonUtils.getHeight(getActivity());
        // The root takes the width from CommonUtils, wraps its content vertically, and is centred
        // in a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        rootView.setLayoutParams(layoutParams);
        return rootView;
    }

    /**
     * Returns null before the root view exists or for an empty name. The caller's assignment
     * infers the type T, with no check that the found view really is one.
     */
    public <T extends View> T getViewByName(String idName) {
        if (rootView == null || TextUtils.isEmpty(idName)) {
            return null;
        }
        return rootView.findViewById(ResourceUtil.getResId(idName));
    }

    public int getViewId(String idName) {
        return ResourceUtil.getResId(idName);
    }

    public String getResString(String strName) {
        // An empty name yields "" without a resource lookup.
        if (TextUtils.isEmpty(strName)) {
            return "";
        }
        return getResources().getString(ResourceUtil.getResStr(strName));
    }

    public abstract void initView();

    public abstract void initData();

    public abstract String setLayoutName();

    /**
     * 设置 title
     *
     * @param title 标题，为空不显示
     */
    public void setTitle(String title) {
        tvTitle = getViewByName("wan_tv_title");
        if (tvTitle == null) return;
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 设置 logo
     *
     * @param imgId 图片id
     */
    public void setImgLogo(int imgId) {
        // The logo view is looked up on every call and is shown only if the layout contains it.
        imgLogo = getViewByName("wan_img_logo");
        if (imgLogo == null) return;
        imgLogo.setBackgroundResource(imgId);
        imgLogo.setVisibility(View.VISIBLE);
    }
}
