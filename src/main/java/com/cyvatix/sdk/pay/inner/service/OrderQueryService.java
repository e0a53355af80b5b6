package com.cyvatix.sdk.pay.inner.service;

import com.cyvatix.sdk.inner.base.PayParam;
import com.cyvatix.sdk.pay.inner.base.PayInfo;
import com.cyvatix.sdk.pay.inner.log.PayLogger;
import com.cyvatix.sdk.pay.inner.model.PayResponse;
import com.cyvatix.sdk.pay.inner.platform.PayManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
        Map<String, String> fields = new HashMap<>(payInfo.orderInfo.getFields());
        fields.put("app_id", payInfo.appId);
        fields.put("key", payInfo.appKey);
        fields.put("pay_channel", payChannel);
        return fields;
    }

    static PayResponse post(String path, Map<String, String> fields) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return new PayResponse(new JSONObject(buf.toString("UTF-8")));
        } catch (Exception e) {
            PayLogger.info("pay server " + path + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
