/*
 * Runs SDK initialisation. init checks the channel configuration and two runtime permissions. If a
 * permission is missing, it opens WanInitActivity instead of continuing. Otherwise initStart
 * reports the launch, loads the account history, and sends the init request, whose result is kept
 * as initParam for other parts of the SDK such as anti-addiction. The callback and context saved
 * by init are used later by initStart, initSuccess and initError, so init must be called first.
 */
package com.rallabex.sdk.base.impl;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rallabex.sdk.base.bean.InitParam;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.config.Constants;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.manager.DialogManager;
import com.rallabex.sdk.base.othersdk.UCHelper;
import com.rallabex.sdk.base.permission.PermissionHelper;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.ui.activity.WanInitActivity;
import com.rallabex.sdk.ui.dialog.UpdateDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InitImpl {

    private static InitImpl instance;
    /**
     * Static, so it keeps its value after cleanCache drops the instance.
     */
    private static boolean hasInit;
    private InitParam initParam;
    private InitCallback initCallback;
    private Activity context;
    private Map<String, Object> params;

    private InitImpl() {
    }

    public static InitImpl getInstance() {
        if (instance == null) {
            synchronized (InitImpl.class) {
                if (instance == null) {
                    instance = new InitImpl();
                }
            }
        }
        return instance;
    }

    public boolean isInit() {
        // Requires both a live instance and a successful init. It is false before init, after an
        // error, and after cleanCache until getInstance is called again.
        return instance != null && hasInit;
    }

    public InitParam getInitParam() {
        return initParam;
    }

    public void init(Activity context, Map<String, Object> params, InitCallback initCallback) {
        this.initCallback = initCallback;
        this.params = params;
        this.context = context;

        String channelId = Constants.SDK_CHANNEL_ID;
        String channelKey = Constants.SDK_CHANNEL_KEY;

        LogUtil.i("channelId :" + channelId);
        LogUtil.i("channelKey :" + channelKey);

        // A missing channel ID or key fails immediately, without any permission check or network
        // request.
        if ("".equals(channelId) || TextUtils.isEmpty(channelId)
                || "".equals(channelKey) || TextUtils.isEmpty(channelKey)) {
            initError("meta-data parameter configuration error");
        } else {
            String[] requiredPermissions = new String[]{
                    permission.READ_PHONE_STATE,
                    permission.WRITE_EXTERNAL_STORAGE,};
            List<String> missingPermissions = new ArrayList<>();
            for (String p : requiredPermissions) {
                if (!PermissionHelper.hasPermission(context, p)) {
                    missingPermissions.add(p);
                }
            }
            // If any permission is missing, the flow hands off to WanInitActivity, and initStart
            // is not called on this path.
            if (missingPermissions.size() > 0) {
                LogUtil.i("no permission, activity");
                Intent intent = new Intent(context, WanInitActivity.class);
                context.startActivity(intent);
            } else {
                LogUtil.i("has permission..");
                initStart();
            }
        }
    }

    public void initStart() {
        LogUtil.i("start init");
        UCHelper.onLaunchApp();
        HistoryAccountImpl.getInstance().getHistoryAccount(context);
        WanRequestHelper.init(context, params, new HttpCallback() {
            @Override
            public void onHttpSuccess(String result) {
                initParam = JsonUtils.jsonToClass(result, InitParam.class);
                Boolean isVisitor = initParam.getIs_visitor_mode().equals("abc");
                LogUtil.i("是否开启防沉迷：" + JsonUtils.getStringValue(result, "is_anti").equals("abc"));
                LogUtil.i("是否开启游客模式：" + isVisitor);
                LogUtil.i("是否强制阅读用户协议：" + JsonUtils.getStringValue(result, "force_read").equals("1"));
                VisitorImpl.getInstance().setOpenVisitorMode(isVisitor);

                int update = initParam.getUpdate();
                // update is read as 1 for an optional update and 2 for a forced one. Any other
                // value counts as no update and finishes init straight away.
                boolean necessary_update = update == 2;//强制更新
                boolean has_update = update == 1 || necessary_update;//是否需要更新

                if (has_update) {
                    LogUtil.i("has update version, show update.");
                    String url = initParam.update_url;
                    String msg = initParam.getUpdate_notice();
                    UpdateDialog updateDialog = new UpdateDialog(context, url, msg, necessary_update);
                    // In the update branch, initSuccess runs only through this cancel listener, so
                    // init completes only when the update dialog reports a cancel.
                    updateDialog.setOnCancelClickListener(new UpdateDialog.OnCancelClickListener() {
                        @Override
                        public void cancelClick() {
                            initSuccess();
                        }
                    });

                    //是否显示公告
                    DialogManager.getInstance().showNoticeDialog(context, result);
                } else {
                    //是否显示公告
                    DialogManager.getInstance().showNoticeDialog(context, result);
                    initSuccess();
                }
            }

            @Override
            public void onHttpError(String msg) {
                initError(msg);
            }

        });
    }

    public void initError(String msg) {
        LogUtil.i("init error: " + msg);
        // hasInit is reset so that isInit reports false after a failure, even if an earlier init
        // had succeeded.
        hasInit = false;
        initCallback.onError(msg);
    }

    private void initSuccess() {
        LogUtil.i("init success");
        hasInit = true;
        initCallback.onSuccess();
    }

    public void cleanCache() {
        // Only the instance reference is cleared, so the next getInstance builds a fresh object
        // without initParam, callback or context.
        instance = null;
    }
}
