/*
 * Mutable session record shared through the platform. ControlUI's init fills the app ids, the
 * server config, the channel and needIdVerification. A login fills sessionId, userInfo, user and
 * the saved account, and the pay fields hold the order in progress.
 */
package com.cyvatix.sdk.inner.base;

import org.json.JSONObject;

/**
 * Session state of the channel SDK: app, channel server config, logged-in account, pay in progress.
 */
public class BaseInfo {

    public String appId;
    public String appKey;
    public String deviceId;
    public String gChannel = "";
    //渠道服务端初始化配置 (gameName, trueNameType, needIdVerification)
    public JSONObject config = new JSONObject();

    public String sessionId;
    public LoginInfo loginInfo;
    public boolean autoLogin = false;
    public UserInfo userInfo = new UserInfo();
    //登录结果，绑定提示时暂缓通知
    public LoginResult user;
    public boolean needIdVerification = false;
    public String idVerificationFlag = "0";

    public LocalData localData = new LocalData();
    public TipConfig tipConfig;

    public PayParam payParam;
    public int payAmount;
    public boolean paying = false;
}
