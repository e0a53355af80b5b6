/*
 * Pay plugin that passes each order to the ChannelAdapter singleton. It keeps no state and ignores
 * the activity it is given.
 */
package com.cyvatix.mergeSdk.merge.impl;

import android.app.Activity;

import com.cyvatix.mergeSdk.merge.IPay;
import com.cyvatix.mergeSdk.merge.param.PayParams;

/**
 * Default pay plugin: the channel's pay through ChannelAdapter.
 */
public class ChannelPay implements IPay {

    public ChannelPay(Activity activity) {
    }

    //渠道只由ChannelSdk初始化一次
    @Override
    public void init(Activity activity) {
    }

    @Override
    public void pay(PayParams params) {
        ChannelAdapter.getInstance().pay(params);
    }
}
