/*
 * Immutable login result. The no-argument and message constructors build failures, leaving suc
 * false and every other field at its default. Only the eight-value constructor sets suc true and
 * fills the ids, names, token, flags and extension.
 */
package com.cyvatix.mergeSdk.merge.verify;

/**
 * A login result from the merge server: success with the user's ids and token, or a failure with its message.
 */
public class SDKToken {

    private boolean suc = false;
    /**
     * Ids default to "0" and texts to "", so a failure result returns those values instead of
     * null.
     */
    private String userID = "0";
    private String sdkUserID = "0";
    private String username = "";
    private String sdkUsername = "";
    private String token = "";
    /**
     * isReg and isNextDayLogin are ints copied as given by the success constructor; failures keep
     * 0.
     */
    private int isReg = 0;
    private int isNextDayLogin = 0;
    private String extension = "";
    private String errorMsg = "";

    public SDKToken() {
    }

    public SDKToken(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public SDKToken(String userID, String sdkUserID, String username, String sdkUsername, String token,
                    int isReg, int isNextDayLogin, String extension) {
        this.suc = true;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.isReg = isReg;
        this.isNextDayLogin = isNextDayLogin;
        this.extension = extension;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    /** The merge server's login token. */
    public String get6kToken() {
        return token;
    }

    public int getIsReg() {
        return isReg;
    }

    public int getIsNextDayLogin() {
        return isNextDayLogin;
    }

    public String getExtension() {
        return extension;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
