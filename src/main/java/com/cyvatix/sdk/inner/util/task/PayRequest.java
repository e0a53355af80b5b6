/*
 * Creates the channel order in the background by posting the PayParam's fields to the order-create
 * path. Back on the main thread it either reports error -3 through PlatformManager.notifyResult,
 * or writes the returned order id and pay channel into that same PayParam and passes it to
 * PlatformManager.startPayment. The payParam field carries the parameter from the worker thread to
 * onPostExecute, so one instance serves one order.
 */
package com.cyvatix.sdk.inner.util.task;

import android.os.AsyncTask;

import com.cyvatix.sdk.inner.base.PayParam;
import com.cyvatix.sdk.inner.platform.PlatformManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 在渠道服务器创建订单，成功后进入支付
 */
public class PayRequest extends AsyncTask<PayParam, Void, JSONObject> {

    private static final String PATH = "/order/create";

    private PayParam payParam;

    @Override
    protected JSONObject doInBackground(PayParam... params) {
        // Only the first argument is used; it is kept so onPostExecute can fill in the server's
        // order id before payment starts.
        payParam = params[0];
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("appid", payParam.getAppId());
        fields.put("username", payParam.getUserName());
        fields.put("out_order_id", payParam.getCpOrderId());
        fields.put("goods_name", payParam.getGoodsName());
        fields.put("goods_id", payParam.getGoodsID());
        fields.put("amount", payParam.getAmount());
        fields.put("role_id", payParam.getRoleId());
        fields.put("server_id", payParam.getServerId());
        fields.put("role_name", payParam.getRoleName());
        fields.put("extra", payParam.getgExtra());
        fields.put("private_info", payParam.getgPrivateInfo());
        fields.put("sign", payParam.getSign());
        return PlatformManager.getInstance().getServiceManager().post(PATH, fields);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // A null answer means nothing came back, so a fixed text is reported; a non-1 code
        // forwards the server's msg instead.
        if (result == null) {
            PlatformManager.getInstance().notifyResult(-3, "创建订单失败");
            return;
        }
        if (result.optInt("code") != 1) {
            PlatformManager.getInstance().notifyResult(-3, result.optString("msg"));
            return;
        }
        JSONObject data = result.optJSONObject("data");
        payParam.setOrderId(data.optString("order_id"));
        payParam.setPay_channel(data.optString("pay_channel"));
        PlatformManager.getInstance().startPayment(payParam);
    }
}
