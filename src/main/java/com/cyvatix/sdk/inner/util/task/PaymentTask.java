/*
 * Asks the server for the pay URL of an order that was already created and opens it with an
 * ACTION_VIEW intent from the platform context. A null answer or any code other than 1 goes to
 * notifyResult with -3, and then no page opens.
 */
package com.cyvatix.sdk.inner.util.task;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.cyvatix.sdk.inner.base.PayParam;
import com.cyvatix.sdk.inner.platform.PlatformManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取订单的支付页面并在游戏外打开；回到游戏时由 checkOrderAfterReturn 查询结果
 */
public class PaymentTask extends AsyncTask<PayParam, Void, JSONObject> {

    private static final String PATH = "/order/payurl";

    @Override
    protected JSONObject doInBackground(PayParam... params) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("order_id", params[0].getOrderId());
        return PlatformManager.getInstance().getServiceManager().post(PATH, fields);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            PlatformManager.getInstance().notifyResult(-3, "获取支付页面失败");
            return;
        }
        if (result.optInt("code") != 1) {
            PlatformManager.getInstance().notifyResult(-3, result.optString("msg"));
            return;
        }
        String payUrl = result.optJSONObject("data").optString("pay_url");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
        // The paying flag is set before leaving the game, so the return to the game is known to
        // follow an opened pay page.
        PlatformManager.getInstance().getBaseInfo().paying = true;
        PlatformManager.getInstance().getContext().startActivity(intent);
    }
}
