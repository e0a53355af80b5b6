/*
 * Shows a notice that a newer version exists, which the player can close. The button opens the
 * given URL through an ACTION_VIEW intent.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells the player a newer version is out; the button opens the download page. The player may
 * close it and go on playing.
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(final Activity activity, final String url) {
        super(activity);
        setMessage("A new version is available.");
        // The listener is passed to setButton, so a tap opens the page and the dialog then closes
        // as AlertDialog buttons normally do.
        setButton(BUTTON_POSITIVE, "Update", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
