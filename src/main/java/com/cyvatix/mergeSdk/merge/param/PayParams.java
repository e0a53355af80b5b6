/*
 * Plain holder for one purchase. The game sets product, price, count, ratio, server, role and its
 * own order id; userName, mergeOrderID, usExtension and payNotifyUrl are separate fields for the
 * order data the SDK adds. Nothing is validated or derived here: every getter returns exactly what
 * was set, or null or zero by default.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * What the game pays for, and the order data the SDK adds to it.
 */
public class PayParams {

    private String productID;
    private String productName;
    /**
     * price is a float and is never multiplied by buyNum here. With price 6 and buyNum 1, neither
     * getter changes the other.
     */
    private float price;
    private int buyNum;
    /**
     * ratio is stored as given, for example 10. No conversion uses it in this class.
     */
    private int ratio;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String payLevel;
    private String userName;
    /**
     * orderID is the game's order id and mergeOrderID is the merge server's. Both are kept side by
     * side, and neither is filled from the other.
     */
    private String orderID;
    private String mergeOrderID;
    /**
     * extension is the game's string. usExtension is a separate field, and the two are never
     * copied into each other here.
     */
    private String extension;
    private String usExtension;
    private String payNotifyUrl;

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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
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

    public String getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getMergeOrderID() {
        return mergeOrderID;
    }

    public void setMergeOrderID(String mergeOrderID) {
        this.mergeOrderID = mergeOrderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getUsExtension() {
        return usExtension;
    }

    public void setUsExtension(String usExtension) {
        this.usExtension = usExtension;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    @Override
    public String toString() {
        // Lists every field for logging. Floats print in Java form, so price 6 prints as 6.0.
        return "PayParams{productID=" + productID + ", productName=" + productName + ", price=" + price
                + ", buyNum=" + buyNum + ", ratio=" + ratio + ", serverID=" + serverID + ", serverName=" + serverName
                + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", payLevel=" + payLevel
                + ", userName=" + userName + ", orderID=" + orderID + ", mergeOrderID=" + mergeOrderID
                + ", extension=" + extension + ", usExtension=" + usExtension + ", payNotifyUrl=" + payNotifyUrl + "}";
    }
}
