/*
 * Stand-in for the portal login server (the host that the app's login SDK, MailLoginSdk.host, and the Kakao SDK
 * stand-in sign in at). No sign-in service is rebuilt: a plain server on 127.0.0.1, over HTTPS as the app reaches its
 * login hosts, that signs in the users of the mail API stand-in's seed (MailApiServer's store) with tokens issued here:
 *   POST /stub/login (form id, password)          the Kakao account sign-in: an access and a refresh token;
 *                                                 a wrong password or an unknown user gets 401
 *   POST /oauth/token (grant_type=refresh_token)   a new access token for a refresh token
 *   GET  /weblogin/sso_login.html (header access-token)   the SSO page: sends the browser on to the token login
 *                                                 with a single-use code (401 for an unknown token)
 *   GET  /accounts/kakaossotokenlogin.do?code=     spends the code, sets the login cookies (HM_CU, ...) and redirects
 *                                                 to daumloginglue://login?action=itgssologin&result={...}, or to
 *                                                 ...itgssologinfail for an unknown or spent code
 * Its key pair is made at start by the JDK's keytool; a client trusts it by trustStore() (PKCS12, "changeit").
 */
package mailapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LoginServer {
    public static final String STORE_PASSWORD = "changeit";

    private final MailApiServer mail;
    private final Gson gson = new Gson();
    private final Map<String, String> ssoCodes = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private HttpsServer server;
    private Path keyStore;

    public LoginServer(MailApiServer mail) {
        this.mail = mail;
    }

    /** Starts on 127.0.0.1 (a free port) and returns "127.0.0.1:port", the host the app's customLoginHost names. */
    public synchronized String start() throws IOException {
        if (server != null) return host();
        keyStore = Files.createTempDirectory("login-server").resolve("login.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "login", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        try {
            String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore)) {
                ks.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return host();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The PKCS12 file (password STORE_PASSWORD) that holds this server's certificate. */
    public Path trustStore() {
        return keyStore;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = MailApiServer.parseForm(ex.getRequestURI().getRawQuery());
        Map<String, String> form = MailApiServer.parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status;
        String body = "";
        MailStore store = mail.store();
        synchronized (store) {
            if (path.equals("/stub/login") && "POST".equals(ex.getRequestMethod())) {
                MailStore.User u = store.userById(form.get("id"));
                if (u == null) u = store.userByEmail(form.get("id"));
                if (u == null || !u.password.equals(form.getOrDefault("password", ""))) {
                    status = 401;
                    body = gson.toJson(Map.of("error", "invalid_grant", "error_description", "wrong id or password"));
                } else {
                    status = 200;
                    body = tokens(store, u);
                }
            } else if (path.equals("/oauth/token") && "POST".equals(ex.getRequestMethod())) {
                MailStore.User u = store.userById(refreshTokens.get(form.getOrDefault("refresh_token", "")));
                status = u == null ? 401 : 200;
                body = u == null ? gson.toJson(Map.of("error", "invalid_grant", "error_description", "unknown refresh token")) : tokens(store, u);
            } else if (path.equals("/weblogin/sso_login.html")) {
                MailStore.User u = store.userByToken(String.valueOf(ex.getRequestHeaders().getFirst("access-token")));
                if (u == null) {
                    status = 401;
                } else {
                    String code = UUID.randomUUID().toString();
                    ssoCodes.put(code, u.userId);
                    status = 302;
                    ex.getResponseHeaders().set("Location", "/accounts/kakaossotokenlogin.do?code=" + code);
                }
            } else if (path.equals("/accounts/kakaossotokenlogin.do")) {
                MailStore.User u = store.userById(ssoCodes.remove(query.getOrDefault("code", "")));
                Map<String, String> result = new LinkedHashMap<>();
                if (u == null) {
                    result.put("result", "401");
                    result.put("message", "the login code is unknown or used");
                } else {
                    result.put("result", "200");
                    result.put("userid", u.userId);
                    result.put("loginid", u.userId);
                    result.put("daumid", u.daumId);
                    result.put("termOfLoginValidity", "86400");
                    for (String c : mail.loginCookie(u.userId).split(";")) ex.getResponseHeaders().add("Set-Cookie", c.trim() + "; Path=/");
                }
                status = 302;
                ex.getResponseHeaders().set("Location", "daumloginglue://login?action=itgssologin" + (u == null ? "fail" : "")
                        + "&result=" + URLEncoder.encode(gson.toJson(result), StandardCharsets.UTF_8));
            } else {
                status = 404;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0) ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** A new access token (the mail API stand-in's, so it also signs in there) and refresh token for the user. */
    private String tokens(MailStore store, MailStore.User u) {
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, u.userId);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", store.issueToken(u));
        out.put("refresh_token", refresh);
        out.put("expires_in", 43199);
        out.put("refresh_token_expires_in", 5183999);
        return gson.toJson(out);
    }
}
