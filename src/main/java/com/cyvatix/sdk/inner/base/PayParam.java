/*
 * Pay request data: twelve values fixed by the constructor in argument order, plus orderId and
 * pay_channel. Those two start null and are the only fields that setters change later.
 */
package com.cyvatix.sdk.inner.base;

/**
 * 支付参数
 */
public class PayParam {

    private String appId;
    private String userName;
    private String cpOrderId;
    private String goodsName;
    private String goodsID;
    /**
     * amount is kept as text; BaseInfo.payAmount is a separate int.
     */
    private String amount;
    private String roleId;
    private String serverId;
    private String roleName;
    /**
     * gExtra and gPrivateInfo are stored as given; this class never parses them.
     */
    private String gExtra;
    private String gPrivateInfo;
    /**
     * sign is stored as given; PayParam neither computes nor checks it.
     */
    private String sign;
    /**
     * Stays null until setOrderId is called.
     */
    private String orderId;
    private String pay_channel;

    /**
     * All twelve arguments are strings placed by position, so swapping goodsName with goodsID, or
     * roleId with serverId, still compiles and silently stores them crossed.
     */
    public PayParam(String appId, String userName, String cpOrderId, String goodsName, String goodsID,
                    String amount, String roleId, String serverId, String roleName, String gExtra,
                    String gPrivateInfo, String sign) {
        this.appId = appId;
        this.userName = userName;
        this.cpOrderId = cpOrderId;
        this.goodsName = goodsName;
        this.goodsID = goodsID;
        this.amount = amount;
        this.roleId = roleId;
        this.serverId = serverId;
        this.roleName = roleName;
        this.gExtra = gExtra;
        this.gPrivateInfo = gPrivateInfo;
        this.sign = sign;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public String getAmount() {
        return amount;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getgExtra() {
        return gExtra;
    }

    public String getgPrivateInfo() {
        return gPrivateInfo;
    }

    public String getSign() {
        return sign;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPay_channel() {
        return pay_channel;
    }

    public void setPay_channel(String pay_channel) {
        this.pay_channel = pay_channel;
    }
}
