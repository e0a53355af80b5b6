/*
 * Writes debug, info and error lines under one tag, each only while MergeSdkManager reports its
 * log switch on.
 */
package com.cyvatix.mergeSdk.merge.log;

import android.util.Log;

import com.cyvatix.mergeSdk.merge.MergeSdkManager;

/**
 * Log under the tag MergeSDK while the SDK's log switch is on.
 */
public class LogUtil {

    private static final String TAG = "MergeSDK";

    public static void d(String msg) {
        if (MergeSdkManager.getInstance().isShowLog()) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (MergeSdkManager.getInstance().isShowLog()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (MergeSdkManager.getInstance().isShowLog()) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
