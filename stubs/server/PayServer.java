// Stand-in for the pay server (billing, https://pay.cyvatix.example): pay channels, orders, order query, web
// orders, role upload and ticket / platform-coin pay against a per-user balance. See Stub.java.
// Billing answers unpaid: only the control paths, which tests alone call, mark an order paid or give a balance.
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PayServer {

    static class Order {
        String id;
        String outOrderId;
        boolean paid;
    }

    /** Orders by pay order id. */
    static final Map<String, Order> orders = new HashMap<>();
    /** Pay or out order ids marked paid through /control/paid. */
    static final Set<String> marked = new HashSet<>();
    /** Balances by user name: {ticket, platform coin}. */
    static final Map<String, double[]> balances = new HashMap<>();
    static int seq;

    static String handle(Stub.Request r) {
        if (!"pay.cyvatix.example".equals(r.host)) return null;
        Map<String, String> q = r.query;
        if (r.path.equals("/control/paid")) {
            marked.add(q.get("order_id"));
            return ok(new JSONObject());
        }
        if (r.path.equals("/control/balance")) {
            balances.put(q.get("user"), new double[]{num(q.get("ticket")), num(q.get("coin"))});
            return ok(new JSONObject());
        }
        Map<String, String> f = r.form();
        // The merge layer hands the pay SDK the app's login key (cpLoginKey), so that is the key checked here.
        if (f.containsKey("key") && !f.get("key").equals(Stub.md5("channel-app-" + f.get("app_id")))) {
            return fail("bad app key");
        }
        switch (r.path) {
            case "/pay/channels":
                return ok(new JSONObject().put("channels", new JSONArray(new String[]{"3", "4", "6", "10", "19"})));
            case "/pay/order":
                return order(f);
            case "/pay/url_order": {
                Order o = newOrder(f);
                return ok(new JSONObject().put("order_id", o.id).put("payURL", payPage(o)));
            }
            case "/pay/web_order": {
                Order o = newOrder(f);
                return ok(new JSONObject().put("order_id", o.id).put("pay_url", payPage(o)));
            }
            case "/pay/query": {
                Order o = orders.get(f.get("order_id"));
                if (o == null) return fail("no such order");
                return ok(new JSONObject().put("code", paid(o) ? 1 : 0).put("msg", ""));
            }
            case "/pay/role":
                return ok(new JSONObject());
            default:
                return null;
        }
    }

    /** Alipay (3): an order and its order string; ticket (4) / platform coin (6): paid from the balance. */
    static String order(Map<String, String> f) {
        String channel = f.get("pay_channel");
        if ("3".equals(channel)) {
            Order o = newOrder(f);
            // The pay data is a bare, unsigned query of out_trade_no, total_amount and subject. An
            // order string that the Alipay SDK accepts is signed and also carries app_id, method
            // and biz_content.
            return ok(new JSONObject().put("order_id", o.id).put("payData",
                    "out_trade_no=" + o.id + "&total_amount=" + f.get("amount") + "&subject=" + f.get("goods_name")));
        }
        if ("4".equals(channel) || "6".equals(channel)) {
            double[] balance = balances.get(f.get("user"));
            int i = "4".equals(channel) ? 0 : 1;
            double amount = num(f.get("amount"));
            if (balance == null || balance[i] < amount) return fail("balance too low");
            balance[i] -= amount;
            Order o = newOrder(f);
            o.paid = true;
            return ok(new JSONObject().put("order_id", o.id));
        }
        return fail("unknown pay channel");
    }

    static Order newOrder(Map<String, String> f) {
        Order o = new Order();
        o.id = "P" + (++seq);
        o.outOrderId = f.get("out_order_id");
        orders.put(o.id, o);
        return o;
    }

    static String payPage(Order o) {
        return "https://pay.cyvatix.example/cashier?order_id=" + o.id;
    }

    static boolean paid(Order o) {
        return o.paid || marked.contains(o.id) || marked.contains(o.outOrderId);
    }

    static double num(String s) {
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static String ok(JSONObject data) {
        return new JSONObject().put("code", 1).put("msg", "ok").put("data", data).toString();
    }

    static String fail(String msg) {
        return new JSONObject().put("code", 0).put("msg", msg).toString();
    }

    /** Whether a pay order made for this merge/out order id has been paid. */
    static boolean isPaid(String outOrderId) {
        if (marked.contains(outOrderId)) return true;
        for (Order o : orders.values()) {
            if (outOrderId.equals(o.outOrderId) && paid(o)) return true;
        }
        return false;
    }
}
