/*
 * Stand-in for the app's backend (stubs/backend), which cannot be had: a small server on 127.0.0.1 that
 * answers every call the app makes (see ../shared/backend-api.md) from the data in data.json, doing
 * the work itself. One port serves both http:// and https://: the first byte of each connection tells
 * TLS (0x16) from plain HTTP, and the connection is passed to the matching JDK server on a loopback
 * port. The TLS certificate is made at start with the JDK's keytool; clients trust it through
 * <tlsDir>/truststore.jks (password changeit). Placeholder images are solid-colour PNGs made here.
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    private static final Pattern CLIENT = Pattern.compile("^(?:MYHABIT|BUYVIP)/([0-9][0-9.]*)");

    private final int port;
    private final Store store;
    private final Api api;
    private final Pages pages;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /**
     * How far the host has moved time on since the server started: it sets the phone's time here at
     * each move of the phone's clock. The server lives on that time alone, so the two keep one time.
     */
    private volatile long clockOffset;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });

    private BackendServer(int port) throws IOException {
        this.port = port;
        String base = "http://localhost:" + port;
        this.store = new Store(new File(System.getProperty("backend.data", "stubs/backend/data.json")));
        this.api = new Api(store, base);
        this.pages = new Pages(store, base);
    }

    /** Starts the server on 127.0.0.1:port (once per port in this JVM) and returns when it listens. */
    public static synchronized BackendServer start(int port, File tlsDir) throws IOException {
        BackendServer server = RUNNING.get(port);
        if (server == null) {
            server = new BackendServer(port);
            server.listen(tlsContext(tlsDir));
            RUNNING.put(port, server);
        }
        return server;
    }

    /** What the server has seen (clickstream, metrics uploads, tags, orders...), oldest first. */
    public List<String> events() {
        synchronized (store) {
            return new ArrayList<>(store.events);
        }
    }

    /** Units of a child ASIN that can still be reserved (its stock less the members' carts). */
    public int freeUnits(String asin) {
        synchronized (store) {
            store.sweep(now());
            return store.variations.get(asin).free;
        }
    }

    private long now() {
        return store.t0 + clockOffset;
    }

    /** Answers clients older than this version with the ForceUpgrade policy from now on. */
    public void requireClientVersion(String version) {
        store.data.minClientVersion = version;
    }

    /** Serves this treatment of a weblab ("C", "T1", "T2") from now on, as the weblab's owner sets it. */
    public void setWeblab(String id, String treatment) {
        synchronized (store) {
            store.data.weblabs.put(id, treatment);
        }
    }

    /** Serves this JSON value under a key of the app configuration's "system" block from now on. */
    public void setSystemConfig(String key, String json) {
        synchronized (store) {
            store.data.system.add(key, JsonParser.parseString(json));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18443;
        start(port, new File("target/backend-tls"));
        System.out.println("Backend stand-in listening on http(s)://localhost:" + port);
        new CountDownLatch(1).await();
    }

    // ---- transport ----

    private static SSLContext tlsContext(File dir) throws IOException {
        File keys = new File(dir, "backend.jks"), trust = new File(dir, "truststore.jks"), cert = new File(dir, "backend.cer");
        dir.mkdirs();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        if (!keys.exists()) {
            trust.delete();
            run(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", keys.getPath(),
                    "-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit");
        }
        if (!trust.exists()) {
            run(keytool, "-exportcert", "-alias", "backend", "-keystore", keys.getPath(), "-storepass", "changeit", "-file", cert.getPath());
            run(keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", cert.getPath(), "-keystore", trust.getPath(),
                    "-storetype", "JKS", "-storepass", "changeit");
        }
        try (InputStream in = new FileInputStream(keys)) {
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(in, "changeit".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(store, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("TLS set-up failed", e);
        }
    }

    private static void run(String... command) throws IOException {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void listen(SSLContext tls) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ServerSocket front = new ServerSocket();
        front.bind(new InetSocketAddress(loopback, port));
        HttpServer plain = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {plain, secure}) {
            server.createContext("/", this::handle);
            server.setExecutor(pool);
            server.start();
        }
        pool.execute(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> forward(client, loopback, plain.getAddress().getPort(), secure.getAddress().getPort()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Passes one connection to the plain or the TLS server, by its first byte. */
    private void forward(Socket client, InetAddress loopback, int plainPort, int securePort) {
        try {
            int first = client.getInputStream().read();
            if (first < 0) {
                close(client);
                return;
            }
            Socket inner = new Socket(loopback, first == 0x16 ? securePort : plainPort);
            inner.getOutputStream().write(first);
            pool.execute(() -> {
                copy(inner, client);
                close(client);
                close(inner);
            });
            copy(client, inner);
            inner.shutdownOutput();
        } catch (IOException e) {
            close(client);
        }
    }

    private static void copy(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- requests ----

    private static Map<String, List<String>> parse(String text, boolean twice) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = decode(eq < 0 ? "" : pair.substring(eq + 1));
                    map.computeIfAbsent(name, k -> new ArrayList<>()).add(twice && value.contains("%") ? decode(value) : value);
                }
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    /** True when the User-Agent names an app version below the data's minimum. */
    private boolean outdated(String userAgent) {
        Matcher m = CLIENT.matcher(userAgent == null ? "" : userAgent);
        if (!m.find()) {
            return false;
        }
        String[] have = m.group(1).split("\\."), need = store.data.minClientVersion.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length && !have[i].isEmpty() ? Integer.parseInt(have[i]) : 0;
            int b = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Api.o("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        if (path.equals("/host/clock")) {
            // Not an app call: the host's clock, read when the device starts and moved on when time passes.
            String time = Api.first(parse(ex.getRequestURI().getRawQuery(), false), "time");
            clockOffset = time == null ? clockOffset : Long.parseLong(time) - store.t0;
            json(ex, 200, Api.o("now", now()), null);
            return;
        }
        long now = now();
        byte[] body = ex.getRequestBody().readAllBytes();
        boolean form = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded");
        Map<String, List<String>> q = parse(ex.getRequestURI().getRawQuery(), path.startsWith("/request/getSearchResult"));
        if (form) {
            parse(new String(body, StandardCharsets.UTF_8), false).forEach((k, v) -> q.computeIfAbsent(k, n -> new ArrayList<>()).addAll(v));
        }
        Map<String, String> cookies = cookies(ex);
        String auth = ex.getRequestHeaders().getFirst("x-amzn-auth");
        Store.Customer c = store.session(cookies.get("ct-main"));
        c = c != null ? c : store.session(auth != null ? auth : cookies.get("session-id"));

        if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", image(path.substring(5)), "max-age=86400");
            return;
        }
        if (path.startsWith("/video/")) {
            Store.Product p = store.products.get(path.substring(7).replace(".mp4", ""));
            if (p == null || !p.video) {
                json(ex, 404, Api.o("error", "NOT_FOUND"), null);
            } else {
                // the smallest MP4 there is: a file-type box alone
                send(ex, 200, "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                        'i', 's', 'o', 'm', 'm', 'p', '4', '1'}, null);
            }
            return;
        }
        if (path.equals("/det") && method.equals("POST")) {
            metrics(body);
            send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Pages.Answer page = page(method, path, q, c, cookies, now);
        if (page != null) {
            for (String cookie : page.cookies) {
                ex.getResponseHeaders().add("Set-Cookie", cookie);
            }
            if (page.location != null) {
                ex.getResponseHeaders().set("Location", page.location);
            }
            send(ex, page.location != null ? 302 : 200, "text/html; charset=utf-8",
                    page.location != null ? null : page.html.getBytes(StandardCharsets.UTF_8), "no-cache");
            return;
        }
        if (outdated(ex.getRequestHeaders().getFirst("User-Agent"))) {
            json(ex, 412, Api.o("policy", "ForceUpgrade", "title", store.data.forceUpgrade.get("title"),
                    "errorMsg", store.data.forceUpgrade.get("errorMsg")), null);
            return;
        }
        api(ex, method, path, q, c, now);
    }

    private Pages.Answer page(String method, String path, Map<String, List<String>> q, Store.Customer c, Map<String, String> cookies, long now) {
        String url = Api.first(q, "url");
        return switch (path) {
            case "/signin" -> pages.signIn(method, q, cookies.get("ct-main"), cookies.get("session-id"));
            case "/mobileCloseWebviewRedirect" -> Pages.Answer.redirect("/MOBILEAPP-CLOSE-WEBVIEW");
            case "/MOBILEAPP-CLOSE-WEBVIEW" -> Pages.Answer.html("Done", "<p>You can go back to the app.</p>");
            case "/my-account" -> pages.account(c);
            case "/referralinvite" -> pages.referral(method, q, c);
            case "/internal/weblab" -> pages.weblabs();
            case "/primeSignupRedirect" -> pages.prime(method, q, c);
            case "/redirect" -> url == null ? Pages.Answer.html("Redirect", "<p>No destination was given.</p>") : Pages.Answer.redirect(url);
            default -> path.equals("/checkout") || path.startsWith("/checkout/") ? pages.checkout(method, q, c, path, now)
                    : path.startsWith("/prime/") ? pages.primeInfo(c)
                    : path.startsWith("/sizechart/") ? pages.sizeChart(path.substring(11)) : null;
        };
    }

    private void api(HttpExchange ex, String method, String path, Map<String, List<String>> q, Store.Customer c, long now) throws IOException {
        String asin = Api.first(q, "asin");
        if (path.equals("/mobileAppConfig")) {
            json(ex, 200, api.config(Api.first(q, "weblabIds"), c, now), "max-age=300");
        } else if (path.equals("/request/getAllPrivateSales") || path.equals("/request/getAllPrivateSalesNoAsinInfo")) {
            json(ex, 200, api.sales(api.currentSales(now), path.endsWith("Sales"), now), null);
        } else if (path.equals("/request/getPrivateSale")) {
            Store.Sale s = store.sales.get(Api.first(q, "sale"));
            if (s == null || now >= s.end) {
                json(ex, 404, Api.o("error", "SALE_NOT_FOUND"), null);
            } else {
                json(ex, 200, api.sales(List.of(s), true, now), null);
            }
        } else if (path.equals("/request/getBrowseData")) {
            json(ex, 200, api.browseConfig(now), "max-age=60");
        } else if (path.startsWith("/request/getSearchResult")) {
            json(ex, 200, api.search(q, now), null);
        } else if (path.equals("/request/getBuyableAsinInfo")) {
            json(ex, 200, api.buyableAsinInfo(asin, Api.first(q, "saleId"), now), null);
        } else if (path.equals("/request/getBuyabilityForASINs")) {
            json(ex, 200, api.buyability(Api.first(q, "asins")), null);
        } else if (path.startsWith("/data/sale/") || path.startsWith("/data/asin/")) {
            String id = path.substring(11);
            Store.Sale s = store.sales.get(id);
            Store.Product p = store.products.get(id);
            JsonElement answer = path.startsWith("/data/sale/") ? (s == null ? null : api.productList(s)) : (p == null ? null : api.productDetails(p));
            if (answer == null) {
                json(ex, 404, Api.o("error", "NOT_FOUND"), null);
            } else {
                // JSONP: the product list services cut at the first "(" and drop the last character;
                // the upcoming preview strips "cb(...);" - this form suits both
                send(ex, 200, "application/javascript", ("callback(" + answer + ");").getBytes(StandardCharsets.UTF_8), null);
            }
        } else if (path.equals("/mobileScheduledContent")) {
            json(ex, 200, api.scheduledContent(now), null);
        } else if (path.equals("/weblabHandler")) {
            String trigger = Api.first(q, "triggerForId");
            if (trigger != null) {
                synchronized (store) {
                    store.weblabTriggers.merge(trigger, 1, Integer::sum);
                }
            }
            json(ex, 200, api.treatments(trigger != null ? trigger : Api.first(q, "getTreatmentListNoTriggerForIds")), null);
        } else if (path.equals("/request/registerMobilePushToken")) {
            String token = Api.first(q, "pushToken");
            if (token == null) {
                json(ex, 400, Api.o("status", "missing pushToken"), null);
            } else {
                synchronized (store) {
                    store.pushTokens.put(String.valueOf(Api.first(q, "deviceId")), token + " " + Api.first(q, "platform") + (c == null ? "" : " " + c.id));
                }
                store.log("pushToken " + Api.first(q, "platform") + " " + token + " " + Api.first(q, "deviceId"));
                json(ex, 200, Api.o("status", "ok"), null);
            }
        } else if (path.startsWith("/request/clickstream") && method.equals("POST")) {
            String rid = "R" + store.nextSerial();
            store.log("clickstream " + rid + " " + path + " " + q);
            json(ex, 200, Api.o("rid", rid), null);
        } else if (path.startsWith("/mn/uedata/")) {
            store.log("uedata " + path + " " + q);
            send(ex, 204, null, null, null);
        } else if (path.equals("/request/time")) {
            store.log("tag " + q);
            json(ex, 200, Api.o("serverTime", now), null);
        } else if (path.startsWith("/request/")) {
            customerApi(ex, path, q, c, asin, now);
        } else {
            json(ex, 404, Api.o("error", "NOT_FOUND"), null);
        }
    }

    /** The calls that need a signed-in customer. */
    private void customerApi(HttpExchange ex, String path, Map<String, List<String>> q, Store.Customer c, String asin, long now) throws IOException {
        boolean known = path.equals("/request/getTokensCartFlavor") || path.equals("/request/getCustomerInfo")
                || path.equals("/request/reserveToken") || path.equals("/request/updateToken") || path.equals("/request/getTokenForCustomer");
        if (!known) {
            json(ex, 404, Api.o("error", "NOT_FOUND"), null);
        } else if (c == null) {
            json(ex, 401, Api.o("error", "NOT_SIGNED_IN"), null);
        } else if (path.equals("/request/getTokensCartFlavor")) {
            json(ex, 200, api.cart(c, now), null);
        } else if (path.equals("/request/getTokenForCustomer")) {
            String state = null;
            synchronized (store) {
                store.sweep(now);
                Store.Token t = asin == null ? null : c.tokens.get(asin);
                if (t != null && t.saleId.equals(Api.first(q, "saleId"))) {
                    state = t.state;
                }
            }
            json(ex, 200, Api.o("token", state == null ? null : Api.o("state", state)), null);
        } else if (path.equals("/request/getCustomerInfo")) {
            json(ex, 200, Api.o("customerInfo", Api.o("refcust", c.refcust, "fullName", c.fullName,
                    "prefs", Api.o("defaultDepartment", c.defaultDepartment, "shippingPreference", c.shippingPreference))), null);
        } else {
            Store.Variation v = asin == null ? null : store.variations.get(asin);
            String saleId = Api.first(q, "privateSaleID"), state = String.valueOf(Api.first(q, "state"));
            if (v == null || !v.p.sale.id.equals(saleId) || !v.p.sale.isLive(now)) {
                json(ex, 404, Api.o("error", v == null ? "ASIN_NOT_FOUND" : "SALE_NOT_LIVE"), null);
                return;
            }
            int units = Api.parse(Api.first(q, "units"), 1);
            Store.Result r = switch (state) {
                case "RETURNED" -> store.giveBack(c, asin, now);
                case "WAITLISTED" -> store.waitlist(c, v, now);
                case "RESERVED", "PENDING_CLAIM" -> store.reserve(c, v, units, now);
                default -> null;
            };
            if (r == null) {
                json(ex, 400, Api.o("error", "BAD_STATE"), null);
                return;
            }
            synchronized (store) {
                json(ex, 200, Api.o("token", api.token(r.token, v, r.message, units)), null);
            }
        }
    }

    /** Checks a metrics upload (header lines, "Content-Length: n", a blank line, gzip data) and logs it. */
    private void metrics(byte[] body) {
        Matcher m = Pattern.compile("Content-Length: (\\d+)\n\n").matcher(new String(body, StandardCharsets.ISO_8859_1));
        if (!m.find()) {
            store.log("bad metrics upload");
            return;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body, m.end(), Integer.parseInt(m.group(1))))) {
            String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
            store.log("metrics: " + lines.length + " lines: " + String.join(" | ", lines));
        } catch (IOException e) {
            store.log("bad metrics upload: " + e);
        }
    }

    private void json(HttpExchange ex, int status, JsonElement body, String maxAge) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), maxAge);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String cache) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (cache != null) {
            ex.getResponseHeaders().set("Cache-Control", cache);
        }
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    // ---- placeholder images ----

    /** A solid PNG; the name ends in "_rrggbb" before its first dot (sizing tags after it are ignored). */
    private byte[] image(String name) {
        String key = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        return images.computeIfAbsent(key, k -> {
            String hex = k.matches(".*_[0-9a-fA-F]{6}") ? k.substring(k.length() - 6) : "9e9e9e";
            int w = k.startsWith("sale") ? 640 : k.startsWith("sw-") ? 48 : 300, h = k.startsWith("sale") ? 320 : k.startsWith("sw-") ? 48 : 400;
            return png(w, h, Integer.parseInt(hex, 16));
        });
    }

    private static byte[] png(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
