/*
 * Maps each ExtraData getter to a form field and posts the set to the role path through
 * OrderQueryService.post. The call blocks like every pay server call and returns null when no
 * answer came back.
 */
package com.cyvatix.sdk.pay.inner.service;

import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.pay.inner.model.PayResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the game role to the pay server.
 */
public class RoleService {

    public PayResponse upload(ExtraData data) {
        Map<String, String> fields = new HashMap<>();
        fields.put("app_key", data.getAppKey());
        fields.put("type", data.getType());
        // The user id goes under user, the same key the order fields use.
        fields.put("user", data.getuId());
        fields.put("server_id", data.getServerId());
        fields.put("server_name", data.getServerName());
        fields.put("role_name", data.getRoleName());
        fields.put("role_id", data.getRoleId());
        fields.put("role_level", data.getRoleLevel());
        fields.put("party_name", data.getPartyName());
        fields.put("money_num", data.getMoneyNum());
        return OrderQueryService.post("/pay/role", fields);
    }
}
