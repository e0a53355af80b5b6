/*
 * Submits a payment order for a channel and reports the outcome straight to PayManager, without
 * handing off to a payment app. Both methods follow the same path. onStart shows the
 * LoadingDialog, and request() asks OrderQueryService for the order. onResult then hides the
 * loading view, stores the order id in the shared PayInfo, and notifies success on code 1 or
 * failure code -3 otherwise. The two methods differ only in how order_id is read.
 */
package com.cyvatix.sdk.pay.inner.utils.payment;

import android.content.Context;

import com.cyvatix.sdk.pay.inner.model.PayResponse;
import com.cyvatix.sdk.pay.inner.platform.ControlUI;
import com.cyvatix.sdk.pay.inner.platform.PayManager;
import com.cyvatix.sdk.pay.inner.service.OrderQueryService;
import com.cyvatix.sdk.pay.inner.ui.dialog.LoadingDialog;

/**
 * 订单处理器
 * 负责提交支付订单
 */
public class OrderProcessor {

    private Context context;

    public OrderProcessor(Context context) {
        this.context = context;
    }

    public void submitPay(final String payChannel) {
        new AsyncRequestTask(new RequestCallback() {
            @Override
            public void onStart() {
                // init runs before getInstance on every submission, so the dialog is prepared with
                // this processor's context first.
                LoadingDialog.init(context);
                LoadingDialog.getInstance().show();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(PayResponse response) {
                ControlUI.getInstance().dismissLoading();
                if (response == null) {
                    PayManager.getInstance().notifyFailure(-3, "");
                    return;
                }
                try {
                    // getInt, unlike optInt, sends a missing or non-numeric code to the catch
                    // block, which reports failure -3.
                    int code = response.body.getInt("code");
                    if (code == 1) {
                        // optString yields an empty id instead of throwing when order_id is
                        // absent, and success is still notified with that id.
                        PayManager.getInstance().getPayInfo().orderInfo.setOrderId(
                                response.data.optString("order_id")
                        );
                        // The id is read back from PayInfo, so the setOrderId call above must come
                        // first.
                        PayManager.getInstance().notifyPaySuccess(
                                PayManager.getInstance().getPayInfo().orderInfo.getOrderId()
                        );
                    } else {
                        PayManager.getInstance().notifyFailure(-3, "");
                    }
                    // Reached only when no exception was thrown; the catch block notifies failure
                    // without making this call.
                    LoadingDialog.getInstance().dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    PayManager.getInstance().notifyFailure(-3, "");
                }
            }

            @Override
            public PayResponse request() {
                return new OrderQueryService().requestOrder(payChannel);
            }
        }).execute();
    }

    public void submitPayDirect(final String payChannel) {
        new AsyncRequestTask(new RequestCallback() {
            @Override
            public void onStart() {
                LoadingDialog.init(context);
                LoadingDialog.getInstance().show();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(PayResponse response) {
                ControlUI.getInstance().dismissLoading();
                if (response == null) {
                    PayManager.getInstance().notifyFailure(-3, "");
                    return;
                }
                try {
                    int code = response.body.getInt("code");
                    if (code == 1) {
                        // getString here, unlike optString in submitPay, makes a missing order_id
                        // throw. The catch then reports failure instead of success with an empty
                        // id.
                        PayManager.getInstance().getPayInfo().orderInfo.setOrderId(
                                response.data.getString("order_id")
                        );
                        PayManager.getInstance().notifyPaySuccess(
                                PayManager.getInstance().getPayInfo().orderInfo.getOrderId()
                        );
                    } else {
                        PayManager.getInstance().notifyFailure(-3, "");
                    }
                    LoadingDialog.getInstance().dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    PayManager.getInstance().notifyFailure(-3, "");
                }
            }

            @Override
            public PayResponse request() {
                return new OrderQueryService().requestOrder(payChannel);
            }
        }).execute();
    }
}
