// Stand-in for the GDT ad attribution SDK: logs what it is given.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    private static final String TAG = "GDTAction";

    /**
     * Only logs the set id and ignores the secret key, whereas the GDT SDK keeps both for
     * reporting actions.
     */
    public static void init(Context context, String userActionSetId, String secretKey) {
        Log.d(TAG, "init " + userActionSetId);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        Log.d(TAG, "logAction " + actionType + " " + actionParam);
    }
}
