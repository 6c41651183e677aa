/*
 * Length and character checks for account, password, phone, code, name and ID form fields; each
 * check returns false for null or empty input.
 */
package com.rallabex.sdk.base.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class DataCheckUtils {


    /**
     * Matches 3 to 50 ASCII letters, digits or underscores. isUserName adds a cap of 18, so
     * accepted names are 3 to 18 characters: "ab_1" passes and "ab" fails.
     */
    private static Pattern USERNAME_PATTERN = Pattern.compile("^[a-zA-Z0-9_]{3,50}$");
    /**
     * Matches 6 to 20 ASCII letters or digits. Any underscore or symbol fails, so "abc123" passes
     * and "abc_123" fails.
     */
    private static Pattern PASSWORD_PATTERN = Pattern.compile("^[a-zA-Z0-9]{6,20}$");

    /**
     * 账号规则：3-18个字符，仅支持英文，数字，下划线
     *
     * @param data
     * @return
     */
    public static boolean isUserName(String data) {
        //长度不超过18，并且通过正则匹配
        return !TextUtils.isEmpty(data) && data.length() <= 18 && USERNAME_PATTERN.matcher(data).matches();
    }


    /**
     * 密码规则：6-20个字符以内，只支持英文和数字
     *
     * @param data
     * @return
     */
    public static boolean isPassword(String data) {
        return !TextUtils.isEmpty(data) && PASSWORD_PATTERN.matcher(data).matches();
    }


    /**
     * 手机号长度：11位
     *
     * @param data
     * @return
     */
    public static boolean isPhoneNumber(String data) {
        // Only the length is checked, so any 11 characters pass, digits or not.
        return !TextUtils.isEmpty(data) && data.length() == 11;
    }

    /**
     * 验证码长度：6位
     *
     * @param data
     * @return
     */
    public static boolean isPhoneCode(String data) {
        // Counts characters only; the content is not checked.
        return !TextUtils.isEmpty(data) && data.length() == 6;
    }

    /**
     * 姓名长度大于1即可
     *
     * @param data
     * @return
     */
    public static boolean isName(String data) {
        // Any two or more characters pass.
        return !TextUtils.isEmpty(data) && data.length() > 1;
    }

    /**
     * 身份证：长度小于19
     *
     * @param data
     * @return
     */
    public static boolean isId(String data) {
        // Any non-empty string shorter than 19 characters passes, so both 15- and 18-character
        // values fit.
        return !TextUtils.isEmpty(data) && data.length() < 19;
    }


}
