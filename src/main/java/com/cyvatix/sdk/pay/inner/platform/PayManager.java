/*
 * Singleton holding the activity, listener and PayInfo of the pay SDK. The caller runs init, then
 * setListener, then pay. pay stores the order, asks the pay server for channels on a background
 * AsyncRequestTask and, on the main thread, shows the cashier through ControlUI. The notify
 * methods are how the cashier's code reports back, each forwarding to one listener callback.
 */
package com.cyvatix.sdk.pay.inner.platform;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.cyvatix.sdk.pay.CyvaTixPayListener;
import com.cyvatix.sdk.pay.inner.base.PayInfo;
import com.cyvatix.sdk.pay.inner.model.PayResponse;
import com.cyvatix.sdk.pay.inner.service.OrderQueryService;
import com.cyvatix.sdk.pay.inner.utils.payment.AsyncRequestTask;
import com.cyvatix.sdk.pay.inner.utils.payment.RequestCallback;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pay session state, the cashier and the listener calls.
 */
public class PayManager {

    private static PayManager instance;

    private final PayInfo payInfo = new PayInfo();
    private Activity activity;
    private CyvaTixPayListener listener;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void init(Activity activity, String appId, String appKey) {
        this.activity = activity;
        payInfo.appId = appId;
        payInfo.appKey = appKey;
    }

    public void setListener(CyvaTixPayListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the order, asks the pay server for its pay channels and shows the cashier with them.
     */
    public void pay(String amount, String userName, String serverName, String serverId,
                    String roleName, String roleId, String roleLevel,
                    String goodsName, String goodsId, String outOrderId, String extension) {
        // These keys are the form field names the pay server receives; OrderQueryService copies
        // the map and adds app_id, key and pay_channel.
        Map<String, String> fields = new HashMap<>();
        fields.put("amount", amount);
        fields.put("user", userName);
        fields.put("server_name", serverName);
        fields.put("server_id", serverId);
        fields.put("role_name", roleName);
        fields.put("role_id", roleId);
        fields.put("role_level", roleLevel);
        fields.put("goods_name", goodsName);
        fields.put("goods_id", goodsId);
        fields.put("out_order_id", outOrderId);
        fields.put("ext", extension);
        // A new OrderInfo per call leaves its server order id null until an order is made for it.
        payInfo.orderInfo = new PayInfo.OrderInfo(fields);
        // Cleared so that focus returning to the cashier does not query an order from an earlier
        // pay page.
        payInfo.waitingForResult = false;
        new AsyncRequestTask(new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public PayResponse request() {
                // Runs on the worker thread; the post blocks until the answer comes or fails.
                return new OrderQueryService().requestChannels();
            }

            @Override
            public void onResult(PayResponse response) {
                // No answer at all is reported as -3 with an empty message.
                if (response == null) {
                    notifyFailure(-3, "");
                    return;
                }
                if (response.body.optInt("code") != 1) {
                    notifyFailure(-3, response.body.optString("msg"));
                    return;
                }
                ArrayList<String> channelCodes = new ArrayList<String>();
                // Each entry becomes a string code in server order; for example, [3,10] gives "3"
                // and "10".
                JSONArray channels = response.data.optJSONArray("channels");
                for (int i = 0; i < channels.length(); i++) {
                    channelCodes.add(channels.optString(i));
                }
                ControlUI.getInstance().showPayDialog(activity, channelCodes);
            }
        }).execute(new Void[0]);
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public Context getContext() {
        return activity;
    }

    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void notifyFailure(int code, String msg) {
        // Results reach the game only through the listener given to setListener.
        listener.onResult(code, msg);
    }

    /** The order is paid: the cashier closes and the game gets the order id. */
    public void notifyPaySuccess(String orderId) {
        // The cashier closes before the game hears of the payment.
        ControlUI.getInstance().closeDialog();
        listener.onPayResult(orderId);
    }

    public void notifyExtraDataSubmitted() {
        listener.onEnterGameResult();
    }
}
