/*
 * Builds the SDK's login-related dialogs and turns each player choice into one of four integer
 * tags sent to a single DialogClickCallBack. showYYBLogin builds a custom Dialog whose QQ icon,
 * WeChat icon and back key report TAG_QQ, TAG_WX and TAG_CANCEL. The confirm-style dialogs all go
 * through showCommonDialog, which wraps TipsDialog and maps its onOk and onCancel to TAG_OK and
 * TAG_CANCEL. Layouts, ids and styles are found by resource name through ResourceUtil.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ScreenUtils;

public class YSDKDialogUtils {

    /******************  显示第三方登陆弹窗  ******************/
    public static final int TAG_QQ = 101;
    public static final int TAG_WX = 102;
    public static final int TAG_OK = 103;
    public static final int TAG_CANCEL = 104;

    private static Dialog getDialog(Context context) {
        // showYYBLogin's dialog gets its theme through this helper, which looks the style up by
        // name on each call.
        return new Dialog(context, ResourceUtil.getResStyle("wand_style_dialog"));
    }

    public static Dialog showYYBLogin(Activity activity, final DialogClickCallBack clickCallBack) {
        Dialog dialog = getDialog(activity);
        dialog.setContentView(ResourceUtil.getLayoutId("wan_dialog_yyb_login"));
        // Outside taps are ignored but the dialog stays cancelable, so the back key still cancels
        // it. The icon listeners below only report a tag and never dismiss, so the caller keeps
        // the returned Dialog to close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        LinearLayout lyContent = dialog.findViewById(ResourceUtil.getResId("wan_ly_yyb_login_content"));
        // Row layout in landscape, column in portrait, decided once when the dialog is built.
        if (ScreenUtils.isLandscape()) {
            //横屏
            lyContent.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            lyContent.setOrientation(LinearLayout.VERTICAL);
        }
        ImageView imgQQ = dialog.findViewById(ResourceUtil.getResId("wan_login_qq"));
        ImageView imgWX = dialog.findViewById(ResourceUtil.getResId("wan_login_wx"));
        // With a null callback no listeners are set, so the icons do nothing and back simply
        // cancels.
        if (clickCallBack != null) {
            imgQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallBack.onClick(TAG_QQ);
                }
            });
            imgWX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallBack.onClick(TAG_WX);
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Fires on the key-down event, and on any repeated down event, rather than on
                    // the up. Returning false leaves normal back handling in place, so the dialog
                    // is still cancelled after TAG_CANCEL is reported.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
                        clickCallBack.onClick(TAG_CANCEL);
                    }
                    return false;
                }
            });
        }
        dialog.show();
        return dialog;
    }

    public interface DialogClickCallBack {
        void onClick(int onClickType);
    }


    /******************  显示切换账号确认弹窗  ******************/

    public static TipsDialog showChangeLoginDialog(Activity activity, final DialogClickCallBack clickCallBack) {
        // No title and no cancel text are passed, leaving only the message and the "切换账号" button.
        return showCommonDialog(activity, null, "正在登录...", null, "切换账号", clickCallBack);
    }

    public static void showExitDialog(Activity activity, final DialogClickCallBack clickCallBack) {
        // The wrapper forwards only TAG_OK, so the caller hears nothing when the player cancels
        // instead of quitting.
        showCommonDialog(activity, "退出", "是否退出游戏？", "取消", "退出", new DialogClickCallBack() {
            @Override
            public void onClick(int onClickType) {
                //退出游戏
                if (onClickType == TAG_OK && clickCallBack != null) {
                    clickCallBack.onClick(onClickType);
                }
            }
        });
    }


    /******************  显示通用Dialog  ******************/
    private static TipsDialog showCommonDialog(Activity activity, String title, String message, String cancelTxt, String okTxt, final DialogClickCallBack clickCallBack) {
        // TipsDialog.getInstance takes its arguments in a different order from this method: the ok
        // text comes before the cancel text and the message comes last. The callback here is the
        // base package's DialogClickCallBack class, not the nested interface.
        return TipsDialog.getInstance(activity, title, okTxt, cancelTxt, message, new com.rallabex.sdk.base.callback.DialogClickCallBack() {
            @Override
            public void onOk() {
                if (clickCallBack != null) {
                    clickCallBack.onClick(TAG_OK);
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                // The base callback's own cancel handling runs first, then TAG_CANCEL is reported.
                super.onCancel(dialog);
                if (clickCallBack != null) {
                    clickCallBack.onClick(TAG_CANCEL);
                }
            }
        });
    }
}
