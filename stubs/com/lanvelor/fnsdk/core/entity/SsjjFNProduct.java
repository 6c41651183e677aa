// Stand-in for the FN SDK host (not served by any registry): what the game asks to buy.
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNProduct {
    public String uid;
    public String serverId;
    /** Whole yuan as text, e.g. "6". */
    public String price;
    public String callbackInfo;
    public String coinName;
    public String rate;
    public String productDesc;
    public String roleId;
    public String roleName;
    public String level;
}
