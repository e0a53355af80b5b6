// Stand-in for the MSA device identifier (OAID) SDK: this device does not support it, unless a test's own call to
// setNextAnswer names a device that hands its OAID over later.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

public class MdidSdkHelper {

    private static int nextCode = 1008612;
    private static String nextOaid;

    /** Tests only: the code the next InitSdk call answers, and the OAID that its listener is then handed. */
    public static synchronized void setNextAnswer(int code, String oaid) {
        nextCode = code;
        nextOaid = oaid;
    }

    /**
     * 1008612: the device does not support the identifier service; the listener is not called. 1008614: the result
     * comes later, so the listener gets the OAID from another thread after this call has returned.
     */
    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        // Ignores context and isLogOn and asks no device, unlike the MSA SDK, which queries the
        // phone's identifier service; the answer is only what setNextAnswer set.
        final int code;
        final String oaid;
        synchronized (MdidSdkHelper.class) {
            code = nextCode;
            oaid = nextOaid;
            nextCode = 1008612;
            nextOaid = null;
        }
        if (code == 1008614) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.OnSupport(true, new IdSupplier() {
                        @Override
                        public String getOAID() {
                            return oaid;
                        }

                        @Override
                        public void shutDown() {
                        }
                    });
                }
            }).start();
        }
        return code;
    }
}
