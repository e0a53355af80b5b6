// Stand-in for the channel server's order, role and real-name paths (https://sdk.cyvatix.example). See Stub.java.
// Orders stay unpaid until a test's own call to /control/paid marks one paid.
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChannelTaskServer {

    /** A channel order, made for the game's order id (out order id). */
    static class Order {
        String orderId;
        String outOrderId;
        String username;
        String amount;
        boolean paid;
    }

    /** Orders by channel order id. */
    static final Map<String, Order> orders = new LinkedHashMap<>();
    /** The last role data submitted, by user name. */
    static final Map<String, Map<String, String>> roles = new HashMap<>();
    private static int orderSeq = 0;

    static String handle(Stub.Request r) {
        Map<String, String> f = r.form();
        switch (r.path) {
            case "/order/create": {
                if (!ChannelServer.accounts.containsKey(f.get("username"))) return fail("用户不存在");
                if (isEmpty(f.get("out_order_id")) || isEmpty(f.get("amount"))) return fail("订单信息不完整");
                Order o = new Order();
                o.orderId = "CO" + (++orderSeq);
                o.outOrderId = f.get("out_order_id");
                o.username = f.get("username");
                o.amount = f.get("amount");
                orders.put(o.orderId, o);
                return ok("下单成功", new JSONObject().put("order_id", o.orderId).put("out_order_id", o.outOrderId)
                        .put("amount", o.amount).put("pay_channel", "web"));
            }
            case "/order/payurl": {
                Order o = orders.get(f.get("order_id"));
                if (o == null) return fail("订单不存在");
                return ok("ok", new JSONObject().put("order_id", o.orderId)
                        .put("pay_url", "https://sdk.cyvatix.example/pay/page?order_id=" + o.orderId));
            }
            case "/order/query": {
                Order o = orders.get(f.get("order_id"));
                if (o == null) return fail("订单不存在");
                return ok(o.paid ? "已支付" : "订单未支付", new JSONObject().put("order_id", o.orderId)
                        .put("out_order_id", o.outOrderId).put("status", o.paid ? "paid" : "unpaid"));
            }
            case "/control/paid": {
                // Only tests call this; the id may be the channel order id or the out order id.
                String id = r.query.get("order_id");
                boolean found = false;
                for (Order o : orders.values()) {
                    if (o.orderId.equals(id) || o.outOrderId.equals(id)) {
                        o.paid = true;
                        found = true;
                    }
                }
                return found ? ok("ok", new JSONObject()) : fail("订单不存在");
            }
            case "/role/submit": {
                if (!ChannelServer.accounts.containsKey(f.get("username"))) return fail("用户不存在");
                if (isEmpty(f.get("role_id")) || isEmpty(f.get("role_name"))) return fail("角色信息不完整");
                roles.put(f.get("username"), f);
                return ok("提交成功", new JSONObject());
            }
            case "/control/role": {
                // Only tests call this: the last role data submitted for a user name.
                Map<String, String> role = roles.get(r.query.get("username"));
                return role == null ? fail("无角色信息") : ok("ok", new JSONObject(role));
            }
            case "/realname/state": {
                ChannelServer.Account a = ChannelServer.accounts.get(f.get("username"));
                if (a == null) return fail("用户不存在");
                return ok("ok", new JSONObject().put("true_name", !isEmpty(a.idCard)).put("adult", a.adult));
            }
            case "/realname/submit": {
                ChannelServer.Account a = ChannelServer.accounts.get(f.get("username"));
                if (a == null) return fail("用户不存在");
                String name = f.get("real_name");
                String id = f.get("id_card") == null ? "" : f.get("id_card").toUpperCase();
                if (isEmpty(name)) return fail("姓名不能为空");
                // Only the pattern here and the birth date below are checked, not the check digit
                // that the national ID standard defines for the last character.
                if (!id.matches("\\d{17}[\\dX]")) return fail("身份证号码格式不正确");
                LocalDate birth;
                try {
                    birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (RuntimeException e) {
                    return fail("身份证号码格式不正确");
                }
                a.realName = name;
                a.idCard = id;
                a.adult = !birth.plusYears(18).isAfter(LocalDate.now());
                return ok("实名认证成功", new JSONObject().put("true_name", true).put("adult", a.adult));
            }
            default:
                return null;
        }
    }

    /** Whether a channel order made for this merge/out order id has been paid. */
    static boolean isPaid(String outOrderId) {
        for (Order o : orders.values()) {
            if (o.paid && o.outOrderId.equals(outOrderId)) return true;
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String ok(String msg, JSONObject data) {
        return new JSONObject().put("code", 1).put("msg", msg).put("data", data).toString();
    }

    private static String fail(String msg) {
        return new JSONObject().put("code", 0).put("msg", msg).toString();
    }
}
