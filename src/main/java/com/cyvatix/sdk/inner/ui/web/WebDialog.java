/*
 * Holds a web page's pending file-chooser callback and turns an activity result into the value
 * that callback expects. uploadMessage takes one Uri and uploadMessageAboveL takes an array. Each
 * must be set before its choose method runs, because the method calls it and then clears it, so a
 * callback answers at most once.
 */
package com.cyvatix.sdk.inner.ui.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

/**
 * 网页选择文件/拍照的回调
 */
public class WebDialog {

    public static ValueCallback<Uri> uploadMessage;

    public static ValueCallback<Uri[]> uploadMessageAboveL;

    /** Where the camera writes the picture it takes. */
    public static Uri imageUri;

    public static void chooseBelow(int resultCode, Intent data) {
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            // An OK result with no Uri in the intent means the camera was used, so the picture at
            // imageUri is returned; a cancel passes null.
            result = (data == null || data.getData() == null) ? imageUri : data.getData();
        }
        uploadMessage.onReceiveValue(result);
        uploadMessage = null;
    }

    public static void chooseAbove(int resultCode, Intent data) {
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data == null || (data.getData() == null && data.getClipData() == null)) {
                results = new Uri[]{imageUri};
            } else if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            } else {
                results = new Uri[]{data.getData()};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    public static void takePicture(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }
}
