// Stands in for the app's backend server (the HOST string): a small working replacement on loopback
// that speaks the app's protocol — GET query or POST form params, the common params, the MD5 sign,
// the caller known by uid2 + token, and JSON replies {code, detail, message, data} — with every reply
// computed from the in-memory state in Store. It also serves the placeholder pictures (/img/x.png)
// and stands in for the WeChat OAuth server's two paths (/sns/...).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {

    /** One endpoint: returns the reply's data, or a Reply for its own detail text. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A refusal: a code other than 200 with its detail text. */
    public static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    static class Reply {
        final Object data;
        final String detail;

        Reply(Object data, String detail) {
            this.data = data;
            this.detail = detail;
        }
    }

    /** One request: its params (query and form body merged) and the caller, if uid2 + token match. */
    public static class Req {
        public final String path, ip;
        public final Map<String, String> p;
        public final Store.User me;

        Req(String path, String ip, Map<String, String> p, Store.User me) {
            this.path = path;
            this.ip = ip;
            this.p = p;
            this.me = me;
        }

        public String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        public int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public long l(String k, long def) {
            try {
                return Long.parseLong(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The caller; refuses the request when nobody is logged in. */
        public Store.User user() {
            if (me == null) throw new Fail(401, "请先登录");
            return me;
        }

        public int page() {
            return Math.max(1, i("page", 1));
        }
    }

    static final Map<String, Handler> ROUTES = new HashMap<>();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String RSA_PRIVATE = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBANHLM6lXcs7fD/02E8Ncx88ez2VEKl02QfsIYTcWwFkKjQmOwHsSTADBICHrS0Dnj9urpKyYBjJqmKobhtCy5qCxWXka9tvQDkOwvLsr2U7i/zs6OguMbS70sy7U4F4guuT2eXhnQlEC3Q0qgXXNdONyw3wDgoHAg6S4cdiCFHM7AgMBAAECgYAhaRAIJvIUufds5uDM2wjDFnAG+40XnR1y4gnBYTEuvPxrCj3jG63Y7Oi2Hie05WvGmxY1mlxaSRmY9ZtJv0P1B39lX9MM365eATSHpOYyg3hVuorUpOhlxEyVzYmNQRl7xEoFQgb5a4YaE46hL/uzSf1c5LexQOlci0L3h/0nwQJBAPQbCgry9qyUQ76b/q2ZeVRxBz0CDNo2HkCQTDgs9p4g//AKMQlMIQ0yoLqUPmXY40Rf8DMjoMXDUCVXXRbX0psCQQDcBCh9YC1hZ3bYFyZFvY4jndjew/8xcQI3CMKf2zGt8uLMdJaEowaqpVsnO4Q2NmYHkcKPCbGAtXQHZzxVahvhAkBP+RfWNHlqWvzC0tqiR1i/uHQVoblSOE66+ktuUBTQA6G2I7CjCiT97OtJlU3IEkGK4h+QsYh3oiB8y119IWInAkBm2+7OBpvQsN1H0zLKYf9EuXP9WWZCCBJABnFu6LwGFcpgSZVg9xKTzvCZm+KIsc/rdAKgeqiogqx3FZWIXS4hAkA8K25lG7B0yliXdNFbg7ppiBzjbgQAYoz7ojElulbelrdRp8+Gp5Z87hax9b533OMDvcVdbT3txpVFUPQhgOHW";
    /** Paths the pay vendors' servers call (no app sign). */
    static final Set<String> UNSIGNED = Set.of("/payment/notify", "/payment/paynownotify");
    private static String host, appKey, strings;
    private static HttpServer http;

    /** HOST from the app's strings.xml, e.g. http://localhost:8787. */
    public static synchronized String host() {
        if (host == null) {
            try {
                strings = Files.readString(Path.of("src/main/res/values/strings.xml"));
                host = res("HOST");
                appKey = res("APP_KEY");
            } catch (IOException e) {
                throw new RuntimeException("cannot read src/main/res/values/strings.xml (run from the project root)", e);
            }
        }
        return host;
    }

    /** A string of the app's strings.xml. */
    static String res(String name) {
        if (strings == null) host();
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(strings);
        if (!m.find()) throw new IllegalStateException("no string " + name + " in strings.xml");
        return m.group(1).trim();
    }

    /** Starts the server once (later calls do nothing). */
    public static synchronized void start() {
        if (http != null) return;
        try {
            int port = URI.create(host()).getPort();
            Store.reset();
            UserApi.register();
            GoodsApi.register();
            CommonApi.register();
            PaymentApi.register();
            RedEnvelopApi.register();
            RankApi.register();
            WishApi.register();
            MessageApi.register();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
            http.createContext("/", Server::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            http.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend replacement listening at " + host());
        Thread.currentThread().join();
    }

    static void route(String path, Handler h) {
        ROUTES.put(path, h);
    }

    // ---- http ----

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                Path f = Path.of("stubs/backend/img", path.substring(5)).normalize();
                if (!f.startsWith("stubs/backend/img") || !Files.isRegularFile(f)) {
                    send(ex, 404, "text/plain", "not found");
                } else {
                    send(ex, 200, "image/png", Files.readAllBytes(f));
                }
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if (path.startsWith("/sns/")) {
                Object r;
                synchronized (Store.class) {
                    r = WeixinApi.handle(path, p);
                }
                send(ex, 200, "application/json;charset=utf-8", GSON.toJson(r));
                return;
            }
            if (path.equals("/duiba/login")) {
                String html;
                synchronized (Store.class) {
                    html = CommonApi.duiba(session(p));
                }
                send(ex, 200, "text/html;charset=utf-8", html);
                return;
            }
            if (path.equals("/payment/webcharge")) {
                String html;
                synchronized (Store.class) {
                    html = PaymentApi.webcharge(p);
                }
                send(ex, 200, "text/html;charset=utf-8", html);
                return;
            }
            Handler h = ROUTES.get(path);
            if (h == null) {
                send(ex, 404, "application/json;charset=utf-8", envelope(404, "接口不存在", new HashMap<>()));
                return;
            }
            String body;
            if (!UNSIGNED.contains(path) && !signOk(p)) {
                body = envelope(403, "签名错误", new HashMap<>());
            } else {
                synchronized (Store.class) {
                    Store.settle(System.currentTimeMillis());
                    body = call(h, new Req(path, ip, p, session(p)));
                }
            }
            send(ex, 200, "application/json;charset=utf-8", body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static String call(Handler h, Req r) {
        try {
            Object o = h.handle(r);
            if (o instanceof Reply) return envelope(200, ((Reply) o).detail, ((Reply) o).data);
            return envelope(200, "成功", o);
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), new HashMap<>());
        } catch (Exception e) {
            e.printStackTrace();
            return envelope(500, "服务器错误", new HashMap<>());
        }
    }

    private static String envelope(int code, String detail, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("detail", detail);
        m.put("message", detail);
        m.put("data", data == null ? new HashMap<>() : data);
        return GSON.toJson(m);
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The logged-in caller: uid2 and token must both match a session. */
    static Store.User session(Map<String, String> p) {
        Long uid = p.get("token") == null ? null : Store.sessions.get(p.get("token"));
        if (uid == null || !String.valueOf(uid).equals(p.get("uid2"))) return null;
        return Store.users.get(uid);
    }

    /** sign = MD5(params but sign, sorted by key, key=value joined, + MD5(key part 1) + key part 2). */
    static boolean signOk(Map<String, String> p) {
        String sign = p.get("sign");
        if (sign == null) return false;
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(p).forEach((k, v) -> {
            if (!k.equals("sign")) sb.append(k).append('=').append(v);
        });
        String[] key = appKey.split("@");
        String inner = md5(key[0]);
        return sign.equalsIgnoreCase(md5(sb + inner + key[1])) || sign.equalsIgnoreCase(md5(sb + inner.toUpperCase() + key[1]));
    }

    // ---- helpers ----

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Decrypts Base64(RSA/ECB/PKCS1Padding(text)) made with the app's public key; refuses if it can't. */
    static String rsa(String b64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE))));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(400, "参数错误");
        }
    }

    static Fail fail(String detail) {
        return new Fail(400, detail);
    }

    static Reply ok(Object data, String detail) {
        return new Reply(data, detail);
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static final int PAGE = 10;

    /** One page (1-based, PAGE rows) of a list. */
    static <T> List<T> page(List<T> all, Req r) {
        int from = (r.page() - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    static String img(String name) {
        return host() + "/img/" + name;
    }
}
