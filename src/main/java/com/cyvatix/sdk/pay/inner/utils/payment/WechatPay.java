/*
 * Each pay call builds a new AlipayUrlPayer on the stored context and hands it the channel code.
 */
package com.cyvatix.sdk.pay.inner.utils.payment;

import android.content.Context;

/**
 * WeChat pay: the order is paid on its pay page, like an Alipay URL order (request, open the page, query the
 * order when the cashier gets focus back).
 */
public class WechatPay {

    private Context context;

    public WechatPay(Context context) {
        this.context = context;
    }

    public void pay(String payChannel) {
        new AlipayUrlPayer(context).payByUrl(payChannel);
    }
}
