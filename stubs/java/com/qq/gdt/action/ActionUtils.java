// Stand-in for the GDT ad attribution SDK's action helpers: logs what it is given.
package com.qq.gdt.action;

import android.util.Log;

/**
 * Only logs, whereas the GDT SDK's helpers report each action to its ad service.
 */
public class ActionUtils {

    private static final String TAG = "GDTAction";

    public static void onUpdateLevel(int level) {
        Log.d(TAG, "onUpdateLevel " + level);
    }

    public static void onCreateRole(String role) {
        Log.d(TAG, "onCreateRole " + role);
    }

    public static void onCheckout(String type, String name, String id, int num, boolean isVirtualCurrency,
                                  String virtualCurrencyType, String currency, boolean success) {
        Log.d(TAG, "onCheckout " + type + " " + name + " " + id + " " + num + " " + isVirtualCurrency + " "
                + virtualCurrencyType + " " + currency + " " + success);
    }
}
