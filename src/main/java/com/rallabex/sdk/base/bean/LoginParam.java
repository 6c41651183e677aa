/*
 * Carries the login response: user id, tokens, identity-check state, contact and payment flags,
 * and the sign and time stamp. Only identify_status and visitor_account have setters, so they are
 * the only fields code can change after the object is filled. Numeric flags such as login_type and
 * is_new_user are ints, while tstamp is kept as a string.
 */
package com.rallabex.sdk.base.bean;

/**
 * Login data from the server (Gson maps the JSON keys onto the fields).
 */
public class LoginParam {

    private String userid;
    private String token;
    private String remember_token;
    private int login_type;
    private int is_new_user;
    private String avatar;
    private String sign;
    private String tstamp;
    private int identify_status;
    private int identify_ask;
    private String identify_ask_first;
    private String phone;
    private int is_pay_user;
    private String visitor_account;

    public String getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public String getRemember_token() {
        return remember_token;
    }

    public int getLogin_type() {
        return login_type;
    }

    public int getIs_new_user() {
        return is_new_user;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSign() {
        return sign;
    }

    public String getTstamp() {
        return tstamp;
    }

    public int getIdentify_status() {
        return identify_status;
    }

    /**
     * Overwrites the status in place, so later readers of this same object see the new value.
     */
    public void setIdentify_status(int identify_status) {
        this.identify_status = identify_status;
    }

    public int getIdentify_ask() {
        return identify_ask;
    }

    public String getIdentify_ask_first() {
        return identify_ask_first;
    }

    public String getPhone() {
        return phone;
    }

    public int getIs_pay_user() {
        return is_pay_user;
    }

    public String getVisitor_account() {
        return visitor_account;
    }

    public void setVisitor_account(String visitor_account) {
        this.visitor_account = visitor_account;
    }
}
