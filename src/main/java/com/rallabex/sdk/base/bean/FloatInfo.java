/*
 * Builds the floating ball's menu entries from a JSON string: parallel lists of icons, URLs,
 * types, message times and titles are filled by index and then combined into FloatMenu items.
 * While the user has not completed real-name verification an extra real-name entry is inserted at
 * index 1 of every list, and getMenuList later strips it from menuList and typeList once LoginImpl
 * reports the user as verified. setMenuList also raises the unread-message flag through SpUtil.
 */
package com.rallabex.sdk.base.bean;

import android.text.TextUtils;

import com.rallabex.sdk.base.floatview.FloatMenu;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球信息类
 */
public class FloatInfo {
    private int closeLeft;
    private int closeRight;
    //悬浮球菜单列表
    private List<FloatMenu> menuList;
    /**
     * The five lists are built in matching order and must stay the same length, since setMenuList
     * reads each one by the index of iconList.
     */
    private List<Integer> iconList;  //悬浮球图标列表
    private List<String> urlList;  //悬浮球连接列表
    private List<String> typeList;  //悬浮球类型列表
    private List<String> titleList;
    private List<String> msgTimeList;

    public FloatInfo(String info) {
        // For an empty string no list is created, so getMenuList returns null.
        if (TextUtils.isEmpty(info)) {
            return;
        }

        //初始化悬浮球图标列表
        iconList = new ArrayList<>();
        iconList.add(ResourceUtil.getResMipmap("wan_float_icon_center"));
        iconList.add(ResourceUtil.getResMipmap("wan_float_icon_gift"));
        iconList.add(ResourceUtil.getResMipmap("wan_float_icon_game"));
        iconList.add(ResourceUtil.getResMipmap("wan_float_icon_service"));
        iconList.add(ResourceUtil.getResMipmap("wan_float_icon_message"));

        //初始化悬浮球连接列表
        urlList = new ArrayList<>();
        urlList.add(JsonUtils.getStringValue(info, "h5_center_url"));
        urlList.add(JsonUtils.getStringValue(info, "h5_gift_url"));
        urlList.add(JsonUtils.getStringValue(info, "h5_game_url"));
        urlList.add(JsonUtils.getStringValue(info, "h5_service_url"));
        urlList.add(JsonUtils.getStringValue(info, "h5_mymess_url"));

        //初始化悬浮球类型列表
        typeList = new ArrayList<>();
        typeList.add("menu_center");
        typeList.add("menu_gift");
        typeList.add("menu_game");
        typeList.add("menu_service");
        typeList.add("menu_message");

        //初始化时间戳列表
        msgTimeList = new ArrayList<>();
        msgTimeList.add(JsonUtils.getStringValue(info, "last_activity_time"));
        msgTimeList.add(JsonUtils.getStringValue(info, "last_gift_time"));
        msgTimeList.add(JsonUtils.getStringValue(info, "last_recgame_time"));
        msgTimeList.add(JsonUtils.getStringValue(info, "last_service_time"));
        msgTimeList.add(JsonUtils.getStringValue(info, "last_msg_time"));

        titleList = new ArrayList<>();
        titleList.add("个人");
        titleList.add("礼包");
        titleList.add("新游");
        titleList.add("客服");
        titleList.add("消息");
        //添加实名信息
        if (!LoginImpl.getInstance().isRealName()) {
            iconList.add(1, ResourceUtil.getResMipmap("wan_float_icon_realname"));
            urlList.add(1, JsonUtils.getStringValue(info, "h5_realname_url"));
            typeList.add(1, "menu_real_name");
            msgTimeList.add(1, JsonUtils.getStringValue(info, "last_news_time"));
            titleList.add(1, "实名");

        }
        setMenuList();
    }

    public List<FloatMenu> getMenuList() {
        // menuList and typeList share indexes, so removing position i from both keeps them
        // aligned; typeList is null only when the constructor got an empty string.
        if (LoginImpl.getInstance().isRealName() && typeList != null) {
            for (int i = 0; i <= typeList.size() - 1; i++) {
                if ("menu_real_name".equals(typeList.get(i))) {
                    menuList.remove(i);
                    typeList.remove(i);
                }

            }
        }
        return menuList;
    }

    private void setMenuList() {

        if (menuList == null) {
            menuList = new ArrayList<>();
        }
        //计算消息state
        boolean isNew = false;
        // Items are appended, so each call adds entries after any already in menuList.
        for (int i = 0; i < iconList.size(); i++) {
            FloatMenu item = new FloatMenu();
            item.setIcon(iconList.get(i));
            item.setUrl(urlList.get(i));
            item.setTime(msgTimeList.get(i));
            item.setType(typeList.get(i));
            item.setTitle(titleList.get(i));
            menuList.add(item);
            // Unread checking stops at the first entry SpUtil reports as new; the float message
            // flag is set once and later entries are not checked.
            if (!isNew) {
                isNew = SpUtil.hasFloatMenuMsg(typeList.get(i), msgTimeList.get(i));
                if (isNew) {
                    SpUtil.setFloatMsg(true);
                }
            }


        }
    }

    /**
     * 是否显示关闭按钮
     *
     * @return 是否显示
     */
    public boolean isShowClose() {
        return !TextUtils.isEmpty(String.valueOf(closeLeft)) && !TextUtils.isEmpty(String.valueOf(closeRight));
    }

    /**
     * 关闭按钮icon
     *
     * @return 关闭按钮icon
     */
    public int getCloseLeft() {
        return ResourceUtil.getResMipmap("wan_icon_close_float_right");
    }

    /**
     * 关闭按钮icon
     *
     * @return 关闭按钮icon
     */
    public int getCloseRight() {
        return ResourceUtil.getResMipmap("wan_icon_close_float_left");
    }


}
