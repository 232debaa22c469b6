// Stand-in for the app's backend HTTP API server, which is not available here.
// It answers what the app's AppNetService calls: every answer is HTTP 200 with {"code","msg","data"}
// (1 = success, 0 = failure, 10001 = not logged in, 10002 = logged in on another device). State lives in memory; the seed
// catalogue (jobs, ads, members, circles, demands, products, articles, ...) is read from catalogue.json beside this class on
// the class path. Uploaded files are kept in memory too and served at /uploads/<name> (no envelope there).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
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
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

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

    /** One file part of a multipart body (also what /uploads/<name> serves). */
    static final class Part {
        final String filename;
        final String type;
        final byte[] bytes;

        Part(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /**
     * A parsed request. Parameters come from the JSON body (or a multipart body's text parts) first, then from the query
     * string; a multipart body's file parts are in files.
     */
    static final class Req {
        final String method;
        final String path;
        final String token;
        final Map<String, String> query;
        final Map<String, Object> body;
        final Map<String, Part> files;
        final byte[] raw;
        Map<String, Object> user; // the token's user, or null

        Req(String method, String path, String token, Map<String, String> query, Map<String, Object> body,
                Map<String, Part> files, byte[] raw) {
            this.method = method;
            this.path = path;
            this.token = token;
            this.query = query;
            this.body = body;
            this.files = files;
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

    // Untyped JSON numbers are read as Long when whole (catalogue ids, times), as Double otherwise (the app's 7.0).
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final String[] RESUME_KEYS =
            {"avatar", "birthday", "edu", "images", "introduce", "job", "phone", "qq", "real_name", "sex", "wx"};
    private static final String[] AUTH_KEYS = {"front_images", "reverse_images", "professional", "introduce", "images"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();

    // ---- catalogue (seeded by reset) ----
    private JsonObject catalogue;                                        // the read-only sections (banners, hot_words, ...)
    private final Map<String, JsonObject> jobs = new LinkedHashMap<>(); // job_id -> TaskBean fields + cate_id, wx, is_show_wx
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
    private final List<Map<String, Object>> collects = new ArrayList<>();      // {id, job_id, uid, create_time}
    private final List<Map<String, Object>> circles = new ArrayList<>();       // {id, uid, cate_id, content, url, audio_time, ...}
    private final List<Map<String, Object>> comments = new ArrayList<>();      // {id, circle_id, uid, content, parent_id, ...}
    private final List<Map<String, Object>> likes = new ArrayList<>();         // CircleLike {id, circle_id, uid, status}
    private final List<Map<String, Object>> demands = new ArrayList<>();       // {demand_id, uid, type, title, ..., status}
    private final List<Map<String, Object>> demandApplies = new ArrayList<>(); // {id, demand_id, uid, status, create_time}
    private final List<Map<String, Object>> products = new ArrayList<>();      // ShopListBean, all strings
    private final List<Map<String, Object>> articles = new ArrayList<>();      // {id, top?, title, images, content, ...}
    private final Map<String, Map<String, Object>> resumes = new HashMap<>();  // uid -> resume
    private final Map<String, Map<String, Object>> auths = new HashMap<>();    // uid -> member_auth fields
    private final Map<String, Part> uploads = new HashMap<>();                  // file name -> bytes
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
        collects.clear();
        likes.clear();
        resumes.clear();
        auths.clear();
        uploads.clear();
        loadCatalogue();
        nextUid = 1001;
        nextOrderId = 1;
    }

    /** The paths called since the last reset, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    private static List<Map<String, Object>> rows(JsonObject root, String key) {
        return GSON.fromJson(root.get(key), new TypeToken<List<LinkedHashMap<String, Object>>>() { }.getType());
    }

    private static void load(List<Map<String, Object>> into, JsonObject root, String key) {
        into.clear();
        into.addAll(rows(root, key));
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
            catalogue = root;
            for (Map<String, Object> m : rows(root, "members")) {
                Map<String, Object> u = newUser(str(m.get("phone")));
                u.putAll(m);
                users.put(str(m.get("uid")), u);
            }
            load(circles, root, "circles");
            comments.clear();
            for (Map<String, Object> c : circles) {
                for (Object o : (List<?>) c.remove("comments")) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> comment = (Map<String, Object>) o;
                    comment.put("circle_id", c.get("id"));
                    comments.add(comment);
                }
            }
            load(demands, root, "demands");
            load(demandApplies, root, "demand_applies");
            load(products, root, "products");
            load(articles, root, "articles");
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
        // passwords
        routes.put("api/login/do_login", this::doLogin);
        routes.put("api/login/forget_pass", this::forgetPass);
        routes.put("api/login/one_key_login", r -> {
            throw fail("暂不支持");
        });
        routes.put("api/member/change_password", this::changePassword);
        // circle feed
        routes.put("api/index/circle_list", this::circleList);
        routes.put("api/member/my_circle", this::myCircle);
        routes.put("api/member/like_circle", r -> setLike(r, true));
        routes.put("api/member/cancel_like_circle", r -> setLike(r, false));
        routes.put("api/member/comment_circle", this::commentCircle);
        routes.put("api/member/add_circle", this::addCircle);
        routes.put("api/member/upload", this::upload);
        // shop, sign-in, articles
        routes.put("api/index/product", this::product);
        routes.put("api/member/redeem", this::redeem);
        routes.put("api/member/sign", this::sign);
        routes.put("api/index/article", this::article);
        routes.put("api/index/article_detail", this::articleDetail);
        // demands (the app calls api/index/get_demand_type; api/member/get_demand_type answers the same)
        routes.put("api/index/demand_list", this::demandList);
        routes.put("api/index/demand_detail", this::demandDetail);
        routes.put("api/member/demand_apply", this::demandApply);
        routes.put("api/index/rank", this::rank);
        routes.put("api/index/get_demand_type", r -> ok(catalogue.get("demand_types"), "请求成功"));
        routes.put("api/member/get_demand_type", r -> ok(catalogue.get("demand_types"), "请求成功"));
        routes.put("api/member/publish_demand", this::publishDemand);
        routes.put("api/member/my_demand", this::myDemand);
        routes.put("api/member/my_demand_apply", this::myDemandApply);
        // jobs
        routes.put("api/index/index", this::index);
        routes.put("api/index/job_list", this::jobList);
        routes.put("api/index/job_detail", this::jobDetail);
        routes.put("api/member/get_job_wx", this::getJobWx);
        routes.put("api/index/search", this::search);
        routes.put("api/index/hot", r -> ok(catalogue.get("hot_words"), "请求成功"));
        routes.put("api/index/recommend_job", r -> ok(page(publicJobs(j -> true), r, 10), "请求成功"));
        routes.put("api/index/company_detail", this::companyDetail);
        routes.put("api/index/merchant_info", this::merchantInfo);
        routes.put("api/index/version", r -> ok(catalogue.get("version"), "请求成功"));
        routes.put("api/member/collect_list", this::collectList);
        routes.put("api/member/collect_add", this::collectAdd);
        routes.put("api/member/collect_del", this::collectDel);
        routes.put("api/member/apply_list", this::applyList);
        routes.put("api/member/set_push", this::setPush);
        // check_member_auth: status 1 once member_auth was submitted, else 0
        routes.put("api/member/check_member_auth", r -> ok(Map.of("status", auths.containsKey(r.uid()) ? 1 : 0), "请求成功"));
        // resume and certification
        routes.put("api/member/resume", this::resume);
        routes.put("api/member/save_resume", this::saveResume);
        routes.put("api/member/perfect_resume", this::saveResume);
        routes.put("api/member/member_auth", this::memberAuth);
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
        return ok(session(user), "登录成功");
    }

    /** POST {phone, password}: the password set by forget_pass / change_password; answers like sms_login. */
    private Reply doLogin(Req r) {
        String phone = r.str("phone").trim();
        Map<String, Object> user = users.values().stream()
                .filter(u -> phone.equals(u.get("phone")) && u.containsKey("password")).findFirst().orElse(null);
        if (user == null || !r.str("password").equals(user.get("password"))) {
            throw fail("账号或密码错误");
        }
        return ok(session(user), "登录成功");
    }

    /** POST {phone, code, password, repass}: code of type "forget" sent to that phone. */
    private Reply forgetPass(Req r) {
        String phone = r.str("phone").trim();
        Map<String, Object> user = users.values().stream().filter(u -> phone.equals(u.get("phone"))).findFirst()
                .orElseThrow(() -> fail("该手机号未注册"));
        setPassword(r, user, "forget");
        return ok(null, "密码已重置");
    }

    /** POST {code, password, repass}: code of type "change" sent to the token user's phone. */
    private Reply changePassword(Req r) {
        setPassword(r, r.user, "change");
        return ok(null, "修改成功");
    }

    private void setPassword(Req r, Map<String, Object> user, String codeType) {
        String code = r.str("code").trim();
        if (code.isEmpty() || !code.equals(smsCodes.get(user.get("phone") + "|" + codeType))) {
            throw fail("验证码错误");
        }
        if (r.str("password").isEmpty()) {
            throw fail("请输入密码");
        }
        if (!r.str("password").equals(r.str("repass"))) {
            throw fail("两次输入的密码不一致");
        }
        user.put("password", r.str("password"));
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
        JsonObject job = job(r);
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
        collects.removeIf(c -> uid.equals(c.get("uid")));
        resumes.remove(uid);
        auths.remove(uid);
        return ok(null, "注销成功");
    }

    // ---------------------------------------------------------------- circle feed

    /** GET page, limit: everyone's posts, newest first. */
    private Reply circleList(Req r) {
        return ok(circleBeans(circles, r), "请求成功");
    }

    /** GET page, limit: the user's own posts, newest first. */
    private Reply myCircle(Req r) {
        return ok(circleBeans(mine(circles, r), r), "请求成功");
    }

    private List<Map<String, Object>> circleBeans(List<Map<String, Object>> list, Req r) {
        return page(newestFirst(list, "id"), r, 5).stream().map(c -> circleBean(c, r)).collect(Collectors.toList());
    }

    /** CircleBean: like = the requester's CircleLike or null, comment = its CommentItems (oldest first), user = the author. */
    private Map<String, Object> circleBean(Map<String, Object> c, Req r) {
        int id = toInt(c.get("id"), 0);
        List<Map<String, Object>> items = comments.stream().filter(m -> toInt(m.get("circle_id"), 0) == id)
                .map(this::commentItem).collect(Collectors.toList());
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", id);
        b.put("uid", toInt(c.get("uid"), 0));
        b.put("cate_id", toInt(c.get("cate_id"), 7));
        b.put("content", str(c.get("content")));
        b.put("url", str(c.get("url")));
        b.put("audio_time", str(c.get("audio_time")));
        b.put("create_time", toInt(c.get("create_time"), 0));
        b.put("update_time", toInt(c.get("create_time"), 0));
        b.put("likes_count", toInt(c.get("likes_count"), 0));
        b.put("comment_count", items.size());
        b.put("like", r.user == null ? null : likeOf(r.uid(), id));
        b.put("comment", items);
        b.put("user", userBean(c.get("uid")));
        return b;
    }

    /** CommentItem: reply = the user of the comment replied to, else a blank User (the bean declares it non-null). */
    private Map<String, Object> commentItem(Map<String, Object> m) {
        int parentId = toInt(m.get("parent_id"), 0);
        Object replyUid = comments.stream().filter(p -> parentId > 0 && toInt(p.get("id"), 0) == parentId)
                .map(p -> p.get("uid")).findFirst().orElse(null);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", toInt(m.get("id"), 0));
        b.put("circle_id", toInt(m.get("circle_id"), 0));
        b.put("uid", toInt(m.get("uid"), 0));
        b.put("parent_id", parentId);
        b.put("content", str(m.get("content")));
        b.put("create_time", toInt(m.get("create_time"), 0));
        b.put("update_time", toInt(m.get("create_time"), 0));
        b.put("user", userBean(m.get("uid")));
        b.put("reply", userBean(replyUid));
        return b;
    }

    private Map<String, Object> likeOf(String uid, int circleId) {
        return likes.stream().filter(l -> toInt(l.get("circle_id"), 0) == circleId && str(l.get("uid")).equals(uid))
                .findFirst().orElse(null);
    }

    /** GET circle_id: like_circle adds the user's like, cancel_like_circle removes it; data = the new likes_count, as text. */
    private Reply setLike(Req r, boolean like) {
        Map<String, Object> c = find(circles, "id", r.num("circle_id", -1), "动态不存在");
        int id = toInt(c.get("id"), 0);
        Map<String, Object> mine = likeOf(r.uid(), id);
        if (like == (mine != null)) {
            throw fail(like ? "已经点过赞了" : "还没有点赞");
        }
        int count = Math.max(0, toInt(c.get("likes_count"), 0) + (like ? 1 : -1));
        c.put("likes_count", count);
        if (like) {
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("id", nextId(likes, "id"));
            l.put("circle_id", id);
            l.put("uid", toInt(r.uid(), 0));
            l.put("status", 1);
            likes.add(l);
        } else {
            likes.remove(mine);
        }
        return ok(String.valueOf(count), like ? "点赞成功" : "已取消点赞");
    }

    /** POST {circle_id, content, parent_id?}: parent_id > 0 = the comment (of the same post) this one replies to. */
    private Reply commentCircle(Req r) {
        Map<String, Object> c = find(circles, "id", r.num("circle_id", -1), "动态不存在");
        int circleId = toInt(c.get("id"), 0);
        int parentId = Math.max(0, r.num("parent_id", 0));
        if (r.str("content").trim().isEmpty()) {
            throw fail("请输入评论内容");
        }
        if (parentId > 0 && comments.stream()
                .noneMatch(m -> toInt(m.get("id"), 0) == parentId && toInt(m.get("circle_id"), 0) == circleId)) {
            throw fail("评论不存在");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", nextId(comments, "id"));
        m.put("circle_id", circleId);
        m.put("uid", r.uid());
        m.put("content", r.str("content").trim());
        m.put("create_time", nowSeconds());
        m.put("parent_id", parentId);
        comments.add(m);
        return ok(null, "评论成功");
    }

    /** POST {content, url (comma-joined media URLs), cate_id 1..7, audio_time}: a new post of the user. */
    private Reply addCircle(Req r) {
        if (r.str("content").trim().isEmpty() && r.str("url").trim().isEmpty()) {
            throw fail("请输入内容");
        }
        int cate = r.num("cate_id", 7);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", nextId(circles, "id"));
        c.put("uid", r.uid());
        c.put("cate_id", cate >= 1 && cate <= 7 ? cate : 7);
        c.put("content", r.str("content").trim());
        c.put("url", r.str("url").trim());
        c.put("audio_time", r.str("audio_time").isEmpty() ? "0" : r.str("audio_time"));
        c.put("create_time", nowSeconds());
        c.put("likes_count", 0);
        circles.add(c);
        return ok(null, "发布成功");
    }

    /** Multipart {FunName, path, appfile, file}: keeps the file in memory; data.images = its URL on this server. */
    private Reply upload(Req r) {
        Part file = r.files.get("file");
        if (file == null || file.bytes.length == 0) {
            throw fail("请选择图片");
        }
        Matcher ext = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(file.filename);
        String name = randomToken().substring(0, 16) + (ext.find() ? ext.group().toLowerCase() : ".jpg");
        uploads.put(name, file);
        return ok(Map.of("images", "http://127.0.0.1:" + port() + "/uploads/" + name), "上传成功");
    }

    // ---------------------------------------------------------------- shop, sign-in, articles

    /** GET page (0 = 1), limit: ShopBean with the requester's is_sign and points (sound_num = the user's score). */
    private Reply product(Req r) {
        Map<String, Object> shop = new LinkedHashMap<>();
        shop.put("is_sign", r.user != null && LocalDate.now().toString().equals(r.user.get("sign_day")) ? 1 : 0);
        shop.put("list", page(products, r, 20));
        shop.put("sound_num", r.user == null ? "0" : str(r.user.get("score")));
        shop.put("banner", new ArrayList<>());
        return ok(shop, "请求成功");
    }

    /** POST {id}: spends the product's price in points and counts the order; too few points → code 0. */
    private Reply redeem(Req r) {
        Map<String, Object> p = find(products, "id", r.num("id", -1), "商品不存在");
        int points = toInt(r.user.get("score"), 0);
        int price = toInt(p.get("price"), 0);
        if (points < price) {
            throw fail("积分不足");
        }
        r.user.put("score", String.valueOf(points - price));
        p.put("order_count", String.valueOf(toInt(p.get("order_count"), 0) + 1));
        return ok(null, "兑换成功");
    }

    /** GET: once a day per user, adds 10 points. */
    private Reply sign(Req r) {
        String today = LocalDate.now().toString();
        if (today.equals(r.user.get("sign_day"))) {
            throw fail("今日已签到");
        }
        r.user.put("sign_day", today);
        r.user.put("score", String.valueOf(toInt(r.user.get("score"), 0) + 10));
        return ok(null, "签到成功，积分+10");
    }

    /** GET page, limit: ArticleBean; top = the article marked top (on every page), list = the others. */
    private Reply article(Req r) {
        Map<String, Object> top = articles.stream().filter(a -> Boolean.TRUE.equals(a.get("top"))).findFirst().orElse(null);
        Map<String, Object> data = new LinkedHashMap<>();
        if (top == null) {
            data.put("top", null);
        } else {
            Map<String, Object> t = strings(top, "id", "images", "merchant_id", "title", "update_time");
            t.put("merchant", strings(top, "merchant_name", "uid"));
            data.put("top", t);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : articles) {
            if (a != top) {
                Map<String, Object> item = strings(a, "id", "images", "introduce", "title");
                item.put("w", 0);
                item.put("h", 0);
                list.add(item);
            }
        }
        data.put("list", page(list, r, 10));
        return ok(data, "请求成功");
    }

    /** GET id: {content: HTML}. */
    private Reply articleDetail(Req r) {
        return ok(strings(find(articles, "id", r.num("id", -1), "文章不存在"), "content"), "请求成功");
    }

    // ---------------------------------------------------------------- demands

    /** GET page, limit, cate_id (absent or "0" = all, else type == cate_id): DemandBean of the listed demands (status 1). */
    private Reply demandList(Req r) {
        int cate = r.num("cate_id", 0);
        List<Map<String, Object>> listed = demands.stream()
                .filter(d -> toInt(d.get("status"), 0) == 1 && (cate == 0 || toInt(d.get("type"), 0) == cate))
                .collect(Collectors.toList());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("banner", catalogue.get("banners"));
        data.put("list", page(newestFirst(listed, "demand_id"), r, 10).stream().map(this::demandItem)
                .collect(Collectors.toList()));
        return ok(data, "请求成功");
    }

    /** GET demand_id: DemandDetailBean. */
    private Reply demandDetail(Req r) {
        return ok(demandBean(find(demands, "demand_id", r.num("demand_id", -1), "需求不存在"), r), "请求成功");
    }

    /** GET demand_id: a bid (status 1) on a listed demand of someone else, once per user and demand. */
    private Reply demandApply(Req r) {
        Map<String, Object> d = find(demands, "demand_id", r.num("demand_id", -1), "需求不存在");
        if (toInt(d.get("status"), 0) != 1) {
            throw fail("该需求暂不能投标");
        }
        if (r.uid().equals(str(d.get("uid")))) {
            throw fail("不能投标自己发布的需求");
        }
        if (bids(d).stream().anyMatch(a -> r.uid().equals(str(a.get("uid"))))) {
            throw fail("您已投标过该需求");
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", nextId(demandApplies, "id"));
        a.put("demand_id", toInt(d.get("demand_id"), 0));
        a.put("uid", r.uid());
        a.put("status", 1);
        a.put("create_time", nowSeconds());
        demandApplies.add(a);
        return ok(null, "投标成功");
    }

    /** GET page, limit: [RankingBean] per user from the won bids (status 2): money = sum of prices, count = bids won. */
    private Reply rank(Req r) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Map<String, Object> a : demandApplies) {
            Map<String, Object> u = users.get(str(a.get("uid")));
            if (toInt(a.get("status"), 0) != 2 || u == null) {
                continue;
            }
            Map<String, Object> d = find(demands, "demand_id", a.get("demand_id"), "需求不存在");
            Map<String, Object> row = rows.computeIfAbsent(str(a.get("uid")), k -> {
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("head_img", str(u.get("avatar")));
                n.put("real_name", str(u.get(str(u.get("real_name")).isEmpty() ? "nick_name" : "real_name")));
                n.put("money", 0);
                n.put("count", "0");
                n.put("cate_id", toInt(d.get("type"), 7));
                return n;
            });
            row.put("money", toInt(row.get("money"), 0) + toInt(d.get("price"), 0));
            row.put("count", String.valueOf(toInt(row.get("count"), 0) + 1));
        }
        List<Map<String, Object>> list = new ArrayList<>(rows.values());
        list.sort(Comparator.comparingInt((Map<String, Object> m) -> toInt(m.get("money"), 0)).reversed());
        return ok(page(list, r, 10), "请求成功");
    }

    /**
     * POST {title, content, price, count, wx, phone, sex, type, demand_time (epoch ms)}: listed at once (status 1),
     * schedule 0, demand_time kept in seconds, sex and type as given.
     */
    private Reply publishDemand(Req r) {
        if (r.str("title").trim().isEmpty()) {
            throw fail("请输入需求标题");
        }
        if (!r.str("demand_time").matches("\\d+(\\.\\d+)?")) {
            throw fail("请选择截止时间");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("demand_id", nextId(demands, "demand_id"));
        d.put("uid", r.uid());
        d.put("type", r.num("type", 7));
        for (String k : new String[] {"title", "content", "price", "count", "sex", "wx", "phone"}) {
            d.put(k, r.str(k).trim());
        }
        d.put("status", 1);
        d.put("schedule", 0);
        d.put("create_time", nowSeconds());
        d.put("demand_time", (long) (Double.parseDouble(r.str("demand_time")) / 1000));
        demands.add(d);
        return ok(null, "发布成功");
    }

    /** GET page, limit: the user's demands (any status), newest first, as DemandDetailBean. */
    private Reply myDemand(Req r) {
        return ok(page(newestFirst(mine(demands, r), "demand_id"), r, 15).stream().map(d -> demandBean(d, r))
                .collect(Collectors.toList()), "请求成功");
    }

    /** GET page, limit: the user's bids, newest first, as MyOrderBean with the demand embedded. */
    private Reply myDemandApply(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : page(newestFirst(mine(demandApplies, r), "id"), r, 15)) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", toInt(a.get("id"), 0));
            b.put("demand_id", toInt(a.get("demand_id"), 0));
            b.put("uid", toInt(a.get("uid"), 0));
            b.put("status", toInt(a.get("status"), 1));
            b.put("create_time", toInt(a.get("create_time"), 0));
            b.put("demand", demandBean(find(demands, "demand_id", a.get("demand_id"), "需求不存在"), r));
            list.add(b);
        }
        return ok(list, "请求成功");
    }

    private List<Map<String, Object>> bids(Map<String, Object> d) {
        return demandApplies.stream().filter(a -> toInt(a.get("demand_id"), 0) == toInt(d.get("demand_id"), -1))
                .collect(Collectors.toList());
    }

    /** DemandItemBean (a demand_list row). */
    private Map<String, Object> demandItem(Map<String, Object> d) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("demand_id", toInt(d.get("demand_id"), 0));
        b.put("title", str(d.get("title")));
        b.put("content", str(d.get("content")));
        b.put("price", str(d.get("price")));
        b.put("apply_count", bids(d).size());
        b.put("count", toInt(d.get("count"), 0));
        b.put("schedule", toInt(d.get("schedule"), 0));
        b.put("type", toInt(d.get("type"), 7));
        b.put("user", userBean(d.get("uid")));
        return b;
    }

    /** DemandDetailBean: apply = the bids with their users; sign = 1 when the requester has bid; join (unread) = {}. */
    private Map<String, Object> demandBean(Map<String, Object> d, Req r) {
        List<Map<String, Object>> bids = bids(d);
        List<Map<String, Object>> apply = new ArrayList<>();
        for (Map<String, Object> a : bids) {
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("status", toInt(a.get("status"), 1));
            x.put("create_time", toInt(a.get("create_time"), 0));
            x.put("user", userBean(a.get("uid")));
            apply.add(x);
        }
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("demand_id", toInt(d.get("demand_id"), 0));
        b.put("title", str(d.get("title")));
        b.put("content", str(d.get("content")));
        b.put("price", toInt(d.get("price"), 0));
        b.put("count", toInt(d.get("count"), 0));
        b.put("sex", str(d.get("sex")));
        b.put("type", toInt(d.get("type"), 7));
        b.put("status", toInt(d.get("status"), 0));
        b.put("apply_count", bids.size());
        b.put("sign", r.user != null && bids.stream().anyMatch(a -> r.uid().equals(str(a.get("uid")))) ? 1 : 0);
        b.put("create_time", toInt(d.get("create_time"), 0));
        b.put("demand_time", toInt(d.get("demand_time"), 0));
        b.put("phone", str(d.get("phone")));
        b.put("wx", str(d.get("wx")));
        b.put("apply", apply);
        b.put("join", new LinkedHashMap<>());
        b.put("user", userBean(d.get("uid")));
        return b;
    }

    // ---------------------------------------------------------------- jobs

    /** GET page, limit, cate_id (absent or "0" = all): HomeBean {banner, list of TaskBean}. */
    private Reply index(Req r) {
        int cate = r.num("cate_id", 0);
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("banner", catalogue.get("banners"));
        home.put("list", page(publicJobs(j -> cate == 0 || j.get("cate_id").getAsInt() == cate), r, 20));
        return ok(home, "请求成功");
    }

    /** GET page, limit, type (absent or "0" = all, else the jobs whose hot_tags == type): TaskListRootBean. */
    private Reply jobList(Req r) {
        String type = String.valueOf(r.num("type", 0));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject job : publicJobs(j -> "0".equals(type) || type.equals(j.get("hot_tags").getAsString()))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("type", r.str("type"));
            row.put("id", job.get("job_id").getAsString());
            row.put("job_id", job.get("job_id").getAsString());
            row.put("list_order", String.valueOf(rows.size() + 1));
            row.put("job", job);
            rows.add(row);
        }
        return ok(Map.of("list", page(rows, r, 15)), "请求成功");
    }

    /** GET job_id: JobDetailBean. */
    private Reply jobDetail(Req r) {
        JsonObject job = job(r);
        Map<String, Object> detail = new LinkedHashMap<>();
        for (String k : new String[] {"job_id", "job_name", "wx"}) {
            detail.put(k, job.get(k).getAsString());
        }
        detail.put("is_show_wx", job.get("is_show_wx").getAsInt());
        return ok(detail, "请求成功");
    }

    /** GET job_id: JobwxBean {merchant, wx}. */
    private Reply getJobWx(Req r) {
        JsonObject job = job(r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("merchant", job.get("merchant"));
        data.put("wx", job.get("wx").getAsString());
        return ok(data, "请求成功");
    }

    /** GET search, page, limit (14 by default): jobs whose name or a tag contains the text (all for ""). */
    private Reply search(Req r) {
        String q = r.str("search").trim().toLowerCase();
        List<JsonObject> found = publicJobs(j -> (j.get("job_name").getAsString() + " "
                + String.join(" ", GSON.fromJson(j.get("tags"), String[].class))).toLowerCase().contains(q));
        return ok(page(found, r, 14), "请求成功");
    }

    /** GET merchant_id: CompanyDetailBean (all strings). */
    private Reply companyDetail(Req r) {
        JsonObject company = catalogue.getAsJsonObject("companies")
                .getAsJsonObject(String.valueOf(r.num("merchant_id", -1)));
        if (company == null) {
            throw fail("商家不存在");
        }
        return ok(company, "请求成功");
    }

    /** GET merchant_id (or id): MerchantInfoBean of a job's merchant. */
    private Reply merchantInfo(Req r) {
        String id = String.valueOf(r.num(r.has("merchant_id") ? "merchant_id" : "id", -1));
        JsonObject m = jobs.values().stream().map(j -> j.getAsJsonObject("merchant"))
                .filter(x -> id.equals(x.get("id").getAsString())).findFirst().orElseThrow(() -> fail("商家不存在"));
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : new String[] {"avatar", "id", "user_nickname"}) {
            info.put(k, m.get(k).getAsString());
        }
        return ok(info, "请求成功");
    }

    /** GET page, limit: the user's collections, newest first, with the job. */
    private Reply collectList(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : page(newestFirst(mine(collects, r), "id"), r, 15)) {
            Map<String, Object> b = strings(c, "id", "job_id", "uid");
            b.put("job", publicJob(jobs.get(str(c.get("job_id")))));
            list.add(b);
        }
        return ok(list, "请求成功");
    }

    /** POST {job_id}: adds the job to the user's collection. */
    private Reply collectAdd(Req r) {
        String jobId = job(r).get("job_id").getAsString();
        if (collects.stream().anyMatch(c -> r.uid().equals(c.get("uid")) && jobId.equals(c.get("job_id")))) {
            throw fail("已收藏过该职位");
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", String.valueOf(nextId(collects, "id")));
        c.put("job_id", jobId);
        c.put("uid", r.uid());
        c.put("create_time", nowSeconds());
        collects.add(c);
        return ok(null, "收藏成功");
    }

    /** POST {job_id} or {id} (the collection id): removes it from the user's collection. */
    private Reply collectDel(Req r) {
        String key = r.has("job_id") ? "job_id" : "id";
        String value = String.valueOf(r.num(key, -1));
        if (!collects.removeIf(c -> r.uid().equals(c.get("uid")) && value.equals(c.get(key)))) {
            throw fail("未收藏该职位");
        }
        return ok(null, "已取消收藏");
    }

    /** GET page, limit, type ("0" all, "1" 待录取, "2" 已录取, "3" 已结束): the user's orders, newest first, with job. */
    private Reply applyList(Req r) {
        int type = r.num("type", 0);
        List<Map<String, Object>> mine = mine(orders, r);
        mine.removeIf(o -> type != 0 && toInt(o.get("type"), 0) != type);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : page(newestFirst(mine, "id"), r, 20)) {
            Map<String, Object> b = strings(o, "create_time", "id", "job_id", "uid", "type");
            b.put("job", publicJob(jobs.get(str(o.get("job_id")))));
            list.add(b);
        }
        return ok(list, "请求成功");
    }

    /** GET is_push (0/1; absent = toggle): the user's push setting, shown by getUserInfo. */
    private Reply setPush(Req r) {
        int on = r.has("is_push") ? r.num("is_push", 1) : 1 - toInt(r.user.get("is_push"), 1);
        r.user.put("is_push", on == 0 ? 0 : 1);
        return ok(null, on == 0 ? "已关闭推送" : "已开启推送");
    }

    // ---------------------------------------------------------------- resume and certification

    /** GET: ResumeBean of the user, all 15 fields (blank with id "" before the first save). */
    private Reply resume(Req r) {
        Map<String, Object> res = resumes.getOrDefault(r.uid(), Map.of());
        Map<String, Object> bean = strings(res, RESUME_KEYS);
        bean.put("id", str(res.get("id")));
        bean.put("uid", r.uid());
        bean.put("create_time", toInt(res.get("create_time"), 0));
        bean.put("update_time", toInt(res.get("update_time"), 0));
        return ok(bean, "请求成功");
    }

    /** POST (save_resume, perfect_resume) any of the resume keys: merges the sent values as sent; an id on first save. */
    private Reply saveResume(Req r) {
        Map<String, Object> res = resumes.get(r.uid());
        if (res == null) {
            res = new LinkedHashMap<>();
            res.put("id", String.valueOf(nextId(resumes.values(), "id")));
            res.put("create_time", nowSeconds());
            resumes.put(r.uid(), res);
        }
        for (String k : RESUME_KEYS) {
            if (r.body.containsKey(k)) {
                res.put(k, r.str(k));
            }
        }
        res.put("update_time", nowSeconds());
        return ok(null, "保存成功");
    }

    /** POST {front_images, reverse_images, professional, introduce, images}: stored (check_member_auth then says 1). */
    private Reply memberAuth(Req r) {
        Map<String, Object> auth = strings(r.body, AUTH_KEYS);
        auth.put("create_time", nowSeconds());
        auths.put(r.uid(), auth);
        return ok(null, "提交成功");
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

    /** Ends the user's sessions on other devices, issues a new token and returns the LoginBean. */
    private Map<String, Object> session(Map<String, Object> user) {
        String uid = (String) user.get("uid");
        tokens.entrySet().removeIf(e -> uid.equals(e.getValue()) && replacedTokens.add(e.getKey()));
        String token = randomToken();
        tokens.put(token, uid);
        Map<String, Object> login = strings(user, "avatar", "real_name", "nick_name", "rc_token");
        login.put("token", token);
        login.putAll(strings(user, "age", "job", "edu", "uid", "phone"));
        login.put("is_alert", "1");
        return login;
    }

    /** User {avatar, nick_name, create_time, uid}; blank for an unknown or closed account. */
    private Map<String, Object> userBean(Object uid) {
        Map<String, Object> u = users.getOrDefault(str(uid), Map.of());
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("avatar", str(u.get("avatar")));
        b.put("nick_name", str(u.get("nick_name")));
        b.put("create_time", toInt(u.get("create_time"), 0));
        b.put("uid", toInt(u.get("uid"), 0));
        return b;
    }

    private JsonObject job(Req r) {
        JsonObject job = jobs.get(String.valueOf(r.num("job_id", -1)));
        if (job == null) {
            throw fail("职位不存在");
        }
        return job;
    }

    /** A catalogue job as lists show it: without wx and is_show_wx. */
    private static JsonObject publicJob(JsonObject job) {
        JsonObject copy = job.deepCopy();
        copy.remove("wx");
        copy.remove("is_show_wx");
        return copy;
    }

    private List<JsonObject> publicJobs(Predicate<JsonObject> filter) {
        return jobs.values().stream().filter(filter).map(StubServer::publicJob).collect(Collectors.toList());
    }

    /** The row whose key has this value (compared as text, so 7, 7.0 and "7" match), or code 0 with msg missing. */
    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value, String missing) {
        String v = str(value);
        return rows.stream().filter(m -> v.equals(str(m.get(key)))).findFirst().orElseThrow(() -> fail(missing));
    }

    /** The rows of the request's user. */
    private static List<Map<String, Object>> mine(List<Map<String, Object>> rows, Req r) {
        return rows.stream().filter(m -> r.uid().equals(str(m.get("uid")))).collect(Collectors.toList());
    }

    private static int nextId(Collection<Map<String, Object>> rows, String key) {
        return rows.stream().mapToInt(m -> toInt(m.get(key), 0)).max().orElse(0) + 1;
    }

    /** One page of the list: page counts from 1 (0 counts as 1), limit defaults to def. */
    private static <T> List<T> page(List<T> all, Req r, int def) {
        int limit = Math.max(1, r.num("limit", def));
        long from = (long) (Math.max(1, r.num("page", 1)) - 1) * limit;
        return from >= all.size() ? new ArrayList<>()
                : new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + limit)));
    }

    /** Sorted newest first: by create_time, then by id, both descending. */
    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, String idKey) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingInt((Map<String, Object> m) -> toInt(m.get("create_time"), 0))
                .thenComparingInt(m -> toInt(m.get(idKey), 0)).reversed());
        return sorted;
    }

    /** These keys of src, each as text ("" when missing). */
    private static Map<String, Object> strings(Map<String, Object> src, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) {
            out.put(k, str(src.get(k)));
        }
        return out;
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
        if (path.startsWith("uploads/")) {
            serveUpload(ex, path.substring("uploads/".length()));
            return;
        }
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

    /** GET /uploads/<name>: the uploaded bytes with their Content-Type, or 404. */
    private void serveUpload(HttpExchange ex, String name) {
        Part file;
        synchronized (this) {
            file = uploads.get(name);
        }
        log(ex.getRequestMethod() + " /uploads/" + name + " -> " + (file == null ? 404 : 200));
        try (OutputStream os = ex.getResponseBody()) {
            if (file == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String guessed = URLConnection.guessContentTypeFromName(name);
            ex.getResponseHeaders().set("Content-Type",
                    !file.type.isEmpty() ? file.type : guessed != null ? guessed : "application/octet-stream");
            ex.sendResponseHeaders(200, file.bytes.length);
            os.write(file.bytes);
        } catch (IOException e) {
            log("cannot answer /uploads/" + name + ": " + e);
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
        Map<String, Part> files = new LinkedHashMap<>();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String type = contentType.toLowerCase();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            parseMultipart(raw, contentType, body, files);
        } else if (!text.isEmpty()) {
            try {
                Map<String, Object> parsed = GSON.fromJson(text, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
                if (parsed != null) {
                    body.putAll(parsed);
                }
            } catch (RuntimeException e) {
                throw fail("参数格式错误");
            }
        }
        return new Req(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("token"), query, body, files, raw);
    }

    /** Splits a multipart body at its boundary: parts with a filename go to files, the others (as UTF-8 text) to body. */
    private static void parseMultipart(byte[] raw, String contentType, Map<String, Object> body, Map<String, Part> files) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            throw fail("参数格式错误");
        }
        // ISO-8859-1 maps each byte to one char, so the file bytes survive the round trip.
        String s = "\r\n" + new String(raw, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n--" + boundary.group(1);
        for (int at = s.indexOf(delimiter); at >= 0; ) {
            int start = at + delimiter.length();
            int next = s.indexOf(delimiter, start);
            int headEnd = s.indexOf("\r\n\r\n", start);
            if (s.startsWith("--", start) || next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = s.substring(start, headEnd);
            byte[] content = s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher partType = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (name.find()) {
                if (filename.find()) {
                    String type = partType.find() ? partType.group(1).trim() : "";
                    files.put(name.group(1), new Part(filename.group(1), type, content));
                } else {
                    body.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }
}
