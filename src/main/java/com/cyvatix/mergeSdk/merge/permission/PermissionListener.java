/*
 * Callbacks that XPermission.request uses to report the outcome of one permission request.
 */
package com.cyvatix.mergeSdk.merge.permission;

public interface PermissionListener {

    /** every permission was granted after asking */
    void onSucceed();

    /** at least one permission was refused */
    void onFailed();

    /** nothing had to be asked: all were already granted */
    void onNoRequest();
}
