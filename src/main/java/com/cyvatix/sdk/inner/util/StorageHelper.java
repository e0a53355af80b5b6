/*
 * Keeps login data and a device id on the device, and reads the app's meta-data. init copies the
 * stored login fields into a new LocalData on the platform's BaseInfo, and save writes them back,
 * both through one private preferences file. getDeviceId makes its id once and stores it under its
 * own key, which save never touches.
 */
package com.cyvatix.sdk.inner.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvatix.sdk.inner.base.LocalData;
import com.cyvatix.sdk.inner.platform.PlatformManager;

import java.util.HashSet;
import java.util.UUID;

/**
 * Local storage (SharedPreferences) and the application's meta-data.
 */
public class StorageHelper {

    private static final String PREFS = "cyvatix_sdk";

    /**
     * Loads what the device keeps into the platform's BaseInfo.
     */
    public void init() {
        Context context = PlatformManager.getInstance().getContext();
        SharedPreferences sp = prefs(context);
        LocalData data = new LocalData();
        data.username = sp.getString("username", "");
        data.password = sp.getString("password", "");
        data.mobile = sp.getString("mobile", "");
        data.token = sp.getString("token", "");
        // The set returned by getStringSet must not be modified, so LocalData gets a copy.
        data.noTip = new HashSet<String>(sp.getStringSet("noTip", new HashSet<String>()));
        PlatformManager.getInstance().getBaseInfo().localData = data;
    }

    /**
     * commit writes synchronously before returning; noTip is copied before it is stored.
     */
    public static void save(Context context, LocalData data) {
        prefs(context).edit()
                .putString("username", data.username)
                .putString("password", data.password)
                .putString("mobile", data.mobile)
                .putString("token", data.token)
                .putStringSet("noTip", new HashSet<String>(data.noTip))
                .commit();
    }

    public static String getValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getAppId(Context context) {
        return getMetaData(context, "CYVATIX_APPID");
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            // Returns null when the key or the meta-data is absent; numeric values pass through
            // String.valueOf, so an integer 12345 gives "12345".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A random id made on first use and kept on the device.
     */
    public static String getDeviceId(Context context) {
        String id = getValue(context, "deviceId");
        // An empty or missing value means no id exists yet; the new UUID is committed at once so
        // later calls return the same one.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("deviceId", id).commit();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
