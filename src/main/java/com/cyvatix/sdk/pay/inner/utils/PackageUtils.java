/*
 * Reports WeChat as installed when the package manager finds package info for its package name,
 * and as absent when that lookup throws NameNotFoundException.
 */
package com.cyvatix.sdk.pay.inner.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isWechatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
