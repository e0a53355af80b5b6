// Stand-in for the MSA device identifier (OAID) SDK: this device does not support it.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    /** 1008612: the device does not support the identifier service; the listener is not called. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return 1008612;
    }
}
