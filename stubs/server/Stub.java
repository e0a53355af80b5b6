// Stand-in for the merge, channel and pay servers (sign-in and billing services that cannot be had here).
// One HTTPS program on port 443 of the loopback address that the hosts file names; the test JVM reaches it through -Djdk.net.hosts.file=stubs/server/hosts
// and trusts its certificate through -Djavax.net.ssl.trustStore=stubs/server/stub.jks.
// Each request goes to MergeServer, ChannelServer and PayServer in turn; the first that knows the path answers.
// Usage: java -cp <classes> Stub <keystore> <hosts file>; it listens on the address the hosts file names.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Stub {

    /** One request as the handlers see it. */
    public static class Request {
        public String host;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public String body;
        public Map<String, String> headers = new HashMap<>();

        /** The body read as form fields (a=1&b=2). */
        public Map<String, String> form() {
            return parse(body);
        }
    }

    public static void main(String[] args) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[0])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String address = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[1]))).trim().split("\\s+")[0];
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", Stub::serve);
        server.start();
        System.out.println("stub server listening on " + address + ":443");
    }

    static synchronized String dispatch(Request r) {
        String out = MergeServer.handle(r);
        if (out == null) out = ChannelServer.handle(r);
        if (out == null) out = PayServer.handle(r);
        return out;
    }

    private static void serve(HttpExchange ex) {
        try {
            Request r = new Request();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            r.path = ex.getRequestURI().getPath();
            r.query = parse(ex.getRequestURI().getRawQuery());
            for (String k : ex.getRequestHeaders().keySet()) {
                r.headers.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            r.body = buf.toString("UTF-8");
            String out;
            try {
                out = dispatch(r);
            } catch (RuntimeException e) {
                out = null;
                e.printStackTrace();
            }
            int code = out == null ? 404 : 200;
            byte[] bytes = (out == null ? "{\"code\":404,\"msg\":\"unknown path\"}" : out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
            System.out.println(r.host + r.path + " " + r.body + " -> " + out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    public static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Lowercase MD5 hex of a text. */
    public static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
