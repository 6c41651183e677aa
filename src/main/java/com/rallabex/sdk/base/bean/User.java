package com.rallabex.sdk.base.bean;

/**
 * The logged-in user handed to the game: uid and the server's sign and time stamp.
 */
public class User {

    private String uid;
    private String sign;
    private String tstamp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTstamp() {
        return tstamp;
    }

    public void setTstamp(String tstamp) {
        this.tstamp = tstamp;
    }
}
