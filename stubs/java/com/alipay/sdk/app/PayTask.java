// Stand-in for Alipay's client pay SDK (com.alipay.sdk.app.PayTask, billing), which cannot be had here.
// Written from its callers: payV2 answers unpaid (resultStatus 6001, cancelled) unless a test's own call to
// setNextResultStatus set another status for the next payment.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** Tests only: the status the next payV2 call answers (e.g. "9000" paid, "6002" network error). */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    /**
     * Ignores both arguments and opens no payment screen, unlike Alipay's PayTask, which runs the
     * order's payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus == null ? "6001" : nextResultStatus;
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        return result;
    }
}
