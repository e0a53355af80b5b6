/*
 * Picks the payment plugin once: it uses registry entry 2 if present, otherwise a ChannelPay built
 * with the activity. Creation is guarded by a lock, and later getInstance calls ignore their
 * activity argument. pay logs its parameters and forwards them.
 */
package com.cyvatix.mergeSdk.merge.proxy;

import android.app.Activity;

import com.cyvatix.mergeSdk.merge.IPay;
import com.cyvatix.mergeSdk.merge.PluginRegistry;
import com.cyvatix.mergeSdk.merge.impl.ChannelPay;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.PayParams;

/**
 * 支付Proxy
 */
public class PayProxy {

    private static PayProxy instance = null;
    private IPay payPlugin = null;
    private static Object lock = new Object();

    private PayProxy(Activity activity) {
        payPlugin = (IPay)PluginRegistry.getInstance().getPlugin(2);
        if (payPlugin == null) {
            payPlugin = new ChannelPay(activity);
        }
    }

    /**
     * The activity is used only by the call that creates the instance.
     */
    public static PayProxy getInstance(Activity activity) {
        synchronized (lock) {
            if (instance == null) {
                instance = new PayProxy(activity);
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        LogUtil.d("init plgPay");

        this.payPlugin.init(activity);
    }


    public void pay(PayParams params) {
        if (this.payPlugin == null) return;

        LogUtil.d("pay");

        LogUtil.d("PayParams:" + params);
        this.payPlugin.pay(params);
    }
}
