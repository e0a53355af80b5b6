/*
 * Holds the SDK's configuration sources and plugin instances in a lazily created singleton. init
 * must receive an Activity before getPlugin runs, because plugins are built with that context cast
 * to Activity. loadSdkParams must also run first, or plugin lookups find no class name and return
 * null. getPlugin reads the class name under USER_PLUGIN or PAY_PLUGIN, builds it by reflection
 * through its Activity constructor and caches the result per type.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.SDKParams;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK params (the game's developer config in assets), bundle config (the application's meta-data) and the
 * user (1) / pay (2) plugins that the params name by class (USER_PLUGIN, PAY_PLUGIN).
 */
public class PluginRegistry {

    public static final String CONFIG_FILE = "merge_developer_config.properties";

    private static PluginRegistry instance;
    private Context context;
    private SDKParams sdkParams;
    /**
     * Maps plugin type to instance. A null value means creation was already tried and gave
     * nothing.
     */
    private final Map<Integer, Object> plugins = new HashMap<>();

    private PluginRegistry() {
    }

    public static PluginRegistry getInstance() {
        if (instance == null) {
            instance = new PluginRegistry();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public SDKParams loadSdkParams(Context context) {
        sdkParams = new SDKParams(SDKTools.getAssetPropConfig(context, CONFIG_FILE));
        return sdkParams;
    }

    /**
     * Missing package info and an application with no meta-data both give an empty Bundle, never
     * null.
     */
    public Bundle loadBundleConfig(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * The plugin of this type that the params name, created once with the attached activity; null when none.
     */
    public Object getPlugin(int type) {
        // Uses containsKey rather than a null check, so a type cached as null returns at once
        // without retrying. For example, type 2 looked up before loadSdkParams caches null, and a
        // later loadSdkParams does not change that; type 3 always gives null, because it has no
        // key.
        if (plugins.containsKey(type)) {
            return plugins.get(type);
        }
        String key = type == 1 ? "USER_PLUGIN" : type == 2 ? "PAY_PLUGIN" : null;
        Object plugin = null;
        if (key != null && sdkParams != null && sdkParams.contains(key)) {
            try {
                plugin = Class.forName(sdkParams.getString(key)).getConstructor(Activity.class).newInstance((Activity) context);
            } catch (Exception e) {
                LogUtil.e("plugin " + key + " not created: " + e);
            }
        }
        plugins.put(type, plugin);
        return plugin;
    }
}
