/*
 * Logged-in account built from a server data object: uid, username and mobile are read as strings,
 * realName and adult as booleans. trueNameType comes from the init config.
 */
package com.cyvatix.sdk.inner.base;

import org.json.JSONObject;

/**
 * The logged-in account as the channel server describes it.
 */
public class UserInfo {

    private String uid = "";
    private String username = "";
    private String mobile = "";
    /**
     * Stays "1" unless the data constructor sets it from the config's trueNameType, which
     * ControlUI also defaults to "1".
     */
    private String trueNameType = "1";
    private boolean trueName;
    private boolean adult;

    public UserInfo() {
    }

    /**
     * optString gives "" and optBoolean false for missing keys, so an incomplete answer yields
     * empty fields and false flags instead of an exception.
     */
    public UserInfo(JSONObject data, String trueNameType) {
        this.uid = data.optString("uid");
        this.username = data.optString("username");
        this.mobile = data.optString("mobile");
        this.trueName = data.optBoolean("realName");
        this.adult = data.optBoolean("adult");
        this.trueNameType = trueNameType;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTrueNameType() {
        return trueNameType;
    }

    public boolean isTrueName() {
        return trueName;
    }

    public void setTrueName(boolean trueName) {
        this.trueName = trueName;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }
}
