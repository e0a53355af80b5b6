/*
 * Replaces a null text with an empty string and hands the context and duration unchanged to
 * ShadowToast.makeText, so such a toast is built like any other.
 */
package com.cyvatix;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Robolectric's Toast shadow refuses a null text, which Android accepts (the SDK sets the text after making it). */
@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
