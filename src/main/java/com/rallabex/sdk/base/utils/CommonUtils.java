/*
 * Static helpers for SDK UI and system actions: copying to the clipboard, opening a chat through a
 * URI intent, saving and loading the user's avatar URL, building progress dialogs, launching the
 * package installer, and sizing and animating dialogs. The avatar URL is persisted through SpUtil
 * under the key "avatar". The two installApk overloads chain together. The path version turns a
 * file path into a Uri suited to the API level and passes it to the Uri version, which starts the
 * installer.
 */
package com.rallabex.sdk.base.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallabex.sdk.base.image.ImageLoader;
import com.rallabex.sdk.ui.dialog.WebDialog;

import java.io.File;


/**
 * 常用方法
 */
public class CommonUtils {
    /**
     * 打开全屏网页对话框
     */
    public static void openWebDialog(Activity activity, String url) {
        WebDialog.getFullScreenDialog(activity, url);
    }

    public static void copy(String text) {
        ClipboardManager cmb = (ClipboardManager) AppUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", text);
        if (cmb != null) {
            cmb.setPrimaryClip(clipData);
        } else {
            cmb.setText(text);
        }
    }

    public static void openQQ(Activity context, String qq) {
        if (TextUtils.isEmpty(qq)) {
            LogUtil.e("open qq error: no QQ number!");
            return;
        }
        // Both checks only log and return. A toast appears only when starting the activity fails.
        if (context == null) {
            LogUtil.e("open qq error: context is null!");
            return;
        }
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            // startActivity throws when no installed app handles this URI scheme, and the catch
            // turns that into a toast that shows the number.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ToastUtil.showShort("打开QQ失败,请确保手机已安装QQ! 客服QQ:" + qq);
        }
    }

    /**
     * 下载用户头像保存到本地，并记录地址
     * @param url
     */
    public static void downloadUserAvatar(String url) {
        ImageLoader.getInstance().downloadImage(url);
        // The URL is stored right after the download call is made, so loadAvatarImage later finds
        // it under "avatar".
        SpUtil.put("avatar", url);
        LogUtil.i("avatar--> " + url);
    }

    /**
     * 加载头像
     * @param imageView
     */
    public static void loadAvatarImage(ImageView imageView) {
        if (imageView == null) return;
        // Defaults to an empty string when no avatar was saved, and that empty URL is still passed
        // to loadRoundImage.
        String url = (String) SpUtil.get("avatar", "");
        LogUtil.i("avatar--> " + url);
        ImageLoader.getInstance().loadRoundImage(imageView, url);
    }

    /**
     * 获取进度对话框
     *
     * @param activity
     * @param msg
     * @param cancelable 是否可取消
     * @return
     */
    public static ProgressDialog getProgressDialog(Activity activity, String msg, boolean cancelable) {
        // Returns null when there is no activity, so callers must check before calling show().
        if (activity == null) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        // Touches outside the dialog never dismiss it, so cancelable governs only the back key.
        dialog.setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(msg)) {
            dialog.setMessage(msg);
        }
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * 安装下载好的应用
     *
     * @param context 上下文
     * @param path    apk路径
     */
    public static void installApk(Context context, String path) {
        LogUtil.i("install apk ,path:" + path);
        // An empty path is reported to the user as a damaged or missing package, and nothing is
        // launched.
        if (TextUtils.isEmpty(path)) {
            LogUtil.i("path is empty, return.");
            ToastUtil.showShort("安装包损坏或不存在，请重新下载");
            return;
        }
        File file = new File(path);
        Uri data;
        // 判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 a file Uri cannot be handed to another app, so a content Uri is built
            // from a FileProvider whose authority is the package name plus ".fileprovider". For
            // example, com.example.game gives com.example.game.fileprovider. The provider's
            // configured paths must also cover the file's directory, or getUriForFile throws.
            String authority = context.getPackageName() + ".fileprovider";// 解析器必须与mainifests里面配置一致
            LogUtil.i(authority);
            data = FileProvider.getUriForFile(context, authority, file);// 通过内容解析器传递uri
        } else {
            // Below API 24 a plain file Uri is accepted.
            data = Uri.fromFile(file);
        }
        installApk(context, data);
    }

    /**
     * 安装下载好的应用
     *
     * @param context
     * @param uri     安装包的Content Uri
     */
    public static void installApk(Context context, Uri uri) {
        LogUtil.i("install apk :" + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the installer read the content Uri that came from the FileProvider.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        LogUtil.i("install contentUri :" + uri);
        // NEW_TASK is required because the context may be the application rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // This MIME type routes the intent to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 设置TextView左边图片
     *
     * @param tv           更改的TextView
     * @param drawableIcon 用于显示在左边的图片id
     */
    public static void setTextViewDrawableLeft(TextView tv, int drawableIcon) {
        if (tv == null) return;
        try {
            Drawable img = AppUtils.getContext().getResources().getDrawable(drawableIcon);
            // The bounds shift the icon 3 px down while keeping its minimum size. For example, a
            // 24x24 icon gets bounds (0,3,24,27). setCompoundDrawables uses these bounds exactly
            // as given.
            img.setBounds(0, 3, img.getMinimumWidth(), img.getMinimumHeight() + 3);
            tv.setCompoundDrawables(img, null, null, null);// 设置左图标
            tv.setCompoundDrawablePadding(5);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * 获取dialog宽度（屏幕短边的90%）
     *
     * @param context
     * @return
     */
    public static int getWidth(Activity context) {
        // Orientation comes from comparing screen width and height. On a 1920x1080 landscape
        // screen the result is 1080*9/10 = 972.
        boolean isLandscape = ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight();
        if (isLandscape) {
            return ScreenUtils.getScreenHeight() * 9 / 10;
        }
        return ScreenUtils.getScreenWidth() * 9 / 10;
    }

    /**
     * 获取dialog高度（屏幕短边）
     *
     * @param context
     * @return
     */
    public static int getHeight(Activity context) {
        // Returns the full short side, for example 1080 on a 1920x1080 screen in either
        // orientation. Equal sides count as portrait.
        boolean isLandscape = ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight();

        if (isLandscape) {
            return ScreenUtils.getScreenHeight();
        }
        return ScreenUtils.getScreenWidth();
    }

    /**
     * 设置弹窗动画
     *
     * @param window
     */
    public static void setDialogAnim(Window window) {
        if (window != null) {
            // The style id is looked up by name at run time through ResourceUtil.
            window.setWindowAnimations(ResourceUtil.getResStyle("Wan_dialog_animation"));
        }
    }
}
