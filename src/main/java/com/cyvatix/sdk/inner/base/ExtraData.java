/*
 * Immutable role data for the channel: app key, type, user id, server, role, party name and money
 * number. All are fixed by the constructor and read through getters.
 */
package com.cyvatix.sdk.inner.base;

/**
 * 游戏角色数据
 */
public class ExtraData {

    private String appKey;
    private String type;
    private String uId;
    private String serverId;
    private String serverName;
    private String roleName;
    private String roleId;
    private String roleLevel;
    private String partyName;
    /**
     * partyName and moneyNum are kept as text like every other field; nothing here parses them.
     */
    private String moneyNum;

    /**
     * Arguments are stored by position, so callers must pass serverId before serverName and
     * roleName before roleId.
     */
    public ExtraData(String appKey, String type, String uId, String serverId, String serverName,
                     String roleName, String roleId, String roleLevel, String partyName, String moneyNum) {
        this.appKey = appKey;
        this.type = type;
        this.uId = uId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleName = roleName;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.partyName = partyName;
        this.moneyNum = moneyNum;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getType() {
        return type;
    }

    public String getuId() {
        return uId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getMoneyNum() {
        return moneyNum;
    }
}
