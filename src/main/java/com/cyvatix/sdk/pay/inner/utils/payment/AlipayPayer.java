/*
 * Runs the native Alipay payment. An order is requested through OrderQueryService for the given
 * channel. When the server answers with code 1, its payData is handed to the Alipay PayTask on a
 * new thread. The raw result map comes back to the handler as a message with what set to 1, and is
 * turned there into a success or failure notice on PayManager. The order id saved in the shared
 * PayInfo before paying is the one reported on success.
 */
package com.cyvatix.sdk.pay.inner.utils.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cyvatix.sdk.pay.inner.base.PayResult;
import com.cyvatix.sdk.pay.inner.log.PayLogger;
import com.cyvatix.sdk.pay.inner.model.PayResponse;
import com.cyvatix.sdk.pay.inner.platform.ControlUI;
import com.cyvatix.sdk.pay.inner.platform.PayManager;
import com.cyvatix.sdk.pay.inner.service.OrderQueryService;

import java.util.Map;

/**
 * 支付宝支付处理器
 * 负责处理支付宝原生支付流程
 */
public class AlipayPayer {

    /**
     * Must be an Activity, because the payment thread casts it to build the PayTask.
     */
    private Context context;
    
    public AlipayPayer(Context context) {
        this.context = context;
    }
    
    public void pay(final String payChannel) {
        new AsyncRequestTask(new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(PayResponse response) {
                // A null response means no order came back, so it is reported as failure code -3
                // with an empty message.
                if (response == null) {
                    PayManager.getInstance().notifyFailure(-3, "");
                    return;
                }
                try {
                    int code = response.body.optInt("code");
                    String msg = response.body.optString("msg");
                    if (code == 1) {
                        final String payData = response.data.optString("payData");
                        // Stored before paying, because the handler reads the order id back from
                        // PayInfo when it reports success.
                        PayManager.getInstance().getPayInfo().orderInfo.setOrderId(
                                response.data.optString("order_id")
                        );
                        // The payment call runs on its own thread. Its result map is posted to the
                        // handler with what set to 1, which is the only case handleMessage acts
                        // on.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask((Activity) AlipayPayer.this.context);
                                Map<String, String> result = alipay.payV2(payData, true);
                                PayLogger.log("" + result.toString());
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        // On this failure branch the loading view is dismissed here. On the
                        // success path it is dismissed when the handler receives the result.
                        ControlUI.getInstance().dismissLoading();
                        PayManager.getInstance().notifyFailure(-3, msg);
                    }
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
    
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this AlipayPayer. handleMessage runs on that thread, not on the payment thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    ControlUI.getInstance().dismissLoading();
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 is the only one reported as success. Status 6002 gets a network
                    // error message, and 6001 or any other status fails with an empty message, all
                    // with code -3.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayManager.getInstance().notifyPaySuccess(
                                PayManager.getInstance().getPayInfo().orderInfo.getOrderId()
                        );
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            PayManager.getInstance().notifyFailure(-3, "");
                        } else {
                            if (TextUtils.equals(resultStatus, "6002")) {
                                PayManager.getInstance().notifyFailure(-3, "网络连接出错");
                            } else {
                                PayManager.getInstance().notifyFailure(-3, "");
                            }
                        }
                    }
                    break;
                }
            }
        }
    };
}
