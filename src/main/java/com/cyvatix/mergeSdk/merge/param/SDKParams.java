/*
 * Holds the SDK's settings as a string map for key lookup and JSON export.
 */
package com.cyvatix.mergeSdk.merge.param;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK params read from the game's developer config.
 */
public class SDKParams {

    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        // A null map becomes an empty HashMap, so contains, getString and toJSONString never meet
        // null.
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public String getString(String key) {
        return params.get(key);
    }

    public String toJSONString() {
        return new JSONObject(params).toString();
    }
}
