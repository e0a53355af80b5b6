/*
 * Builds a plain-text ACTION_SEND intent and starts the system chooser from the activity that
 * MergeSdkManager holds; one lazily created instance serves every caller.
 */
package com.cyvatix.mergeSdk.merge.proxy;

import android.content.Intent;

import com.cyvatix.mergeSdk.merge.MergeSdkManager;
import com.cyvatix.mergeSdk.merge.param.ShareParams;

/**
 * Hands a share to the system share sheet.
 */
public class ShareDispatcher {

    private static ShareDispatcher instance;

    public static ShareDispatcher getInstance() {
        if (instance == null) {
            instance = new ShareDispatcher();
        }
        return instance;
    }

    public void share(ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        // Text and link are joined with a newline; a null text or link shows as the word null.
        intent.putExtra(Intent.EXTRA_TEXT, params.getText() + "\n" + params.getLink());
        MergeSdkManager.getInstance().getActivity().startActivity(Intent.createChooser(intent, params.getTitle()));
    }
}
