/*
 * Decodes Base64 text to bytes with Android's Base64 DEFAULT flags.
 */
package com.cyvatix.mergeSdk.merge.utils;

import android.util.Base64;

public class Base64Utils {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
