/*
 * Sends each SDK request to the server as a form-encoded POST and parses the reply as JSON. The
 * named request methods build a field map with fields and pass it to post, which adds the base
 * address and calls postForm. postForm opens the connection, writes, reads and parses, and turns
 * every failure into a null result, so callers must check for null.
 */
package com.cyvatix.sdk.inner.service;

import com.cyvatix.sdk.inner.platform.PlatformManager;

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
 * Client of the channel server. Every call is a blocking HTTPS POST of form fields; run it off the main thread.
 */
public class ServiceManager {

    public static final String BASE_URL = "https://sdk.cyvatix.example";

    /** POSTs the fields to BASE_URL + path: see {@link #postForm}. */
    public JSONObject post(String path, Map<String, String> fields) {
        return postForm(BASE_URL + path, fields);
    }

    /**
     * POSTs form fields to a URL and returns the server's JSON answer, or null when there is none
     * (no connection, an error status or a body that is not JSON).
     */
    public static JSONObject postForm(String url, Map<String, String> fields) {
        HttpURLConnection conn = null;
        try {
            // Builds name=value pairs joined by '&', each side URL-encoded as UTF-8, and sends a
            // null value as empty: a=null and b="x y" give a=&b=x+y, in whatever order the HashMap
            // iterates.
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 seconds; a timeout throws, is caught below and gives null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            // Any status other than 200, including other 2xx codes, gives null without reading the
            // body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            // The body must be a JSON object; an array or plain text throws JSONException, which
            // the catch turns into null.
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return, so an opened connection is
            // always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public JSONObject init(String appId, String appKey, String deviceId) {
        return post("/sdk/init", fields("appid", appId, "appkey", appKey, "device", deviceId));
    }

    //首次启动激活上报
    public JSONObject reportActivation(String appId, String appKey) {
        // Reads the device id from the platform's BaseInfo, so the platform must be set up before
        // this runs.
        return post("/sdk/activation", fields("appid", appId, "appkey", appKey,
                "device", PlatformManager.getInstance().getBaseInfo().deviceId));
    }

    public JSONObject register(String username, String password) {
        return post("/user/register", fields("username", username, "password", password));
    }

    public JSONObject login(String username, String password) {
        return post("/user/login", fields("username", username, "password", password));
    }

    public JSONObject requestPhoneCode(String mobile) {
        return post("/user/phonecode", fields("mobile", mobile));
    }

    /**
     * Phone login with either the code sent to the phone or the phone token of an earlier phone login.
     */
    public JSONObject phoneLogin(String mobile, String code, String token) {
        // All three fields are always sent; the one not in use is passed as null and goes out
        // empty.
        return post("/user/phonelogin", fields("mobile", mobile, "code", code, "token", token));
    }

    public JSONObject bindPhone(String username, String mobile, String code) {
        return post("/user/bindphone", fields("username", username, "mobile", mobile, "code", code));
    }

    public JSONObject redeemGiftCode(String username, String code) {
        return post("/user/giftcode", fields("username", username, "code", code));
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException before
     * any request, and a repeated key keeps its last value.
     */
    private static Map<String, String> fields(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }
}
