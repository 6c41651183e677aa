/*
 * Server anti-addiction state held as strings with getters only: offline tips, adult flag,
 * forbidden time and forced-offline flag, compared as text against the protocol's yes value.
 */
package com.rallabex.sdk.base.bean;

/**
 * Anti-addiction state from the server; "abc" is the protocol's yes.
 */
public class AntiParam {

    private String tips_offline;
    private String is_adult;
    private String forbid_time;
    private String force_offline;

    public String getTips_offline() {
        return tips_offline;
    }

    public String getIs_adult() {
        return is_adult;
    }

    public String getForbid_time() {
        return forbid_time;
    }

    public String getForce_offline() {
        return force_offline;
    }
}
