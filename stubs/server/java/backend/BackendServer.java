/*
 * Backend replacement (stubs/server) for the app's API hosts (api.example, portal.example, ...): a
 * small server on 127.0.0.1 (or -Dbackend.address), http on port 80 and https on 443, answering the requests of
 * ../shared/SERVER.md from records loaded out of a JSON file. The app reaches it through the JVM's
 * hosts file (-Djdk.net.hosts.file=stubs/server/hosts) and trust store (target/backend.p12).
 * Run alone: java -cp <test class path> backend.BackendServer stubs/server/records.json
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    public interface Handler {
        Reply handle(Request r, Store s) throws Exception;
    }

    /** Every area of the API, one class each (a class not yet written is skipped). */
    static final String[] MODULES = {"backend.CoreRoutes", "backend.EspRoutes", "backend.NewsRoutes",
            "backend.VillageRoutes", "backend.MainPageRoutes", "backend.PersonalRoutes", "backend.OldHomeRoutes"};

    private static BackendServer running;
    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;

    BackendServer(String recordsPath) throws Exception {
        store = new Store(recordsPath);
        for (String name : MODULES) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            ((Module) c.getDeclaredConstructor().newInstance()).register(this);
        }
    }

    /** path may end in "/*": the last segment then reaches the handler as Request.id. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    public static synchronized void start(String recordsPath) throws Exception {
        if (running != null) {
            return;
        }
        BackendServer s = new BackendServer(recordsPath);
        InetAddress local = InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1"));
        s.http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("backend.http", 80)), 50);
        s.http.createContext("/", ex -> s.serve(ex, "http"));
        s.http.setExecutor(Executors.newFixedThreadPool(8));
        s.http.start();
        s.https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("backend.https", 443)), 50);
        s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.https.createContext("/", ex -> s.serve(ex, "https"));
        s.https.setExecutor(Executors.newFixedThreadPool(8));
        s.https.start();
        running = s;
        System.out.println("[backend] serving " + recordsPath + " on " + local.getHostAddress() + ", ports 80 and 443");
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("backend.keystorePassword", "backend").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Puts the records back as the file has them and forgets logins, codes and uploads. */
    public static void reset() throws Exception {
        running.store.reset();
    }

    /** The code last sent to the mobile for the purpose (what the SMS would say). */
    public static String lastCode(String mobile, String purpose) {
        return running.store.lastCode(mobile, purpose);
    }

    /** Logs the member in as the app's login would, and returns the token. */
    public static String login(String memberId) {
        return running.store.login(memberId);
    }

    /** A record field, for checks of what a request stored: table, key, value, field. */
    public static String lookup(String table, String key, String value, String field) {
        com.google.gson.JsonObject o = running.store.find(table, key, value);
        return o == null || !o.has(field) ? null : o.get(field).toString();
    }

    private void serve(HttpExchange ex, String scheme) {
        Reply reply;
        try {
            Request r = new Request(ex, scheme);
            Handler h = routes.get(r.method + " " + r.path);
            if (h == null && r.path.contains("/")) {
                int cut = r.path.lastIndexOf('/');
                h = routes.get(r.method + " " + r.path.substring(0, cut) + "/*");
                r.id = r.path.substring(cut + 1);
            }
            if (h == null && "GET".equals(r.method)) {
                h = routes.get("GET " + r.path.split("/")[0] + "/**");
            }
            reply = h == null ? Reply.text(404, "no such request: " + r.method + " " + r.path) : h.handle(r, store);
            System.out.println("[backend] " + r.method + " " + scheme + "://" + r.host + "/" + r.path + " -> " + reply.code);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/server/records.json");
    }
}
