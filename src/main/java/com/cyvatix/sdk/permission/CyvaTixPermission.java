/*
 * Checks each permission with ContextCompat and returns false at the first one not granted; an
 * empty array returns true, and a null array throws in the loop.
 */
package com.cyvatix.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class CyvaTixPermission {

    /**
     * @return true when every permission of the list is granted
     */
    public static boolean isHasPermission(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
