/*
 * Builds an update prompt the player cannot close. The constructor sets the message, turns off
 * cancel and adds a button with no listener; show then attaches the real click handler once the
 * button exists.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Tells the player the game must be updated. It cannot be dismissed: not cancelable, and its
 * button opens the download page without closing it.
 */
public class ForceUpdateDialog extends AlertDialog {

    private final Activity activity;
    private final String url;

    public ForceUpdateDialog(Activity activity, String url) {
        super(activity);
        this.activity = activity;
        this.url = url;
        setMessage("A new version is required. Please update.");
        setCancelable(false);
        // A null listener still creates the button, so show can find it with getButton.
        setButton(BUTTON_POSITIVE, "Update", (OnClickListener) null);
    }

    @Override
    public void show() {
        // getButton returns the button only after super.show has built the views, so the handler
        // is attached here rather than in the constructor.
        super.show();
        // replaces the default handler, which would dismiss the dialog
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
