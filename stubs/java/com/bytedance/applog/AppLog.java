// Stand-in for the analytics SDK (com.bytedance.applog.AppLog): logs what it is given.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {

    static final String TAG = "AppLog";

    public static void setEnableLog(boolean enable) {
        Log.d(TAG, "setEnableLog " + enable);
    }

    /**
     * Only logs the config, whereas the SDK's own init starts its event collection and reporting.
     */
    public static void init(Context context, InitConfig config) {
        Log.d(TAG, "init " + config);
    }

    public static void setUserUniqueID(String id) {
        Log.d(TAG, "setUserUniqueID " + id);
    }
}
