/*
 * Held once by PayManager and shared with OrderQueryService, which copies the current order's
 * fields into every channel and order request. Each PayManager.pay call replaces orderInfo with a
 * fresh OrderInfo and clears waitingForResult, so nothing of an earlier order carries over.
 */
package com.cyvatix.sdk.pay.inner.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay session: the app, the current order and whether a result from an outside pay page is awaited.
 */
public class PayInfo {

    public String appId;
    public String appKey;
    /**
     * Starts with an empty map, so the getters return null before the first pay.
     */
    public OrderInfo orderInfo = new OrderInfo(new HashMap<String, String>());
    /** Set after a pay page was opened outside the game; the cashier queries the order when it gets focus back. */
    public boolean waitingForResult;

    /**
     * The order as the pay server gets it (fields user, amount, goods_name, out_order_id, ...) and the pay
     * server's order id once one was made.
     */
    public static class OrderInfo {
        /**
         * Kept as passed in, with no copy; the getters read the keys that PayManager.pay writes.
         */
        private final Map<String, String> fields;
        /**
         * Null until setOrderId is called with the server's id.
         */
        private String orderId;

        public OrderInfo(Map<String, String> fields) {
            this.fields = fields;
        }

        public Map<String, String> getFields() {
            return fields;
        }

        public String getUserName() {
            return fields.get("user");
        }

        public String getPrice() {
            return fields.get("amount");
        }

        public String getGoodsName() {
            return fields.get("goods_name");
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }
}
