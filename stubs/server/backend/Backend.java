/*
 * Backend replacement for the app's cloud notification service: a small HTTP server on the JDK's
 * com.sun.net.httpserver with its state in memory. Every call is a form POST to /<Api method name>
 * and answers the envelope {"return_code": n, "return_info": ...}. Run it alone with
 * main(port), or start it in a test with Backend.start(0) and point Api.HOST at url().
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {

    public static final int DEFAULT_PORT = 8086;

    /** One endpoint: the form fields in, the reply out. */
    public interface Endpoint {
        Reply handle(Map<String, String> form);
    }

    /** The reply envelope. */
    public static class Reply {
        public final int code;
        public final Object info;

        public Reply(int code, Object info) {
            this.code = code;
            this.info = info;
        }
    }

    public static Reply ok(Object info) {
        return new Reply(0, info);
    }

    public static Reply error(String message) {
        return new Reply(-1, message);
    }

    /** Token missing or not the account's: the app asks the user to log in again. */
    public static final Reply RELOGIN = new Reply(2, "请重新登录");

    public static class Account {
        public final String username;
        public String password;
        public String token = "";
        public BigDecimal fee = BigDecimal.ZERO;
        public BigDecimal unitPrice = new BigDecimal("0.05");
        public BigDecimal voiceUnitPrice = new BigDecimal("0.10");
        public String transMobile = "";

        Account(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final HttpServer server;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        route("login", this::login);
    }

    /** Starts a backend on the port, 0 for a free one. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("backend on " + backend.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** A test's own call: an account with this password and a balance of 0. */
    public Account addAccount(String username, String password) {
        Account account = new Account(username, password);
        accounts.put(username, account);
        return account;
    }

    /** The account whose username and token the form carries, or null. */
    public Account auth(Map<String, String> form) {
        Account account = accounts.get(form.getOrDefault("username", ""));
        String token = form.getOrDefault("token", "");
        if (account == null || token.isEmpty() || !token.equals(account.token))
            return null;
        return account;
    }

    private Reply login(Map<String, String> form) {
        String username = form.getOrDefault("username", "");
        Account account = accounts.get(username);
        if (account == null)
            return error("该手机号码未注册");
        if (!account.password.equals(form.getOrDefault("password", "")))
            return error("密码错误");
        account.token = UUID.randomUUID().toString().replace("-", "");
        return ok(account.token);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        Endpoint endpoint = endpoints.get(path);
        byte[] body;
        int status = 200;
        if (endpoint == null) {
            status = 404;
            body = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
        } else {
            Reply reply;
            synchronized (this) {
                reply = endpoint.handle(form);
            }
            JSONObject json = new JSONObject();
            json.put("return_code", reply.code);
            json.put("return_info", reply.info);
            body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parseForm(String raw, Map<String, String> form) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
