/*
 * Forwards every call to the PayManager singleton, which holds the state. wdInital has to run
 * before wdPay, since the order requests use the app id and key and the cashier is shown on the
 * activity given here. The listener should be set before paying because results go straight to it.
 */
package com.cyvatix.sdk.pay;

import android.app.Activity;

import com.cyvatix.sdk.pay.inner.platform.PayManager;

/**
 * Entry of the pay SDK: the cashier for one order at a time.
 */
public class CyvaTixPaySDK {

    private static CyvaTixPaySDK instance;

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized CyvaTixPaySDK getInstance() {
        if (instance == null) {
            instance = new CyvaTixPaySDK();
        }
        return instance;
    }

    public void wdInital(Activity activity, String appId, String appKey) {
        PayManager.getInstance().init(activity, appId, appKey);
    }

    public void wdSetListener(CyvaTixPayListener listener) {
        PayManager.getInstance().setListener(listener);
    }

    /**
     * Opens the cashier for an order.
     *
     * @param amount     price to pay
     * @param outOrderId the game's (merge) order id the pay order is made for
     * @param extension  the game's extension data, passed on to the pay server
     */
    public void wdPay(String amount, String userName, String serverName, String serverId,
                      String roleName, String roleId, String roleLevel,
                      String goodsName, String goodsId, String outOrderId, String extension) {
        // Returns at once; the cashier appears only after the pay channels arrive, and failures
        // reach the listener's onResult with -3.
        PayManager.getInstance().pay(amount, userName, serverName, serverId, roleName, roleId, roleLevel,
                goodsName, goodsId, outOrderId, extension);
    }
}
