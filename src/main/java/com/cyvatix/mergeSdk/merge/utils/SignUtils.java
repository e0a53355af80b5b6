/*
 * A sign is the 32-character lowercase MD5 hex of the text.
 */
package com.cyvatix.mergeSdk.merge.utils;

/**
 * Signs a text: its MD5 hex.
 */
public class SignUtils {

    public static String sign(String text) {
        return MD5Utils.getMD5(text);
    }
}
