// Stand-in for the channel server (https://sdk.cyvatix.example): app init, activation, accounts, sessions, phone
// codes, binding, gift codes. Other paths go to ChannelTaskServer. See Stub.java.
// A phone code is the last 4 characters of Stub.md5(mobile); /user/phonecode also returns it in data.code.
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ChannelServer {

    /** A channel account. */
    static class Account {
        String uid;
        String username;
        String password;
        String mobile = "";
        String realName = "";
        String idCard = "";
        boolean adult;
    }

    /** Accounts by user name. */
    static final Map<String, Account> accounts = new HashMap<>();
    /** Login tokens the channel issued (the token in a login's extension) -> user name. */
    static final Map<String, String> tokens = new HashMap<>();
    /** Phone login tokens -> mobile. */
    static final Map<String, String> phoneTokens = new HashMap<>();
    /** Activations reported: app id -> device ids. */
    static final Map<String, Set<String>> activations = new HashMap<>();
    /** Gift codes the server knows -> user names that redeemed them. */
    static final Map<String, Set<String>> giftCodes = new LinkedHashMap<>();
    private static int uidSeq = 10000;

    static {
        for (String code : new String[]{"WELCOME", "VIP888", "GIFT2024"}) giftCodes.put(code, new HashSet<>());
    }

    static String handle(Stub.Request r) {
        if (!"sdk.cyvatix.example".equals(r.host)) return null;
        Map<String, String> f = r.form();
        switch (r.path) {
            case "/sdk/init": {
                if (!appOk(f)) return fail("应用校验失败");
                return ok("ok", new JSONObject().put("gameName", "Game " + f.get("appid")).put("channel", "cyvatix")
                        .put("trueNameType", "1").put("needIdVerification", false));
            }
            case "/sdk/activation": {
                if (!appOk(f)) return fail("应用校验失败");
                activations.computeIfAbsent(f.get("appid"), k -> new HashSet<>()).add(str(f, "device"));
                return ok("ok", new JSONObject());
            }
            case "/user/register": {
                String u = str(f, "username"), p = str(f, "password");
                if (u.isEmpty() || p.isEmpty()) return fail("账号或密码不能为空");
                if (accounts.containsKey(u)) return fail("账号已存在");
                return ok("注册成功", login(create(u, p)));
            }
            case "/user/login": {
                Account a = accounts.get(str(f, "username"));
                if (a == null) return fail("账号不存在");
                if (!a.password.equals(str(f, "password"))) return fail("密码错误");
                return ok("登录成功", login(a));
            }
            case "/user/phonecode": {
                String mobile = str(f, "mobile");
                if (mobile.isEmpty()) return fail("手机号不能为空");
                return ok("验证码已发送", new JSONObject().put("code", phoneCode(mobile)));
            }
            case "/user/phonelogin": {
                String mobile = str(f, "mobile"), code = str(f, "code"), token = str(f, "token");
                if (mobile.isEmpty()) return fail("手机号不能为空");
                if (!token.isEmpty() ? !mobile.equals(phoneTokens.get(token)) : !phoneCode(mobile).equals(code)) {
                    return fail(token.isEmpty() ? "验证码错误" : "登录已失效，请重新登录");
                }
                Account a = byMobile(mobile);
                if (a == null) {
                    a = create("p" + mobile, UUID.randomUUID().toString());
                    a.mobile = mobile;
                }
                String phoneToken = UUID.randomUUID().toString().replace("-", "");
                phoneTokens.put(phoneToken, mobile);
                return ok("登录成功", login(a).put("phoneToken", phoneToken));
            }
            case "/user/bindphone": {
                Account a = accounts.get(str(f, "username"));
                String mobile = str(f, "mobile");
                if (a == null) return fail("账号不存在");
                if (mobile.isEmpty() || !phoneCode(mobile).equals(str(f, "code"))) return fail("验证码错误");
                if (byMobile(mobile) != null && byMobile(mobile) != a) return fail("手机号已被绑定");
                a.mobile = mobile;
                return ok("绑定成功", new JSONObject().put("mobile", mobile));
            }
            case "/user/giftcode": {
                Account a = accounts.get(str(f, "username"));
                Set<String> used = giftCodes.get(str(f, "code"));
                if (a == null) return fail("账号不存在");
                if (used == null) return fail("礼包码无效");
                if (!used.add(a.username)) return fail("礼包码已使用");
                return ok("兑换成功", new JSONObject().put("code", str(f, "code")));
            }
            default:
                return ChannelTaskServer.handle(r);
        }
    }

    /** The code sent to a phone: the last 4 characters of md5(mobile). */
    static String phoneCode(String mobile) {
        return Stub.md5(mobile).substring(28);
    }

    private static boolean appOk(Map<String, String> f) {
        String appId = str(f, "appid");
        return !appId.isEmpty() && Stub.md5("channel-app-" + appId).equals(f.get("appkey"));
    }

    private static Account create(String username, String password) {
        Account a = new Account();
        a.uid = String.valueOf(++uidSeq);
        a.username = username;
        a.password = password;
        accounts.put(username, a);
        return a;
    }

    private static Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) return a;
        }
        return null;
    }

    /** Issues a login token and a session for the account; the extension is what the merge server checks. */
    private static JSONObject login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.username);
        String extension = new JSONObject().put("uid", a.uid).put("username", a.username).put("token", token).toString();
        return new JSONObject().put("uid", a.uid).put("username", a.username).put("token", token)
                .put("sessionId", UUID.randomUUID().toString()).put("mobile", a.mobile)
                .put("realName", !a.idCard.isEmpty()).put("adult", a.adult).put("extension", extension);
    }

    private static String str(Map<String, String> f, String key) {
        return f.get(key) == null ? "" : f.get(key);
    }

    private static String ok(String msg, JSONObject data) {
        return new JSONObject().put("code", 1).put("msg", msg).put("data", data).toString();
    }

    private static String fail(String msg) {
        return new JSONObject().put("code", 0).put("msg", msg).toString();
    }
}
