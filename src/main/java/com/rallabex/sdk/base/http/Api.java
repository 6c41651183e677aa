/*
 * Builds every backend address once, when the class is first used, from the base URL that
 * MetaManager supplies. Each address is the base, a path under sdk/ and a trailing sign query key
 * whose value the caller appends. Because BASE_URL is not a compile-time constant, these fields
 * are computed at class load rather than inlined into callers.
 */
package com.rallabex.sdk.base.http;

import com.rallabex.sdk.base.config.MetaManager;

/**
 * Backend addresses: the SDKConfig sdkUrl plus a path, ending so that WanRequest.post can append the sign.
 */
public class Api {

    /**
     * BASE_URL must stay declared above the addresses: static fields initialize in order, and a
     * later declaration would leave it null while they are built, making each start with the text
     * null.
     */
    private static final String BASE_URL = MetaManager.instance().getSdkBaseUrl();

    /**
     * Paths are joined without a separator, so the base must end with a slash; a base without one
     * would run the host and path together.
     */
    public static final String URL_SDK_FIX = BASE_URL + "sdk/fix?sign=";
    public static final String URL_SDK_INIT = BASE_URL + "sdk/init?sign=";
    public static final String URL_SDK_HISTORY_ACCOUNT = BASE_URL + "sdk/history_account?sign=";
    public static final String URL_SDK_PERSONAL_MESSAGE = BASE_URL + "sdk/personal_message?sign=";
    public static final String URL_SDK_FASTER_REGISTER = BASE_URL + "sdk/fast_register?sign=";
    public static final String URL_SDK_REGISTER = BASE_URL + "sdk/register?sign=";
    public static final String URL_SDK_GET_PHONE_CODE = BASE_URL + "sdk/phone_code?sign=";
    public static final String URL_SDK_LOGIN_BY_PHONE_CODE = BASE_URL + "sdk/login_by_phone_code?sign=";
    public static final String URL_SDK_LOGIN_BY_PHONE_AND_PASSWORD = BASE_URL + "sdk/login_by_phone_password?sign=";
    public static final String URL_SDK_LOGIN_BY_AUTO = BASE_URL + "sdk/login_by_auto?sign=";
    public static final String URL_SDK_LOGIN_BY_ACCOUNT = BASE_URL + "sdk/login_by_account?sign=";
    public static final String URL_SDK_GET_CHECKCODE_BEFORE_LOGIN = BASE_URL + "sdk/checkcode_before_login?sign=";
    public static final String URL_SDK_GET_BACK_PASSWORD = BASE_URL + "sdk/get_back_password?sign=";
    public static final String URL_SDK_USER_INFO_UPLOAD = BASE_URL + "sdk/user_info_upload?sign=";
    public static final String URL_SDK_REAL_NAME_CONFIRM = BASE_URL + "sdk/real_name_confirm?sign=";
    public static final String URL_SDK_PAY_CHECK_CER = BASE_URL + "sdk/pay_check_cer?sign=";
    public static final String URL_SDK_PAY_CHECK_MONEY_LIMIT = BASE_URL + "sdk/pay_check_money_limit?sign=";
    public static final String URL_SDK_GET_PAY_LIST = BASE_URL + "sdk/pay_list?sign=";
    public static final String URL_SDK_GET_ORDER = BASE_URL + "sdk/order?sign=";
    public static final String URL_SDK_GET_CODE = BASE_URL + "sdk/code?sign=";
    public static final String URL_SDK_PHONE_BIND = BASE_URL + "sdk/phone_bind?sign=";
    public static final String URL_SDK_VISITOR_INFO = BASE_URL + "sdk/visitor_info?sign=";
    public static final String URL_SDK_IS_ADULT = BASE_URL + "sdk/is_adult?sign=";
    public static final String URL_SDK_OFFICIALACCOUNT = BASE_URL + "sdk/official_account?sign=";
    public static final String URL_SDK_UPDATE_STATUS = BASE_URL + "sdk/update_status?sign=";
}
