/*
 * Stand-in for the app's mail HTTP API server (the server that the clients in
 * net/daum/android/mail/command/cinnamon/api and cinnamon/api talk to), with its AppInfo JSON.
 * A small working replacement on 127.0.0.1, built on the JDK's com.sun.net.httpserver and Gson:
 * folders, mail lists, mails, raw sources, attachments, modify/move/delete, search, sending
 * (v2, v3 with a cancel window, drafts, reservations, save-to-me, uploads, recall of sent mail),
 * sent notifications, address book, block and white lists, settings, quota, push tokens, notices,
 * maintenance notices, favicon config, IMAP/POP3 provider presets and stickers, and the Google
 * profile of a token it issued (GET /oauth2/v2/userinfo, for the Google sign-in's customGoogleApiUrl setting).
 * State is kept in memory; it starts from stubs/mailapi/seed.json (or the path given).
 *
 * Sign-in it accepts: the portal login cookie HM_CU (value: one digit n, n filler characters,
 * then the user id, as the app's login code reads it) in a Cookie header, or an
 * "Authorization: Bearer <token>" header with a token listed in the seed or issued by
 * issueToken()/POST /stub/login; signOut() ends a user's login (its tokens and cookies are refused) until a new
 * login. A user seeded with "mailbox": false has none yet: its first signed-in request starts making its mailbox,
 * and requests are refused (403 "mbox not found") until it is ready (two seconds).
 *
 * Run: java -cp <classes>:<gson.jar> mailapi.MailApiServer [port (0 = free port)] [seed.json]
 */
package mailapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves a mail HTTP API on the loopback address. start() loads the seed JSON (the file, else the
 * classpath resource) into a MailStore, runs an HttpServer on daemon worker threads and schedules
 * store.tick() every half second. Each request is parsed into a Req and routed while holding the
 * store's monitor, so request handlers run one at a time against the shared state. A
 * MailStore.ApiError becomes its own status with a JSON error body; JSON-parse and
 * IllegalStateException failures become 400, and other failures 500. Routes that need a caller get
 * it from user(), which accepts a bearer token or the HM_CU cookie and refuses signed-out users.
 */
public final class MailApiServer {

    public static final String DEFAULT_SEED = "stubs/mailapi/seed.json";

    private final Path seedPath;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Users whose login was ended by signOut (until they log in again). */
    private final Set<String> signedOut = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private MailStore store;
    private HttpServer server;
    private ExecutorService workers;
    private ScheduledExecutorService ticker;
    private String baseUrl;
    private long lastModifiedMillis;

    public MailApiServer() {
        this(Paths.get(System.getProperty("mailapi.seed", DEFAULT_SEED)));
    }

    public MailApiServer(Path seedPath) {
        this.seedPath = seedPath;
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts on 127.0.0.1 (port 0 = a free port) with the seed's state and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        if (server != null) return baseUrl;
        String seedText = readSeed();
        store = new MailStore(JsonParser.parseString(seedText).getAsJsonObject());
        lastModifiedMillis = System.currentTimeMillis() / 1000 * 1000;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mailapi-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(workers);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "mailapi-ticker");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleWithFixedDelay(() -> {
            try {
                store.tick();
            } catch (RuntimeException e) {
                System.err.println("[mailapi] tick failed: " + e);
            }
        }, 500, 500, TimeUnit.MILLISECONDS);
        return baseUrl;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        ticker.shutdownNow();
        workers.shutdownNow();
        server = null;
        baseUrl = null;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The users and mails served (LoginServer signs the same users in). */
    MailStore store() {
        return store;
    }

    public int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The AppInfo URL to put in the app's customAppInfoUrl preference. */
    public String appInfoUrl() {
        return baseUrl + "/appinfo.json";
    }

    /**
     * Ends the user's login as a sign-out elsewhere does: the tokens and login cookies given so far are refused (401)
     * until the user logs in again (a new loginCookie).
     */
    public void signOut(String userId) {
        synchronized (store) {
            store.userById(userId).tokens.clear();
            signedOut.add(userId);
        }
    }

    /** The Cookie header value that the portal login gives a seeded user (HM_CU and its companions). */
    public String loginCookie(String userId) {
        signedOut.remove(userId);
        return "HM_CU=4stub" + userId + "; HTS=stub" + userId + "; PROF=stub; TS=" + (System.currentTimeMillis() / 1000);
    }

    /** Issues a bearer token for a seeded user. */
    public String issueToken(String userId) {
        synchronized (store) {
            MailStore.User user = store.userById(userId);
            if (user == null) throw new IllegalArgumentException("no such user " + userId);
            return store.issueToken(user);
        }
    }

    private String readSeed() throws IOException {
        if (Files.isRegularFile(seedPath)) return Files.readString(seedPath, StandardCharsets.UTF_8);
        try (InputStream in = MailApiServer.class.getResourceAsStream("/mailapi/seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        throw new IOException("seed file not found: " + seedPath.toAbsolutePath()
                + " (run from the project root or pass the seed path)");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        MailApiServer s = args.length > 1 ? new MailApiServer(Paths.get(args[1])) : new MailApiServer();
        String url = s.start(port);
        System.out.println(url);
        System.out.flush();
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            done.countDown();
        }));
        done.await();
    }

    // ------------------------------------------------------------------ request plumbing

    /** Percent-decoding of a path segment ('+' stays '+'). */
    static String decode(String s) {
        if (s == null || s.indexOf('%') < 0) return s;
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.putIfAbsent(k, v);
        }
        return out;
    }

    private static final class Req {
        final HttpExchange ex;
        final String method;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query;
        final byte[] body;
        Map<String, String> form;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) seg.add(decode(s));
            this.query = parseForm(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                this.body = in.readAllBytes();
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Map<String, String> form() {
            if (form == null) form = parseForm(bodyText());
            return form;
        }

        JsonObject json() {
            String text = bodyText().trim();
            if (text.isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new MailStore.ApiError(400, "JSON object expected");
            return e.getAsJsonObject();
        }

        boolean is(String m, String... path) {
            return method.equals(m) && seg.size() == path.length && match(path);
        }

        boolean match(String... path) {
            if (seg.size() != path.length) return false;
            for (int i = 0; i < path.length; i++) if (!"*".equals(path[i]) && !path[i].equals(seg.get(i))) return false;
            return true;
        }
    }

    private static final class Resp {
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();
        final List<String> cookies = new ArrayList<>();
    }

    private Resp json(Object value) {
        Resp r = new Resp();
        r.body = (value instanceof String ? (String) value : gson.toJson(value)).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Resp empty() {
        return new Resp();
    }

    private static Resp text(String contentType, String text) {
        Resp r = new Resp();
        r.contentType = contentType;
        r.body = text.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private Resp error(int status, String message) {
        return error(status, message, "");
    }

    /** The error body the app's CaptainErrorResponse and CancelReservationError read. */
    private Resp error(int status, String message, String umap) {
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("code", status);
        err.put("message", message == null ? "" : message);
        err.put("umap", umap);
        Resp r = json(Map.of("error", err));
        r.status = status;
        return r;
    }

    private void handle(HttpExchange ex) {
        Resp resp;
        try {
            Req req = new Req(ex);
            synchronized (store) {
                resp = route(req);
            }
        } catch (MailStore.ApiError e) {
            resp = error(e.status, e.getMessage());
        } catch (RuntimeException | IOException e) {
            resp = error(e instanceof com.google.gson.JsonParseException || e instanceof IllegalStateException ? 400 : 500, e.toString());
        }
        try {
            Headers h = ex.getResponseHeaders();
            for (Map.Entry<String, String> e : resp.headers.entrySet()) h.set(e.getKey(), e.getValue());
            for (String c : resp.cookies) h.add("Set-Cookie", c);
            boolean noBody = resp.body.length == 0 || resp.status == 304 || "HEAD".equals(ex.getRequestMethod());
            if (!noBody) h.set("Content-Type", resp.contentType);
            ex.sendResponseHeaders(resp.status, noBody ? -1 : resp.body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(resp.body);
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ auth

    private MailStore.User userFromCookie(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String part : cookieHeader.split(";")) {
            String p = part.trim();
            if (!p.startsWith("HM_CU=")) continue;
            String v = p.substring("HM_CU=".length()).replace("\"", "");
            if (!v.isEmpty() && Character.isDigit(v.charAt(0))) {
                int skip = v.charAt(0) - '0';
                if (v.length() > skip + 1) {
                    MailStore.User u = store.userById(v.substring(skip + 1));
                    if (u != null) return signedOut.contains(u.userId) ? null : u;
                }
            }
            MailStore.User u = store.userById(v);
            if (u != null) return signedOut.contains(u.userId) ? null : u;
        }
        return null;
    }

    private MailStore.User optionalUser(Req req) {
        String auth = req.header("Authorization");
        if (auth != null && !auth.trim().isEmpty()) {
            String token = auth.trim();
            if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
            MailStore.User u = store.userByToken(token);
            if (u != null) return u;
        }
        return userFromCookie(req.header("Cookie"));
    }

    private MailStore.User user(Req req) {
        MailStore.User u = optionalUser(req);
        if (u == null) throw new MailStore.ApiError(401, "not signed in");
        if (!u.mailbox) {
            // A new user's first request starts the making of the mailbox, which is ready two seconds later.
            long now = System.currentTimeMillis();
            if (u.mailboxReadyAt == 0) u.mailboxReadyAt = now + 2000;
            if (now < u.mailboxReadyAt) throw new MailStore.ApiError(403, "mbox not found");
            store.makeMailbox(u, (int) (now / 1000 % 100000));
        }
        if (u.lastLoginTime.isEmpty()) u.lastLoginTime = MailStore.now();
        return u;
    }

    // ------------------------------------------------------------------ conditional GET

    private boolean notModified(Req req, Resp resp) {
        String lm = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(lastModifiedMillis), ZoneOffset.UTC));
        resp.headers.put("Last-Modified", lm);
        String ims = req.header("If-Modified-Since");
        if (ims == null || ims.trim().isEmpty()) return false;
        try {
            long since = ZonedDateTime.parse(ims.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
            return since >= lastModifiedMillis;
        } catch (RuntimeException e) {
            return ims.trim().equals(lm);
        }
    }

    private Resp conditional(Req req, Resp resp) {
        if (notModified(req, resp)) {
            resp.status = 304;
            resp.body = new byte[0];
        }
        return resp;
    }

    /** Replaces ${base} in seed text with this server's base URL. */
    private String withBase(JsonElement e) {
        return gson.toJson(e).replace("${base}", baseUrl);
    }

    // ------------------------------------------------------------------ routing

    private Resp route(Req r) throws IOException {
        if ("OPTIONS".equals(r.method)) {
            Resp resp = empty();
            resp.headers.put("Allow", "GET, POST, PUT, PATCH, DELETE, OPTIONS");
            resp.headers.put("Access-Control-Allow-Methods", "GET, POST, PUT, PATCH, DELETE, OPTIONS");
            resp.headers.put("Access-Control-Allow-Headers", "content-type, authorization");
            return resp;
        }
        List<String> s = r.seg;
        if (s.isEmpty()) return text("text/plain; charset=UTF-8", "mail API stand-in\n");
        String last = s.get(s.size() - 1);
        if ("GET".equals(r.method) && last.startsWith("appinfo") && last.endsWith(".json")) {
            JsonObject appInfo = store.seed.getAsJsonObject("appInfo");
            return conditional(r, json(withBase(appInfo)));
        }
        if (r.is("GET", "version")) {
            JsonObject server = store.seed.getAsJsonObject("server");
            Map<String, String> v = new LinkedHashMap<>();
            v.put("version", server.get("version").getAsString());
            v.put("commit", server.get("commit").getAsString());
            return json(v);
        }
        if (r.is("GET", "notice")) return noticePage();
        if ("GET".equals(r.method) && s.get(0).equals("static") && last.endsWith(".png")) return png(String.join("/", s));
        if (r.is("POST", "stub", "login")) return stubLogin(r);
        if (r.is("GET", "oauth2", "v2", "userinfo")) return googleUserInfo(r);
        if (r.is("POST", "aplus", "xmlhttp", "deleteAddr.do")) return deleteAddress(r);
        if ((s.get(0).equals("v2") || s.get(0).equals("v3")) && !(s.size() > 1 && s.get(1).equals("notice"))) {
            String wwl = activeMaintenance();
            if (wwl != null) return error(503, "maintenance", wwl + ".html");
        }
        if (s.get(0).equals("v3")) return routeV3(r);
        if (s.get(0).equals("v1") && s.size() >= 3 && s.get(1).equals("address-book") && s.get(2).equals("recent-contacts")) {
            return routeRecentContacts(r);
        }
        if (!s.get(0).equals("v2") || s.size() < 2) throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", s));
        switch (s.get(1)) {
            case "setting": return routeSetting(r);
            case "app": return routeApp(r);
            case "config":
                if (r.is("GET", "v2", "config", "favicon")) return favicon(r);
                break;
            case "folders": return routeFolders(r);
            case "mails": return routeMails(r);
            case "spam":
                if (r.is("POST", "v2", "spam", "urls")) return checkSpamUrls(r);
                break;
            case "upload": return routeUpload(r);
            case "cmails": return routeCmails(r);
            case "status":
                if (r.is("GET", "v2", "status", "mails")) {
                    user(r);
                    return json(Map.of("send", Map.of("flag", store.sendCancelSeconds > 0)));
                }
                break;
            case "notice": return routeNotice(r);
            case "addressbook": return routeAddressBook(r);
            default:
                break;
        }
        throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", s));
    }

    // ------------------------------------------------------------------ settings

    private Map<String, Object> senderJson(MailStore.Sender s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("name", s.name);
        m.put("email", s.email);
        m.put("type", s.type);
        m.put("defaultFrom", s.defaultFrom);
        return m;
    }

    private List<Object> sendersJson(MailStore.User u) {
        List<Object> out = new ArrayList<>();
        for (MailStore.Sender s : u.senders) out.add(senderJson(s));
        return out;
    }

    private Resp routeSetting(Req r) {
        MailStore.User u = user(r);
        if (r.is("GET", "v2", "setting", "basic")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("accounts", sendersJson(u));
            m.put("daumId", u.daumId);
            m.put("lastLoginTime", u.lastLoginTime);
            Map<String, Object> premium = new LinkedHashMap<>();
            premium.put("enable", u.premium);
            premium.put("startDate", u.premiumStart);
            premium.put("endDate", u.premiumEnd);
            m.put("premium", premium);
            m.put("signatures", u.signatures);
            m.put("enableSignature", u.enableSignature);
            m.put("defaultSignature", u.defaultSignature);
            m.put("enableSpamUrlNotification", u.enableSpamUrlNotification);
            m.put("forbiddenFolderNames", u.forbiddenFolderNames);
            return json(m);
        }
        if (r.is("GET", "v2", "setting", "accounts")) return json(Map.of("accounts", sendersJson(u)));
        if (r.is("PATCH", "v2", "setting", "accounts", "*")) {
            String index = r.seg.get(3);
            JsonObject body = r.json();
            boolean makeDefault = !body.has("defaultFrom") || body.get("defaultFrom").getAsBoolean();
            MailStore.Sender target = null;
            for (MailStore.Sender s : u.senders) if (String.valueOf(s.id).equals(index)) target = s;
            if (target == null) throw new MailStore.ApiError(404, "no such account " + index);
            if (makeDefault) for (MailStore.Sender s : u.senders) s.defaultFrom = s == target;
            else target.defaultFrom = false;
            return empty();
        }
        if (r.is("GET", "v2", "setting", "alarm")) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (u.mailAppCmail != null) m.put("mailAppCmail", u.mailAppCmail);
            m.put("mailAppNewMail", u.mailAppNewMail);
            return json(m);
        }
        if (r.is("PATCH", "v2", "setting", "alarm")) {
            JsonObject body = r.json();
            if (body.has("mailAppCmail") && !body.get("mailAppCmail").isJsonNull()) u.mailAppCmail = body.get("mailAppCmail").getAsBoolean();
            if (body.has("mailAppNewMail") && !body.get("mailAppNewMail").isJsonNull()) {
                String v = body.get("mailAppNewMail").getAsString();
                if (!Set.of("F", "A", "N").contains(v)) throw new MailStore.ApiError(400, "mailAppNewMail must be F, A or N");
                u.mailAppNewMail = v;
            }
            return empty();
        }
        if (r.is("GET", "v2", "setting", "enableSpamUrlNotification")) return json(String.valueOf(u.enableSpamUrlNotification));
        if (r.is("GET", "v2", "setting", "spam", "blockedaddresses")) return json(Map.of("addresses", new ArrayList<>(u.blocked)));
        if (r.is("POST", "v2", "setting", "spam", "blockedaddresses", "modify")) return modifyList(r, u.blocked);
        if (r.is("POST", "v2", "setting", "spam", "whitelists", "modify")) return modifyList(r, u.white);
        throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", r.seg));
    }

    private Resp modifyList(Req r, Set<String> list) {
        for (String a : MailStore.listParam(r.form().get("addAddresses"))) list.add(a.trim().toLowerCase(Locale.ROOT));
        for (String a : MailStore.listParam(r.form().get("removeAddresses"))) list.remove(a.trim().toLowerCase(Locale.ROOT));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "OK");
        m.put("addresses", new ArrayList<>(list));
        return json(m);
    }

    // ------------------------------------------------------------------ app data

    private Resp routeApp(Req r) {
        if (r.is("GET", "v2", "app", "provider")) return conditional(r, text("application/xml; charset=UTF-8", providerXml()));
        if (r.is("GET", "v2", "app", "sticker")) return conditional(r, json(stickers()));
        if (r.is("GET", "v2", "app", "favicon")) return favicon(r);
        MailStore.User u = user(r);
        if (r.is("GET", "v2", "app", "quota")) {
            long used = 0;
            for (MailStore.Mail m : u.mails.values()) used += m.size();
            Map<String, Object> total = new LinkedHashMap<>();
            total.put("unit", "BYTE");
            total.put("quota", u.quotaBytes);
            total.put("size", "");
            Map<String, Object> usedJson = new LinkedHashMap<>();
            usedJson.put("unit", "BYTE");
            usedJson.put("quota", used);
            usedJson.put("size", "");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("total", total);
            m.put("used", usedJson);
            return json(m);
        }
        if (r.match("v2", "app", "token")) {
            if ("GET".equals(r.method)) {
                List<Object> tokens = new ArrayList<>();
                for (MailStore.Token t : u.pushTokens) tokens.add(Map.of("token", t.token, "deviceid", t.deviceid));
                return json(Map.of("tokens", tokens));
            }
            JsonObject body = r.json();
            String token = body.has("token") ? body.get("token").getAsString() : "";
            String deviceid = body.has("deviceid") ? body.get("deviceid").getAsString() : "";
            if ("POST".equals(r.method)) {
                if (token.trim().isEmpty() || deviceid.trim().isEmpty()) throw new MailStore.ApiError(400, "token and deviceid required");
                for (MailStore.Token t : u.pushTokens) {
                    if (t.token.equals(token) && t.deviceid.equals(deviceid)) throw new MailStore.ApiError(409, "already registered");
                }
                u.pushTokens.removeIf(t -> t.deviceid.equals(deviceid));
                MailStore.Token t = new MailStore.Token();
                t.token = token;
                t.deviceid = deviceid;
                u.pushTokens.add(t);
                return empty();
            }
            if ("DELETE".equals(r.method)) {
                boolean removed = u.pushTokens.removeIf(t -> t.token.equals(token) || t.deviceid.equals(deviceid));
                if (!removed) throw new MailStore.ApiError(404, "no such token");
                return empty();
            }
        }
        throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", r.seg));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The IMAP/POP3 presets file the app stores as provider.xml. */
    private String providerXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<providers>\n");
        JsonArray providers = store.seed.has("providers") ? store.seed.getAsJsonArray("providers") : new JsonArray();
        for (JsonElement pe : providers) {
            JsonObject p = pe.getAsJsonObject();
            sb.append("    <provider id=\"").append(xml(p.get("id").getAsString()))
                    .append("\" label=\"").append(xml(p.get("label").getAsString()))
                    .append("\" domain=\"").append(xml(p.get("domain").getAsString())).append("\">\n");
            for (String kind : new String[] {"incoming", "outgoing"}) {
                JsonObject io = p.getAsJsonObject(kind);
                sb.append("        <").append(kind).append(" uri=\"").append(xml(io.get("uri").getAsString()))
                        .append("\" username=\"").append(xml(io.get("username").getAsString())).append("\" />\n");
            }
            sb.append("    </provider>\n");
        }
        return sb.append("</providers>\n").toString();
    }

    private String stickers() {
        JsonArray out = new JsonArray();
        JsonArray packs = store.seed.has("stickers") ? store.seed.getAsJsonArray("stickers") : new JsonArray();
        for (JsonElement pe : packs) {
            JsonObject p = pe.getAsJsonObject().deepCopy();
            String pack = p.get("pack").getAsString();
            p.addProperty("urlPrefix", baseUrl + "/static/sticker/" + pack + "/");
            out.add(p);
        }
        return gson.toJson(out);
    }

    private Resp favicon(Req r) {
        JsonElement favicon = store.seed.has("favicon") ? store.seed.get("favicon") : new JsonObject();
        return conditional(r, json(withBase(favicon)));
    }

    /** Icons and stickers: a small PNG (a coloured disc, colour taken from the name) drawn for the requested path. */
    private Resp png(String path) throws IOException {
        int hash = path.hashCode();
        int size = 48;
        byte[] rgb = {(byte) (0x40 + (hash & 0x7f)), (byte) (0x40 + ((hash >> 8) & 0x7f)), (byte) (0x40 + ((hash >> 16) & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                double dx = x - size / 2.0 + 0.5;
                double dy = y - size / 2.0 + 0.5;
                boolean in = dx * dx + dy * dy <= (size / 2.0 - 2) * (size / 2.0 - 2);
                raw.write(rgb[0]);
                raw.write(rgb[1]);
                raw.write(rgb[2]);
                raw.write(in ? 0xff : 0x00);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, size);
        writeInt(ihdr, size);
        ihdr.write(new byte[] {8, 6, 0, 0, 0}); // 8-bit RGBA
        pngChunk(out, "IHDR", ihdr.toByteArray());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        pngChunk(out, "IDAT", idat.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        Resp resp = new Resp();
        resp.contentType = "image/png";
        resp.body = out.toByteArray();
        return resp;
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t, 0, t.length);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    // ------------------------------------------------------------------ folders

    private Map<String, Object> folderJson(MailStore.User u, MailStore.Folder f) {
        int total = 0;
        int unread = 0;
        for (MailStore.Mail m : u.mails.values()) {
            if (!m.folderId.equals(f.id)) continue;
            total++;
            if (m.labels.contains("UNREAD")) unread++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.id);
        m.put("name", f.name);
        m.put("type", f.type);
        m.put("mailsTotal", total);
        m.put("mailsUnread", unread);
        m.put("uidValidity", f.uidValidity);
        m.put("uidNext", u.nextUid);
        return m;
    }

    private Resp routeFolders(Req r) {
        MailStore.User u = user(r);
        if (r.is("GET", "v2", "folders")) {
            List<Object> out = new ArrayList<>();
            for (MailStore.Folder f : u.folders.values()) out.add(folderJson(u, f));
            return json(out);
        }
        if (r.is("POST", "v2", "folders")) return json(folderJson(u, store.createFolder(u, r.form().get("name"))));
        if (r.is("GET", "v2", "folders", "*")) {
            String id = r.seg.get(2);
            if (!u.folders.containsKey(id) && MailStore.VIRTUAL_FOLDERS.contains(id)) {
                // A view over several folders: its counts are taken over the view.
                List<MailStore.Mail> view = store.listView(u, id, null);
                int unread = 0;
                for (MailStore.Mail m : view) if (m.labels.contains("UNREAD")) unread++;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", id);
                m.put("name", id);
                m.put("type", "virtual");
                m.put("mailsTotal", view.size());
                m.put("mailsUnread", unread);
                m.put("uidValidity", -99);
                m.put("uidNext", -99);
                return json(m);
            }
            return json(folderJson(u, store.folder(u, id)));
        }
        if (r.is("DELETE", "v2", "folders", "*")) {
            store.deleteFolder(u, r.seg.get(2));
            return empty();
        }
        if (r.is("POST", "v2", "folders", "*", "deleteMails")) {
            store.emptyFolder(u, r.seg.get(2));
            return empty();
        }
        if (r.is("POST", "v2", "folders", "*", "readMails")) {
            if (!MailStore.VIRTUAL_FOLDERS.contains(r.seg.get(2))) store.folder(u, r.seg.get(2));
            store.readFolder(u, r.seg.get(2));
            return empty();
        }
        throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", r.seg));
    }

    // ------------------------------------------------------------------ mails

    private static Map<String, String> addrJson(MailStore.Addr a) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("name", a == null ? "" : a.name);
        m.put("addr", a == null ? "" : a.addr);
        return m;
    }

    private static List<Object> addrsJson(List<MailStore.Addr> list) {
        List<Object> out = new ArrayList<>();
        for (MailStore.Addr a : list) out.add(addrJson(a));
        return out;
    }

    private Map<String, Object> commonJson(MailStore.Mail m) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", m.id);
        j.put("uid", String.valueOf(m.uid));
        j.put("folderId", m.folderId);
        j.put("size", m.size());
        j.put("subject", m.subject);
        j.put("sendTime", m.sendTime);
        j.put("recvTime", m.recvTime);
        j.put("originCode", m.originCode);
        j.put("whySpam", m.whySpam);
        j.put("from", addrJson(m.from));
        j.put("to", addrJson(m.toList.isEmpty() ? null : m.toList.get(0)));
        j.put("isForged", false);
        j.put("labelIds", new ArrayList<>(m.labelIds()));
        return j;
    }

    private String attachmentPath(MailStore.Mail m, MailStore.Attachment a) {
        return "/v2/mails/" + m.id + "/attachments/" + a.aid + "/raw/" + URLEncoder.encode(a.name, StandardCharsets.UTF_8);
    }

    private Map<String, Object> fullJson(MailStore.Mail m, String headerFields, boolean allHeaders, boolean notReplaceCid) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("attachedMails", new ArrayList<>());
        j.put("replyToList", addrsJson(m.replyToList));
        j.put("toList", addrsJson(m.toList));
        j.put("ccList", addrsJson(m.ccList));
        j.put("bccList", addrsJson(m.bccList));
        String contents = m.contents;
        if (!notReplaceCid) {
            for (MailStore.Attachment a : m.inlines) {
                if (a.cid.isEmpty()) continue;
                String url = baseUrl + attachmentPath(m, a) + "?inlineId=" + a.aid
                        + "&inlineContentType=" + URLEncoder.encode(a.mimeType, StandardCharsets.UTF_8)
                        + "&inlineFileSize=" + a.data.length;
                contents = contents.replace("cid:" + a.cid, url);
            }
        }
        j.put("contents", contents);
        j.put("isPretend", false);
        List<Object> attachments = new ArrayList<>();
        for (MailStore.Attachment a : m.attachments) {
            Map<String, Object> aj = new LinkedHashMap<>();
            aj.put("name", a.name);
            aj.put("mimeType", a.mimeType);
            aj.put("aid", a.aid);
            aj.put("size", (long) a.data.length);
            attachments.add(aj);
        }
        j.put("attachments", attachments);
        List<Object> inlines = new ArrayList<>();
        for (MailStore.Attachment a : m.inlines) {
            Map<String, Object> aj = new LinkedHashMap<>();
            aj.put("name", a.name);
            aj.put("mimeType", a.mimeType);
            aj.put("cid", a.cid);
            aj.put("aid", a.aid);
            aj.put("size", (long) a.data.length);
            inlines.add(aj);
        }
        j.put("inlines", inlines);
        Set<String> wanted = new LinkedHashSet<>();
        for (String h : MailStore.listParam(headerFields)) wanted.add(h.trim().toLowerCase(Locale.ROOT));
        List<Object> headers = new ArrayList<>();
        for (Map.Entry<String, String> h : MimeSource.headers(m).entrySet()) {
            if (allHeaders || wanted.contains(h.getKey().toLowerCase(Locale.ROOT))) {
                headers.add(Map.of("name", h.getKey(), "value", h.getValue()));
            }
        }
        j.put("headers", headers);
        j.putAll(commonJson(m));
        return j;
    }

    private Set<String> labelFilter(String labelIds) {
        List<String> labels = MailStore.listParam(labelIds);
        if (labels.isEmpty()) return null;
        Set<String> out = new LinkedHashSet<>();
        for (String l : labels) out.add(l.toUpperCase(Locale.ROOT));
        return out;
    }

    private static int intParam(String value, int def) {
        if (value == null || value.trim().isEmpty()) return def;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new MailStore.ApiError(400, "not a number: " + value);
        }
    }

    private Resp routeMails(Req r) {
        List<String> s = r.seg;
        if ("GET".equals(r.method) && s.size() >= 6 && s.get(3).equals("attachments")) return attachment(r);
        MailStore.User u = user(r);
        if (r.is("GET", "v2", "mails")) {
            List<MailStore.Mail> view = store.listView(u, r.query.get("folderId"), labelFilter(r.query.get("labelIds")));
            int offset = Math.max(0, intParam(r.query.get("offset"), 0));
            int limit = intParam(r.query.get("limit"), 30);
            List<Object> mails = new ArrayList<>();
            for (int i = offset; i < view.size() && (limit <= 0 || i < offset + limit); i++) mails.add(commonJson(view.get(i)));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("mails", mails);
            out.put("total", (long) view.size());
            return json(out);
        }
        if (r.is("DELETE", "v2", "mails")) {
            List<String> ok = new ArrayList<>();
            List<String> fail = new ArrayList<>();
            for (String id : MailStore.listParam(r.form().get("mailIds"))) {
                MailStore.Mail m = u.mails.get(id);
                if (m == null) {
                    fail.add(id);
                } else {
                    store.deleteMail(u, m);
                    ok.add(id);
                }
            }
            return json(Map.of("succeeded", ok, "failed", fail));
        }
        if (r.is("POST", "v2", "mails", "modify")) return modify(r, u);
        if (r.is("POST", "v2", "mails", "moveToFolderByAddresses")) return moveByAddresses(r, u);
        if (r.is("GET", "v2", "mails", "search", "options") || r.is("GET", "v2", "mails", "search", "options2")) {
            return json(withBase(store.seed.get("searchOptions")));
        }
        if (r.is("POST", "v2", "mails", "search") || r.is("POST", "v2", "mails", "search2")) return search(r, u);
        if (r.is("POST", "v2", "mails", "send")) return send(r, u, false);
        if (r.is("POST", "v2", "mails", "draft")) return saveOwn(r, u, "DRAFT");
        if (r.is("POST", "v2", "mails", "saveToMe")) return saveOwn(r, u, "MINE");
        if (r.is("POST", "v2", "mails", "reserve")) return reserve(r, u);
        if (r.is("GET", "v2", "mails", "*")) {
            MailStore.Mail m = store.mail(u, s.get(2));
            boolean all = "true".equalsIgnoreCase(r.query.get("includeHeaders"));
            boolean keepCid = "true".equalsIgnoreCase(r.query.get("notReplaceCid"));
            return json(fullJson(m, r.query.get("headerFields"), all, keepCid));
        }
        if (r.is("GET", "v2", "mails", "*", "raw")) {
            return text("message/rfc822; charset=UTF-8", MimeSource.build(store.mail(u, s.get(2)), baseUrl));
        }
        if (r.is("GET", "v2", "mails", "*", "offsetInFolder")) {
            MailStore.Mail m = store.mail(u, s.get(2));
            List<MailStore.Mail> view = store.listView(u, m.folderId, null);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("folderId", m.folderId);
            out.put("offset", (long) view.indexOf(m));
            return json(out);
        }
        throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", s));
    }

    /** GET /v2/mails/{mailId}/attachments/{aid}/raw|download/{name}: the attachment bytes. */
    private Resp attachment(Req r) {
        MailStore.User u = optionalUser(r);
        String mailId = r.seg.get(2);
        MailStore.Mail m = u != null ? u.mails.get(mailId) : null;
        if (m == null) m = store.anyMail(mailId);
        if (m == null) throw new MailStore.ApiError(404, "no such mail " + mailId);
        MailStore.Attachment a = MailStore.findAttachment(m, r.seg.get(4));
        if (a == null) throw new MailStore.ApiError(404, "no such attachment " + r.seg.get(4));
        Resp resp = new Resp();
        resp.contentType = a.mimeType;
        resp.body = a.data;
        String disposition = "download".equals(r.seg.get(5)) ? "attachment" : "inline";
        resp.headers.put("Content-Disposition", disposition + "; filename*=UTF-8''" + URLEncoder.encode(a.name, StandardCharsets.UTF_8).replace("+", "%20"));
        return resp;
    }

    private Resp modify(Req r, MailStore.User u) {
        Map<String, String> f = r.form();
        List<String> add = MailStore.listParam(f.get("addLabelIds"));
        List<String> remove = MailStore.listParam(f.get("removeLabelIds"));
        String moveTo = f.get("moveToFolderId");
        List<MailStore.Mail> targets = new ArrayList<>();
        if (f.containsKey("mailIds")) {
            for (String id : MailStore.listParam(f.get("mailIds"))) {
                MailStore.Mail m = u.mails.get(id);
                if (m != null) targets.add(m);
            }
        } else if (r.query.containsKey("folderId")) {
            targets.addAll(store.listView(u, r.query.get("folderId"), labelFilter(r.query.get("labelIds"))));
        } else {
            throw new MailStore.ApiError(400, "mailIds or folderId required");
        }
        if (moveTo != null && !moveTo.isEmpty()) store.folder(u, moveTo);
        for (MailStore.Mail m : targets) {
            store.applyLabels(u, m, add, remove);
            if (moveTo != null && !moveTo.isEmpty()) store.move(u, m, moveTo);
        }
        return empty();
    }

    private Resp moveByAddresses(Req r, MailStore.User u) {
        Map<String, String> f = r.form();
        String moveTo = f.get("moveToFolderId");
        store.folder(u, moveTo);
        List<String> ids = MailStore.listParam(f.get("mailIds"));
        Set<String> froms = new LinkedHashSet<>();
        for (String a : MailStore.listParam(f.get("fromAddrs"))) froms.add(a.trim().toLowerCase(Locale.ROOT));
        Set<String> folders = new LinkedHashSet<>(MailStore.listParam(f.get("folderIds")));
        List<String> ok = new ArrayList<>();
        List<String> fail = new ArrayList<>();
        for (String id : ids) {
            MailStore.Mail m = u.mails.get(id);
            if (m == null) {
                fail.add(id);
            } else {
                store.move(u, m, moveTo);
                ok.add(id);
            }
        }
        // Every other mail from the same senders in the same folders goes along.
        for (MailStore.Mail m : new ArrayList<>(u.mails.values())) {
            if (ok.contains(m.id) || !folders.contains(m.folderId)) continue;
            if (froms.contains(m.from.addr.toLowerCase(Locale.ROOT))) {
                store.move(u, m, moveTo);
                ok.add(m.id);
            }
        }
        return json(Map.of("succeeded", ok, "failed", fail));
    }

    private Resp search(Req r, MailStore.User u) {
        Map<String, String> f = r.form();
        // startIndex and endIndex count the results from 1, both ends included (1..50 is the first page).
        int start = Math.max(0, intParam(f.get("startIndex"), 1) - 1);
        int end = intParam(f.get("endIndex"), start + 30) - 1;
        Map<String, String> criteria = new LinkedHashMap<>();
        String query = f.get("query");
        if (query != null) {
            List<String> fields = MailStore.listParam(f.get("field"));
            if (fields.isEmpty()) fields = Arrays.asList("from", "to", "cc", "subject", "body", "file");
            for (String field : fields) criteria.put(field, query);
        } else {
            for (String field : new String[] {"from", "to", "cc", "bcc", "subject", "body", "file"}) criteria.put(field, f.get(field));
        }
        List<MailStore.Mail> found = store.search(u, f.get("folderId"), criteria);
        List<Object> mails = new ArrayList<>();
        for (int i = start; i <= end && i < found.size(); i++) mails.add(commonJson(found.get(i)));
        Map<String, Object> progress = new LinkedHashMap<>();
        progress.put("nextOffset", "");
        progress.put("lastSearch", true);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("mails", mails);
        out.put("total", (long) found.size());
        out.put("searchProgress", progress);
        return json(out);
    }

    private Resp checkSpamUrls(Req r) {
        MailStore.User u = user(r);
        List<String> urls = new ArrayList<>();
        JsonObject body = r.json();
        if (body.has("urls")) {
            for (JsonElement e : body.getAsJsonArray("urls")) {
                for (String hash : MailStore.listParam(e.getAsString())) {
                    String url = store.spamUrlHashes.get(hash.trim());
                    if (url == null && store.spamUrlHashes.containsValue(hash.trim())) url = hash.trim();
                    if (url != null && !urls.contains(url)) urls.add(url);
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("spamUrls", urls);
        out.put("isSpamUrl", u.enableSpamUrlNotification && !urls.isEmpty());
        return json(out);
    }

    // ------------------------------------------------------------------ sending

    private static Map<String, String> rcptJson(MailStore.Addr a) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("name", a.name);
        m.put("address", a.addr);
        return m;
    }

    private Resp send(Req r, MailStore.User u, boolean v3) {
        JsonObject param = r.json();
        MailStore.Mail template = store.composeFrom(u, param, baseUrl);
        if (template.toList.isEmpty() && template.ccList.isEmpty() && template.bccList.isEmpty()) {
            throw new MailStore.ApiError(400, "no recipients");
        }
        JsonObject optional = param.has("optionalData") && param.get("optionalData").isJsonObject()
                ? param.getAsJsonObject("optionalData") : new JsonObject();
        boolean individually = optional.has("individually") && optional.get("individually").getAsBoolean();
        String sentMailId = store.nextId("M");
        Map<String, Object> out = new LinkedHashMap<>();
        if (v3 && store.sendCancelSeconds > 0) {
            // Held for the cancel window; the answer says where each address will go.
            List<Object> ok = new ArrayList<>();
            List<Object> fail = new ArrayList<>();
            Set<String> seen = new LinkedHashSet<>();
            List<MailStore.Addr> all = new ArrayList<>(template.toList);
            all.addAll(template.ccList);
            all.addAll(template.bccList);
            for (MailStore.Addr a : all) {
                if (a.addr.isEmpty() || !seen.add(a.addr.toLowerCase(Locale.ROOT))) continue;
                Map<String, String> rsp = rcptJson(a);
                int at = a.addr.lastIndexOf('@');
                boolean local = at >= 0 && store.localDomains.contains(a.addr.substring(at + 1).toLowerCase(Locale.ROOT));
                if (store.userByEmail(a.addr) == null && local) {
                    rsp.put("message", "No such user");
                    fail.add(rsp);
                } else {
                    rsp.put("message", "");
                    ok.add(rsp);
                }
            }
            MailStore.PendingSend p = new MailStore.PendingSend();
            p.messageKey = store.nextId("S");
            p.userId = u.userId;
            p.sentMailId = sentMailId;
            p.template = template;
            p.individually = individually;
            p.savingSent = template.savingSent;
            p.dueMillis = System.currentTimeMillis() + store.sendCancelSeconds * 1000L;
            if (!ok.isEmpty()) store.pendingSends.put(p.messageKey, p);
            out.put("succeeded", ok);
            out.put("failed", fail);
            out.put("savedMailId", ok.isEmpty() || !template.savingSent ? "" : sentMailId);
            out.put("savedMessageId", ok.isEmpty() ? "" : p.messageKey);
            return json(out);
        }
        MailStore.Delivery d = store.deliver(u, template, individually, template.savingSent, sentMailId);
        out.put("succeeded", d.succeeded);
        out.put("failed", d.failed);
        out.put("savedMailId", d.savedMailId);
        if (v3) out.put("savedMessageId", "");
        return json(out);
    }

    private Resp saveOwn(Req r, MailStore.User u, String folderId) {
        MailStore.Mail m = store.composeFrom(u, r.json(), baseUrl);
        if ("MINE".equals(folderId)) {
            MailStore.Addr me = m.from;
            m.toList = new ArrayList<>(List.of(me));
            m.ccList = new ArrayList<>();
            m.bccList = new ArrayList<>();
            m.labels.add("UNREAD");
        }
        store.saveOwn(u, m, folderId);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("savedMailId", m.id);
        Map<String, String> self = rcptJson(m.from);
        self.put("message", "");
        out.put("succeeded", List.of(self));
        out.put("failed", new ArrayList<>());
        return json(out);
    }

    private Resp reserve(Req r, MailStore.User u) {
        MailStore.Mail m = store.composeFrom(u, r.json(), baseUrl);
        long due = MailStore.parseTime(m.reservationTime);
        if (due < 0) throw new MailStore.ApiError(400, "bad reservationTime " + m.reservationTime);
        if (m.toList.isEmpty() && m.ccList.isEmpty() && m.bccList.isEmpty()) throw new MailStore.ApiError(400, "no recipients");
        m.labels.add("RESERVE_WAIT");
        store.saveOwn(u, m, "RESERVE");
        List<Object> rcpts = new ArrayList<>();
        for (MailStore.Addr a : m.toList) rcpts.add(rcptJson(a));
        for (MailStore.Addr a : m.ccList) rcpts.add(rcptJson(a));
        for (MailStore.Addr a : m.bccList) rcpts.add(rcptJson(a));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("rcpts", rcpts);
        out.put("savedMailId", m.id);
        return json(out);
    }

    private Resp routeV3(Req r) {
        MailStore.User u = user(r);
        if (r.is("POST", "v3", "mails", "send")) return send(r, u, true);
        if (r.is("POST", "v3", "mails", "send", "*", "cancel")) {
            MailStore.PendingSend p = store.pendingSends.get(r.seg.get(3));
            if (p == null || !p.userId.equals(u.userId)) throw new MailStore.ApiError(409, "SENT");
            store.pendingSends.remove(p.messageKey);
            return empty();
        }
        if (r.is("PUT", "v3", "mails", "reserve", "cancel")) {
            JsonObject body = r.json();
            if (!body.has("mailId") || body.get("mailId").isJsonNull()) throw new MailStore.ApiError(400, "mailId required");
            String mailId = body.get("mailId").getAsString();
            MailStore.Mail m = u.mails.get(mailId);
            if (m == null) {
                throw new MailStore.ApiError(409, store.canceledReservations.contains(mailId) ? "CANCELED" : "DELETED");
            }
            if (!m.labels.contains("RESERVE_WAIT")) {
                throw new MailStore.ApiError(409, store.canceledReservations.contains(mailId) ? "CANCELED" : "SENT");
            }
            m.labels.remove("RESERVE_WAIT");
            store.move(u, m, "DRAFT");
            store.canceledReservations.add(mailId);
            return empty();
        }
        if (r.is("PUT", "v3", "mails", "reserve", "delete")) {
            List<String> ok = new ArrayList<>();
            JsonObject body = r.json();
            if (body.has("mailIds")) {
                for (JsonElement e : body.getAsJsonArray("mailIds")) {
                    MailStore.Mail m = u.mails.get(e.getAsString());
                    if (m != null && "RESERVE".equals(m.folderId)) {
                        store.deleteMail(u, m);
                        ok.add(m.id);
                    }
                }
            }
            return json(Map.of("succeeded", ok));
        }
        throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", r.seg));
    }

    // ------------------------------------------------------------------ uploads

    private Resp routeUpload(Req r) {
        // The file itself goes to the upload URL handed to the signed-in user (its key), with no login cookie or token.
        if (!r.is("POST", "v2", "upload", "attach", "files", "*")) user(r);
        if (r.is("POST", "v2", "upload", "attach", "uploadUrl")) {
            JsonObject body = r.json();
            MailStore.Upload up = new MailStore.Upload();
            up.key = store.nextId("up");
            up.composerId = body.has("composerId") ? body.get("composerId").getAsString() : "";
            up.attachIndex = body.has("attachIndex") ? body.get("attachIndex").getAsString() : "";
            up.filename = body.has("filename") ? body.get("filename").getAsString() : "file";
            store.uploads.put(up.key, up);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("uploadUrl", baseUrl + "/v2/upload/attach/files/" + up.key);
            out.put("filename", up.filename);
            return json(out);
        }
        if (r.is("POST", "v2", "upload", "attach", "files", "*")) {
            MailStore.Upload up = store.uploads.get(r.seg.get(4));
            if (up == null) throw new MailStore.ApiError(404, "no such upload");
            Multipart.Part file = Multipart.file(r.header("Content-Type"), r.body);
            if (file == null) throw new MailStore.ApiError(400, "no file part");
            up.data = file.data;
            up.contentType = file.contentType == null ? "application/octet-stream" : file.contentType;
            if (file.filename != null && !file.filename.isEmpty()) up.filename = file.filename;
            String path = "/v2/upload/attach/files/" + up.key;
            Map<String, Object> property = new LinkedHashMap<>();
            property.put("version", 1);
            property.put("filename", up.filename);
            property.put("content-type", up.contentType);
            property.put("state-reason", "");
            Map<String, Object> size = new LinkedHashMap<>();
            size.put("service", (long) up.data.length);
            size.put("original", (long) up.data.length);
            Map<String, Object> url = new LinkedHashMap<>();
            url.put("path", path);
            url.put("image", up.contentType.startsWith("image/") ? baseUrl + path : "");
            url.put("original", baseUrl + path);
            url.put("download", baseUrl + path);
            url.put("info", "");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("result", 0);
            out.put("property", property);
            out.put("filesize", size);
            out.put("url", url);
            return json(out);
        }
        if (r.is("GET", "v2", "upload", "attach", "files", "*")) {
            MailStore.Upload up = store.uploads.get(r.seg.get(4));
            if (up == null || up.data == null) throw new MailStore.ApiError(404, "no such upload");
            Resp resp = new Resp();
            resp.contentType = up.contentType;
            resp.body = up.data;
            return resp;
        }
        throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", r.seg));
    }

    // ------------------------------------------------------------------ sent notifications

    private Resp routeCmails(Req r) {
        MailStore.User u = user(r);
        if (r.is("GET", "v2", "cmails")) {
            List<MailStore.SentNoti> all = new ArrayList<>(u.sentNotis);
            java.util.Collections.reverse(all);
            int offset = Math.max(0, intParam(r.query.get("offset"), 0));
            int limit = intParam(r.query.get("limit"), 30);
            List<Object> list = new ArrayList<>();
            for (int i = offset; i < all.size() && (limit <= 0 || i < offset + limit); i++) {
                MailStore.SentNoti n = all.get(i);
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("id", n.id);
                j.put("mailId", n.mailId);
                j.put("subject", n.subject);
                j.put("sendTime", n.sendTime);
                j.put("folderId", "CMAIL");
                j.put("from", addrJson(n.from));
                j.put("to", addrJson(n.to));
                List<Object> recipients = new ArrayList<>();
                for (MailStore.Recipient rc : n.recipients) {
                    Map<String, Object> rj = new LinkedHashMap<>();
                    rj.put("toAddr", rc.toAddr);
                    rj.put("toName", rc.toName);
                    rj.put("checkStatus", rc.checkStatus);
                    rj.put("cancelable", rc.cancelable);
                    rj.put("checkTime", rc.checkTime);
                    recipients.add(rj);
                }
                j.put("recipients", recipients);
                list.add(j);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("total", (long) all.size());
            out.put("cmails", list);
            return json(out);
        }
        if (r.is("DELETE", "v2", "cmails")) {
            List<String> ok = new ArrayList<>();
            List<String> fail = new ArrayList<>();
            for (String id : MailStore.listParam(r.form().get("mailIds"))) {
                if (u.sentNotis.removeIf(n -> n.id.equals(id))) ok.add(id);
                else fail.add(id);
            }
            return json(Map.of("succeeded", ok, "failed", fail));
        }
        if (r.is("POST", "v2", "cmails", "*", "cancelsSend")) {
            return json(store.recall(u, r.seg.get(2), MailStore.listParam(r.form().get("toAddrs"))));
        }
        throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", r.seg));
    }

    // ------------------------------------------------------------------ notices

    /** The wwl of the maintenance notice marked active in the seed, or null. While one is active the API answers 503. */
    private String activeMaintenance() {
        JsonArray list = store.seed.has("maintenance") ? store.seed.getAsJsonArray("maintenance") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("active") && o.get("active").getAsBoolean()) return o.get("wwl").getAsString();
        }
        return null;
    }

    private Resp routeNotice(Req r) {
        if (r.is("GET", "v2", "notice", "android", "latestRegDate")) {
            String latest = "";
            for (MailStore.Notice n : store.notices) if (n.regDate.compareTo(latest) > 0) latest = n.regDate;
            return json(Map.of("latestRegDate", latest));
        }
        if (r.is("GET", "v2", "notice", "maintenance") || r.is("GET", "v2", "notice", "maintenance", "*")) {
            String wanted = r.seg.size() > 3 ? r.seg.get(3) : null;
            JsonArray list = store.seed.has("maintenance") ? store.seed.getAsJsonArray("maintenance") : new JsonArray();
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                boolean hit = wanted == null
                        ? o.has("active") && o.get("active").getAsBoolean()
                        : wanted.equals(o.get("wwl").getAsString()) || wanted.equals(o.get("id").getAsString());
                if (!hit) continue;
                JsonObject out = o.deepCopy();
                out.remove("active");
                out.remove("wwl");
                return json(withBase(out));
            }
            throw new MailStore.ApiError(404, "no maintenance notice");
        }
        throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", r.seg));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The notice page that AppInfo's noticeUrl points at. */
    private Resp noticePage() {
        List<MailStore.Notice> list = new ArrayList<>(store.notices);
        list.sort((a, b) -> b.regDate.compareTo(a.regDate));
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Notices</title></head><body><h1>Notices</h1>\n");
        for (MailStore.Notice n : list) {
            sb.append("<article id=\"").append(html(n.id)).append("\"><h2>").append(html(n.title)).append("</h2><p><small>")
                    .append(html(n.regDate)).append("</small></p><p>").append(html(n.body)).append("</p></article>\n");
        }
        return text("text/html; charset=UTF-8", sb.append("</body></html>\n").toString());
    }

    // ------------------------------------------------------------------ address book

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private Resp routeAddressBook(Req r) {
        MailStore.User u = user(r);
        if (r.is("GET", "v2", "addressbook")) {
            // Values are URL-encoded: the app URL-decodes the whole answer before parsing it.
            List<Object> addrs = new ArrayList<>();
            for (MailStore.Address a : u.addressBook) {
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("id", a.id);
                j.put("name", enc(a.name));
                j.put("email", enc(a.email));
                j.put("splitedName", "");
                addrs.add(j);
            }
            List<Object> groups = new ArrayList<>();
            for (MailStore.Group g : u.groups) {
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("id", g.id);
                j.put("name", enc(g.name));
                j.put("type", g.type);
                j.put("splitedName", "");
                j.put("childs", g.childs);
                groups.add(j);
            }
            Map<String, Object> book = new LinkedHashMap<>();
            book.put("AddrList", addrs);
            book.put("DuplicatedList", new ArrayList<>());
            book.put("GroupList", groups);
            return json(Map.of("AddrBook", book));
        }
        if (r.is("POST", "v2", "addressbook")) {
            List<Object> ok = new ArrayList<>();
            List<Object> fail = new ArrayList<>();
            JsonElement data;
            try {
                data = JsonParser.parseString(r.form().getOrDefault("data", ""));
            } catch (RuntimeException e) {
                return json(Map.of("result", "FAIL", "success", ok, "fail", fail));
            }
            if (!data.isJsonArray()) return json(Map.of("result", "FAIL", "success", ok, "fail", fail));
            for (JsonElement e : data.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String name = o.has("name") ? o.get("name").getAsString() : "";
                String email = o.has("email") ? o.get("email").getAsString().trim() : "";
                String grpseq = o.has("grpseq") ? o.get("grpseq").getAsString() : "-1";
                Map<String, String> detail = new LinkedHashMap<>();
                detail.put("email", email);
                detail.put("name", name);
                detail.put("cphone", "");
                detail.put("grpseq", grpseq);
                boolean exists = email.isEmpty() || email.indexOf('@') < 0;
                for (MailStore.Address a : u.addressBook) if (a.email.equalsIgnoreCase(email)) exists = true;
                if (exists) {
                    detail.put("addressSeq", "");
                    fail.add(detail);
                    continue;
                }
                MailStore.Address a = new MailStore.Address();
                long max = 0;
                for (MailStore.Address x : u.addressBook) max = Math.max(max, x.id);
                a.id = max + 1;
                a.name = name;
                a.email = email;
                a.modified = MailStore.now();
                u.addressBook.add(a);
                detail.put("addressSeq", String.valueOf(a.id));
                ok.add(detail);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("result", "OK");
            out.put("success", ok);
            out.put("fail", fail);
            return json(out);
        }
        if (r.is("POST", "v2", "addressbook", "mostcontacted")) {
            String list = r.form().getOrDefault("addrList", "[]");
            JsonElement data = JsonParser.parseString(list.isEmpty() ? "[]" : list);
            if (data.isJsonArray()) {
                for (JsonElement e : data.getAsJsonArray()) {
                    String email = e.isJsonObject() && e.getAsJsonObject().has("email")
                            ? e.getAsJsonObject().get("email").getAsString() : e.getAsString();
                    u.mostContacted.merge(email.toLowerCase(Locale.ROOT), 1, Integer::sum);
                }
            }
            return json(Map.of("result", "OK"));
        }
        throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", r.seg));
    }

    /**
     * The recent-contacts service (the app's ApiClient): GET lists the user's recent contacts, newest first; POST (a
     * JSON array of name/email) adds or refreshes them and answers the list; DELETE .../{id} removes one.
     */
    private Resp routeRecentContacts(Req r) {
        MailStore.User u = user(r);
        if (r.is("POST", "v1", "address-book", "recent-contacts")) {
            JsonElement data = JsonParser.parseString(r.bodyText().isEmpty() ? "[]" : r.bodyText());
            if (!data.isJsonArray()) throw new MailStore.ApiError(400, "a JSON array of contacts is expected");
            for (JsonElement e : data.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String email = o.has("email") ? o.get("email").getAsString().trim() : "";
                if (email.indexOf('@') < 0) continue;
                u.recentContacts.removeIf(a -> a.email.equalsIgnoreCase(email));
                MailStore.Address a = new MailStore.Address();
                a.id = 1;
                for (MailStore.Address x : u.recentContacts) a.id = Math.max(a.id, x.id + 1);
                a.name = o.has("name") && !o.get("name").isJsonNull() ? o.get("name").getAsString() : "";
                a.email = email;
                a.modified = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'GMT'", Locale.ROOT).format(ZonedDateTime.now(ZoneOffset.UTC));
                u.recentContacts.add(0, a);
            }
        } else if ("DELETE".equals(r.method) && r.seg.size() == 4) {
            u.recentContacts.removeIf(a -> String.valueOf(a.id).equals(r.seg.get(3)));
            return empty();
        } else if (!r.is("GET", "v1", "address-book", "recent-contacts")) {
            throw new MailStore.ApiError(404, "no route " + r.method + " /" + String.join("/", r.seg));
        }
        List<Object> out = new ArrayList<>();
        for (MailStore.Address a : u.recentContacts) {
            out.add(Map.of("id", a.id, "name", a.name, "email", a.email, "updatedAt", a.modified));
        }
        return json(out);
    }

    /** AppInfo's deleteAddressUrl: form dataSeq, addrs (address ids); the app looks for "success". */
    private Resp deleteAddress(Req r) {
        MailStore.User u = user(r);
        List<String> ids = MailStore.listParam(r.form().get("addrs"));
        boolean removed = false;
        for (String id : ids) removed |= u.addressBook.removeIf(a -> String.valueOf(a.id).equals(id.trim()));
        if (removed) {
            for (MailStore.Group g : u.groups) g.childs.removeIf(c -> ids.contains(String.valueOf(c)));
        }
        return json(Map.of("result", removed ? "success" : "fail"));
    }

    // ------------------------------------------------------------------ stand-in sign-in helper

    /** GET /oauth2/v2/userinfo?access_token=: the email and name of the user the token was issued to; else 401. */
    private Resp googleUserInfo(Req r) {
        MailStore.User u = store.userByToken(r.query.getOrDefault("access_token", ""));
        if (u == null || signedOut.contains(u.userId)) throw new MailStore.ApiError(401, "invalid token");
        // Only email and name are returned, while Google's own userinfo endpoint also gives fields
        // such as id and, with the profile scope, picture and given_name.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("email", u.primaryEmail());
        out.put("name", u.name);
        return json(out);
    }

    /** POST /stub/login (form id, password): the session cookies and a bearer token for a seeded user. */
    private Resp stubLogin(Req r) {
        Map<String, String> f = r.form();
        MailStore.User u = store.userById(f.get("id"));
        if (u == null) u = store.userByEmail(f.get("id"));
        if (u == null || !u.password.equals(f.getOrDefault("password", ""))) throw new MailStore.ApiError(401, "wrong id or password");
        String token = store.issueToken(u);
        String cookie = loginCookie(u.userId);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("userId", u.userId);
        out.put("daumId", u.daumId);
        out.put("email", u.primaryEmail());
        out.put("cookie", cookie);
        out.put("accessToken", token);
        Resp resp = json(out);
        for (String c : cookie.split(";")) resp.cookies.add(c.trim() + "; Path=/");
        return resp;
    }
}
