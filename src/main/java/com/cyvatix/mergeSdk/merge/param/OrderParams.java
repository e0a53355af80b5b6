/*
 * Carries one order request to the merge server as plain fields with getters and setters and no
 * checks. A field left unset stays null, or zero for the numbers. A new order fills the game side
 * (game order, product, role, server, amounts, notify URL, extension), while a lookup carries
 * mergeOrder. toString lists the fields for logging.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * An order request to the merge server: a new order (uspay) or a merge order to look up (usorder).
 */
public class OrderParams {

    private String isClientPay;
    private int uid;
    /**
     * nums, money and total are independent. Setting nums 2 and money 6 does not make total 12;
     * whoever builds the request sets each one.
     */
    private int nums;
    /**
     * money and total are floats, so amounts are held in binary floating point as given.
     */
    private float money;
    private float total;
    /**
     * gameOrder is the game's own order id and mergeOrder is the merge server's. They are separate
     * fields, and neither is filled from the other.
     */
    private String gameOrder;
    private String productID;
    private String productName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String notifyUrl;
    private String extension;
    private String ysdkLoginData;
    private String payLevel;
    private String mergeOrder;

    public void setIsClientPay(String isClientPay) {
        this.isClientPay = isClientPay;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public String getGameOrder() {
        return gameOrder;
    }

    public void setGameOrder(String gameOrder) {
        this.gameOrder = gameOrder;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getYsdkLoginData() {
        return ysdkLoginData;
    }

    public void setYsdkLoginData(String ysdkLoginData) {
        this.ysdkLoginData = ysdkLoginData;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public String getMergeOrder() {
        return mergeOrder;
    }

    public void setMergeOrder(String mergeOrder) {
        this.mergeOrder = mergeOrder;
    }

    @Override
    public String toString() {
        // Float fields print in Java form, so money 6 prints as 6.0; unset strings print as null.
        return "OrderParams{isClientPay=" + isClientPay + ", uid=" + uid + ", nums=" + nums + ", money=" + money
                + ", total=" + total + ", gameOrder=" + gameOrder + ", productID=" + productID + ", productName=" + productName
                + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", serverID=" + serverID
                + ", serverName=" + serverName + ", notifyUrl=" + notifyUrl + ", extension=" + extension
                + ", payLevel=" + payLevel + ", mergeOrder=" + mergeOrder + "}";
    }
}
