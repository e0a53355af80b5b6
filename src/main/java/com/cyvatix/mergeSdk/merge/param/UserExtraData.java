/*
 * Mutable bean of the role data the game submits: account, server and role ids and names, level,
 * creation time, pay level and extension. All are kept as strings and stay null until set.
 * toString lists every field in declaration order, so the whole record can be logged as one line.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * Role data the game submits (dataType "2" = role created, "4" = level up).
 */
public class UserExtraData {

    /**
     * Kept as text, not a number, so it must be compared as a string such as "2", never as the int
     * 2.
     */
    private String dataType;
    private String userID;
    private String userName;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    /**
     * Role creation time as text; the class neither parses nor checks its format.
     */
    private String roleCTime;
    private String payLevel;
    /**
     * Free-form extra text carried with the role data and stored exactly as given.
     */
    private String extension;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // String concatenation turns a null field into the text null, so an unset field prints as
        // roleName=null instead of throwing.
        return "UserExtraData{dataType=" + dataType + ", userID=" + userID + ", userName=" + userName
                + ", serverID=" + serverID + ", serverName=" + serverName + ", roleID=" + roleID + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", roleCTime=" + roleCTime + ", payLevel=" + payLevel
                + ", extension=" + extension + "}";
    }
}
