/*
 * Hashes UTF-8 text with MD5 and prints the 16 digest bytes as 32 lowercase hex characters; a null
 * text hashes like the empty string.
 */
package com.cyvatix.mergeSdk.merge.utils;

import java.security.MessageDigest;

/**
 * MD5 of a text (UTF-8) as lowercase hex.
 */
public class MD5Utils {

    public static String getMD5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes a negative byte such as -1 into 255, so it prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
