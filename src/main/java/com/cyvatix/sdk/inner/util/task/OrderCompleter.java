/*
 * Asks the server whether an order has been paid and reports to the game. notifyPaySuccess gets
 * the order id when the code is 1 and data.status is "paid". Anything else gives result -3 with
 * the server's message or a fixed one.
 */
package com.cyvatix.sdk.inner.util.task;

import android.os.AsyncTask;

import com.cyvatix.sdk.inner.platform.PlatformManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 回到游戏后查询订单是否已支付
 */
public class OrderCompleter extends AsyncTask<String, Void, JSONObject> {

    private static final String PATH = "/order/query";

    private String orderId;

    public static void complete(String orderId) {
        // The pay page has been left: the order is checked once, a later resume does not ask again.
        PlatformManager.getInstance().getBaseInfo().paying = false;
        new OrderCompleter().execute(orderId);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Kept in a field so onPostExecute, which AsyncTask runs after this returns, can pass it
        // on.
        orderId = params[0];
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("order_id", orderId);
        return PlatformManager.getInstance().getServiceManager().post(PATH, fields);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            PlatformManager.getInstance().notifyResult(-3, "查询订单失败");
            return;
        }
        JSONObject data = result.optJSONObject("data");
        // A reply with code 1 but no data object, or with any other status, counts as not paid.
        if (result.optInt("code") == 1 && data != null && "paid".equals(data.optString("status"))) {
            PlatformManager.getInstance().notifyPaySuccess(orderId);
        } else {
            PlatformManager.getInstance().notifyResult(-3, result.optString("msg"));
        }
    }
}
