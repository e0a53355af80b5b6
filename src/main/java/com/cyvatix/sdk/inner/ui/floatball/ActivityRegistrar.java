/*
 * Hooks the application's activity lifecycle so that each activity resuming while the player is
 * logged in gets the float ball; only onActivityResumed does anything.
 */
package com.cyvatix.sdk.inner.ui.floatball;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyvatix.sdk.inner.platform.PlatformManager;

/**
 * 监听游戏的 Activity：登录状态下回到前台的 Activity 显示悬浮球
 */
public class ActivityRegistrar {

    private static Application registered;

    public static void register(Activity activity) {
        // Registering once per Application keeps the callbacks from stacking when several
        // activities call register.
        if (registered == activity.getApplication()) {
            return;
        }
        registered = activity.getApplication();
        registered.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                // Checked on every resume, so an activity resumed before login gets no ball until
                // a later resume; show skips an activity that already has one.
                if (PlatformManager.getInstance().isLoggedIn()) {
                    FloatBallManager.getInstance().show(a);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }
}
