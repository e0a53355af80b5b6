/*
 * Writes messages to the Android log under one fixed tag at debug, info or, for log(), verbose
 * level.
 */
package com.cyvatix.sdk.pay.inner.log;

import android.util.Log;

public class PayLogger {

    private static final String TAG = "CyvaTixPay";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
