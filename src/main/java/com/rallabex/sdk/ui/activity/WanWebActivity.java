/*
 * Shows a web page in a WebDialog, using the URL passed under TAG_URL. Closing the dialog shows
 * the float view again and finishes the activity. When the page asks for a photo, PhotoUtils opens
 * the album, and onActivityResult returns the chosen file's Uri, or a failure, to the dialog.
 */
package com.rallabex.sdk.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rallabex.sdk.base.floatview.FloatManager;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.PhotoUtils;
import com.rallabex.sdk.ui.dialog.WebDialog;

import java.io.File;

/**
 * @ClssName: WanWebActivity
 * @Description: 网页Activity
 */
public class WanWebActivity extends WanBaseActivity {

    private String url;

    /**
     * The Intent extra key that callers must use to pass the page URL.
     */
    public static String TAG_URL = "TAG_URL";
    private Activity context;

    @Override
    public String setLayoutName() {
        return "wan_activity_commom";
    }

    @Override
    public void initView() {
        context = this;
        // If the extra is missing, null is passed to the dialog as is.
        url = getIntent().getStringExtra(TAG_URL);
    }

    @Override
    public void initData() {
        // webDialog is set here, before any album result can arrive, so onActivityResult can reach
        // it.
        webDialog = WebDialog.getInstance(context, url);
        webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                FloatManager.showFloatView();
                finish();
            }
        });

        // 选择图片
        webDialog.setOnChoosePhotoListener(new WebDialog.OnChoosePhotoListener() {
            @Override
            public void choosePhoto() {
                // PhotoUtils is created on the first photo request; until then onActivityResult
                // does nothing.
                if (photoUtils == null) {
                    photoUtils = PhotoUtils.getInstance(context);
                }
                photoUtils.openAlbum();
            }
        });
    }

    private WebDialog webDialog;
    private PhotoUtils photoUtils;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择相册的回调
        try {
            // With both photoUtils and webDialog set, exactly one of the two branches runs.
            // Exceptions are logged and dropped, so super is still called.
            if (photoUtils != null && photoUtils.isSuccess(requestCode, resultCode, data) && webDialog != null) {
                // 去上传到网页
                Uri localUri = Uri.fromFile(new File(photoUtils.getPhotoPath()));
                webDialog.getPhotoResult(true, localUri);
            }
            if (photoUtils != null && !photoUtils.isSuccess(requestCode, resultCode, data) && webDialog != null) {
                // 没有获取成功图片
                webDialog.getPhotoResult(false, null);
            }
        } catch (Exception e) {
            LogUtil.i("get photo Exception");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
