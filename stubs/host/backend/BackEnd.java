// Stand-in for the VPN service's REST back end (the API that com.renlalin.vpnsdk.rest.ApiInterface and
// ApiBandwidth call): a small HTTPS server on 127.0.0.1:443 doing the work of each endpoint, with its
// accounts, tokens and keys in memory and its fixed data (servers.json, openvpn.tpl) beside it.
// Host names reach it through jdk.net.hosts.file (stubs/host/hosts); its certificate is in
// target/backend (made by certs.sh), which the JVM trusts through javax.net.ssl.trustStore.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackEnd {
    /** The partner key that the app's SET_API_DOMAIN hashes. */
    public static final String PARTNER_KEY = "YOUR_API_KEY";
    static final String DIR = System.getProperty("backend.dir", "stubs/host/backend");
    static final Gson GSON = new Gson();

    public static class Account {
        public String email, password, clientId, plan = "Non-premium", productType = "0", adblock = "0";
        int productId;
        public String vpnUserName = UUID.randomUUID().toString().substring(0, 8);
        String vpnUserPassword = UUID.randomUUID().toString().substring(0, 12);
        public final List<String> requests = new ArrayList<>();
        final Map<String, Object> keys = new HashMap<>();
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    static final Map<String, Account> longTokens = new ConcurrentHashMap<>();
    static final Map<String, Account> shortTokens = new ConcurrentHashMap<>();
    static final Map<String, Long> expiry = new ConcurrentHashMap<>();
    static final List<Map<String, String>> logs = new ArrayList<>();
    static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend/server.p12"))) {
            keyStore.load(in, "backend".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "backend".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", BackEnd::handle);
        server.start();
    }

    /** Stops listening, so that the app's calls are refused, as when the back end is down. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** A test's own call: gives the account a paid plan. Nothing in the API does that. */
    public static void setPaidPlan(String email, boolean paid) {
        Account account = accounts.get(email);
        account.productType = paid ? "1" : "0";
        account.plan = paid ? "Premium" : "Non-premium";
        account.productId = paid ? 2 : 1;
    }

    /** A test's own call: the store's server registers a paying customer's VPN account. */
    public static void addPaidCustomer(String email, String password) {
        accounts.put(email, newAccount(email, password));
        setPaidPlan(email, true);
    }

    /** A new account on the free plan. */
    static Account newAccount(String email, String password) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.clientId = String.valueOf(1000 + accounts.size());
        account.productId = 1;
        return account;
    }

    public static Account account(String email) {
        return accounts.get(email);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Object reply;
        int status = 200;
        try {
            reply = route(path, form, auth);
        } catch (HttpError e) {
            status = e.status;
            reply = result("error", e.getMessage());
        }
        byte[] body = (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", reply instanceof String ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static Object route(String path, Map<String, String> form, String auth) throws IOException {
        if (path.matches("/[^/]+/bw/ip/.+")) {
            Map<String, String> bandwidth = new HashMap<>();
            bandwidth.put("bandwidth", String.valueOf(40 + Math.abs(path.hashCode() % 60)));
            return List.of(bandwidth);
        }
        switch (path) {
            case "/api/public/install":
                if (!validKey(form.get("csid"))) throw new HttpError(401, "Invalid partner key");
                Map<String, Object> install = result("success", null);
                install.put("geoRecommendation", new ArrayList<>());
                return install;
            case "/api/amapi/AddClient": {
                checkKey(form);
                String email = form.get("email");
                if (email == null || email.isEmpty() || form.get("password") == null) return result("error", "Email and password are required");
                Account account = newAccount(email, form.get("password"));
                if (accounts.putIfAbsent(email, account) != null) return result("error", "This email is already registered");
                return result("success", null);
            }
            case "/api/public/packages": {
                Account account = auth != null ? byToken(auth) : accounts.get(form.get("email"));
                if (account == null || (auth == null && !account.password.equals(form.get("password")))) {
                    Map<String, Object> failed = result("error", "Wrong email or password");
                    failed.put("code", 401);
                    return failed;
                }
                return login(account);
            }
            case "/api/public/mobilelogin": {
                String email = form.get("email");
                Account account = accounts.computeIfAbsent(email, e -> newAccount(e, UUID.randomUUID().toString()));
                return login(account);
            }
            case "/api/public/token_refresh": {
                Account account = longTokens.get(bearer(auth));
                if (account == null || expired(bearer(auth))) throw new HttpError(401, "Invalid token");
                longTokens.remove(bearer(auth));
                return tokens(account, new LinkedHashMap<>());
            }
            case "/api/public/logout":
                byToken(auth);
                shortTokens.remove(bearer(auth));
                return result("success", null);
            case "/api/public/timestamp-ip":
            case "/api/public/timestamp-ip/non-premium": {
                Map<String, Object> ts = new HashMap<>();
                ts.put("lastUpdate", Files.getLastModifiedTime(Paths.get(DIR, "servers.json")).toMillis() / 1000);
                return ts;
            }
            case "/api/serverlist/":
            case "/api/non-premium-serverlist/": {
                boolean premium = path.equals("/api/serverlist/");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> s : servers()) {
                    if (Boolean.TRUE.equals(s.remove("premium")) == premium) list.add(s);
                }
                return list;
            }
            case "/api/public/addWGkey":
            case "/api/public/addSS2key":
            case "/api/public/addkey/naive":
                return key(path, paid(byToken(auth)), form);
            case "/config/openvpn-android-sdk.tpl":
                return new String(Files.readAllBytes(Paths.get(DIR, "openvpn.tpl")), StandardCharsets.UTF_8);
            case "/api/public/tlscryptv2":
                return "<tls-crypt-v2>\n" + UUID.nameUUIDFromBytes("v2".getBytes()) + "\n</tls-crypt-v2>\n";
            case "/api/amapi/GetProducts": {
                byToken(auth);
                checkKey(form);
                Map<String, Object> products = result("success", null);
                List<Map<String, String>> list = new ArrayList<>();
                for (String[] p : new String[][]{{"1", "Non-premium"}, {"2", "Premium"}}) {
                    Map<String, String> product = new LinkedHashMap<>();
                    product.put("type", p[0]);
                    product.put("name", p[1]);
                    list.add(product);
                }
                products.put("products", list);
                return products;
            }
            case "/api/amapi/UpgradeProduct":
            case "/api/amapi/NewProduct": {
                Account account = byToken(auth);
                checkKey(form);
                String plan = form.containsKey("new_product_plan") ? form.get("new_product_plan") : form.get("type");
                if (plan == null || plan.isEmpty()) return result("error", "No plan given");
                account.requests.add(plan);
                return result("success", "Plan change requested");
            }
            case "/api/amapi/CancelRequest": {
                Account account = byToken(auth);
                if (account.requests.isEmpty()) return result("error", "No request to cancel");
                account.requests.clear();
                return result("success", null);
            }
            case "/api/amapi/CloseClient": {
                Account account = byToken(auth);
                accounts.remove(account.email);
                shortTokens.values().removeIf(a -> a == account);
                longTokens.values().removeIf(a -> a == account);
                return result("success", null);
            }
            case "/api/public/GetAdBlock": {
                Map<String, Object> adblock = result("success", null);
                adblock.put("adblock", byToken(auth).adblock);
                return adblock;
            }
            case "/api/public/SetAdBlock": {
                String set = form.get("set");
                if (!"0".equals(set) && !"1".equals(set)) return result("error", "set must be 0 or 1");
                byToken(auth).adblock = set;
                return result("success", null);
            }
            case "/api/public/save_log":
                synchronized (logs) {
                    logs.add(form);
                }
                return result("success", null);
            default:
                if (path.startsWith("/api/public/tlscrypt/")) {
                    return "<tls-crypt>\n" + UUID.nameUUIDFromBytes(path.getBytes()) + "\n</tls-crypt>\n";
                }
                throw new HttpError(404, "Not found");
        }
    }

    static Map<String, Object> result(String result, String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", result);
        if (message != null) map.put("message", message);
        return map;
    }

    static Map<String, Object> login(Account account) {
        Map<String, Object> reply = result("success", null);
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("id", account.productId);
        product.put("name", account.plan);
        product.put("status", "Active");
        product.put("productType", account.productType);
        product.put("nextDueDate", "0000-00-00");
        product.put("expiredTs", 0);
        product.put("vpnUserName", account.vpnUserName);
        product.put("vpnUserPassword", account.vpnUserPassword);
        reply.put("products", Map.of("product", List.of(product)));
        reply.put("clientId", account.clientId);
        reply.put("clientNo", account.clientId);
        reply.put("debug", "off");
        return tokens(account, reply);
    }

    static Map<String, Object> tokens(Account account, Map<String, Object> reply) {
        long now = System.currentTimeMillis() / 1000;
        String shortToken = UUID.randomUUID().toString();
        String longToken = UUID.randomUUID().toString();
        shortTokens.put(shortToken, account);
        longTokens.put(longToken, account);
        expiry.put(shortToken, now + 300);
        expiry.put(longToken, now + 30 * 86400);
        reply.put("shortToken", shortToken);
        reply.put("shortTokenExpireTs", now + 300);
        reply.put("longToken", longToken);
        reply.put("longTokenExpireTs", now + 30 * 86400);
        return reply;
    }

    static String bearer(String auth) {
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    static boolean expired(String token) {
        Long until = expiry.get(token);
        return until == null || until < System.currentTimeMillis() / 1000;
    }

    static Account byToken(String auth) {
        Account account = shortTokens.get(bearer(auth));
        if (account == null || expired(bearer(auth))) throw new HttpError(401, "Invalid token");
        return account;
    }

    static Account paid(Account account) {
        if (!"1".equals(account.productType)) throw new HttpError(403, "The plan does not include this protocol");
        return account;
    }

    static Object key(String path, Account account, Map<String, String> form) {
        String device = form.get("deviceid");
        if (device == null || device.isEmpty()) throw new HttpError(400, "No device id");
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("status", "success");
        key.put("dns1", "10.8.0.1");
        key.put("dns2", "10.8.0.2");
        key.put("specialDns1", "10.8.1.1");
        key.put("specialDns2", "10.8.1.2");
        int n = account.keys.size() + 2;
        if (path.endsWith("WGkey")) {
            key.put("key", account.keys.computeIfAbsent("wg:" + device, d -> UUID.randomUUID().toString().replace("-", "") + "="));
            key.put("ip", "10.9.0." + n + "/32");
            if ("1".equals(form.get("ipv6"))) key.put("ipv6", Integer.toHexString(n) + "/128");
        } else if (path.endsWith("SS2key")) {
            key.put("password", account.keys.computeIfAbsent("ss:" + device, d -> UUID.randomUUID().toString()));
        } else {
            key.put("password", account.keys.computeIfAbsent("np:" + device, d -> account.vpnUserName + ":" + UUID.randomUUID()));
            key.put("dohHost", "dns.service.example");
            key.put("dohPath", Map.of("standard", "/dns-query", "adblock", "/dns-query-adblock"));
            key.put("dohIP", List.of("127.0.0.1"));
        }
        return key;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> servers() throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(Paths.get(DIR, "servers.json")), StandardCharsets.UTF_8), List.class);
    }

    static void checkKey(Map<String, String> form) {
        if (!validKey(form.get("apikey"))) throw new HttpError(401, "Invalid partner key");
    }

    /** The time hash: MD5 of the partner key with the GMT day and hour put in at the hour's position. */
    static boolean validKey(String hash) {
        long now = System.currentTimeMillis();
        return hash != null && (hash.equals(timeKey(new Date(now))) || hash.equals(timeKey(new Date(now - 3600_000))));
    }

    static String timeKey(Date date) {
        SimpleDateFormat day = new SimpleDateFormat("dd", Locale.ROOT);
        SimpleDateFormat hour = new SimpleDateFormat("HH", Locale.ROOT);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        hour.setTimeZone(TimeZone.getTimeZone("GMT"));
        int at = Math.min(Integer.parseInt(hour.format(date)), PARTNER_KEY.length());
        String text = PARTNER_KEY.substring(0, at) + day.format(date) + hour.format(date) + PARTNER_KEY.substring(at);
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Runs the back end alone until stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Back end listening on 127.0.0.1:443");
    }
}
