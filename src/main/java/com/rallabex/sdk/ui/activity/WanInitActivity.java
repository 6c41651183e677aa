/*
 * Transparent step before SDK initialisation. It has no layout, so the base onCreate logs and
 * skips its own setup. On resume it asks for phone-state and storage permissions that are not yet
 * granted. Whether they are granted or refused, it starts InitImpl and finishes itself. Permission
 * results are forwarded to PermissionRequestUtils, which calls back into onResume's callback.
 */
package com.rallabex.sdk.ui.activity;

import android.Manifest;
import android.text.TextUtils;

import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.permission.PermissionRequestUtils;
import com.rallabex.sdk.base.utils.LogUtil;

import java.util.List;

public class WanInitActivity extends WanBaseActivity {

    /**
     * Runs on every resume until startInit finishes the activity, so init starts once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        // Slot 0 holds phone state and slot 1 holds storage. A granted permission leaves its slot
        // null.
        String[] permissions = new String[2];
        if (!PermissionRequestUtils.getInstance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            permissions[0] = Manifest.permission.READ_PHONE_STATE;
        }
        if (!PermissionRequestUtils.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        // Only when both slots are empty does init start without a request. Otherwise the array is
        // passed as is, so one slot may still be null.
        if (TextUtils.isEmpty(permissions[0]) && TextUtils.isEmpty(permissions[1])) {
            startInit();
        } else {
            //请求权限
            PermissionRequestUtils.getInstance().requestPermission(this, permissions, new PermissionRequestUtils.PermissionCallBack() {

                @Override
                public void allowPermission() {//请求权限成功
                    startInit();
                }

                // A refusal still starts init, so initialisation never waits on these permissions
                // being granted.
                @Override
                public void refusePermission(List<String> list) {//请求权限失败
                    startInit();
                }
            });
        }
    }

    private void startInit() {
        LogUtil.i("permission request finish");
        InitImpl.getInstance().initStart();
        // Finishing here means a later resume sees isFinishing and returns at once.
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the request callback would never fire, and neither init nor
        // finish would run.
        PermissionRequestUtils.getInstance().requestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public String setLayoutName() {
        // Null makes the base onCreate skip setContentView, so this activity never shows its own
        // views.
        return null;
    }


}
