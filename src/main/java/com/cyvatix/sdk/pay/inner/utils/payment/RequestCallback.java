/*
 * PayManager.pay implements it inline, leaving onStart and onProgress empty.
 */
package com.cyvatix.sdk.pay.inner.utils.payment;

import com.cyvatix.sdk.pay.inner.model.PayResponse;

/**
 * One pay server request: request() runs in the background, the rest on the main thread.
 */
public interface RequestCallback {

    void onStart();

    void onProgress(int progress);

    PayResponse request();

    void onResult(PayResponse response);
}
