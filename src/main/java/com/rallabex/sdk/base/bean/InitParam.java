/*
 * Holds the init response's switches, update data and page addresses. Most fields are private with
 * getters only, while update_url, agreement_url and show_win are public fields with no getter, so
 * callers read those directly. Switches such as is_anti and force_read are strings, not booleans,
 * so they must be compared as text.
 */
package com.rallabex.sdk.base.bean;

/**
 * Init switches and pages from the server (Gson maps the JSON keys onto the fields).
 */
public class InitParam {

    private String is_visitor_mode;
    /**
     * update is numeric, unlike the string switches, and stays 0 unless set.
     */
    private int update;
    public String update_url;
    private String update_notice;
    private String is_anti;
    private String force_read;
    public String agreement_url;
    private String platform_service_qq;
    private String h5_gift_url;
    private String h5_game_url;
    private String h5_center_url;
    public int show_win;
    private String upload_interval_time;

    public String getIs_visitor_mode() {
        return is_visitor_mode;
    }

    public int getUpdate() {
        return update;
    }

    public String getUpdate_notice() {
        return update_notice;
    }

    public String getIs_anti() {
        return is_anti;
    }

    public String getForce_read() {
        return force_read;
    }

    public String getPlatform_service_qq() {
        return platform_service_qq;
    }

    public String getH5_gift_url() {
        return h5_gift_url;
    }

    public String getH5_game_url() {
        return h5_game_url;
    }

    public String getH5_center_url() {
        return h5_center_url;
    }

    public String getUpload_interval_time() {
        return upload_interval_time;
    }
}
