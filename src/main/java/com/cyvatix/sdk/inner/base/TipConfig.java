/*
 * Bind-tip switch for one user name, stored in the shared LocalData.noTip set. The tip is on until
 * setTip adds the name, and adding it again changes nothing.
 */
package com.cyvatix.sdk.inner.base;

/**
 * The bind-phone tip of one account.
 */
public class TipConfig {

    private LocalData localData;
    private String username;

    public TipConfig(LocalData localData, String username) {
        this.localData = localData;
        this.username = username;
    }

    public boolean isTipOn() {
        return !localData.noTip.contains(username);
    }

    //不再提示
    public void setTip() {
        localData.noTip.add(username);
    }
}
