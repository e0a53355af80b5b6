// Stand-in for the analytics SDK's game events (com.bytedance.applog.GameReportHelper): logs what it is given.
package com.bytedance.applog;

import android.util.Log;

/**
 * Each method only writes a debug line and sends nothing, whereas the SDK's helper reports each
 * game event to its analytics service.
 */
public class GameReportHelper {

    public static void onEventCreateGameRole(String roleName) {
        Log.d(AppLog.TAG, "createGameRole " + roleName);
    }

    public static void onEventUpdateLevel(int level) {
        Log.d(AppLog.TAG, "updateLevel " + level);
    }

    public static void onEventLogin(String method, boolean success) {
        Log.d(AppLog.TAG, "login " + method + " " + success);
    }

    public static void onEventRegister(String method, boolean success) {
        Log.d(AppLog.TAG, "register " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        Log.d(AppLog.TAG, "purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + success + " " + amount);
    }
}
