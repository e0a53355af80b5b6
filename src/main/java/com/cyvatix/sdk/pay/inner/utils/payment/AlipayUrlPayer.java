/*
 * Starts an Alipay payment through a URL. An order is requested for the channel, and on server
 * code 1 the returned payURL is opened through ControlUI and the shared PayInfo is marked as
 * waiting for a result. An empty URL, a non-1 code, a null response or any thrown error is
 * reported to PayManager as failure code -3.
 */
package com.cyvatix.sdk.pay.inner.utils.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cyvatix.sdk.pay.inner.model.PayResponse;
import com.cyvatix.sdk.pay.inner.platform.ControlUI;
import com.cyvatix.sdk.pay.inner.platform.PayManager;
import com.cyvatix.sdk.pay.inner.service.OrderQueryService;

/**
 * 支付宝URL支付处理器
 * 负责处理使用URL的支付宝支付方式
 */
public class AlipayUrlPayer {

    private Activity activity;

    public AlipayUrlPayer(Context context) {
        // The cast needs an Activity; any other Context throws ClassCastException here.
        this.activity = (Activity) context;
    }

    public void payByUrl(final String payChannel) {
        new AsyncRequestTask(new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(PayResponse response) {
                if (response == null) {
                    PayManager.getInstance().notifyFailure(-3, "");
                    return;
                }
                try {
                    int code = response.body.optInt("code");
                    String msg = response.body.optString("msg");
                    if (code == 1) {
                        String payUrl = response.data.optString("payURL");
                        String orderId = response.data.optString("order_id");
                        // The order id is saved even when payURL turns out to be empty.
                        PayManager.getInstance().getPayInfo().orderInfo.setOrderId(orderId);

                        if (TextUtils.isEmpty(payUrl)) {
                            PayManager.getInstance().notifyFailure(-3, "支付宝支付payURL为空");
                        } else {
                            ControlUI.getInstance().openUrl(payUrl);
                            // No success is notified on this path. Only the waitingForResult flag
                            // records that a payment page was opened.
                            PayManager.getInstance().getPayInfo().waitingForResult = true;
                        }
                    } else {
                        PayManager.getInstance().notifyFailure(-3, msg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    PayManager.getInstance().notifyFailure(-3, "启动支付宝支付出错");
                }
            }

            @Override
            public PayResponse request() {
                return new OrderQueryService().requestUrlOrder(payChannel);
            }
        }).execute();
    }
}
