/*
 * Builds the form fields for each pay server call and sends them through post, which puts the base
 * address in front of the path, calls ServiceManager.postForm and wraps the JSON in a PayResponse.
 * The channel and order calls take the current order from PayManager's PayInfo, so PayManager.pay
 * must have stored an order first. queryOrder and createOrder send only their own fields.
 */
package com.cyvatix.sdk.pay.inner.service;

import com.cyvatix.sdk.inner.base.PayParam;
import com.cyvatix.sdk.inner.service.ServiceManager;
import com.cyvatix.sdk.pay.inner.base.PayInfo;
import com.cyvatix.sdk.pay.inner.log.PayLogger;
import com.cyvatix.sdk.pay.inner.model.PayResponse;
import com.cyvatix.sdk.pay.inner.platform.PayManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the pay server. Every call is a blocking HTTPS POST of form fields and returns the answer, or null
 * when there is none.
 */
public class OrderQueryService {

    public static final String BASE_URL = "https://pay.cyvatix.example";
    /** The pay page of an order, followed by its order id. */
    public static final String PAY_PAGE = BASE_URL + "/cashier?order_id=";

    /** The pay channel codes the server offers for the current order. */
    public PayResponse requestChannels() {
        // No channel is chosen yet, so pay_channel is sent as an empty string.
        return post("/pay/channels", orderFields(""));
    }

    /** An order of the current order's data for a channel: order_id, plus payData for Alipay (3). */
    public PayResponse requestOrder(String payChannel) {
        return post("/pay/order", orderFields(payChannel));
    }

    /** An order paid on a pay page: order_id and payURL. */
    public PayResponse requestUrlOrder(String payChannel) {
        return post("/pay/url_order", orderFields(payChannel));
    }

    /** data.code 1 when the order is paid. */
    public PayResponse queryOrder(String orderId) {
        Map<String, String> fields = new HashMap<>();
        fields.put("order_id", orderId);
        return post("/pay/query", fields);
    }

    /** A web-cashier order: order_id and pay_url. */
    public PayResponse createOrder(PayParam param) {
        Map<String, String> fields = new HashMap<>();
        fields.put("app_id", param.getAppId());
        fields.put("user", param.getUserName());
        fields.put("out_order_id", param.getCpOrderId());
        fields.put("goods_name", param.getGoodsName());
        fields.put("goods_id", param.getGoodsID());
        fields.put("amount", param.getAmount());
        fields.put("server_id", param.getServerId());
        fields.put("role_id", param.getRoleId());
        fields.put("role_name", param.getRoleName());
        fields.put("ext", param.getgExtra());
        return post("/pay/web_order", fields);
    }

    private Map<String, String> orderFields(String payChannel) {
        PayInfo payInfo = PayManager.getInstance().getPayInfo();
        // A copy, so adding these keys never changes the stored order; a stored key of the same
        // name is overwritten.
        Map<String, String> fields = new HashMap<>(payInfo.orderInfo.getFields());
        fields.put("app_id", payInfo.appId);
        fields.put("key", payInfo.appKey);
        fields.put("pay_channel", payChannel);
        return fields;
    }

    /**
     * Package-private so RoleService in the same package can post through it too.
     */
    static PayResponse post(String path, Map<String, String> fields) {
        JSONObject answer = ServiceManager.postForm(BASE_URL + path, fields);
        // Callers treat the null as a failed request; the logged path tells the calls apart.
        if (answer == null) {
            PayLogger.info("pay server " + path + ": no answer");
            return null;
        }
        return new PayResponse(answer);
    }
}
