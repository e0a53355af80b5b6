/*
 * Contract of a pay plugin: init once with the activity, then pay for each order.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;

import com.cyvatix.mergeSdk.merge.param.PayParams;

/**
 * Pay plugin.
 */
public interface IPay {

    void init(Activity activity);

    void pay(PayParams params);
}
