package com.cyvatix.mergeSdk.merge.login;

/**
 * A saved account: user name and password.
 */
public class LoginInfo {

    private String u;
    private String p;

    public LoginInfo(String u, String p) {
        this.u = u;
        this.p = p;
    }

    public String getU() {
        return u;
    }

    public String getP() {
        return p;
    }
}
