/*
 * Stand-in server: a plain JDK program that answers, from state it keeps in memory, for every host
 * the app names (the red-packet/wallet API, the app's own server, the collection, share and
 * Alipay-bind hosts, the error-report and device-info collectors). It is not part of the app.
 *
 * It listens with TLS on 443 and plain HTTP on 80 (127.0.0.1); the test JVM maps the *.example names
 * to 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts and trusts the certificate the build makes.
 *
 * Each area adds a class named *Api in this package with `static void register(StandInServer s)`;
 * it is found and registered at start. Paths under /__standin/ are the stand-in's own calls, for
 * tests and tries (reading an SMS code "sent", setting a payment paid, ...).
 *
 * Usage: java -cp classes standin.StandInServer <keystore.p12> [httpsPort] [httpPort]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One request: its path, the form or query fields, and the raw body (JSON for the app server). */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> form = new LinkedHashMap<>();
        public final String body;

        Request(String method, String host, String path, String query, String body, String contentType) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
            parseForm(query, form);
            if (contentType == null || contentType.contains("x-www-form-urlencoded")) {
                parseForm(body, form);
            }
        }

        /** A form field, or "" when absent. */
        public String get(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }

        /** The JSON body as a map (the app server's requests). */
        public Map<String, Object> json() {
            Object o = Json.parse(body);
            return o instanceof Map ? Json.map(o) : new LinkedHashMap<>();
        }
    }

    /** Answers a request with the body to send (JSON mostly); null gives 404. */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange ex) {
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            Request req = new Request(ex.getRequestMethod(), host == null ? "" : host.replaceAll(":\\d+$", ""),
                    ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    new String(raw, StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("Content-Type"));
            Handler h = routes.get(req.path);
            String answer = h == null ? null : h.handle(req);
            byte[] out = answer == null ? ("no route " + req.path).getBytes(StandardCharsets.UTF_8)
                    : answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", answer != null && answer.startsWith("<")
                    ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                byte[] out = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, out.length);
                ex.getResponseBody().write(out);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** Registers every *Api class beside this one. */
    private void registerAreas() throws Exception {
        File dir = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File[] files = new File(dir, "standin").listFiles();
        if (files == null) return;
        for (File f : files) {
            String n = f.getName();
            if (n.endsWith("Api.class") && !n.contains("$")) {
                Class<?> c = Class.forName("standin." + n.substring(0, n.length() - 6));
                c.getDeclaredMethod("register", StandInServer.class).invoke(null, this);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String keystore = args[0];
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        StandInServer s = new StandInServer();
        s.on("/__standin/ping", r -> "pong");
        s.on("/__standin/quit", r -> {
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                System.exit(0);
            }).start();
            return "bye";
        });
        Accounts.register(s);
        s.registerAreas();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", s::serve);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", s::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        System.out.println("stand-in server on 127.0.0.1:" + httpsPort + " (TLS) and :" + httpPort);
    }
}
