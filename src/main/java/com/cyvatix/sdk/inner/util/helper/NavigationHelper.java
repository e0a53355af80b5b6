/*
 * Puts a full-screen game back into immersive mode after an SDK dialog has closed. getInstance
 * keeps one instance but replaces its context on every call, so proceed acts on the context passed
 * last, which must be an Activity.
 */
package com.cyvatix.sdk.inner.util.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * 提示框关闭后把画面交还给游戏：恢复全屏状态
 */
public class NavigationHelper {

    private static NavigationHelper instance;

    private Context context;

    public static NavigationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NavigationHelper();
        }
        instance.context = context;
        return instance;
    }

    public void proceed() {
        // A context that is not an Activity throws ClassCastException here.
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A full-screen game gets its hidden system bars back after the dialog showed them.
                if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    return;
                }
                // Hides the status and navigation bars while keeping the layout stable; with
                // sticky immersion a swipe shows the bars briefly, then they hide again.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }
}
