package com.rallabex.sdk.base.http;

import android.app.Activity;
import android.text.TextUtils;

import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.config.Constants;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.WanPayWay;
import com.rallabex.sdk.base.othersdk.MdidHelper;
import com.rallabex.sdk.base.utils.AppUtils;
import com.rallabex.sdk.base.utils.DataCheckUtils;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.sdk.base.utils.DeviceUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class WanRequestHelper {

    /**
     * HashMap初始容量 20
     */
    private static final int MAP_INITIAL_CAPACITY = 20;

    //获取userInfoToken
    public static String getUserInfoToken() {
        return LoginImpl.getInstance().getUserInfoToken();
    }

    //获取渠道号
    public static String getChannelId() {
        return Constants.SDK_CHANNEL_ID;
    }

    /**
     * 热加载补丁
     *
     * @param map      请求参数
     * @param callback 回调
     */
    public static void hotFix(Activity context, Map<String, Object> map, HttpCallback callback) {
        if (map == null) {
            map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        }
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // sdk 版本号
        map.put("sdk_version", Constants.SDK_VERSION);
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // 手机 品牌
        map.put("brand", SpUtil.getPhoneBrand());
        // 手机 型号
        map.put("model", SpUtil.getPhoneModel());
        // 手机 网络类型
        map.put("net_type", SpUtil.getPhoneNetType());
        // 手机 app 版本名
        map.put("game_version", AppUtils.getVersionName());
        // 手机 app 版本号
        map.put("game_version_code", AppUtils.getVersionCode());
        // 手机 系统版本id
        map.put("os_version", SpUtil.getPhoneApi());
        // 手机 android id
        map.put("android_id", DeviceUtils.getAndroidId());
        // 手机 oaid
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(context, Api.URL_SDK_FIX, map, true, callback);
    }

    /**
     * SDK init 初始化网络请求
     *
     * @param map      请求参数
     * @param callback 回调
     */
    public static void init(Activity context, Map<String, Object> map, HttpCallback callback) {
        if (map == null) {
            map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        }
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // sdk 版本号
        map.put("sdk_version", Constants.SDK_VERSION);
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // 手机 品牌
        map.put("brand", SpUtil.getPhoneBrand());
        // 手机 型号
        map.put("model", SpUtil.getPhoneModel());
        // 手机 网络类型
        map.put("net_type", SpUtil.getPhoneNetType());
        // 手机 app 版本名
        map.put("game_version", AppUtils.getVersionName());
        // 手机 app 版本号
        map.put("game_version_code", AppUtils.getVersionCode());
        // 手机 系统版本id
        map.put("os_version", SpUtil.getPhoneApi());
        // 手机 android id
        map.put("android_id", DeviceUtils.getAndroidId());
        // 手机 oaid
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(context, Api.URL_SDK_INIT, map, true, callback);
    }

    /**
     * SDK 获取本地历史账号
     *
     * @param callback 回调
     */
    public static void getHistoryAccount(Activity context, HttpCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // 手机 oaid
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(context, Api.URL_SDK_HISTORY_ACCOUNT, map, true, callback);
    }

    /**
     * SDK 获取个人信息
     *
     * @param callback 回调
     */
    public static void getPersonalMessage(Activity context, HttpCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 用户 userInfoToken
        map.put("token", getUserInfoToken());
        WanRequest.getInstance().post(context, Api.URL_SDK_PERSONAL_MESSAGE, map, true, callback);
    }

    /**
     * SDK 快速注册
     *
     * @param callback 回调
     */
    public static void fastRegister(Activity context, HttpCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // 手机 app 版本名
        map.put("game_version", AppUtils.getVersionName());
        // 手机 app 版本号
        map.put("game_version_code", AppUtils.getVersionCode());
        // 手机 系统版本id
        map.put("os_version", SpUtil.getPhoneApi());
        // SDK 版本名
        map.put("sdk_version", Constants.SDK_VERSION);
        WanRequest.getInstance().post(context, Api.URL_SDK_FASTER_REGISTER, map, true, callback);
    }

    /**
     * SDK 账号注册
     *
     * @param username 账号
     * @param password 密码
     * @param callback 回调
     */
    public static void register(Activity context, String username, String password, HttpCallback callback) {
        if (!DataCheckUtils.isUserName(username)) {
            ToastUtil.showShort("\u8bf7\u8f93\u51653-18\u4f4d\u5b57\u6bcd\u6570\u5b57\u7684\u7528\u6237\u540d\uff01");
            return;
        }
        if (!DataCheckUtils.isPassword(password)) {
            ToastUtil.showShort("\u8bf7\u8f93\u51656-20\u4f4d\u5b57\u6bcd\u6570\u5b57\u7684\u5bc6\u7801\uff01");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // SDK 版本名
        map.put("sdk_version", Constants.SDK_VERSION);
        // 手机 app 版本名
        map.put("game_version", AppUtils.getVersionName());
        // 手机 app 版本号
        map.put("game_version_code", AppUtils.getVersionCode());
        // 手机 系统版本id
        map.put("os_version", SpUtil.getPhoneApi());
        // SDK 用户名
        map.put("username", username);
        // SDK 密码密文
        map.put("password", DesTool.encrypt(password));
        // 手机 oaid
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(context, Api.URL_SDK_REGISTER, map, true, callback);
    }

    /**
     * SDK 用手机号获取短信验证码
     *
     * @param phone    手机号
     * @param callback 回调
     */
    public static void getPhoneCodeToLogin(Activity context, String phone, HttpCallback callback) {
        if (!DataCheckUtils.isPhoneNumber(phone)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // 手机号
        map.put("phone", phone);
        WanRequest.getInstance().post(context, Api.URL_SDK_GET_PHONE_CODE, map, true, callback);
    }

    /**
     * SDK 用手机号验证码登录
     *
     * @param phone    手机号
     * @param code     验证码
     * @param callback 回调
     */
    public static void loginByPhoneCode(Activity context, String phone, String code, HttpCallback callback) {
        if (!DataCheckUtils.isPhoneNumber(phone)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01");
            return;
        }
        if (!DataCheckUtils.isPhoneCode(code)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u76846\u4f4d\u9a8c\u8bc1\u7801\uff01");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // 手机号
        map.put("phone", phone);
        // 验证码
        map.put("code", code);
        // SDK 版本名
        map.put("sdk_version", Constants.SDK_VERSION);
        // 手机 app 版本名
        map.put("game_version", AppUtils.getVersionName());
        // 手机 app 版本号
        map.put("game_version_code", AppUtils.getVersionCode());
        // 手机 系统版本id
        map.put("os_version", SpUtil.getPhoneApi());
        // 手机 oaid
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(context, Api.URL_SDK_LOGIN_BY_PHONE_CODE, map, true, callback);
    }

    /**
     * SDK 用手机号密码登录
     *
     * @param phone    手机号
     * @param password 密码
     * @param callback 回调
     */
    public static void loginByPhonePassword(Activity context, String phone, String password, HttpCallback callback) {
        if (!DataCheckUtils.isPhoneNumber(phone)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01");
            return;
        }
        if (!DataCheckUtils.isPassword(password)) {
            ToastUtil.showShort("\u8bf7\u8f93\u51656-20\u4f4d\u5b57\u6bcd\u6570\u5b57\u7684\u5bc6\u7801\uff01");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // 手机号
        map.put("phone", phone);
        // SDK 密码密文
        map.put("password", DesTool.encrypt(password));
        // SDK 版本名
        map.put("sdk_version", Constants.SDK_VERSION);
        // 手机 app 版本名
        map.put("game_version", AppUtils.getVersionName());
        // 手机 app 版本号
        map.put("game_version_code", AppUtils.getVersionCode());
        // 手机 系统版本id
        map.put("os_version", SpUtil.getPhoneApi());
        // 手机 oaid
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(context, Api.URL_SDK_LOGIN_BY_PHONE_AND_PASSWORD, map, true, callback);
    }

    /**
     * SDK 用userToken 登录
     *
     * @param callback 回调
     */
    public static void loginByAuto(Activity context, HttpCallback callback) {
        if (TextUtils.isEmpty(LoginImpl.getInstance().getUserToken())) {
            LoginImpl.getInstance().setTokenInVail();
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // SDK 版本名
        map.put("sdk_version", Constants.SDK_VERSION);
        // 手机 app 版本名
        map.put("game_version", AppUtils.getVersionName());
        // 手机 app 版本号
        map.put("game_version_code", AppUtils.getVersionCode());
        // 手机 系统版本id
        map.put("os_version", SpUtil.getPhoneApi());
        // 用户 userToken
        map.put("remember_token", LoginImpl.getInstance().getUserToken());
        // 手机 oaid
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(context, Api.URL_SDK_LOGIN_BY_AUTO, map, true, callback);
    }

    /**
     * SDK 用SDK账号登录
     *
     * @param username SDK账号
     * @param password SDK密码
     * @param callback 回调
     */
    public static void loginByAccount(Activity context, String username, String password, HttpCallback callback) {
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u7528\u6237\u540d\uff01");
            return;
        }
        if (!DataCheckUtils.isPassword(password)) {
            ToastUtil.showShort("\u8bf7\u8f93\u51656-20\u4f4d\u5b57\u6bcd\u6570\u5b57\u7684\u5bc6\u7801\uff01");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // SDK 用户名
        map.put("username", username);
        // SDK 密码
        map.put("password", DesTool.encrypt(password));
        // SDK 版本名
        map.put("sdk_version", Constants.SDK_VERSION);
        // 手机 app 版本名
        map.put("game_version", AppUtils.getVersionName());
        // 手机 app 版本号
        map.put("game_version_code", AppUtils.getVersionCode());
        // 手机 系统版本id
        map.put("os_version", SpUtil.getPhoneApi());
        // 手机 oaid
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(context, Api.URL_SDK_LOGIN_BY_ACCOUNT, map, true, callback);
    }

    /**
     * SDK 用手机号码获取验证码重置密码
     *
     * @param phone    手机号
     * @param callback 回调
     */
    public static void getPhoneCodeToResetPassWord(Activity context, String phone, HttpCallback callback) {
        if (!DataCheckUtils.isPhoneNumber(phone)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // 手机号
        map.put("phone", phone);
        // 验证码类型
        map.put("type", 2);
        WanRequest.getInstance().post(context, Api.URL_SDK_GET_CHECKCODE_BEFORE_LOGIN, map, true, callback);
    }

    /**
     * SDK 用手机号验证码重置密码
     *
     * @param phone       手机号
     * @param smsCode     验证码
     * @param newPassword 新密码
     * @param callback    回调
     */
    public static void resetPassWord(Activity context, String phone, String smsCode, String newPassword, HttpCallback callback) {
        if (!DataCheckUtils.isPhoneNumber(phone)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01");
            return;
        }
        if (!DataCheckUtils.isPhoneCode(smsCode)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u76846\u4f4d\u9a8c\u8bc1\u7801\uff01");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // 手机号
        map.put("phone", phone);
        // 验证码
        map.put("sms_code", smsCode);
        // 新密码
        map.put("new_password", DesTool.encrypt(newPassword));
        WanRequest.getInstance().post(context, Api.URL_SDK_GET_BACK_PASSWORD, map, true, callback);
    }

    /**
     * SDK 上传游戏角色信息
     *
     * @param roleInfo 角色信息
     * @param callback 回调
     */
    public static void uploadRoleInfo(Activity context, RoleInfo roleInfo, HttpCallback callback) {
        Map<String, Object> map = roleInfo.getJson();
        // 用户 userInfoToken
        map.put("token", getUserInfoToken());
        WanRequest.getInstance().post(context, Api.URL_SDK_USER_INFO_UPLOAD, map, true, callback);
    }

    /**
     * SDK 实名认证
     *
     * @param context  Context
     * @param type     认证类型
     * @param trueName 姓名
     * @param idCard   身份证号
     * @param callback 回调
     */
    public static void realNameConfirm(Activity context, String type, String trueName, String idCard, HttpCallback callback) {
        if (!DataCheckUtils.isName(trueName)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u59d3\u540d\uff01");
            return;
        }
        if (!DataCheckUtils.isId(idCard)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7\u7801\uff01");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 用户 userInfoToken
        map.put("token", getUserInfoToken());
        // 用户 姓名
        map.put("true_name", trueName);
        // 用户 身份证号
        map.put("id_card", idCard);
        // 认证类型
        map.put("type", type);
        WanRequest.getInstance().post(context, Api.URL_SDK_REAL_NAME_CONFIRM, map, true, callback);
    }

    /**
     * SDK 支付前检查是否实名
     *
     * @param callback 回调
     */
    public static void checkRealNameStatusBeforePay(Activity context, HttpCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 用户 userInfoToken
        map.put("token", getUserInfoToken());
        WanRequest.getInstance().post(context, Api.URL_SDK_PAY_CHECK_CER, map, true, callback);
    }

    /**
     * SDK 支付前检查用户支付额度
     *
     * @param payInfo  支付信息
     * @param callback 回调
     */
    public static void checkPayAmountLimit(Activity context, PayInfo payInfo, HttpCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 用户 userInfoToken
        map.put("token", getUserInfoToken());
        // 支付 支付金额
        map.put("money", payInfo.getAmount());
        WanRequest.getInstance().post(context, Api.URL_SDK_PAY_CHECK_MONEY_LIMIT, map, true, callback);
    }

    /**
     * SDK 支付渠道列表
     *
     * @param callback 回调
     */
    public static void getPayList(Activity context, HttpCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 用户 userInfoToken
        map.put("token", getUserInfoToken());
        // 本地支持的支付方式列表
        map.put("my_type_list", new JSONArray(WanPayWay.getPayList()));
        WanRequest.getInstance().post(context, Api.URL_SDK_GET_PAY_LIST, map, true, callback);
    }

    /**
     * SDK 获取订单
     *
     * @param payInfo  支付信息
     * @param payWay   支付渠道
     * @param callback 回调
     */
    public static void getOrder(Activity context, PayInfo payInfo, PayWayList.PayWay payWay, HttpCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 用户 userInfoToken
        map.put("token", getUserInfoToken());
        // 支付 支付金额
        map.put("money", payInfo.getAmount());
        // 用户 游戏角色
        map.put("role_name", payInfo.getRoleInfo().getRoleName());
        // 用户 游戏服务器id
        map.put("server_id", payInfo.getRoleInfo().getZoneId());
        // 商户 订单号
        map.put("extra_info", payInfo.getOrderId());
        // 支付方式
        map.put("pay_type", payWay.getPay_type());
        WanRequest.getInstance().post(context, Api.URL_SDK_GET_ORDER, map, true, callback);
    }

    /**
     * SDK 获取绑定手机号验证码
     *
     * @param phone    手机号
     * @param callback 回调
     */
    public static void getCodeForBindPhone(Activity context, String phone, HttpCallback callback) {
        if (!DataCheckUtils.isPhoneNumber(phone)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 用户 userInfoToken
        map.put("token", getUserInfoToken());
        // 用户 手机号
        map.put("phone", phone);
        // 验证码类型
        map.put("type", 1);
        WanRequest.getInstance().post(context, Api.URL_SDK_GET_CODE, map, true, callback);
    }

    /**
     * SDK 绑定手机号
     *
     * @param phone    手机号
     * @param smsCode  验证码
     * @param callback 回调
     */
    public static void bindPhone(Activity context, String phone, String smsCode, HttpCallback callback) {
        if (!DataCheckUtils.isPhoneNumber(phone)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01");
            return;
        }
        if (!DataCheckUtils.isPhoneCode(smsCode)) {
            ToastUtil.showShort("\u8bf7\u8f93\u5165\u6b63\u786e\u76846\u4f4d\u9a8c\u8bc1\u7801\uff01");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 用户 userInfoToken
        map.put("token", getUserInfoToken());
        // 用户 手机号
        map.put("phone", phone);
        // 验证码类型
        map.put("type", 1);
        // 用户 手机号 验证码
        map.put("sms_code", smsCode);
        WanRequest.getInstance().post(context, Api.URL_SDK_PHONE_BIND, map, true, callback);
    }

    /**
     * SDK 是否是成年人
     *
     * @param callback 回调
     */
    public static void isAdult(Activity context, HttpCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 用户 userInfoToken
        map.put("token", getUserInfoToken());
        WanRequest.getInstance().post(context, Api.URL_SDK_IS_ADULT, map, true, callback);
    }

    /**
     * SDK 游客登录
     *
     * @param callback 回调
     */
    public static void visitorLogin(Activity context, HttpCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // SDK 版本号
        map.put("sdk_version", Constants.SDK_VERSION);
        // 手机 app 版本名
        map.put("game_version", AppUtils.getVersionName());
        // 手机 app 版本号
        map.put("game_version_code", AppUtils.getVersionCode());
        // 手机 系统版本号
        map.put("os_version", SpUtil.getPhoneApi());
        // 手机 oaid
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(context, Api.URL_SDK_VISITOR_INFO, map, true, callback);
    }

    /**
     * 公众号账号请求
     *
     * @param username 用户名
     * @param password 密码
     * @param callback 回调
     */
    public static void getOfficialAccount(Activity context, String username, String password, HttpCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        // 渠道id
        map.put("channel_ad_id", getChannelId());
        //用户token
        map.put("token", getUserInfoToken());
        // 手机 random_id
        map.put("random_id", SpUtil.getPhoneRandomId());
        // 手机 imei
        map.put("imei", SpUtil.getPhoneIMei());
        // 手机 mac
        map.put("mac", SpUtil.getPhoneMac());
        // SDK 版本号
        map.put("sdk_version", Constants.SDK_VERSION);
        // sdk 用户名
        map.put("username", username);
        // sdk 密码
        map.put("password", DesTool.encrypt(password));
        // 手机 oaid
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(context, Api.URL_SDK_OFFICIALACCOUNT, map, true, callback);
    }

    /**
     * 用户状态上报
     *
     * @param callback 回调
     */
    public static void updateUserStatus(Activity context, HttpCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>(MAP_INITIAL_CAPACITY);
        //用户token
        map.put("token", getUserInfoToken());
        WanRequest.getInstance().post(context, Api.URL_SDK_UPDATE_STATUS, map, true, callback);
    }


}
