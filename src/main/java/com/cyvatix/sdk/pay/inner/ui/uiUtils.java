/*
 * Static helpers: createLayout makes a RelativeLayout or LinearLayout for those enum values and a
 * FrameLayout for anything else, and the three size methods all convert by the system display
 * density.
 */
package com.cyvatix.sdk.pay.inner.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Builds the cashier's views in code and converts sizes to pixels.
 */
public class uiUtils {

    public enum LAYOUT {
        RELATIVELAYOUT, LINEARLAYOUT, FRAMELAYOUT
    }

    public static ViewGroup createLayout(Context context, LAYOUT type, ViewGroup.LayoutParams lp) {
        ViewGroup layout;
        switch (type) {
            case RELATIVELAYOUT:
                layout = new RelativeLayout(context);
                break;
            case LINEARLAYOUT:
                layout = new LinearLayout(context);
                break;
            default:
                layout = new FrameLayout(context);
                break;
        }
        // The given params are set on the new group, so the caller passes the params class that
        // its parent expects.
        layout.setLayoutParams(lp);
        return layout;
    }

    public static ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public static View createView(Context context) {
        return new View(context);
    }

    public static int dpToPx(int dp) {
        return scaleFloat(dp);
    }

    public static int scaleInt(int value) {
        return scaleFloat(value);
    }

    public static int scaleFloat(float value) {
        // Uses the system display's density, not an activity's; adding 0.5 before the int cast
        // rounds to nearest, so with density 1.5 the value 7 gives 11 and 3 gives 5.
        return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
