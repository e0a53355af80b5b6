/*
 * Immutable user name and password pair, both empty strings from the no-argument constructor;
 * ControlUI builds it from saved LocalData and after a password login.
 */
package com.cyvatix.sdk.inner.base;

/**
 * Saved account: user name and password.
 */
public class LoginInfo {

    private String username = "";
    private String password = "";

    public LoginInfo() {
    }

    public LoginInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
