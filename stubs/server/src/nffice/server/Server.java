package nffice.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server for the app's backends (not the real service): HTTPS on 443 (JSON endpoints),
 * plain HTTP on 80 (images and files), both serving the same routes, and XMPP on 5222 (see
 * {@link Xmpp}). The routes come from the area classes (AccountsApi, ChatApi, …) loaded by name.
 * Requests are handled one at a time, so the areas need no locking of their own.
 * <p>An area: {@code public final class XApi implements Api (, Resettable)}, routes in register(s):
 * {@code s.route("/_app/talks", r -> { User me = s.store().signedIn(r); … return Json.ok("talks", list); })}
 * (signedIn answers {"result":"F","EC":30001} itself when the session is not valid).
 * Data: {@code s.store().company(cID)} → Store.Company (depts by code, users by ID, extra);
 * a changed user/department sets its updateTime to now so the app's diff sync picks it up.
 * Outside messages: {@code s.store().send("sms"|"mail", to, text)}; chat pushes: {@link Xmpp#push}.
 * Run: java -cp target/test-classes [-Dnffice.keystore=…/server.p12] nffice.server.Server [ip]
 * (from the project root, which holds stubs/server/seed.json; or -Dnffice.seed=…).
 */
public final class Server {

    static final String[] AREAS = {"AccountsApi", "ChatApi", "TalkApi", "DocumentApi", "AttendanceApi", "FellowApi"};

    private static Server shared;

    private final String ip;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Store store = new Store();
    private final List<Api> apis = new ArrayList<>();
    private final Object lock = new Object();
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;

    private Server(String ip) {
        this.ip = ip;
    }

    public static Server start(String ip) throws Exception {
        Server s = new Server(ip);
        for (String name : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("nffice.server." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Api api = (Api) c.getDeclaredConstructor().newInstance();
            api.register(s);
            s.apis.add(api);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "nffice-server");
            t.setDaemon(true);
            return t;
        });
        s.https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.https.createContext("/", s::exchange);
        s.https.setExecutor(s.pool);
        s.http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        s.http.createContext("/", s::exchange);
        s.http.setExecutor(s.pool);
        s.https.start();
        s.http.start();
        Xmpp.start(s, ip);
        return s;
    }

    /** For tests: one server per JVM on -Dnffice.server.ip (default 127.0.0.1). */
    public static synchronized Server shared() {
        if (shared == null) {
            try {
                shared = start(System.getProperty("nffice.server.ip", "127.0.0.1"));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return shared;
    }

    /** Back to the seed data: the store, every area's own state and the XMPP queue. */
    public void reset() {
        synchronized (lock) {
            store.reset();
            for (Api api : apis) {
                if (api instanceof Resettable) {
                    ((Resettable) api).reset();
                }
            }
            Xmpp.reset();
        }
    }

    public void stop() {
        Xmpp.stop();
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
        synchronized (Server.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    /** Answers the path (e.g. "/_app/login") on every port and method; "host/path" only on that host. */
    public void route(String path, Handler h) {
        if (routes.put(Request.collapse(path), h) != null) {
            System.out.println("[server] route " + path + " registered twice: the last one answers");
        }
    }

    public Store store() {
        return store;
    }

    public String ip() {
        return ip;
    }

    /** The lock the routes run under (for the XMPP transport touching the store). */
    Object lock() {
        return lock;
    }

    public static void main(String[] args) throws Exception {
        String ip = args.length > 0 ? args[0] : System.getProperty("nffice.server.ip", "127.0.0.1");
        Server s = start(ip);
        System.out.println("[server] listening on https://" + ip + ":443, http://" + ip + ":80, xmpp " + ip + ":5222; areas "
                + s.apis.stream().map(a -> a.getClass().getSimpleName()).toList() + ", " + s.routes.size() + " routes");
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("nffice.keystore", "target/server.p12");
        char[] pw = "nffice".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void exchange(HttpExchange ex) {
        try {
            byte[] body = Request.readAll(ex.getRequestBody());
            // the request line as sent: URI would read "//_app/…" as a host name
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), "UTF-8");
            Request r = new Request(ex.getRequestMethod(), path, q < 0 ? null : target.substring(q + 1),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            // a route given with its host ("www.app-vendor.example/_app/version") wins on that host
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":[0-9]+$", "");
            Handler h = routes.containsKey("/" + host + r.path()) ? routes.get("/" + host + r.path()) : routes.get(r.path());
            if (h == null && r.path().length() > 1 && r.path().endsWith("/")) {
                h = routes.get(r.path().substring(0, r.path().length() - 1));
            }
            Object out;
            synchronized (lock) {
                try {
                    out = h == null ? null : h.handle(r);
                } catch (Reply reply) {
                    out = reply.body;
                }
            }
            byte[] data;
            String type;
            int status = 200;
            if (out == null) {
                status = 404;
                data = ("{\"result\":\"F\",\"EC\":404}").getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=UTF-8";
            } else if (out instanceof Bytes) {
                data = ((Bytes) out).data;
                type = ((Bytes) out).contentType;
            } else {
                data = (out instanceof String ? (String) out : Json.write(out)).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=UTF-8";
            }
            System.out.println("[server] " + r + " -> " + status + (out instanceof Bytes ? " " + type + " " + data.length + " bytes"
                    : " " + abbreviate(new String(data, StandardCharsets.UTF_8))));
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        } catch (Throwable t) {
            System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + t);
            t.printStackTrace(System.out);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    /** Thrown by a handler to answer at once with body (see {@link Store#signedIn}). */
    public static final class Reply extends RuntimeException {
        final Object body;

        public Reply(Object body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "…" : s;
    }
}
