/*
 * Creates a payment order from a PayParam. When the server accepts it with code 1, the returned
 * order id is stored in the shared PayInfo and the payment web view is opened through ControlUI. A
 * null response, a non-1 code or a parse error is reported to PayManager as failure code -3.
 */
package com.cyvatix.sdk.pay.inner.utils.payment;

import com.cyvatix.sdk.inner.base.PayParam;
import com.cyvatix.sdk.pay.inner.model.PayResponse;
import com.cyvatix.sdk.pay.inner.platform.ControlUI;
import com.cyvatix.sdk.pay.inner.platform.PayManager;
import com.cyvatix.sdk.pay.inner.service.OrderQueryService;

/**
 * 支付订单请求器
 * 负责向服务器请求创建支付订单
 */
public class PayOrderRequester {

    public void createOrder(final PayParam param) {
        new AsyncRequestTask(new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public PayResponse request() {
                // Any exception while creating the order becomes a null response, which onResult
                // reports as an empty-order failure.
                try {
                    return new OrderQueryService().createOrder(param);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onResult(PayResponse result) {
                if (result == null) {
                    PayManager.getInstance().notifyFailure(-3, "订单返回为空");
                    return;
                }
                try {
                    int code = result.body.getInt("code");
                    if (code == 1) {
                        // Both fields are read with getString, so a missing order_id or pay_url
                        // throws. That ends in the failure branch before anything is stored or
                        // shown.
                        String orderId = result.data.getString("order_id");
                        String payUrl = result.data.getString("pay_url");
                        PayManager.getInstance().getPayInfo().orderInfo.setOrderId(orderId);
                        ControlUI.getInstance().showWeb(
                                PayManager.getInstance().getContext(), 
                                ControlUI.WEB_TYPE.PAY
                        );
                    } else {
                        String msg = result.body.optString("msg");
                        // The server's msg is passed through as the failure message.
                        PayManager.getInstance().notifyFailure(-3, "" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PayManager.getInstance().notifyFailure(-3, "");
                }
            }
        }).execute();
    }
}
