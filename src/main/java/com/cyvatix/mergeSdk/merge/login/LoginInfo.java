/*
 * Holds a saved account's user name and password, with no setters. LoginDialog reads it to fill
 * its fields and to pick the entry to delete.
 */
package com.cyvatix.mergeSdk.merge.login;

/**
 * A saved account: user name and password.
 */
public class LoginInfo {

    private String username;
    private String password;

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
