/*
 * Holds the game role's details as strings, all settable and a few readable, and turns them into a
 * map for upload and logging. getJson builds a new HashMap on every call with one key per field,
 * including keys whose value is null, so callers may change it freely. toString prints that map
 * after the word RoleInfo.
 */
package com.rallabex.sdk.base.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's role, as reported and uploaded.
 */
public class RoleInfo {

    private String balance;
    private String partyName;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String vip;
    private String zoneId;
    private String zoneName;
    /**
     * createTime is a plain string; nothing here checks its format.
     */
    private String createTime;

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * A new mutable map of the role's fields, keyed by field name.
     */
    public Map<String, Object> getJson() {
        // HashMap keeps no key order, so the order of fields in toString output is not fixed.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("balance", balance);
        map.put("partyName", partyName);
        map.put("roleId", roleId);
        map.put("roleLevel", roleLevel);
        map.put("roleName", roleName);
        map.put("vip", vip);
        map.put("zoneId", zoneId);
        map.put("zoneName", zoneName);
        map.put("createTime", createTime);
        return map;
    }

    @Override
    public String toString() {
        return "RoleInfo" + getJson();
    }
}
