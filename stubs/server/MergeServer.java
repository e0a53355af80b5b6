// Stand-in for the merge server (https://<action>.merge.example/<action>/<gameId>/<a>/<b>): usinit, uslogin,
// ussignin, uspay, usorder, uscheckpay, usrole. The body is JSON text, the "sign" header is the lowercase
// md5 of path + body + the game's key. Answers are computed from the request. See Stub.java.
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MergeServer {

    /**
     * A game: its key, current and oldest playable version code, whether the channel-15 account check is on,
     * the pay cooperation its orders go to (15 = the channel SDK's pay, another = the pay SDK's cashier), and
     * whether its channel app is set up (if not, its channel info names no keys).
     */
    record Game(String key, int version, int minVersion, String checkAccountPwd, int payCooperation, boolean channelApp) {
    }

    static final Map<String, Game> games = Map.of(
            "1001", new Game("a7c3e1f09b2d4c6e", 2, 1, "0", 15, true),
            "1002", new Game("5d18b0c2e7f34a91", 2, 1, "0", 16, true),
            "1003", new Game("c90e4f7a12b65d38", 2, 1, "1", 15, true),
            "1004", new Game("e2b7d5930a4c1f6b", 3, 1, "0", 15, true),
            "1005", new Game("38f6a2c1d9e07b54", 3, 3, "0", 15, true),
            "1006", new Game("7b1e9d04c3a85f26", 2, 1, "0", 15, false));

    /** Merge login tokens -> {userID, sdkUserID, username, gameId}. */
    static final Map<String, JSONObject> sessions = new HashMap<>();
    /** Merge user ids by channel user name. */
    static final Map<String, Integer> userIds = new HashMap<>();
    /** gameId/user name pairs that have logged in. */
    static final Set<String> registered = new HashSet<>();
    /** Merge orders by order id. */
    static final Map<String, JSONObject> orders = new HashMap<>();
    static int userSeq = 20000;
    static int orderSeq;

    static String handle(Stub.Request r) {
        if (!r.host.endsWith(".merge.example")) return null;
        String path = r.path.substring(1);
        String[] p = path.split("/", -1);
        if (p.length != 4 || !r.host.equals(p[0] + ".merge.example")) return null;
        Game game = games.get(p[1]);
        if (game == null) return fail("unknown game");
        if (!Stub.md5(path + r.body + game.key()).equals(r.headers.get("sign"))) return fail("sign error");
        JSONObject body;
        try {
            body = new JSONObject(r.body);
        } catch (JSONException e) {
            return fail("bad request");
        }
        switch (p[0]) {
            case "usinit":
                return init(game, p, body);
            case "uslogin": {
                JSONObject ext = json(body.optString("extension"));
                String name = ext.optString("username");
                if (name.isEmpty() || !name.equals(ChannelServer.tokens.get(ext.optString("token")))) {
                    return fail("login not verified");
                }
                // The account and its password (under the key the SDK reads), which the SDK keeps in its saved
                // login list for the emergency login.
                ChannelServer.Account a = ChannelServer.accounts.get(name);
                String saved = a == null ? "" : new JSONObject().put("user", name).put("", a.password).toString();
                return ok(login(p[1], ext.optString("uid"), name, saved));
            }
            case "ussignin": {
                ChannelServer.Account a = ChannelServer.accounts.get(body.optString("user"));
                if (a == null || !a.password.equals(body.optString("pwd"))) return fail("wrong account or password");
                // The extension as the SDK saves it: the account and its password (under the key the SDK reads),
                // the channel and the keys its pay uses.
                String ext = new JSONObject().put("user", a.username).put("", a.password).put("sdkChannelID", num(p[2]))
                        .put("subChannelId", p[3]).put("param", appInfo(p[1] + p[2])).toString();
                return ok(login(p[1], a.uid, a.username, ext));
            }
            case "uspay":
                return pay(game, p, body);
            case "usorder": {
                JSONObject o = orders.get(body.optString("orderInfo"));
                if (o == null || !owner(o, body)) return fail("unknown order");
                return ok(o);
            }
            case "uscheckpay": {
                String id = body.optString("orderID");
                JSONObject o = orders.get(id);
                if (o == null || !(ChannelTaskServer.isPaid(id) || PayServer.isPaid(id))) return fail("order not paid");
                return ok(new JSONObject().put("orderID", id).put("payResult", 1).put("total", o.getString("total")));
            }
            case "usrole": {
                JSONObject s = sessions.get(body.optString("token"));
                if (s == null || !s.getString("gameId").equals(p[1])) return fail("not logged in");
                if (body.optString("dataType").isEmpty() || body.optString("roleID").isEmpty()) return fail("bad role data");
                return ok(new JSONObject());
            }
            default:
                return null;
        }
    }

    /** Channel info, the update offer for the version sent, and the channel-15 settings of the game. */
    static String init(Game game, String[] p, JSONObject body) {
        if (num(p[2]) == 0) return fail("unknown channel");
        int sent = num(body.optString("usGameVersion"));
        JSONObject d = new JSONObject().put("sdkChannelID", num(p[2])).put("subChannelId", p[3])
                .put("extension", game.channelApp() ? appInfo(p[1] + p[2]) : b64("{}"))
                .put("isCheckAccountPwd", game.checkAccountPwd())
                .put("isUpdateGame", sent < game.version() ? "1" : "0").put("isUpdate", sent < game.minVersion() ? "1" : "0");
        if (sent < game.version()) {
            d.put("updateURL", b64("https://download.cyvatix.example/" + p[1] + "/" + game.version() + ".apk"));
        }
        return ok(d);
    }

    /** A merge order for the logged-in user; its pay goes to the game's pay cooperation. */
    static String pay(Game game, String[] p, JSONObject body) {
        JSONObject s = sessions.get(body.optString("token"));
        if (s == null || !s.getString("gameId").equals(p[1]) || s.getInt("userID") != body.optInt("uid")) {
            return fail("not logged in");
        }
        if (body.optDouble("money", 0) <= 0 || body.optInt("nums", 0) <= 0 || body.optString("productID").isEmpty()) {
            return fail("bad order");
        }
        String id = p[1] + String.format("%08d", ++orderSeq);
        String notifyUrl = body.optString("notifyUrl");
        JSONObject o = new JSONObject().put("orderID", id).put("gameId", p[1]).put("uid", s.getInt("userID"))
                .put("sdkChannelID", game.payCooperation()).put("subChannelId", p[3])
                .put("usExtension", game.payCooperation() == 15 ? new JSONObject().put("orderID", id).toString()
                        : appInfo(p[1] + game.payCooperation()))
                .put("notifyUrl", b64(notifyUrl.isEmpty() ? "https://" + p[1] + ".game.example/notify" : notifyUrl));
        for (String k : new String[]{"money", "nums", "total", "productID", "productName", "roleID", "roleName",
                "roleLevel", "serverID", "serverName", "payLevel", "extension", "gameOrder"}) {
            o.put(k, body.opt(k) == null ? "" : String.valueOf(body.opt(k)));
        }
        orders.put(id, o);
        return ok(o);
    }

    static JSONObject login(String gameId, String sdkUserID, String name, String extension) {
        int userID = userIds.computeIfAbsent(name, k -> ++userSeq);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new JSONObject().put("userID", userID).put("gameId", gameId));
        return new JSONObject().put("userID", String.valueOf(userID)).put("sdkUserID", sdkUserID).put("username", name)
                .put("sdkUserName", name).put("token", token).put("isReg", registered.add(gameId + "/" + name) ? 1 : 0)
                .put("isNextDayLogin", 0).put("extension", extension);
    }

    static boolean owner(JSONObject order, JSONObject body) {
        JSONObject s = sessions.get(body.optString("token"));
        return s != null && s.getInt("userID") == order.getInt("uid");
    }

    /** Base64 of the app info the SDK parses: app id, and its channel login key and pay key. */
    static String appInfo(String appId) {
        return b64(new JSONObject().put("appid", appId).put("cpLoginKey", Stub.md5("channel-app-" + appId))
                .put("cpPayKey", Stub.md5("pay-app-" + appId)).toString());
    }

    static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String ok(JSONObject data) {
        return new JSONObject().put("code", 1).put("msg", "ok").put("data", data).toString();
    }

    static String fail(String msg) {
        return new JSONObject().put("code", 0).put("msg", msg).toString();
    }
}
