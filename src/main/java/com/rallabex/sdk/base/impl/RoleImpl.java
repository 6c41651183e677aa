/*
 * Records the game's character data on each report: logs it, passes it to statistics, keeps its
 * map in memory, persists it as JSON through SpUtil, and sends it to the server only for the
 * create type. getRoleInfo returns the map from the latest upload, or null before any.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;

import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;

import java.util.Map;

/**
 * GAME 角色上传接口
 */
public class RoleImpl {
    /**
     * Type keys for upload; only TYPE_ROLE_CREATE triggers the server request.
     */
    public static String TYPE_ROLE_ENTER= "enterSever", TYPE_ROLE_LEVEL_UP="levelUp", TYPE_ROLE_CREATE =  "create";
    private static RoleImpl instance;
    private  Map<String, Object> roleInfo;
    private RoleImpl() {

    }

    public static RoleImpl getInstance() {
        if (instance == null) {
            synchronized (RoleImpl.class) {
                if (instance == null) {
                    instance = new RoleImpl();
                }
            }
        }
        return instance;
    }


    /**
     * 上传游戏角色相关信息
     *
     * @param roleTypeKey 角色信息类型 参考"enterSever" "levelUp" "create"
     * @param data        角色中需要上传的参数
     */
    public void upload(Activity activity, String roleTypeKey, RoleInfo data) {

        LogUtil.i(roleTypeKey);
        LogUtil.i(data.toString());
        EventCountUtil.setRoleInfo(roleTypeKey, data);

        // getJson is called again for the persisted copy, so the stored JSON reflects the data at
        // that moment.
        roleInfo = data.getJson();
        SpUtil.setRoleInfo(JsonUtils.mapToJsonString(data.getJson()));//保存角色信息

        // roleTypeKey must be non-null here; enter and level-up reports stop after saving, and the
        // server result is only logged.
        if (roleTypeKey.equals(TYPE_ROLE_CREATE)) { //只上传创建角色数据
            //上传角色 信息---
            WanRequestHelper.uploadRoleInfo(activity, data, new HttpCallback() {
                @Override
                public void onHttpSuccess(String data) {
                    LogUtil.i("role info up success!");
                }

                @Override
                public void onHttpError(String errorMsg) {
                    LogUtil.i("role info up error：" + errorMsg);
                }
            });
        }
    }

    /**
     * 获取角色信息
     * @return
     */
    public  Map<String, Object> getRoleInfo(){
        return roleInfo;
    }
}
