/*
 * Describes one payment request from the game: order id, amount, item, ratio, count, description
 * and the paying role. itemName, ratio and count have setters but no getters, so outside this
 * class they are visible only through toString, which also embeds roleInfo's own toString.
 */
package com.rallabex.sdk.base.bean;

/**
 * What the game asks to pay for.
 */
public class PayInfo {

    private String orderId;
    /**
     * amount is an int, so fractional amounts cannot be held; no unit is fixed here.
     */
    private int amount;
    private String itemName;
    private String ratio;
    private int count;
    private String desc;
    private RoleInfo roleInfo;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    @Override
    public String toString() {
        return "PayInfo{orderId=" + orderId + ", amount=" + amount + ", itemName=" + itemName + ", ratio=" + ratio
                + ", count=" + count + ", desc=" + desc + ", roleInfo=" + roleInfo + "}";
    }
}
