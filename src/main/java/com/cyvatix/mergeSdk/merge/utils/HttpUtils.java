/*
 * Sends one POST with a JSON body and a sign header and returns the response body as text. Every
 * failure, whether a non-200 status or an exception, is logged and becomes an empty string, so
 * callers test for empty instead of catching.
 */
package com.cyvatix.mergeSdk.merge.utils;

import android.os.Build;

import com.cyvatix.mergeSdk.merge.log.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Blocking HTTPS POST to the merge server: the JSON body text exactly as it was signed, the sign in the
 * "sign" header. Run it off the main thread.
 */
public class HttpUtils {

    /**
     * @return the answer text, or "" when there is none
     */
    public static String request(String url, JSONObject body, String sign) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Below API 22, HTTPS connections get their sockets from a Tls12SocketFactory wrapped
            // around the default factory.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(
                        new Tls12SocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()));
            }
            // Connect and read each wait at most 10000 ms; a timeout throws, lands in the catch
            // and returns empty.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("sign", sign);
            OutputStream os = conn.getOutputStream();
            // The body is encoded as UTF-8, matching the charset named in Content-Type.
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != 200) {
                LogUtil.e("http " + conn.getResponseCode() + " " + url);
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e("http failed " + url + ": " + e);
            return "";
        } finally {
            // Disconnects on every path, including the early non-200 return and the catch.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
