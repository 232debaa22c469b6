// Stand-in for the app's backend HTTP API server, which is not available here.
// It answers what the app's AppNetService calls: every answer is HTTP 200 with {"code","msg","data"}
// (1 = success, 0 = failure, 10001 = not logged in, 10002 = logged in on another device). State lives in memory; the seed
// catalogue (jobs, ads) is read from catalogue.json beside this class on the class path.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One route: reads the request, returns the reply (or throws {@link Fail}). */
    interface Route {
        Reply handle(Req r);
    }

    /** The envelope sent back: {"code":..,"msg":..,"data":..}. */
    static final class Reply {
        final int code;
        final String msg;
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** Thrown by handlers to answer with a failure envelope. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Reply reply;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            reply = new Reply(code, msg, null);
        }
    }

    /** A parsed request. Parameters come from the JSON body first, then from the query string. */
    static final class Req {
        final String method;
        final String path;
        final String token;
        final Map<String, String> query;
        final Map<String, Object> body;
        final byte[] raw;
        Map<String, Object> user; // the token's user, or null

        Req(String method, String path, String token, Map<String, String> query, Map<String, Object> body, byte[] raw) {
            this.method = method;
            this.path = path;
            this.token = token;
            this.query = query;
            this.body = body;
            this.raw = raw;
        }

        boolean has(String key) {
            return body.containsKey(key) || query.containsKey(key);
        }

        Object get(String key) {
            return body.containsKey(key) ? body.get(key) : query.get(key);
        }

        String str(String key) {
            return StubServer.str(get(key));
        }

        int num(String key, int def) {
            return toInt(get(key), def);
        }

        String uid() {
            return (String) user.get("uid");
        }
    }

    public static final int DEFAULT_PORT = 18765;
    private static StubServer instance;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();

    // ---- catalogue (seeded by reset) ----
    private final Map<String, JsonObject> jobs = new LinkedHashMap<>(); // job_id -> TaskBean fields + wx, is_show_wx
    private final Map<String, JsonObject> ads = new LinkedHashMap<>();  // "none"/"1"/"2"/"3" -> {job_id,is_alert,video_url,url}

    // ---- state ----
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>(); // uid -> user record
    private final Map<String, String> tokens = new HashMap<>();                 // token -> uid
    private final Set<String> replacedTokens = new HashSet<>();                 // tokens ended by a later login
    private final List<String> calls = new ArrayList<>();                        // paths served, in order
    private final Map<String, String> smsCodes = new HashMap<>();               // phone|type -> pending code
    private final Map<String, String> lastSms = new HashMap<>();                // phone -> last code sent
    private final List<Map<String, Object>> devices = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private int nextUid;
    private int nextOrderId;

    private StubServer(int port) throws IOException {
        reset();
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8, task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        log("listening on http://127.0.0.1:" + port() + "/");
    }

    /** Starts the server once per JVM on 127.0.0.1:port; later calls return the running instance. */
    public static synchronized StubServer start(int port) {
        if (instance == null) {
            try {
                instance = new StubServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException("stub server cannot listen on port " + port, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Clears all state and reloads the seed catalogue. */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        replacedTokens.clear();
        calls.clear();
        smsCodes.clear();
        lastSms.clear();
        devices.clear();
        orders.clear();
        feedback.clear();
        nextUid = 1001;
        nextOrderId = 1;
        loadCatalogue();
    }

    /** The paths called since the last reset, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    private void loadCatalogue() {
        try (InputStream in = StubServer.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/catalogue.json is not on the class path");
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            jobs.clear();
            for (JsonElement e : root.getAsJsonArray("jobs")) {
                JsonObject job = e.getAsJsonObject();
                jobs.put(job.get("job_id").getAsString(), job);
            }
            ads.clear();
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("ads").entrySet()) {
                ads.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ================================================================== routes

    private void registerRoutes() {
        routes.put("api/login/juhe_sms", this::juheSms);
        routes.put("api/login/sms_login", this::smsLogin);
        routes.put("api/index/createDeviceInfo", this::createDeviceInfo);
        routes.put("api/index/detail", this::detail);
        routes.put("api/member/getUserInfo", this::getUserInfo);
        routes.put("api/member/update_info", this::updateInfo);
        routes.put("api/member/apply", this::apply);
        routes.put("api/member/feedback", this::feedback);
        routes.put("api/member/loginout", this::loginout);
        routes.put("api/member/close_account", this::closeAccount);
    }

    /** POST {phone, type}: generate a 6-digit code per phone and type; the SMS is the log line. */
    private Reply juheSms(Req r) {
        String phone = r.str("phone").trim();
        if (phone.isEmpty()) {
            throw fail("请输入手机号");
        }
        String type = r.str("type").isEmpty() ? "login" : r.str("type");
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        smsCodes.put(phone + "|" + type, code);
        lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok(null, "发送成功");
    }

    /**
     * POST {phone, code, real_name, pkg, source}: check the code last sent with type "login" (it stays valid
     * until a new one is sent), find or create the user, issue a new token (older tokens stay valid).
     */
    private Reply smsLogin(Req r) {
        String phone = r.str("phone").trim();
        if (phone.isEmpty()) {
            throw fail("请输入手机号");
        }
        String code = r.str("code").trim();
        String key = phone + "|login";
        if (code.isEmpty() || !code.equals(smsCodes.get(key))) {
            throw fail("验证码错误");
        }
        Map<String, Object> user = users.values().stream()
                .filter(u -> phone.equals(u.get("phone"))).findFirst().orElse(null);
        if (user == null) {
            user = newUser(phone);
            user.put("pkg", r.str("pkg"));
            user.put("source", r.str("source"));
            users.put((String) user.get("uid"), user);
        }
        if (!r.str("real_name").trim().isEmpty()) {
            user.put("real_name", r.str("real_name").trim());
        }
        // A new login ends the user's sessions on other devices.
        String uid = (String) user.get("uid");
        tokens.entrySet().removeIf(e -> uid.equals(e.getValue()) && replacedTokens.add(e.getKey()));
        String token = randomToken();
        tokens.put(token, uid);
        Map<String, Object> login = new LinkedHashMap<>();
        for (String k : new String[] {"avatar", "real_name", "nick_name", "rc_token"}) {
            login.put(k, str(user.get(k)));
        }
        login.put("token", token);
        for (String k : new String[] {"age", "job", "edu", "uid", "phone"}) {
            login.put(k, str(user.get(k)));
        }
        login.put("is_alert", "1");
        return ok(login, "登录成功");
    }

    /** GET imei, oaid: store only (no token needed). */
    private Reply createDeviceInfo(Req r) {
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("imei", r.str("imei"));
        device.put("oaid", r.str("oaid"));
        device.put("uid", r.user == null ? "" : r.uid());
        device.put("create_time", nowSeconds());
        devices.add(device);
        return ok(null, "操作成功");
    }

    /** GET type (absent, 1, 2, 3): the AlertBean for that type, never null. */
    private Reply detail(Req r) {
        String type = r.has("type") && !r.str("type").isEmpty() ? String.valueOf(r.num("type", -1)) : "none";
        JsonObject ad = ads.getOrDefault(type, ads.get("none"));
        JsonObject job = jobs.get(ad.get("job_id").getAsString());
        Map<String, Object> alert = new LinkedHashMap<>();
        alert.put("job_id", job.get("job_id").getAsString());
        alert.put("job_name", job.get("job_name").getAsString());
        alert.put("is_alert", ad.get("is_alert").getAsInt());
        alert.put("is_show_wx", job.get("is_show_wx").getAsInt());
        alert.put("video_url", ad.get("video_url").getAsString());
        alert.put("url", ad.get("url").getAsString());
        return ok(alert, "请求成功");
    }

    /** GET: the UserInfoBean of the token's user; order counts come from the user's applications. */
    private Reply getUserInfo(Req r) {
        Map<String, Object> u = r.user;
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : new String[] {"avatar", "birthday", "nick_name", "phone", "real_name", "score", "sex", "uid", "address"}) {
            info.put(k, str(u.get(k)));
        }
        int all = 0;
        int[] byType = new int[4];
        for (Map<String, Object> o : orders) {
            if (r.uid().equals(o.get("uid"))) {
                all++;
                int t = toInt(o.get("type"), 0);
                if (t >= 1 && t <= 3) {
                    byType[t]++;
                }
            }
        }
        info.put("registered_count", String.valueOf(byType[1]));
        info.put("all_count", String.valueOf(all));
        info.put("end_count", String.valueOf(byType[3]));
        info.put("admission_count", String.valueOf(byType[2]));
        info.put("is_push", toInt(u.get("is_push"), 1));
        for (String k : new String[] {"edu", "job", "age"}) {
            info.put(k, str(u.get(k)));
        }
        return ok(info, "请求成功");
    }

    /** POST {real_name?, age, edu, job}: store the keys that were sent. */
    private Reply updateInfo(Req r) {
        for (String k : new String[] {"real_name", "nick_name", "avatar", "sex", "birthday", "address", "age", "edu", "job"}) {
            if (r.body.containsKey(k)) {
                r.user.put(k, r.str(k).trim());
            }
        }
        return ok(null, "修改成功");
    }

    /**
     * POST {job_id, imei?, oaid?, source?}: one order per user and job. data = {"wx"} when the job's
     * is_show_wx == 1 or the body has imei (postApply), else true (postApplyNoWx).
     */
    private Reply apply(Req r) {
        JsonObject job = jobs.get(String.valueOf(r.num("job_id", -1)));
        if (job == null) {
            throw fail("职位不存在");
        }
        String jobId = job.get("job_id").getAsString();
        boolean exists = orders.stream().anyMatch(o -> r.uid().equals(o.get("uid")) && jobId.equals(o.get("job_id")));
        if (!exists) {
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("id", String.valueOf(nextOrderId++));
            order.put("job_id", jobId);
            order.put("uid", r.uid());
            order.put("type", "1");
            order.put("create_time", String.valueOf(nowSeconds()));
            orders.add(order);
        }
        if (job.get("is_show_wx").getAsInt() == 1 || r.body.containsKey("imei")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("wx", job.get("wx").getAsString());
            return ok(data, "报名成功");
        }
        return ok(true, "报名成功");
    }

    /** POST {content, number}: store only. */
    private Reply feedback(Req r) {
        if (r.str("content").trim().isEmpty()) {
            throw fail("请输入反馈内容");
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("uid", r.uid());
        item.put("content", r.str("content"));
        item.put("number", r.str("number"));
        item.put("create_time", nowSeconds());
        feedback.add(item);
        return ok(null, "反馈成功");
    }

    /** GET: drops the request's token. */
    private Reply loginout(Req r) {
        tokens.remove(r.token);
        return ok(null, "退出成功");
    }

    /** GET: deletes the user, all its tokens and its applications. */
    private Reply closeAccount(Req r) {
        String uid = r.uid();
        users.remove(uid);
        tokens.values().removeIf(uid::equals);
        orders.removeIf(o -> uid.equals(o.get("uid")));
        return ok(null, "注销成功");
    }

    // ================================================================== helpers

    private Map<String, Object> newUser(String phone) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uid", String.valueOf(nextUid++));
        u.put("phone", phone);
        u.put("real_name", "");
        u.put("nick_name", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.put("avatar", "");
        u.put("rc_token", "");
        u.put("birthday", "");
        u.put("sex", "");
        u.put("address", "");
        u.put("age", "");
        u.put("edu", "");
        u.put("job", "");
        u.put("score", "0");
        u.put("is_push", 1);
        u.put("create_time", nowSeconds());
        return u;
    }

    static Reply ok(Object data, String msg) {
        return new Reply(1, msg, data);
    }

    static Fail fail(String msg) {
        return new Fail(0, msg);
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    static String randomToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Any wire value as text: null -> "", 7.0 -> "7", 1.712345678901E12 -> "1712345678901". */
    static String str(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
        }
        return o.toString();
    }

    /** int(float(x)) for 5, 5.0, "5", "5.0"; def when missing or not a number. */
    static int toInt(Object o, int def) {
        if (o instanceof Number) {
            return (int) ((Number) o).doubleValue();
        }
        String s = str(o).trim();
        if (s.isEmpty()) {
            return def;
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    // ================================================================== HTTP plumbing

    private void serve(HttpExchange ex) {
        Reply reply;
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        try {
            Req r = parse(ex, path);
            Route route = routes.get(r.path);
            if (route == null) {
                reply = new Reply(0, "接口不存在", null);
            } else {
                synchronized (this) {
                    String uid = r.token == null ? null : tokens.get(r.token);
                    r.user = uid == null ? null : users.get(uid);
                    calls.add(r.path);
                    if (r.path.startsWith("api/member/") && r.user == null && replacedTokens.contains(r.token)) {
                        reply = new Reply(10002, "用户已在其他设备登录", null);
                    } else if (r.path.startsWith("api/member/") && r.user == null) {
                        reply = new Reply(10001, "请先登录", null);
                    } else {
                        reply = route.handle(r);
                    }
                }
            }
        } catch (Fail f) {
            reply = f.reply;
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = new Reply(0, "服务器错误", null);
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", reply.code);
        envelope.put("msg", reply.msg);
        envelope.put("data", reply.data);
        byte[] out = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        log(ex.getRequestMethod() + " /" + path + " -> " + reply.code + " " + reply.msg);
        try (OutputStream os = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            os.write(out);
        } catch (IOException e) {
            log("cannot answer /" + path + ": " + e);
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex, String path) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        Map<String, Object> body = new LinkedHashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (!type.startsWith("multipart/") && !text.isEmpty()) {
            try {
                Map<String, Object> parsed = GSON.fromJson(text, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
                if (parsed != null) {
                    body.putAll(parsed);
                }
            } catch (RuntimeException e) {
                throw fail("参数格式错误");
            }
        }
        return new Req(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("token"), query, body, raw);
    }
}
