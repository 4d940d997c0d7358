/*
 * Backend replacement for the app's cloud notification service: a small HTTP server on the JDK's
 * com.sun.net.httpserver with its state in memory. Every call is a form POST to /<Api method name>
 * and answers the envelope {"return_code": n, "return_info": ...}. Run it alone with
 * main(port), or start it in a test with Backend.start(0) and point Api.HOST at url().
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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

    /** A page or file (a news page, a sound), answered as it is instead of in the envelope. */
    public static class Page extends Reply {
        final byte[] body;
        final String type;

        public Page(byte[] body, String type) {
            super(0, null);
            this.body = body;
            this.type = type;
        }

        public Page(String html) {
            this(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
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


    /** One number of a batch and what the gateway made of it: 1 delivered, 2 failed, 3 no report yet. */
    public static class Result {
        public final String mobile;
        public final int status;

        Result(String mobile, int status) {
            this.mobile = mobile;
            this.status = status;
        }
    }

    /** A batch sent (or scheduled) to a list of numbers: kind "sms" or "voice". */
    public static class Batch {
        public final int id;
        public final String username;
        public final String kind;
        public String tplId = "", stype = "", title = "", content = "";
        /** "yyyy-MM-dd HH:mm:ss"; clockTime is "" for a batch sent at once. */
        public String addTime, clockTime = "";
        public final List<String> mobiles = new ArrayList<String>();
        /** Billed units per number (SMS segments, or one call) and the batch's cost. */
        public int units;
        public BigDecimal cost = BigDecimal.ZERO;

        Batch(int id, String username, String kind) {
            this.id = id;
            this.username = username;
            this.kind = kind;
        }

        public boolean scheduled() {
            return !clockTime.isEmpty();
        }
    }

    /** A credit to an account's balance, and the balance after it. */
    public static class Credit {
        public final String username, addTime;
        public final BigDecimal amount, balance;

        Credit(String username, String addTime, BigDecimal amount, BigDecimal balance) {
            this.username = username;
            this.addTime = addTime;
            this.amount = amount;
            this.balance = balance;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** Verification codes "sent" to a number, kept to be checked. */
    public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    public final List<Batch> batches = new ArrayList<Batch>();
    public final List<Credit> credits = new ArrayList<Credit>();
    private final Random random = new Random();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    /** The endpoints and state of each part of the service. */
    public final Accounts account = new Accounts(this);
    public final Sms sms = new Sms(this);
    public final Voice voice = new Voice(this);
    public final Calls calls = new Calls(this);
    public final Billing billing = new Billing(this);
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

    /** A test's own call: money paid into the account, the only way its balance rises. */
    public synchronized void credit(String username, String amount) {
        Account account = accounts.get(username);
        account.fee = account.fee.add(new BigDecimal(amount));
        credits.add(new Credit(username, now(), new BigDecimal(amount), account.fee));
    }

    /**
     * Stand-in for the SMS and voice gateway that would send a verification code: the code is
     * printed on the server's output and kept to be checked. type "" is an SMS, "1" a voice call.
     */
    public String sendCode(String mobile, String type) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, code);
        System.out.println("[backend] " + ("1".equals(type) ? "语音" : "短信") + "验证码 " + mobile + ": " + code);
        return code;
    }

    /** Whether code is the one sent to mobile; a right code is used up. */
    public boolean checkCode(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile)))
            return false;
        codes.remove(mobile);
        return true;
    }

    /**
     * Stand-in for the gateway that reaches phones: a valid 11-digit mobile number is delivered (1),
     * another fails (2); a scheduled batch has no report (3) until its time has come.
     */
    public static int deliver(Batch batch, String mobile) {
        if (batch.scheduled() && parseTime(batch.clockTime).after(new Date()))
            return 3;
        return mobile.matches("1\\d{10}") ? 1 : 2;
    }

    /** The numbers of a batch with their results as of now. */
    public static List<Result> results(Batch batch) {
        List<Result> list = new ArrayList<Result>();
        for (String mobile : batch.mobiles)
            list.add(new Result(mobile, deliver(batch, mobile)));
        return list;
    }

    /** The account's batches of a kind, newest first; with two dates, those made from the first to the second. */
    public List<Batch> batches(Account account, String kind, String... dates) {
        List<Batch> list = new ArrayList<Batch>();
        for (int i = batches.size() - 1; i >= 0; i--) {
            Batch batch = batches.get(i);
            if (batch.username.equals(account.username) && batch.kind.equals(kind)
                    && (dates.length == 0 || between(batch.addTime, dates[0], dates[1])))
                list.add(batch);
        }
        return list;
    }

    /** A page (5 a page) of the account's batches of a kind as the history screens parse them; "" when none. */
    public Object sendList(Account account, String kind, int page) {
        List<Batch> all = batches(account, kind);
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * 5; i < Math.min(page * 5, all.size()); i++) {
            Batch batch = all.get(i);
            // is_clock "2" while a scheduled time is still ahead: the time can then be changed.
            boolean pending = batch.scheduled() && parseTime(batch.clockTime).after(new Date());
            JSONObject row = new JSONObject();
            row.put("id", String.valueOf(batch.id));
            row.put("stype", batch.stype);
            row.put("send_count", String.valueOf(batch.mobiles.size()));
            row.put("fee_count", String.valueOf(batch.units * batch.mobiles.size()));
            row.put("add_time", batch.addTime);
            row.put("content", batch.content);
            row.put("title", batch.title);
            row.put("is_clock", pending ? "2" : batch.scheduled() ? "1" : "0");
            row.put("clock_time", batch.clockTime);
            row.put("status", pending ? "0" : "1");
            rows.add(row);
        }
        return rows.isEmpty() ? "" : rows;
    }

    /** The numbers of the batches with their results, by status ("" or "0" all) and a part of the number; "" when none. */
    public static Object results(List<Batch> batches, String status, String mobile) {
        JSONArray rows = new JSONArray();
        for (Batch batch : batches)
            for (Result result : results(batch))
                if ((status.isEmpty() || status.equals("0") || status.equals(String.valueOf(result.status)))
                        && result.mobile.contains(mobile)) {
                    JSONObject row = new JSONObject();
                    row.put("mobile", result.mobile);
                    row.put("status", String.valueOf(result.status));
                    rows.add(row);
                }
        return rows.isEmpty() ? "" : rows;
    }

    /**
     * Makes a batch of the account's and charges it: each number costs units times the unit price
     * of the kind. Returns null when the balance is too small; the batch is then not kept.
     */
    public synchronized Batch charge(Account account, String kind, List<String> mobiles, int units) {
        BigDecimal price = "voice".equals(kind) ? account.voiceUnitPrice : account.unitPrice;
        BigDecimal cost = price.multiply(BigDecimal.valueOf((long) units * mobiles.size()));
        if (cost.compareTo(account.fee) > 0)
            return null;
        account.fee = account.fee.subtract(cost);
        Batch batch = new Batch(batches.size() + 1, account.username, kind);
        batch.addTime = now();
        batch.units = units;
        batch.cost = cost;
        batch.mobiles.addAll(mobiles);
        batches.add(batch);
        return batch;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A date or time as the app sends it, padded or not: "2016-3-5", "2016-3-5 9:5:00". */
    public static Date parseTime(String text) {
        try {
            return new SimpleDateFormat(text.trim().contains(" ") ? "yyyy-M-d H:m:s" : "yyyy-M-d").parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whether a "yyyy-MM-dd HH:mm:ss" time falls on a day from fromdate to todate. */
    public static boolean between(String time, String fromdate, String todate) {
        Date day = parseTime(time.substring(0, 10)), from = parseTime(fromdate), to = parseTime(todate);
        return from != null && to != null && !day.before(from) && !day.after(to);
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
        String type = "application/json; charset=utf-8";
        if (endpoint == null) {
            status = 404;
            body = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
        } else {
            Reply reply;
            synchronized (this) {
                reply = endpoint.handle(form);
            }
            if (reply instanceof Page) {
                body = ((Page) reply).body;
                type = ((Page) reply).type;
            } else {
                JSONObject json = new JSONObject();
                json.put("return_code", reply.code);
                json.put("return_info", reply.info);
                body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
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
