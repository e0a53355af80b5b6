/*
 * Looks up resources by name and reads an activity's current orientation.
 */
package com.cyvatix.sdk.inner.ui;

import android.app.Activity;
import android.content.Context;

import com.cyvatix.sdk.inner.platform.PlatformManager;

public class uiUtils {

    /**
     * Resource id by name and type ("layout", "id", "drawable" ...) in the app's package.
     */
    public static int getResId(String name, String type) {
        // Needs the platform's context to be set first; getIdentifier returns 0 when no resource
        // matches.
        Context context = PlatformManager.getInstance().getContext().getApplicationContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }
}
