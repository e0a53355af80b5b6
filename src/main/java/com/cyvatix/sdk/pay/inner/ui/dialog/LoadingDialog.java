/*
 * Holds one spinner dialog in a static field: init builds a new one for the context and replaces
 * the reference, and getInstance returns null before the first init.
 */
package com.cyvatix.sdk.pay.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a pay request runs.
 */
public class LoadingDialog extends Dialog {

    private static LoadingDialog instance;

    private LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so only a dismiss call such as ControlUI.dismissLoading closes it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }

    public static void init(Context context) {
        instance = new LoadingDialog(context);
    }

    public static LoadingDialog getInstance() {
        return instance;
    }
}
